/*
 * Video ad resource that adds the "url" video address and a "decodeType" value (default 0) to the
 * base fields, and inherits the base behavior of always being ready.
 */
package com.belnovio.android.extend.ad;

import com.belnovio.android.util.JsonUtil;

import org.json.JSONObject;

public class AdVideoResource extends AdResource {
	public String videoUrl;
	public int decodeType;
	
	public AdVideoResource() {
		super();
	}
	
	public AdVideoResource(JSONObject jsonData) {
		super(jsonData);
		videoUrl  = JsonUtil.getJsonString(jsonData, "url");
		decodeType = JsonUtil.getJsonInt(jsonData, "decodeType", 0);
	}
}
