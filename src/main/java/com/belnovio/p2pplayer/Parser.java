package com.belnovio.p2pplayer;

import java.util.Map;

import org.json.JSONObject;

/**
 * The parser contract of ParserBase: canParse picks the urls, startParse resolves, isParseDone
 * tells when getParsedUrl holds the play url, stopParse and stop end the parse; checkUrl and
 * getExtraInfo give a source's pre-roll ad.
 */
public interface Parser {
	public boolean canParse(String url);

	public void startParse(String url);

	public boolean isParseDone();

	public void stopParse(String url);

	public void stop();

	public String getParsedUrl(String url);

	public Map getHeaders(String url);

	public boolean checkUrl(String url);

	public String getExtraInfo(String url);

	public void release();

	public JSONObject getParseStats();
}
