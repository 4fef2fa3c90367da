/*
 * Makes the Base64 signature that goes with an order text. The key is Base64-decoded and read as a
 * PKCS#8 RSA key, then the UTF-8 bytes of content are signed, and the signature is encoded as
 * Base64 with no line breaks.
 */
package com.belnedor.sdk.alipay;

import android.util.Base64;

import com.belnedor.sdk.util.Utils;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/** Signs order text with SHA1withRSA and a Base64 PKCS#8 private key; "" when the key is not one. */
public class RsaSigner {

    public static String sign(String content, String privateKey) {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(key);
            signature.update(content.getBytes("UTF-8"));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure is logged and answered with the empty string, so callers must test for
            // "" rather than catch. Failures include a key that will not decode, an algorithm the
            // device lacks, or null content.
            Utils.E("RsaSigner " + e);
            return "";
        }
    }
}
