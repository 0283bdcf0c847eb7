package com.youku.player.base.utils;

import java.io.UnsupportedEncodingException;

/**
 * Base64 of the player's signed and encrypted API data (standard alphabet, no line breaks).
 */
public class Base64 {
	public static String encodeBase64String(byte[] data) throws UnsupportedEncodingException {
		return new String(android.util.Base64.encode(data, android.util.Base64.NO_WRAP), "US-ASCII");
	}

	/**
	 * Decodes Base64 text; malformed text throws IllegalArgumentException.
	 */
	public static byte[] decodeBase64(String text) {
		return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
	}
}
