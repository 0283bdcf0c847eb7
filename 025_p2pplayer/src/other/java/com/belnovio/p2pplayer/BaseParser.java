/*
 * Provides the default parser behaviour that the site-specific parsers extend: it matches no url
 * and yields no result, but keeps one ParseStats record per parse. start2 creates the record with
 * a start time, stop and stopWithUrl stamp its stop time, subclasses fill in the parse fields, and
 * getStats turns the record into JSON.
 */
package com.belnovio.p2pplayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BaseParser implements VideoParser {
	protected String userAgent = "Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; Trident/5.0; GGwlPlayer/QQ100000000)";
	/**
	 * Null until start2 runs, so subclasses may write into it only after start2 has been called.
	 */
	protected ParseStats stats = null;
	public BaseParser() {
	}
	
	private void clearStats() {
		if (this.stats != null) {
			this.stats = null;
		}
	}
	
	private void resetStats() {
		if (this.stats != null) {
			this.stats = null;
		}
		
		this.stats = new ParseStats();
	}
	
	@Override
	public boolean isParsed() {
		return false;
	}

	@Override
	public boolean canParse(String url) {
		return false;
	}

	@Override
	public String getResult(String url) {
		return null;
	}

	@Override
	public void prepare() {
		
	}

	@Override
	public void stop() {
		if (this.stats != null) {
			this.stats.stop = System.currentTimeMillis() / 1000L;
		}
	}

	@Override
	public void start2(String url) {
		if (stats != null) {
			stats = null;
		}
		this.stats = new ParseStats();
		this.stats.start = System.currentTimeMillis() / 1000L;
	}

	@Override
	public Map getHeaders() {
		Map result = null;
		// An empty or null userAgent yields a null map rather than an empty one.
		if (userAgent != null && userAgent.length() > 0) {
			result = new HashMap();
			result.put("User-Agent", userAgent);
		}
		return result;
	}

	@Override
	public void stopWithUrl(String url) {
		if (this.stats != null) {
			this.stats.stop = System.currentTimeMillis() / 1000L;
		}
	}
	
	public final JSONObject getStats() {
		if (this.stats != null) {
			JSONObject json = new JSONObject();
			try {
				json.put("start", this.stats.start);
				json.put("beginParse", this.stats.beginParse);
				json.put("endParse", this.stats.endParse);
				json.put("parsedURL", this.stats.parsedURL);
				json.put("stop", this.stats.stop);
				json.put("parserName", this.stats.parserName);
				json.put("parseType", this.stats.parseType);
				return json;
			}
			catch (Exception e) {
			}
		}
		return null;
	}
}
