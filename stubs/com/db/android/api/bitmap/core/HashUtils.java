package com.db.android.api.bitmap.core;

import com.belnovio.android.util.MD5Util;

/**
 * Stand-in for the ad SDK's hash helper: MD5 of the text, as lower-case hex.
 */
public final class HashUtils {
	private HashUtils() {
	}

	public static String hash(String text) {
		return MD5Util.getMD5String(String.valueOf(text));
	}
}
