package com.ralsator.legend;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES in CBC mode with the key as its IV, so the same text always gives the same result (it is
 * used as a JSON key); Base64 text.
 */
public class DES {

	public static String encryptDES(String key, String text) throws Exception {
		// NO_WRAP keeps the result on one line.
		return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public static String decryptDES(String key, String text) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		// DESKeySpec and the IV each take the first 8 bytes. The key must be at least 8 UTF-8
		// bytes, and any further bytes are ignored.
		byte[] keyBytes = key.getBytes("UTF-8");
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		// With a fixed IV, equal texts under one key give equal output.
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(keyBytes, 0, 8));
		return cipher;
	}
}
