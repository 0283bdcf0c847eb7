package com.belnovio.p2pplayer;

import android.content.Context;

import com.belnovio.android.util.Utility;

import org.json.JSONObject;

/**
 * Stand-in for the play reporting and pre-roll ad service of the stars channel partner (an ad and
 * statistics SDK that is not part of this program): reports only go to the log, no ad is served
 * and the app has no partner key.
 */
final class P2pReporter {
	private static final String TAG = "P2pReporter";

	static String getAppKey(Context context) {
		return "";
	}

	/** The pre-roll ad of a channel; none without the partner service. */
	static JSONObject getAd(Context context, String videoId) {
		return null;
	}

	static void reportPreAd(Context context, int adType) {
		Utility.LogD(TAG, "pre-roll ad shown, type " + adType);
	}

	static void reportAdPlay(Context context, String name, String id, String url) {
		Utility.LogD(TAG, "ad play " + name + " " + id);
	}

	static void reportPlayStart(Context context, String name, String id, String url) {
		Utility.LogD(TAG, "play start " + name + " " + id);
	}

	static void reportPlayStop(Context context) {
		Utility.LogD(TAG, "play stop");
	}
}
