package com.belnovio.android.adpartner;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One splash ad as BaiduSplashAdReq.parseResponse reduces it: the ad under "ad" (its image under
 * "material"), the logo row images under "jp_adlogo" and "jp_adtext". Missing values read as null
 * (lists: empty), the duration as 0.
 */
public class BaiduSplashAdMaterial {
	private JSONObject mResponse;
	private JSONObject mAd;

	public BaiduSplashAdMaterial(JSONObject response) {
		mResponse = response != null ? response : new JSONObject();
		mAd = mResponse.optJSONObject("ad");
		if (mAd == null) {
			mAd = new JSONObject();
		}
	}

	public String getAdUrl() {
		JSONObject material = mAd.optJSONObject("material");
		return material != null ? optString(material, "material_url") : null;
	}

	public int getAdDuration() {
		return mAd.optInt("ad_show_duration", 0);
	}

	public ArrayList<String> getAdNoticeUrl() {
		return getUrls("win_notice_url");
	}

	public ArrayList<String> getAdMonitorUrl() {
		return getUrls("third_monitor_url");
	}

	public String getAdLogoImg() {
		return optString(mResponse, "jp_adlogo");
	}

	public String getAdLogoText() {
		return optString(mResponse, "jp_adtext");
	}

	private ArrayList<String> getUrls(String key) {
		ArrayList<String> urls = new ArrayList<String>();
		JSONArray array = mAd.optJSONArray(key);
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				String url = array.optString(i, null);
				if (url != null) {
					urls.add(url);
				}
			}
		}
		return urls;
	}

	private static String optString(JSONObject obj, String key) {
		return obj.isNull(key) ? null : obj.optString(key, null);
	}
}
