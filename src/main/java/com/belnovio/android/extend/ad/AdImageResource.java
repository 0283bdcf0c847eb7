/*
 * Image ad resource that reads its address from "image", or from "url" when that is empty. It
 * downloads the image through AdExtendHelper and is ready once the local file exists.
 */
package com.belnovio.android.extend.ad;

import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;

import org.json.JSONObject;

public class AdImageResource extends AdResource {
	public String imageUrl;
	public String localPath;
	
	public AdImageResource() {
		super();
	}
	
	public AdImageResource(JSONObject jsonData) {
		super(jsonData);
		imageUrl = JsonUtil.getJsonString(jsonData, "image");
		if (Utility.stringIsEmpty(imageUrl)) {
			imageUrl = JsonUtil.getJsonString(jsonData, "url");
		}
		// A "local" path in the JSON lets isResReady succeed without a download if that file
		// already exists.
		localPath = JsonUtil.getJsonString(jsonData, "local");
	}
	
	public boolean isValid() {
		return !Utility.stringIsEmpty(imageUrl) && !Utility.stringIsEmpty(logUrl);
	}
	
	public void downloadRes() {
		localPath = AdExtendHelper.downloadImageRes(imageUrl);
	}
	
	public boolean isResReady() {
		return Utility.isFileExists(localPath);
	}

	/**
	 * Two images are equal only if both have non-empty, matching image and log URLs and the same
	 * duration. An instance with an empty URL is not equal even to itself.
	 */
	public boolean equals(Object o) {
		if (o == null || !(o instanceof AdImageResource)) {
			return false;
		}
		return !Utility.stringIsEmpty(imageUrl) && !Utility.stringIsEmpty(logUrl) && imageUrl.equals(((AdImageResource)o).imageUrl) && logUrl.equals(((AdImageResource)o).logUrl) && duration == ((AdImageResource)o).duration;
	}
}
