/*
 * Operations of a P2P player: lifecycle, URL conversion and readiness checks, starting and
 * stopping channels by URL or by play source object, and per-URL headers and logs.
 */
package com.belnovio.android.plugin;

import java.util.Map;

import org.json.JSONObject;

public interface IP2PPlayer {
	int getVersion();
	
	void init();
	void destroy();

    boolean isP2PPlaySource(Object playSource);
	String getP2PUrl(String url);
	boolean isP2PUrl(String url);
	boolean isP2PUrlReady(String url);
	String getLoadADJson(String url);
	boolean isLoadAD(String url);
	
	void startChannel(String url);
	void stopChannel(String url);
	/**
	 * Unlike the URL form, this overload takes a play source and returns an object.
	 */
	Object startChannel(Object playSource);
	
	Map<String, String> getHttpHeader(String url);
	
	JSONObject getLog(String url);
	void stopChannel(Object playsource);
}
