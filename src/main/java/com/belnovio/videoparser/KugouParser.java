/*
 * Turns a page on a matching host into play URLs for up to three definitions, with a remote cache
 * behind it. The page body yields an mv hash, and the MD5 of that hash plus a fixed suffix serves
 * as the key. Both values go to a tracker API, whose mvdata entries sd, hd and sq become SD, HD
 * and HD2. Fresh results are cached, and the cache is read back when the API gives nothing.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.MD5Util;
import com.belnovio.android.util.Utility;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class KugouParser extends VideoParserBase {
	private RemoteCacheParser cache = null;

	/**
	 * Every fetch this instance makes goes out with a desktop-browser User-Agent.
	 */
	public KugouParser() {
		this.cache = new RemoteCacheParser();

		getHttpHelper()
				.setUserAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36");
	}

	/**
	 * Adds SD, HD and HD2 entries into result and returns the same map; JSON and other errors are only
	 * logged, which leaves result unchanged.
	 */
	private HashMap fetchMvUrls(SourceEntry source, HashMap result) {
		if (Utility.stringIsEmpty(source.title)
				|| Utility.stringIsEmpty(source.url))
			throw new ParserException(8, "key or hash is null");

		// source.url fills the hash= parameter and source.title fills the key= parameter.
		String apiUrl = String
				.format("http://trackermv.kugou.com/interface/index/cmd=100&hash=%s&key=%s&pid=6&ext=mp4&ismp3=0",
						source.url, source.title);
		
		// The fetch sits outside the try block, so its errors propagate to the caller instead of
		// being logged.
		String data = getHttpHelper().fetchUrl(apiUrl);
		try {
			JSONObject json = new JSONObject(data);
			json = json.optJSONObject("mvdata");
			if (json != null) {
				JSONObject sd = json.optJSONObject("sd");
				if (sd != null) {
					String durl = sd.optString("downurl");
					if (!Utility.stringIsEmpty(durl)) {
						result.put(VideoDefinition.VideoDefinition_SD, durl);
					}
				}
				JSONObject hd = json.optJSONObject("hd");
				if (hd != null) {
					String durl = hd.optString("downurl");
					if (!Utility.stringIsEmpty(durl)) {
						result.put(VideoDefinition.VideoDefinition_HD, durl);
					}
				}
				JSONObject sq = json.optJSONObject("sq");
				if (sq != null) {
					String durl = sq.optString("downurl");
					if (!Utility.stringIsEmpty(durl)) {
						result.put(VideoDefinition.VideoDefinition_HD2, durl);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public final boolean accepts(Uri pageUri) {
		if (pageUri.getHost().toLowerCase().indexOf("kugou.com") >= 0)
			return true;
		return false;
	}

	@Override
	public final HashMap parseVideoInfo(Uri pageUri) {
		HashMap result = new HashMap();
		SourceEntry source = null;
		String pageUrl = pageUri.toString();
		String body = getHttpHelper().fetchUrl(pageUrl);
		source = new SourceEntry(this);

		// mv_hash is tried first and mv_h_hash second; the [\w]+ capture leaves out any quotes.
		String[] hashes = RegexUtil.matchGroups("mv_hash[\\s]*=[\\s]*['\"]*([\\w]+)['\"]*", body);
		source.url = hashes[1];
		if (Utility.stringIsEmpty(source.url)) {
			hashes = RegexUtil.matchGroups("mv_h_hash[\\s]*=[\\s]*['\"]*([\\w]+)['\"]*", body);
			source.url = hashes[1];
		}
		if (!Utility.stringIsEmpty(source.url))
			source.title = MD5Util.getMD5String(source.url + "kugoumvcloud");

		if (Utility.stringIsEmpty(source.title)
				|| Utility.stringIsEmpty(source.url))
			throw new ParserException(8, "key or hash is null");

		result = fetchMvUrls(source, result);
		// cache fresh results for an hour; fall back to the cache when nothing was found
		if (result.size() != 0) {
			this.cache.putParseUrls(pageUri.toString(), result, 3600);
		} else {
			// The page URL also serves as the cache key. A null or empty map from the cache is
			// rejected below.
			result = this.cache.parseVideoInfo(pageUri);
		}

		if (result == null || result.size() == 0)
			throw new ParserException(8,"result is zero");
		return result;
	}
}
