package com.youku.logger.utils;

import android.util.Log;

/**
 * The log Logger writes while its level allows: logcat, under the "YoukuLog" tag prefix.
 */
public class LogFile {
	private static final String PREFIX = "YoukuLog-";

	public static void v(String subTag, String msg) {
		Log.v(PREFIX + subTag, msg);
	}

	public static void v(String subTag, String msg, Throwable throwable) {
		Log.v(PREFIX + subTag, msg, throwable);
	}

	public static void d(String subTag, String msg) {
		Log.d(PREFIX + subTag, msg);
	}

	public static void d(String subTag, String msg, Throwable throwable) {
		Log.d(PREFIX + subTag, msg, throwable);
	}

	public static void e(String subTag, String msg) {
		Log.e(PREFIX + subTag, msg);
	}

	public static void e(String subTag, String msg, Throwable throwable) {
		Log.e(PREFIX + subTag, msg, throwable);
	}
}
