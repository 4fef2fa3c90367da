package com.belnedor.sdk.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Codec {

    /** Base64 text of the bytes, no line breaks. */
    public static String encode(byte[] data) {
        // NO_WRAP keeps the output on one line, so it can sit in a query or a JSON value.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** MD5 of the bytes as 32 lower-case hex digits. */
    public static String hash(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // %02x keeps leading zeros and treats bytes as unsigned: 0x0a gives "0a", -1 gives
                // "ff". The result is always 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5.
            throw new IllegalStateException(e);
        }
    }
}
