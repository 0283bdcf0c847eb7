package com.belnovio.p2pplayer;

import org.json.JSONObject;

/**
 * Default proxy source: supports no url, has no ad. open() starts a fresh parse record, reset()
 * stamps its end; subclasses call super first and then fill stats.
 */
public class BaseProxySource extends BaseChannelPlayer {
	protected ParseStats stats = null;

	public boolean isProxyReady() {
		return false;
	}

	public boolean isSupportedUrl(String url) {
		return false;
	}

	public String getProxyUrl(String url) {
		return null;
	}

	public void open(String url) {
		stats = new ParseStats();
		stats.startMillis = System.currentTimeMillis();
	}

	public void reset(String url) {
		if (stats != null) {
			stats.stop = System.currentTimeMillis() / 1000L;
		}
	}

	// the channel player calls, as P2PPlayerDelegate reaches them
	@Override
	public final boolean hasResult() {
		return isProxyReady();
	}

	@Override
	public final boolean canHandle(String url) {
		return isSupportedUrl(url);
	}

	@Override
	public final String getPlayUrl(String url) {
		return getProxyUrl(url);
	}

	@Override
	public final void startChannel(String url) {
		open(url);
	}

	@Override
	public final void stopChannel(String url) {
		reset(url);
	}

	@Override
	public JSONObject getLog() {
		if (stats != null) {
			JSONObject json = new JSONObject();
			try {
				json.put("start", stats.startMillis / 1000L);
				json.put("endParse", stats.timeStamp);
				json.put("parsedURL", stats.url);
				json.put("stop", stats.stop);
				json.put("parserName", stats.className);
				json.put("parseType", stats.appTag);
				return json;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
