package com.zalnera.qos.utils;

import android.util.Log;

/**
 * Logcat output of the QoS library; silent until enableLog.
 */
public class LogUtils {
	private static final String TAG = "zalnera-qos";
	private static boolean sEnabled = false;

	public static void enableLog() {
		sEnabled = true;
	}

	public static void error(String msg) {
		if (sEnabled) {
			Log.e(TAG, String.valueOf(msg));
		}
	}

	public static void error(String msg, Throwable tr) {
		if (sEnabled) {
			Log.e(TAG, String.valueOf(msg), tr);
		}
	}
}
