/*
 * Builds pre-roll ad request URLs from a VAST ad URL and turns a parsed VAST JSON response into a
 * compact resource-list JSON string. buildAdUrl fills an AdRequest, then appends a session id and
 * a timestamp to its string form. The session id comes from the device id on first use and is
 * cached in the shared instance returned by getInstance. toResourcesJson walks
 * vast.Ad[].InLine.Creatives.Creative[0].Linear and keeps only ads whose AdParameters hold an http
 * URL.
 */
package com.jalronor.android.ads.vast;

import android.text.TextUtils;

import com.belnovio.android.util.Utility;
import com.belnovio.videoparser.RegexUtil;
import com.jalronor.android.ads.IAdProvider;

import org.json.JSONArray;
import org.json.JSONObject;

public class VastAdProvider implements IAdProvider {
	private String sessionId = "";
	/**
	 * While the device id comes back empty, each call asks for it again, so the cache only holds
	 * once a non-empty id is returned.
	 */
	public final String getSessionId() {
		if (TextUtils.isEmpty(sessionId)) {
			sessionId = DeviceIdProvider.getDeviceId(Utility.getContext());
		}
		return sessionId;
	}
	public final String buildAdUrl(String vastAdUrl) {
		if (TextUtils.isEmpty(vastAdUrl)) {
			return null;
		}
		AdRequest adRequest = new AdRequest();
		adRequest.channel = "379";
		adRequest.context = Utility.getContext();
		adRequest.sessionId = getSessionId();
		
		adRequest.adSlot = AdSlot.PreRoll;
		adRequest.requirement = AdRequirement.Need;
		adRequest.responseFormat = ResponseFormat.JSON;
		adRequest.url = vastAdUrl;
		adRequest.clientTag = "android_baidu_5960";
		
		// One timestamp feeds both vvid and t so they match: session "abc" at 1000 gives
		// vvid=abc_1000&t=1000.
		long timestamp = System.currentTimeMillis();
		StringBuilder sb = new StringBuilder(adRequest.toString());
		sb.append("&offline=").append(0);
		sb.append("&vvid=").append(getSessionId()).append("_").append(timestamp);
		sb.append("&t=").append(timestamp);
		return sb.toString();
	}
	@Override
	public void init() {
	}
	/**
	 * Returns null when there is no vast object, no ads, or no ad yields a URL. resid keeps the
	 * ad's position in the Ad array, so skipped ads leave gaps: ads 0 and 2 usable give resid 0
	 * and 2.
	 */
	public static String toResourcesJson(JSONObject root) {
		try {
			JSONObject vast = root.optJSONObject("vast");
			if (vast == null) {
				return null;
			}
			JSONArray ads = vast.optJSONArray("Ad");
			if (ads == null || ads.length() == 0) {
				return null;
			}
			JSONArray resources = new JSONArray();
			
			for (int index = 0; index < ads.length(); index++) {
				JSONObject ad = ads.optJSONObject(index);
				if (ad == null) {
					continue;
				}
				JSONObject InLine = ad.optJSONObject("InLine");
				if (InLine == null) {
					continue;
				}
				JSONObject Creatives = InLine.optJSONObject("Creatives");
				if (Creatives == null) {
					continue;
				}
				JSONArray Creative = Creatives.optJSONArray("Creative");
				if (Creative == null || Creative.length() == 0) {
					continue;
				}
				// Only the first creative of each ad is read; any later creatives are ignored.
				JSONObject firstCreative = Creative.getJSONObject(0);
				JSONObject Linear = firstCreative.optJSONObject("Linear");
				if (Linear == null) {
					continue;
				}
				int duration = Linear.optInt("Duration");
				String adParameters = Linear.optString("AdParameters");
				if (Utility.stringIsEmpty(adParameters)) {
					continue;
				}
				// Index 1 of the result is taken as the captured http URL; https URLs do not match
				// this pattern.
				String[] adParamResult = RegexUtil.matchGroups(
						"(http://[^\"]+)", adParameters);
				String url = adParamResult[1];
				if (Utility.stringIsEmpty(url)) {
					continue;
				}
				JSONObject resource = new JSONObject();
				resource.putOpt("resid", index);
				resource.putOpt("type", 1);
				resource.putOpt("url", url);
				if (duration > 0) {
					// Duration is read as whole seconds and stored as milliseconds, so 15 becomes
					// 15000. A missing or non-numeric value reads as 0 and leaves the key out.
					resource.putOpt("duration", duration * 1000);
				}
				resources.put(resource);
			}
			if (resources.length() > 0) {
				JSONObject adObject = new JSONObject();
				adObject.putOpt("adid", 0);
				adObject.putOpt("log", "");
				adObject.putOpt("resources", resources);
				
				return adObject.toString();
			}
		} catch (Throwable t) {
			// Rethrows checked JSONExceptions from getJSONObject and putOpt without declaring
			// them.
			throw sneakyThrow(t);
		}
		return null;
	}
	static VastAdProvider instance = null;
	public static synchronized VastAdProvider getInstance() {
		if (instance == null)
			instance = new VastAdProvider();
		return instance;
	}

	// rethrows any throwable, including checked ones, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
