package com.db.android.api;

import com.db.android.api.bitmap.core.LogUtil;
import com.db.android.api.bitmap.download.HttpDownloader;

/**
 * Stand-in for the ad SDK's event ping: requests the given report URL once.
 */
final class EventPasser implements Runnable {
	private final String url;

	EventPasser(String url) {
		this.url = url;
	}

	@Override
	public void run() {
		if (new HttpDownloader().download(url, null) == null) {
			LogUtil.log("event not sent: " + url);
		}
	}
}
