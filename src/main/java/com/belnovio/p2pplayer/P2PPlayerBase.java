package com.belnovio.p2pplayer;

import java.util.Map;

import org.json.JSONObject;

/**
 * The parser contract of BaseParser: canParse picks the urls, startParse resolves on a worker,
 * hasResult tells when getParsedUrl holds the play url, endParse and stop end the parse.
 */
public interface P2PPlayerBase {
	public boolean canParse(String url);

	public String getParsedUrl(String url);

	public boolean hasResult(String url);

	public void startParse(String url);

	public void endParse(String url);

	public void stop();

	public void release();

	public JSONObject toJson();

	public Map getHeaders(String url);
}
