package com.belnovio.p2pplayer;

import android.text.TextUtils;

import java.util.Map;

/**
 * Fetches one m3u8 candidate of TogicLiveParser; the first that answers with a playlist becomes
 * the result and stops the timeout.
 */
final class M3u8FetchTask implements Runnable {
	final TogicLiveParser parser;
	final String url;
	final Map headers;
	final int timeout;

	M3u8FetchTask(TogicLiveParser parser, String url, Map headers, int timeout) {
		this.parser = parser;
		this.url = url;
		this.headers = headers;
		this.timeout = timeout;
	}

	@Override
	public final void run() {
		String result = HttpHelper.getWithTimeout(url, headers, timeout);
		if (!TextUtils.isEmpty(result) && result.startsWith("#EXTM3U") && parser.timer != null) {
			synchronized (parser) {
				if (TextUtils.isEmpty(parser.resultUrl)) {
					parser.resultUrl = url;
					parser.updateStats();
				}
				parser.initStats();
			}
		}
	}
}
