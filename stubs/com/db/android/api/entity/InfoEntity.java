package com.db.android.api.entity;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad SDK's stored ad: its id, media URLs (a JSON array) and download flags.
 */
public class InfoEntity {
	private String adId;
	private String adMediaUrls;
	private int isSave;
	private int isDownloading;

	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public String getAdMediaUrls() {
		return adMediaUrls;
	}

	public void setAdMediaUrls(String adMediaUrls) {
		this.adMediaUrls = adMediaUrls;
	}

	public int getIsSave() {
		return isSave;
	}

	public void setIsSave(int isSave) {
		this.isSave = isSave;
	}

	public int getIsDownloading() {
		return isDownloading;
	}

	public void setIsDownloading(int isDownloading) {
		this.isDownloading = isDownloading;
	}

	/**
	 * The strings of a JSON array; an empty list when the text is null or no array.
	 */
	public static List<String> parJSONArray(String json) {
		List<String> list = new ArrayList<String>();
		if (json == null) {
			return list;
		}
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				list.add(array.optString(i));
			}
		} catch (Exception e) {
			list.clear();
		}
		return list;
	}
}
