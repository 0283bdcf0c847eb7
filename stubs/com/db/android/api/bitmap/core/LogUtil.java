package com.db.android.api.bitmap.core;

import android.util.Log;

import com.db.android.api.AppConfig2;

/**
 * Stand-in for the ad SDK's log, on while AppConfig2.logEnabled is set.
 */
public final class LogUtil {
	private LogUtil() {
	}

	public static void log(String msg) {
		if (AppConfig2.logEnabled) {
			Log.d("DbAdSdk", msg);
		}
	}
}
