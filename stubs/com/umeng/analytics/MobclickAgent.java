package com.umeng.analytics;

/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent), which no registry
 * serves: sessions, events and errors are written to the log instead of being uploaded.
 */

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.d(TAG, "session resume");
	}

	public static void onPause(Context context) {
		Log.d(TAG, "session pause");
	}

	public static void onKillProcess(Context context) {
		Log.d(TAG, "session end");
	}

	public static void reportError(Context context, String error) {
		Log.d(TAG, "error: " + error);
	}

	public static void reportError(Context context, Throwable e) {
		Log.d(TAG, "error", e);
	}

	public static void onEvent(Context context, String eventId) {
		Log.d(TAG, "event " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.d(TAG, "event " + eventId + " " + label);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		Log.d(TAG, "event " + eventId + " " + map);
	}
}
