package com.belnovio.p2pplayer;

import java.util.Map;

import org.json.JSONObject;

/**
 * Default channel player: handles no url, has no headers and no ad. startChannel() opens a fresh
 * play log, stopChannel() stamps its end; subclasses call super first and then fill playLog.
 */
public class BaseChannelPlayer implements SourcePlayer {
	protected ParseStats playLog = null;

	public boolean hasResult() {
		return false;
	}

	@Override
	public boolean canHandle(String url) {
		return false;
	}

	@Override
	public String getPlayUrl(String url) {
		return null;
	}

	public Map getHeaders(String url) {
		return null;
	}

	public void startChannel(String url) {
		playLog = new ParseStats();
		playLog.startTime = System.currentTimeMillis() / 1000L;
	}

	public void stopChannel(String url) {
		if (playLog != null) {
			playLog.stopTime = System.currentTimeMillis() / 1000L;
		}
	}

	public boolean isStarsUrl(String url) {
		return false;
	}

	public String getVideoInfo(String url) {
		return null;
	}

	public void release() {
		playLog = null;
	}

	/**
	 * Null until startChannel() has run.
	 */
	public final JSONObject getLogInfo() {
		if (playLog != null) {
			JSONObject json = new JSONObject();
			try {
				json.put("start", playLog.startTime);
				json.put("beginParse", playLog.beginParseTime);
				json.put("endParse", playLog.endTime);
				json.put("parsedURL", playLog.parsedUrl);
				json.put("stop", playLog.stopTime);
				json.put("parserName", playLog.playerName);
				json.put("parseType", playLog.urlType);
				return json;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	// SourcePlayer, as P2PPlayerDelegate calls it
	@Override
	public void start(String url) {
		startChannel(url);
	}

	@Override
	public void stop(String url) {
		stopChannel(url);
	}

	@Override
	public boolean isReady() {
		return hasResult();
	}

	@Override
	public Map getHttpHeader(String url) {
		return getHeaders(url);
	}

	@Override
	public boolean isLoadAd(String url) {
		return isStarsUrl(url);
	}

	@Override
	public String getLoadAdJson(String url) {
		return getVideoInfo(url);
	}

	@Override
	public JSONObject getLog() {
		return getLogInfo();
	}

	@Override
	public void destroy() {
		release();
	}
}
