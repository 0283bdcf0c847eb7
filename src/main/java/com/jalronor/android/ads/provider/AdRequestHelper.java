package com.jalronor.android.ads.provider;

import com.jalronor.android.ads.providers.LetvAdProvider;

import org.json.JSONObject;

/**
 * The pre-roll requests of the Youku-family parsers. The ad platform of the app (LetvAdProvider)
 * serves them by video id; the page-side values the parsers pass along (ad key, show, owner,
 * page URL) are not part of its request.
 */
public final class AdRequestHelper {
	private static AdRequestHelper instance = null;

	public static synchronized AdRequestHelper getInstance() {
		if (instance == null)
			instance = new AdRequestHelper();
		return instance;
	}

	public String buildAdUrlWithKey(String videoId, String adKey, String pageUrl) {
		return LetvAdProvider.buildVideoAdUrl(videoId);
	}

	public String buildAdUrl(String videoId, String showId, String owner) {
		return LetvAdProvider.buildVideoAdUrl(videoId);
	}

	public String buildDoubleClickAdUrl(String videoId) {
		return LetvAdProvider.getInstance().getPreRollUrl(videoId);
	}

	/**
	 * The ad info JSON the player takes, read from the platform's reply.
	 */
	public String parseAdInfo(JSONObject reply) {
		return LetvAdProvider.parseVastAds(reply);
	}
}
