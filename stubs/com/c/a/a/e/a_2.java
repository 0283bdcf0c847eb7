package com.c.a.a.e;

/*
 * Stand-in for the YunOS cloud UUID SDK (com.c.a.a, names as the SDK ships them), which no registry
 * serves: its log, a line at info (a) or debug (b) level, while the debug switch is on.
 */

import android.util.Log;

public class a_2 {

	private static final String TAG = "CloudUUID";

	public static void a(String msg) {
		if (com.c.a.a.b.a_2.a) {
			Log.i(TAG, msg);
		}
	}

	public static void b(String msg) {
		if (com.c.a.a.b.a_2.a) {
			Log.d(TAG, msg);
		}
	}
}
