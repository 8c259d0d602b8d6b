/*
 * Three public names give the same key: the MD5 digest of the text's UTF-8 bytes, written as
 * lower-case hex.
 */
package com.tormelia.common.util;

import java.security.MessageDigest;

/**
 * File-safe cache keys: the MD5 of the text as 32 lower-case hex digits.
 */
public class CacheKeys {

	public static String generate(String text) {
		return md5Hex(text);
	}

	public static String hash(String text) {
		return md5Hex(text);
	}

	public static String toKey(String text) {
		return md5Hex(text);
	}

	private static String md5Hex(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking to 0..255 gives two digits per byte, so byte -1 becomes 255 and prints
				// as ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// If hashing fails, the key falls back to the decimal hashCode, which may be negative
			// and is not 32 digits.
			return String.valueOf(text.hashCode());
		}
	}
}
