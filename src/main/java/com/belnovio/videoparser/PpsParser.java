/*
 * Resolves pages on hosts containing pps.tv into SD and HD stream URLs. parseVideoInfo finds a url
 * key in the page address or, failing that, in the fetched page. addCdnUrls then asks a play-URL
 * service once per CDN type and stores the usable answers. A partial result is returned as is;
 * only an empty result raises an exception.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.util.HashMap;
import java.util.regex.Pattern;

public final class PpsParser extends VideoParserBase {
	/**
	 * The types are requested in this order; in addCdnUrls, type 0 fills SD and type 1 fills HD.
	 */
	private static int[] cdnTypes = { 0, 1,};

	public PpsParser() {
		String ua = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36";
		getHttpHelper().setUserAgent(ua);
	}

	/**
	 * Queries the service for each CDN type with the url key. A response is stored under SD or HD
	 * when it is non-empty, contains http, lacks api. and differs from an earlier accepted
	 * response. If both types return the same URL, only the SD entry is kept; a type whose answer
	 * is rejected leaves its definition absent.
	 */
	private void addCdnUrls(String urlKey, HashMap result) {
		HashMap dupUrlsMap = new HashMap();
		int[] types = cdnTypes;
		int typeCount = types.length;
		for (int index = 0; index < typeCount; ++index) {
			int cdnType = types[index];
			String cdnUrl = "http://dp.ppstv.com/get_play_url_cdn.php?sid=" + urlKey + "&flash_type=1&type="+cdnType;
			String key = getHttpHelper().fetchUrl(cdnUrl);
			if (!Utility.stringIsEmpty(key) && key.contains("http")
					&& !dupUrlsMap.containsKey(key) && !key.contains("api.")) {
				if (cdnType == 0)
					result.put(VideoDefinition.VideoDefinition_SD, key);
				if (cdnType == 1)
					result.put(VideoDefinition.VideoDefinition_HD, key);
				dupUrlsMap.put(key, cdnUrl);
			}

		}

	}

	@Override
	public boolean accepts(Uri uri) {
		String host = uri.getHost().toLowerCase();
		return host.indexOf("pps.tv") >= 0;
	}

	@Override
	public HashMap parseVideoInfo(Uri uri) {
		HashMap result = new HashMap();
		String url = uri.toString();
		// The key is taken from play_<key>.html in the page address.
		String ret = RegexUtil.matchGroups("play_([0-9a-zA-Z]+).html", url)[1];
		String urlKey = ret;
		// Only when the address lacks the key is the page fetched and searched for a quoted
		// url_key value.
		if (Utility.stringIsEmpty(urlKey)) {
			String content = getHttpHelper().fetchUrl(url);
			String regex = "['\"]?url_key['\"]?[\\s]*:[\\s]*['\"]([^'\"]+)['\"]";
			java.util.regex.Pattern p = Pattern.compile(regex);
			java.util.regex.Matcher m = p.matcher(content);
			if (m != null && m.find())
				if (m.groupCount() > 0)
					urlKey = m.group(1);
		}
		// A ParserException from the missing key or from inside addCdnUrls is held back, so URLs
		// already stored are still returned. It is rethrown only if nothing was stored; with no
		// held exception, an empty result throws code 6.
		ParserException exp = null;
		try {
			if (Utility.stringIsEmpty(urlKey))
				throw new ParserException(8, "urlKey is null");
			addCdnUrls(urlKey, result);
		} catch (ParserException e) {
			exp = e;
			e.printStackTrace();
		}
		if (result.size() == 0) {
			if (exp != null)
				throw exp;
			throw new ParserException(6, "result is null");
		} else {
			return result;
		}
	}

}
