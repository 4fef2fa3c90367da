package com.ralsator.utils;

import java.security.MessageDigest;

/**
 * The requests' checksum: MD5 of the content followed by the key, in lower-case hex.
 */
public class MD5 {

	public static String sign(String content, String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest((content + key).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// & 0xff with %02x gives two digits per byte: -1 becomes "ff" and 10 becomes "0a".
				// The 16 bytes make 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Every Java platform has MD5 and UTF-8, so this is wrapped unchecked.
			throw new IllegalStateException(e);
		}
	}
}
