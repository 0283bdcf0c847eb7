package com.ixraren.ottplayer.util;

import android.util.Log;

import com.ixraren.ottplayer.app.AppConfig;

/**
 * Logcat output of the OTT player, switched by the app config (logOn, logLevel).
 */
public class LogUtils {

	private static boolean on(int level) {
		return AppConfig.config == null || (AppConfig.config.logOn && level >= AppConfig.config.logLevel);
	}

	public static void v(String tag, String msg) {
		if (on(Log.VERBOSE)) {
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (on(Log.DEBUG)) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (on(Log.INFO)) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg) {
		if (on(Log.WARN)) {
			Log.w(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (on(Log.ERROR)) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
