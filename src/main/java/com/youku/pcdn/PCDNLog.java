package com.youku.pcdn;

import android.util.Log;

/**
 * The PCDN module's log.
 */
public class PCDNLog {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
