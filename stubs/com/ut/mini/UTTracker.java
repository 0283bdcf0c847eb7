package com.ut.mini;

/*
 * Stand-in for Alibaba's UT analytics SDK (com.ut.mini), which no registry serves: a tracker writes
 * each hit to the log instead of uploading it.
 */

import android.util.Log;

import java.util.Map;

public class UTTracker {

	private final String mAppkey;

	UTTracker(String appkey) {
		mAppkey = appkey;
	}

	public void send(Map<String, String> hit) {
		if (UTAnalytics.getInstance().isLogEnabled()) {
			Log.d("UTAnalytics", mAppkey + " " + hit);
		}
	}
}
