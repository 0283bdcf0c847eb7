/*
 * Lenient number parsing for untyped values. null, unsupported types and unparsable text all
 * return the default, which is -1 unless one is passed.
 */
package com.evvidor.paidsdk.util;

public class Utils {
	public static int parseInt(Object obj) {
		return parseInt(obj, -1);
	}

	public static int parseInt(Object obj, int defaultValue) {
		try {
			if (obj == null) {
				return defaultValue;
			}
			if (obj instanceof Integer) {
				return (Integer) obj;
			} else if (obj instanceof String) {
				// Integer.valueOf accepts only plain decimal text, so "12" gives 12, while " 12"
				// or "1.5" throw and give the default.
				return Integer.valueOf((String) obj);
			}
		} catch (Exception e) {
		}
		return defaultValue;

	}

	public static long parseLong(Object obj) {
		return parseLong(obj, -1);
	}

	public static long parseLong(Object obj, long defaultValue) {
		try {
			if (obj == null) {
				return defaultValue;
			}
			if (obj instanceof Long) {
				// Integer values widen to long, while other Number types such as Double return the
				// default.
				return (Long) obj;
			} else if (obj instanceof Integer) {
				return (Integer) obj;
			} else if (obj instanceof String) {
				return Long.valueOf((String) obj);
			}
		} catch (Exception e) {
		}
		return defaultValue;

	}
}
