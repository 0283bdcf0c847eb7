package com.belnovio.p2pplayer;

import android.text.TextUtils;

/**
 * 风行解析
 */

public final class FunshionResolver extends ParseStatsTracker {
	String url = null;
	/**
	 * Thread of the current parse; endParse sets it to null so any late publish is dropped.
	 */
	private Thread worker = null;

	@Override
	public boolean isActive() {
		return url != null;
	}

	@Override
	public boolean isValidUrl(String pcUrl) {
		return !TextUtils.isEmpty(pcUrl) && pcUrl.contains("fengx://");
	}

	@Override
	public String getRedirectUrl(String originalUrl) {
		return url;
	}

	@Override
	public synchronized void startParse(String url) {
		super.startParse(url);
		if (this.url != null) {
			this.url = null;
		}
		// Start time here is in milliseconds.
		stats.startTime = System.currentTimeMillis();
		(worker = new Thread(new FunshionResolveTask(this, url))).start();
	}

	@Override
	public synchronized void endParse(String url) {
		super.endParse(url);
		worker = null;
		this.url = null;
	}

	/**
	 * Stores a worker's result only while that worker's parse is the current one.
	 */
	final synchronized void publish(String url) {
		if (worker == Thread.currentThread()) {
			this.url = url;
		}
	}

	void resolveUrl(String sourceUrl) {
		if (TextUtils.isEmpty(sourceUrl)) {
			publish("error://url=null");
			recordStats();
		} else {
			String cid = null;
			int index = sourceUrl.indexOf("");
			if (index >= 0) {
				index += 4;
				if (index < sourceUrl.length())
					cid = sourceUrl.substring(index);
			}
			if (cid == null || cid.length() <= 0) {
				publish("error://cid=null");
				recordStats();
			} else {
				String jstr = HttpHelper.getContent2(String.format("http://pl.funshion.com/v5/live/play?id=%s&cl=aphone&ve=2.3.0.2&uc=99", cid), null, true);
				String hash = ParserUtil.extractRegexGroup(jstr, "\"infohash\":\"(.*?)\"");
				if (TextUtils.isEmpty(hash)) {
					jstr = HttpHelper.getContent2(String.format("http://pl.funshion.com/v5/live/play?id=%s&cl=aphone&ve=2.3.0.2&uc=99", cid), null, true);
					hash = ParserUtil.extractRegexGroup(jstr, "\"infohash\":\"(.*?)\"");
					if (TextUtils.isEmpty(hash)) {
						publish("error://infohash=null");
						recordStats();
						return;
					}
				}
				// The hash is lowercased into the stream path, so an infohash of AB12 gives
				// ab12.m3u8?codec=ts.
				publish(String.format("http://lm.funshion.com:5050/livestream/%s.m3u8?codec=ts", hash.toLowerCase()));
				recordStats();
			}
		}
	}

	/**
	 * Reads this.url, which holds what publish stored for the current parse.
	 */
	final void recordStats() {
		if (stats != null) {
			stats.timestamp = System.currentTimeMillis() / 1000;
			stats.url = url;
			stats.source = "_funshion_m3u8";
			stats.playerName = "CditvParser";
		}
	}
}
