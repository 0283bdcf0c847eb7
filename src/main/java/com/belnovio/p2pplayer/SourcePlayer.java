package com.belnovio.p2pplayer;

import java.util.Map;

import org.json.JSONObject;

/**
 * What P2PPlayerDelegate asks of every entry of its player list: whether a source url is its own,
 * starting and stopping it, whether the play url is ready, the play url with its http headers,
 * the pre-roll ad of the source and the parse log.
 */
public interface SourcePlayer {
	public boolean canHandle(String url);

	public void start(String url);

	public void stop(String url);

	public boolean isReady();

	public String getPlayUrl(String url);

	public Map getHttpHeader(String url);

	public boolean isLoadAd(String url);

	public String getLoadAdJson(String url);

	public JSONObject getLog();

	public void destroy();
}
