package com.youku.player.base.task;

import com.youku.player.base.logger.LG;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the Youku player SDK's base library (com.youku.player.base.task), outside code that
 * no registry serves, written from its callers.
 * Sends a set of ping-back URLs (a GET each, the answer only logged).
 */
public class PingbackAsyncTask extends AsyncTask<Void, Void, Void> {
	private static final String TAG = "PingbackAsyncTask";
	private final String[] urls;

	public PingbackAsyncTask(String... urls) {
		this.urls = urls;
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (urls == null) {
			return null;
		}
		for (String url : urls) {
			if (url == null || url.length() == 0) {
				continue;
			}
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				LG.d(TAG, "ping " + url + " : " + conn.getResponseCode());
			} catch (Exception e) {
				LG.e(TAG, "ping " + url + " failed: " + e);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		return null;
	}
}
