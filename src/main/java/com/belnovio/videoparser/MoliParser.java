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

public final class MoliParser extends VideoParserBase {
	
	@Override
	public final boolean accepts(Uri uri) {
		String hostString = uri.getHost().toLowerCase();
		// Substring match, so any host containing either domain, including subdomains, is
		// accepted.
		return hostString.indexOf("jalronor.cn") >= 0 || hostString.indexOf("moliv.cn") >= 0;
	}

	@Override
	public final HashMap parseVideoInfo(Uri uri) {
		String url = uri.toString();
		JSONObject resultObject = null;
		if (url.startsWith("moli://")) {
			int equalIndex = url.indexOf("=");
			// No '=' at all, a '=' at index 0 or unparsable JSON all fall through to the code 8
			// error.
			if (equalIndex > 0) {
				url = url.substring(equalIndex + 1);
				url = Utility.decode(url);
				try {
					resultObject = new JSONObject(url);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (resultObject != null) {						
					return parseItems(resultObject);
				}
			}
			throw new ParserException(8, "url input err");						
		}
		else 
			return parseItems(fetchParseResult(url));
	}
	
	public static HashMap parseItems(JSONObject resultObject) {
		HashMap urlsMap = new HashMap();
		
		try {
			JSONArray jsonItems = resultObject.optJSONArray("items");
			if (jsonItems != null) {
				for (int i = 0; i < jsonItems.length(); i++) {
					JSONObject jsonObject = jsonItems.getJSONObject(i);
					String url = jsonObject.optString("url");
					// A missing or zero definition value becomes 1 before conversion; items with
					// the same definition overwrite each other, and the last one is kept.
					int intDef = jsonObject.optInt("");
					if (!Utility.stringIsEmpty(url)) {
						if (intDef == 0) intDef = 1;
						VideoDefinition videoDefinition = VideoDefinition.valueOfInt(intDef);
						urlsMap.put(videoDefinition, url);
					}
				}			
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return urlsMap;
	}
	
	public final JSONObject fetchParseResult(String url) {
		JSONObject result = null;
		String encodeUrl;
		try {
			encodeUrl = URLEncoder.encode(url, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new ParserException(5, e.getMessage());						
		}
		
		// A configured serverdomain wins; otherwise the default host depends on
		// DefaultVideoParser.isCIBN, and the buildRegionQuery output is appended after an &.
		String parseUrl = String.format("http://%s/moli20/moli-tv/parse?url=%s",
				BaseSetting.getConfig("serverdomain", DefaultVideoParser.isCIBN() ? "" : "api.jalronor.cn"),
				encodeUrl) + "&" + buildRegionQuery();
		String resultStr = getHttpHelper().fetchUrl(parseUrl);
		try {
			// A reply that is not JSON leaves result null, which parseItems turns into an empty
			// map.
			result = new JSONObject(resultStr);			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}	

}
