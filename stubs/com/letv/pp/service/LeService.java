package com.letv.pp.service;

import android.content.Context;

/**
 * Stand-in for the Letv CDE play service (com.letv.pp.service, a native library that is not part
 * of this program). start() finds no native service, so no local play url is handed out.
 */
public class LeService {
	public static Context mContext = null;
	private static LeService instance = null;

	public static synchronized LeService getInstance() {
		if (instance == null) {
			instance = new LeService();
		}
		return instance;
	}

	public void start() {
		CdeService.initLink = -1;
	}

	/** The local CDE url of a play url; null without the service. */
	public static String getBaseUrl(String url) {
		return null;
	}

	/** The local CDE url of a live stream id behind the given proxy host; null without the service. */
	public static String getPlayUrl(String streamId, String proxyHost) {
		return null;
	}

	public static void stopPlay() {
	}
}
