/*
 * One ad parsed from JSON: layout numbers, a log URL, optional item-level click and ok actions,
 * and an ordered list of image or video resources. Callers address resources by position to record
 * shown time, fetch a resource or fire its click action, and out-of-range positions are ignored.
 * downloadRes fetches the files of all actions and resources once, and isResReady checks that all
 * of them are present.
 */
package com.belnovio.android.extend.ad;

import com.belnovio.android.util.JsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdItem {
	public final ArrayList<AdResource> resources = new ArrayList<AdResource>();

	public int adid;
	public long startTime;
	public long endTime;
	public int times;
	
	public int width;
	public int height;
	public int left;
	public int top;
	public int right;
	public int bottom;
	public int gravity;
	
	public String logUrl;
	
	public AdAction okAction;
	public AdAction clickAction;
	
	public AdItem() {
		
	}
	
	public AdItem(JSONObject jsonData) {
		if (jsonData == null) {
			return;
		}
		adid = JsonUtil.getJsonInt(jsonData, "adid", 0);
		// When times is missing it defaults to 1, so the resources play once.
		times = JsonUtil.getJsonInt(jsonData, "times", 1);
		width = JsonUtil.getJsonInt(jsonData, "width", 0);
		height = JsonUtil.getJsonInt(jsonData, "height", 0);
		left = JsonUtil.getJsonInt(jsonData, "left", 0);
		top = JsonUtil.getJsonInt(jsonData, "top", 0);
		right = JsonUtil.getJsonInt(jsonData, "right", 0);
		bottom = JsonUtil.getJsonInt(jsonData, "bottom", 0);
		gravity = JsonUtil.getJsonInt(jsonData, "gravity", 0);
		logUrl = JsonUtil.getJsonString(jsonData, "log");
		
		JSONObject clickActionData = JsonUtil.getJsonObject(jsonData, "act_click");
		if (clickActionData != null) {
			this.clickAction = AdActionBaseFactory.getInstance().parseAdAction(clickActionData);
		}
		JSONObject okActionData = JsonUtil.getJsonObject(jsonData, "act_ok");
		if (okActionData != null) {
			this.okAction = AdActionBaseFactory.getInstance().parseAdAction(okActionData);
		}
		JSONArray resJSONArray = JsonUtil.getJsonArray(jsonData, "resources");
		if (resJSONArray != null && resJSONArray.length() > 0) {
			for (int i = 0; i < resJSONArray.length(); ++i) {
				// Entries whose type is neither Image nor Video yield null and are dropped, so
				// positions refer to the filtered list.
				AdResource res = AdResource.parseAdResource(JsonUtil.getJsonObject(resJSONArray, i));
				if (res != null) {
					resources.add(res);
				}
			}
		}
	}

	public int getTotalDuration() {
		int total = 0;
		for (AdResource res : resources) {
			total += res.duration;
		}
		return total;
	}
	
	/**
	 * A times value of zero or below is rewritten to 1 in the field itself. For example, times 2
	 * with durations 5 and 10 gives 2 * 15 = 30.
	 */
	public int getDuration() {
		if (times <= 0) {
			times = 1;
		}
		return times * getTotalDuration();
	}
	
	/**
	 * Subtracts each resource's recorded showDuration from its duration and ignores times. For
	 * example, durations 5 and 10 with 5 shown on the first give 0 + 10 = 10.
	 */
	public int getRemainDuration() {
		int total = 0;
		for (AdResource res : resources) {
			total += (res.duration - res.showDuration);
		}
		return total;
	}
	
	public void setShowDuration(int adResourceIndex, int showDuration) {
		if (adResourceIndex < 0 || adResourceIndex >= resources.size()) {
			return;
		}
		resources.get(adResourceIndex).showDuration = showDuration;
	}
	
	public AdResource getAdResource(int adResourceIndex) {
		if (adResourceIndex < 0 || adResourceIndex >= resources.size()) {
			return null;
		}
		return resources.get(adResourceIndex);
	}
	
	/**
	 * Only the resource's own click action runs here; the item-level clickAction is not used.
	 */
	public void onClick(int adResourceIndex) {
		if (adResourceIndex < 0 || adResourceIndex >= resources.size()) {
			return;
		}
		AdResource res = resources.get(adResourceIndex);
		if (res.clickAction != null) {
			res.clickAction.run();
		}
	}
	
	/**
	 * Set before any download starts, so a second call does nothing even if an earlier download
	 * failed.
	 */
	private boolean hasDownloaded = false;
	
	public void downloadRes() {
		if (hasDownloaded) {
			return;
		}
		hasDownloaded = true;
		if (this.clickAction != null) {
			this.clickAction.downloadRes();
		}
		if (this.okAction != null) {
			this.okAction.downloadRes();
		}
		for (AdResource res : resources) {
			res.downloadRes();
		}
	}
	
	public boolean isResReady()	{
		// An item with no resources is never ready.
		if (resources.size() == 0) {
			return false;
		}
		if (this.clickAction != null) {
			if (!this.clickAction.isResReady()) {
				return false;
			}
		}
		if (this.okAction != null) {
			if (!this.okAction.isResReady()) {
				return false;
			}
		}
		for (AdResource res : resources) {
			if (!res.isResReady()) {
				return false;
			}
		}
		return true;
	}
}
