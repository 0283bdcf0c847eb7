/*
 * Wraps native media caching: the constructor builds a JSON config from the device's current IP
 * and the media URL, configures and starts the native side, then opens a cache and stores its id
 * and returned file string, which the other methods reuse.
 */
package com.belnovio.android.player;

import com.belnovio.android.util.Utility;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MediaLocalCache {
	public native void MhdStart();
	public native void mcConfig(String config);
	public native int  mcOpenCache(String url,String config);
	public native void mcCloseCache(int cacheId);
	public native String mcStartCache(int cacheId);
	public native int mcStartPlay(int cacheId);
	public native int mcStopPlay(int cacheId);

	String videoFile;
	/**
	 * Id returned by mcOpenCache; closeCache, startPlay and stopPlay each pass it back to native
	 * code.
	 */
	int cacheId;
	
	public MediaLocalCache(String mediaUrl) {
		Map<String, String> configDict = new HashMap<String, String>();
		InetAddress ia = Utility.getCurrentIp(); 
		String proper = ia.getHostAddress();
		configDict.put("site", proper);
		configDict.put("vd", "");
		configDict.put("params", "");
		configDict.put("url", mediaUrl);
		configDict.put("desturl_prefix", "http://" + proper);
		configDict.put("headers", "");
		JSONObject conf = new JSONObject(configDict);
		Utility.LogD("Debug", "json  = " + conf.toString());
		mcConfig(conf.toString());
		MhdStart();
		cacheId = mcOpenCache(mediaUrl,conf.toString());	
		videoFile = mcStartCache(cacheId);
		Utility.LogD("Debug", "_videofile = " + videoFile);
	}
	

	public final String getVideoFile() {
		return videoFile;
	}
	
	public final void closeCache() {
		mcCloseCache(cacheId);
	}
	
	public final void startPlay() {
		mcStartPlay(cacheId);
	}
	
	public final void stopPlay() {
		mcStopPlay(cacheId);
	}

}
