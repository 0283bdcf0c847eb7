/*
 * Holds one live stream source parsed from JSON: its id, priority, vd, url, decode type and order,
 * each read only when present and only if ResponseChecker accepts the "cd" object, with parse
 * errors ignored. Context info marking it as live with its source and channel ids is always
 * attached.
 */
package com.jalronor.android.model;

import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.ResponseChecker;
import com.belnovio.android.util.Utility;

import org.json.JSONObject;

public class LiveChannelSource extends PlaySource {
	public String sourceId;
	public int priority;

	public LiveChannelSource() {}
	public LiveChannelSource(String sourceId, String url){
		this.sourceId = sourceId;
		this.originalUrl = url;
		this.url = url;
	}
	public LiveChannelSource(JSONObject jsonSource, String channelId) {
		if (jsonSource != null) {
			if (ResponseChecker.check(JsonUtil.getJsonObject(jsonSource, "cd"))) {
				try {
					if (jsonSource.has("liveSourceId")) {
						sourceId = String.valueOf(jsonSource.get("liveSourceId"));
						// The title is the last nine characters of the id, so "1234567890123"
						// gives "567890123".
						if (sourceId.length() > 9) {
							this.title = sourceId.substring(sourceId.length() - 9);
						} else {
							title = sourceId;
						}
					}
					if(jsonSource.has("priority")){
						this.priority = Utility.parseInt(jsonSource.get("priority"));
					}
					if(jsonSource.has("vd")){
						this.vd = Utility.parseInt(jsonSource.get("vd"));
					}
					if(jsonSource.has("url")){
						this.url = jsonSource.getString("url");
						this.originalUrl = this.url;
					}
					if(jsonSource.has("decodeType")){
						this.decodeType = Utility.parseInt(jsonSource.get("decodeType"));
					}
					if(jsonSource.has("order")){
						this.originalIndex = Utility.parseInt(jsonSource.get("order"), 0);
					}
				} catch (Exception e) {}
			}
		}
		putContextInfo("st", "live");
		putContextInfo("sid", sourceId);
		putContextInfo("cid", channelId);
	}
	
	/**
	 * A source is valid only with a non-empty originalUrl, which the JSON constructor copies from
	 * url.
	 */
	public boolean isValid(){
		return !Utility.stringIsEmpty(originalUrl);
	}
}
