/*
 * Holds the fields of one cloud video as strings and converts them to and from a flat JSON object.
 * fromJson and toString use the same keys, so a serialized record reads back into the same fields.
 */
package com.belnovio.videoparser;

import org.json.JSONException;
import org.json.JSONObject;

final class CloudVideoInfo {
	public String fid = "";
	public String extName = "";
	public String vCode = "";
	public String m3u8Url = "";
	public String playStatus = "";
	public String url = "";
	
	/**
	 * Returns null when the text is not a JSON object; keys that are absent become empty strings
	 * through optString.
	 */
	public static CloudVideoInfo fromJson(String jsonString) {
		CloudVideoInfo videoInfo = null;
		try {
			videoInfo = new CloudVideoInfo();
			JSONObject json = new JSONObject(jsonString);
			videoInfo.fid = json.optString("fid");
			videoInfo.extName = json.optString("extname");
			videoInfo.vCode = json.optString("v_code");
			videoInfo.m3u8Url = json.optString("m3u8_url");
			videoInfo.playStatus = json.optString("playstatus");
			videoInfo.url = json.optString("url");
		 } catch (JSONException ex) {
			 ex.printStackTrace();
			 videoInfo = null;
		 }
		return videoInfo;
	}
	
	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			json.putOpt("fid", fid);
			json.putOpt("extname", extName);
			json.putOpt("v_code", vCode);
			json.putOpt("m3u8_url", m3u8Url);
			json.putOpt("playstatus", playStatus);
			json.putOpt("url", url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
