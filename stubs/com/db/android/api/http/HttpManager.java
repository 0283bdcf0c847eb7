package com.db.android.api.http;

import android.content.Context;

import com.db.android.api.callback.BaseCallback;

import java.util.Map;

/**
 * Stand-in for the ad SDK's HTTP client. The ad server is not part of this build: every request
 * fails with the SDK's network error code.
 */
public final class HttpManager {
	private static HttpManager instance;

	private HttpManager() {
	}

	public static synchronized HttpManager getInstance(Context context) {
		if (instance == null) {
			instance = new HttpManager();
		}
		return instance;
	}

	public void get(String url, BaseCallback callback) {
		callback.onFail(10001, url);
	}

	public void post(String url, Map<String, String> params, BaseCallback callback) {
		callback.onFail(10001, url);
	}

	public void download(String url, String savePath, BaseCallback callback) {
		callback.onFail(10001, url);
	}
}
