package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MoliVideoParser extends VideoParserBase {
	@Override
	public final boolean accepts(Uri uri) {
		// Matching is by substring anywhere in the lowercased host, so subdomains also pass.
		String url = uri.getHost().toLowerCase();
		if (url.indexOf("jalronor.cn") >= 0 || url.indexOf("moliv.cn") >= 0)
			return true;
		return false;
	}

	public final JSONObject fetchParseResult(String url) {
		try {
			url = URLEncoder.encode(url, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			throw new ParserException(5,
					e1.getMessage());
		}
		// The server host is read from the serverdomain setting, and isCIBN picks which of two
		// built-in hosts is the default.
		String api = String.format("http://%s/moli20/moli-tv/parse?url=%s",
				BaseSetting.getConfig("serverdomain", DefaultVideoParser.isCIBN() ? "api.cp32.ott.cibntv.net" : "api.jalronor.cn"), url);
		api += "&" + buildRegionQuery();
		String apiSource = getHttpHelper().fetchUrl(api);
		JSONObject jsonObject = null;
		try {
			// A response that is not valid JSON leaves jsonObject null; parseItems then returns an
			// empty map rather than failing.
			jsonObject = new JSONObject(apiSource);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;

	}

	public static HashMap parseItems(JSONObject jsonObject) {
		HashMap result = new HashMap();
		try {
			JSONArray items = jsonObject.optJSONArray("items");
			if (items != null) {
				for (int i = 0; i < items.length(); i++) {
					JSONObject item = items.getJSONObject(i);
					String url = item.optString("url");
					int vd = item.optInt("vd");
					if (!Utility.stringIsEmpty(url)) {
						// optInt yields 0 for a missing or non-numeric vd, so such items are filed
						// under definition 1; a later item with the same definition replaces an
						// earlier one.
						if (vd == 0) {
							vd = 1;
						}
						result.put(VideoDefinition.valueOfInt(vd), url);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public final HashMap parseVideoInfo(Uri uri) {
		String url = uri.toString();
		if (url.startsWith("moli://")) {
			if (url.indexOf("=") > 0) {
				String jsonUrl = url.substring(url.indexOf("=") + 1);
				jsonUrl = Utility.decode(jsonUrl);
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(jsonUrl);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (jsonObject != null) {
					return parseItems(jsonObject);
				}
			}
			throw new ParserException(8, "url input err");
		} else {
			return parseItems(fetchParseResult(url));
		}
	}

}
