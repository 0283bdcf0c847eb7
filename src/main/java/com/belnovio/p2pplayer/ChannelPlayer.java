/*
 * Defines the contract for one source parser: matchesUrl claims an address, start() begins
 * resolving it, isReady() and getPlayUrl() expose the result, and stop(), reset() and release()
 * end the work.
 */
package com.belnovio.p2pplayer;

public abstract interface ChannelPlayer {
	public boolean isReady();

	public boolean matchesUrl(String url);

	public java.lang.String getPlayUrl(java.lang.String url);

	public void reset();

	public void release();

	public void start(java.lang.String url);

	public org.json.JSONObject getLogInfo();

	public void stop(java.lang.String url);

	public boolean isAd(java.lang.String url);

	public java.lang.String getAdJson(java.lang.String url);

	public java.util.Map getHeaders(java.lang.String url);
}
