/*
 * Base class for a timed ad resource parsed from JSON, holding an id, duration, log URL and click
 * action. parseAdResource picks the image or video subclass from the integer "type" field, matched
 * to AdResourceType ordinals. showDuration is playback state written through
 * AdItem.setShowDuration and read by AdItem.getRemainDuration.
 */
package com.belnovio.android.extend.ad;

import com.belnovio.android.util.JsonUtil;

import org.json.JSONObject;

public class AdResource {
	public String id;
	public int duration;
	public AdAction clickAction;
	public String logUrl;
	
	public int showDuration;
	public int showTimes;
	public long startTime;

	public enum AdResourceType {
		Image,
		Video
	}

	public AdResource() {
		
	}
	
	public AdResource(JSONObject jsonData) {
		if (jsonData == null) {
			return;
		}
		id = JsonUtil.getJsonString(jsonData, "resid");
		duration = JsonUtil.getJsonInt(jsonData, "duration", 0);
		logUrl = JsonUtil.getJsonString(jsonData, "log");
		// A missing act_click passes null to the factory, which returns null, so clickAction stays
		// empty.
		this.clickAction = AdActionBaseFactory.getInstance().parseAdAction(JsonUtil.getJsonObject(jsonData, "act_click"));
	}
	
	public void downloadRes() {
		
	}
	
	/**
	 * The base resource has nothing to download, so it always reports ready.
	 */
	public boolean isResReady() {
		return true;
	}
	
	public static AdResource parseAdResource(JSONObject jsonData) {
		if (jsonData == null) {
			return null;
		}
		// A missing type reads as -1 and returns null. Type 0 builds an image resource and type 1
		// a video resource.
		int rtype = JsonUtil.getJsonInt(jsonData, "type", -1);
		AdResource res = null;
		if (rtype == AdResourceType.Image.ordinal()) {
			res = new AdImageResource(jsonData);
		} else if (rtype == AdResourceType.Video.ordinal()) {
			res = new AdVideoResource(jsonData);
		}
		return res;
	}
}
