package com.youku.player.base.logger;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Youku player SDK's base library (com.youku.player.base.logger), outside code
 * that no registry serves, written from its callers.
 * The player's log. Debug output goes to logcat only while the log is open (initLogger); errors
 * and warnings always do. Besides the log, a small record of key facts of the current play (SDK
 * version, request URL, cookies, load failures...) is kept by name, so a failure report can carry
 * it; clearRecord starts a new record.
 */
public final class LG {
	public static final String TAG = "YoukuPlayer";

	public static final String PLAYER_SDK_VERSION = "player_sdk_version";
	public static final String PLAYER_REQUEST_URL = "player_request_url";
	public static final String PLAYER_IP = "player_ip";
	public static final String PLAYER_COOKIE = "player_cookie";
	public static final String PLAYER_PTOKEN = "player_ptoken";
	public static final String PLAYER_STOKEN = "player_stoken";
	public static final String PLAYER_PLAY_REQUEST_EXCEPTION = "player_play_request_exception";
	public static final String PLAYER_SYSTEMP_ONERROR = "player_systemp_onerror";
	public static final String PLAYER_SYSTEMP_PLAY_REAL_URL = "player_systemp_play_real_url";

	/** logcat accepts about 4000 characters per line; dl splits longer messages. */
	private static final int MAX_LINE = 3000;

	private static String sTag = TAG;
	private static boolean sOpen = false;
	private static final Map<String, String> sRecord = new LinkedHashMap<String, String>();

	private LG() {
	}

	public static void initLogger(String tag, boolean isOpen, boolean isNewHost) {
		sTag = tag == null ? TAG : tag;
		sOpen = isOpen;
	}

	private static String tagOf(String tag) {
		return sTag + "-" + tag;
	}

	public static void v(String tag, String msg) {
		if (sOpen) {
			Log.v(tagOf(tag), String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (sOpen) {
			Log.d(tagOf(tag), String.valueOf(msg));
		}
	}

	/**
	 * Logs when the log is open or when the caller forces it.
	 */
	public static void dd(String tag, boolean force, String msg) {
		if (sOpen || force) {
			Log.d(tagOf(tag), String.valueOf(msg));
		}
	}

	/**
	 * Debug log of a long message (a response body...), cut into lines logcat keeps whole.
	 */
	public static void dl(String tag, String msg) {
		if (!sOpen) {
			return;
		}
		String text = String.valueOf(msg);
		for (int start = 0; start < text.length(); start += MAX_LINE) {
			Log.d(tagOf(tag), text.substring(start, Math.min(text.length(), start + MAX_LINE)));
		}
	}

	public static void w(String tag, String msg) {
		Log.w(tagOf(tag), String.valueOf(msg));
	}

	public static void w(String msg) {
		Log.w(sTag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tagOf(tag), String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(sTag, String.valueOf(msg));
	}

	public static void printStackTrace(Throwable t) {
		Log.e(sTag, Log.getStackTraceString(t));
	}

	/**
	 * Keeps the latest value under the name.
	 */
	public static void saveRecord(String key, String value) {
		synchronized (sRecord) {
			sRecord.put(key, value);
		}
	}

	/**
	 * The record as one text, "name=value" entries joined with "|".
	 */
	public static String getRecord() {
		StringBuilder sb = new StringBuilder();
		synchronized (sRecord) {
			for (Map.Entry<String, String> entry : sRecord.entrySet()) {
				if (sb.length() > 0) {
					sb.append('|');
				}
				sb.append(entry.getKey()).append('=').append(entry.getValue());
			}
		}
		return sb.toString();
	}

	public static Map<String, String> getRecordMap() {
		synchronized (sRecord) {
			return new LinkedHashMap<String, String>(sRecord);
		}
	}

	public static void printRecord() {
		dl("record", getRecord());
	}

	public static void clearRecord() {
		synchronized (sRecord) {
			sRecord.clear();
		}
	}
}
