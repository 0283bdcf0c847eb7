package com.db.android.api.bitmap.core;

import java.security.MessageDigest;

/**
 * Stand-in for the ad SDK's hash helper: MD5 of the text, as lower-case hex.
 */
public final class HashUtils {
	private HashUtils() {
	}

	public static String hash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf(text.hashCode());
		}
	}
}
