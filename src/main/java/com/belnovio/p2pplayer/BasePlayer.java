package com.belnovio.p2pplayer;

import java.util.Map;

import org.json.JSONObject;

/**
 * Default player: handles no url, has no headers and no ad. start() opens a fresh parse record,
 * stop() stamps its end; subclasses call super first and then fill info.
 */
public class BasePlayer implements SourcePlayer {
	protected ParseStats info = null;

	@Override
	public boolean canHandle(String url) {
		return false;
	}

	@Override
	public void start(String url) {
		info = new ParseStats();
		info.startTime = System.currentTimeMillis() / 1000L;
	}

	@Override
	public void stop(String url) {
		if (info != null) {
			info.stopTime = System.currentTimeMillis() / 1000L;
		}
	}

	@Override
	public boolean isReady() {
		return false;
	}

	@Override
	public String getPlayUrl(String url) {
		return null;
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

	public void reset() {
		info = null;
	}

	@Override
	public void destroy() {
		reset();
	}

	/**
	 * Null until start() has run.
	 */
	@Override
	public final JSONObject getLog() {
		if (info != null) {
			JSONObject json = new JSONObject();
			try {
				json.put("start", info.startTime);
				json.put("beginParse", info.beginParseTime);
				json.put("endParse", info.endTime);
				json.put("parsedURL", info.resultUrl);
				json.put("stop", info.stopTime);
				json.put("parserName", info.className);
				json.put("parseType", info.tag);
				return json;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
