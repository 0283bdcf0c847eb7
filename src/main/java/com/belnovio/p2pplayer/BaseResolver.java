package com.belnovio.p2pplayer;

import java.util.Map;

import org.json.JSONObject;

/**
 * Default resolver: handles no url, has no headers and no ad. startResolve() opens a fresh
 * statInfo, stopResolve() stamps its end; subclasses call super first and then fill statInfo.
 */
public class BaseResolver implements SourcePlayer {
	protected ParseStats statInfo = null;

	@Override
	public boolean canHandle(String url) {
		return false;
	}

	public String getResultUrl(String url) {
		return null;
	}

	public boolean hasResult() {
		return false;
	}

	public void startResolve(String url) {
		statInfo = new ParseStats();
		statInfo.startTime = System.currentTimeMillis();
	}

	public void stopResolve(String url) {
		if (statInfo != null) {
			statInfo.stopTime = System.currentTimeMillis();
		}
	}

	// SourcePlayer, as P2PPlayerDelegate calls it
	@Override
	public void start(String url) {
		startResolve(url);
	}

	@Override
	public void stop(String url) {
		stopResolve(url);
	}

	@Override
	public boolean isReady() {
		return hasResult();
	}

	@Override
	public String getPlayUrl(String url) {
		return getResultUrl(url);
	}

	@Override
	public Map getHttpHeader(String url) {
		return null;
	}

	@Override
	public boolean isLoadAd(String url) {
		return false;
	}

	@Override
	public String getLoadAdJson(String url) {
		return null;
	}

	/**
	 * Null until startResolve() has run; times are in milliseconds here.
	 */
	@Override
	public JSONObject getLog() {
		if (statInfo != null) {
			JSONObject json = new JSONObject();
			try {
				json.put("start", statInfo.startTime / 1000L);
				json.put("endParse", statInfo.endTime / 1000L);
				json.put("parsedURL", statInfo.resultUrl);
				json.put("stop", statInfo.stopTime / 1000L);
				json.put("parserName", statInfo.resolverName);
				json.put("parseType", statInfo.source);
				return json;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public void destroy() {
		statInfo = null;
	}
}
