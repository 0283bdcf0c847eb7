/*
 * Declares the lifecycle each parser implements: canParse matches a url, start2 begins, isParsed
 * and getResult report, and stop ends.
 */
package com.belnovio.p2pplayer;

import java.util.Map;

import org.json.JSONObject;

public interface VideoParser {
	public void prepare();
	public boolean isParsed();
	public boolean canParse(String url);
	public String getResult(String url);
	public void start2(String url);
	public void stop();
	public void stopWithUrl(String url);
	public Map getHeaders();
	public JSONObject getStats();
}
