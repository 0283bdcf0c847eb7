package com.belnovio.p2pplayer;

import java.util.Map;

import org.json.JSONObject;

/**
 * The resolver contract of ParseStatsTracker: isValidUrl picks the urls, startParse resolves,
 * isActive tells when getRedirectUrl holds the play url, endParse and markStopped end it; isCached
 * and getParsedUrl give a source's pre-roll ad.
 */
public interface P2PSource {
	public boolean isActive();

	public boolean isValidUrl(String url);

	public boolean isCached(String url);

	public String getRedirectUrl(String url);

	public void release();

	public String getParsedUrl(String url);

	public Map getHeaders(String url);

	public JSONObject toJson();

	public void markStopped();

	public void startParse(String url);

	public void endParse(String url);
}
