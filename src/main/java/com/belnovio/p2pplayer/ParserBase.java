/*
 * Default implementation of both the Parser and SourcePlayer contracts. Each SourcePlayer method
 * forwards to its Parser counterpart, so subclasses override only the Parser side. The defaults
 * cannot parse, are never done, and return no URL, headers or extra info. The class owns a
 * ParseStats record that is replaced on every startParse; subclasses and their tasks fill in its
 * timestamps, and getParseStats turns it into JSON.
 */
package com.belnovio.p2pplayer;

import java.util.Map;

import org.json.JSONObject;

public class ParserBase implements Parser, SourcePlayer {

	/**
	 * Null until the first startParse; stopParse, stop and getParseStats all check for null.
	 */
	protected ParseStats info = null;

	private void clearInfo() {
		if (info != null) {
			info = null;
		}
	}

	private void resetInfo() {
		if (info != null) {
			info = null;
		}
		info = new ParseStats();
	}

	@Override
	public boolean canParse(String url) {
		return false;
	}

	@Override
	public void startParse(String url) {
		if (info != null)
			info = null;
		// A new record per parse, so stats from an earlier URL never carry over.
		info = new ParseStats();
		// Timestamps here are whole seconds since the epoch.
		info.startTime = System.currentTimeMillis() / 1000;
	}

	@Override
	public boolean isParseDone() {
		return false;
	}

	@Override
	public void stopParse(String url) {
		// stopParse and stop both stamp stopTime, so the later call wins.
		if (info != null)
			info.stopTime = System.currentTimeMillis() / 1000;		
	}

	@Override
	public void stop() {
		if (info != null)
			info.stopTime = System.currentTimeMillis() / 1000;		
	}

	@Override
	public String getParsedUrl(String url) {
		return null;
	}

	@Override
	public Map getHeaders(String url) {
		return null;
	}

	@Override
	public boolean checkUrl(String url) {
		return false;
	}

	@Override
	public String getExtraInfo(String url) {
		return null;
	}

	@Override
	public void release() {
	}

	@Override
	public final JSONObject getParseStats() {
		// Returns null before any startParse, and also when building the JSON throws.
		if (info != null) { 
			JSONObject jo = new JSONObject();
			try {
				jo.put("start", info.startTime);
				jo.put("beginParse", info.beginParseTime);
				jo.put("endParse", info.endParseTime);
				jo.put("parsedURL", info.parsedUrl);
				jo.put("stop", info.stopTime);
				jo.put("parserName", info.parserName);
				jo.put("parseType", info.parseType);
				return jo;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	// SourcePlayer, as P2PPlayerDelegate calls it
	@Override
	public boolean canHandle(String url) {
		return canParse(url);
	}

	@Override
	public void start(String url) {
		startParse(url);
	}

	@Override
	public void stop(String url) {
		stopParse(url);
	}

	@Override
	public boolean isReady() {
		return isParseDone();
	}

	@Override
	public String getPlayUrl(String url) {
		return getParsedUrl(url);
	}

	@Override
	public Map getHttpHeader(String url) {
		return getHeaders(url);
	}

	@Override
	public boolean isLoadAd(String url) {
		return checkUrl(url);
	}

	@Override
	public String getLoadAdJson(String url) {
		return getExtraInfo(url);
	}

	@Override
	public JSONObject getLog() {
		return getParseStats();
	}

	@Override
	public void destroy() {
		// stop runs before release, so stopTime is stamped before a subclass frees its resources.
		stop();
		release();
	}
}
