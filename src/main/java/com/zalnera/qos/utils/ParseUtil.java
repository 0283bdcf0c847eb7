package com.zalnera.qos.utils;

/**
 * Number parsing that falls back to a default instead of throwing.
 */
public class ParseUtil {

	public static int parseInt(String s) {
		return parseInt(s, -1);
	}

	public static int parseInt(String s, int dflt) {
		if (s == null) {
			return dflt;
		}
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}
}
