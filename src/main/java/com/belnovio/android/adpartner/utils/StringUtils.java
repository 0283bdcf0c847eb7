package com.belnovio.android.adpartner.utils;

public class StringUtils {
	/**
	 * Null, empty and whitespace-only strings are blank.
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}
}
