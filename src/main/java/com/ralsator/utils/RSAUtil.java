/*
 * Both directions go through doFinal, which parses the Base64 X.509 public key and builds an
 * RSA/ECB/PKCS1Padding cipher. It then feeds the input through in fixed-size slices and joins each
 * slice's output. Encrypting takes UTF-8 text and returns Base64 without line breaks; decrypting
 * takes Base64 and returns UTF-8 text.
 */
package com.ralsator.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with the login-record server's public key (1024 bits, PKCS#1 padding), block by block, in
 * Base64 text.
 */
public class RSAUtil {

	/**
	 * 117 is the 128-byte modulus minus the 11 bytes that PKCS#1 v1.5 padding needs. For example,
	 * 300 input bytes become slices of 117, 117 and 66, giving 384 output bytes.
	 */
	private static final int MAX_ENCRYPT_BLOCK = 117;
	/**
	 * Each 1024-bit ciphertext block is exactly 128 bytes, so decryption input is cut on that
	 * boundary.
	 */
	private static final int MAX_DECRYPT_BLOCK = 128;

	public static String encryptByPubKey(String data, String publicKey) throws Exception {
		byte[] out = doFinal(Cipher.ENCRYPT_MODE, publicKey, data.getBytes("UTF-8"), MAX_ENCRYPT_BLOCK);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public static String decryptByPubKey(String data, String publicKey) throws Exception {
		byte[] out = doFinal(Cipher.DECRYPT_MODE, publicKey, Base64.decode(data, Base64.DEFAULT), MAX_DECRYPT_BLOCK);
		return new String(out, "UTF-8");
	}

	private static byte[] doFinal(int mode, String publicKey, byte[] data, int block) throws Exception {
		PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(mode, key);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int offset = 0; offset < data.length; offset += block) {
			out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
		}
		return out.toByteArray();
	}
}
