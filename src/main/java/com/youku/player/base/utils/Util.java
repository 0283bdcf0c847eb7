package com.youku.player.base.utils;

import com.youku.player.base.logger.LG;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Small helpers of the player's URL building and time parsing.
 */
public class Util {
	private static final String TAG = "Util";

	/**
	 * The value URL-encoded in UTF-8; null becomes "".
	 */
	public static String URLEncoder(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			LG.e(TAG, "URLEncoder " + e);
			return value;
		}
	}

	/**
	 * Seconds of a clock time "hh:mm:ss", "mm:ss" or "ss"; -1 when the text is empty or not a time.
	 * For example "01:02:03" gives 3723.
	 */
	public static int getSecond(String time) {
		if (time == null || time.trim().length() == 0) {
			return -1;
		}
		int seconds = 0;
		try {
			for (String part : time.trim().split(":")) {
				seconds = seconds * 60 + Integer.parseInt(part.trim());
			}
		} catch (NumberFormatException e) {
			return -1;
		}
		return seconds;
	}
}
