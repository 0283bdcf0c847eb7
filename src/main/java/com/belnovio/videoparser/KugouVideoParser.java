/*
 * Resolves up to three MV stream URLs from a page. parseVideoInfo scrapes a hash from the page and
 * derives the request key as the MD5 of the hash plus a fixed suffix. fetchMvUrls then asks the
 * tracker for the sd, hd and sq download URLs, stored under SD, HD and HD2. A non-empty result is
 * stored in this instance's RemoteCacheParser, and an empty one falls back to whatever that cache
 * holds for the page URL.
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

public final class KugouVideoParser extends VideoParserBase {

	private RemoteCacheParser cache = new RemoteCacheParser();
	public KugouVideoParser() {
		String chromeUserAgent = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36";
		// Set in the constructor, so it is in place before any fetch this parser makes.
		getHttpHelper().setUserAgent(chromeUserAgent);
	}

	/**
	 * Fills the given map in place and returns that same map. A fetch failure propagates, but any
	 * parse error, even a non-JSON Throwable, is only logged and keeps the entries added so far.
	 */
	private HashMap fetchMvUrls(KugouMvInfo mvInfo, HashMap videos) {
		if (Utility.stringIsEmpty(mvInfo.key) || Utility.stringIsEmpty(mvInfo.hash)) {
			throw new ParserException(8, "key or hash is null");
		}
		String fetchMvUrl = String.format("http://trackermv.kugou.com/interface/index/cmd=100&hash=%s&key=%s&pid=6&ext=mp4&ismp3=0", mvInfo.hash, mvInfo.key);
		String htmlSource = getHttpHelper().fetchUrl(fetchMvUrl);
		try {
			JSONObject json = new JSONObject(htmlSource);
			JSONObject mvDataObject = json.optJSONObject("mvdata");
			if (mvDataObject != null) {
				// Each quality is independent: a missing object or an empty downurl skips only
				// that entry.
				JSONObject sdObject = mvDataObject.optJSONObject("sd");
				if (sdObject != null) {
					String url = sdObject.optString("downurl");
					if (!Utility.stringIsEmpty(url)) {
						videos.put(VideoDefinition.VideoDefinition_SD, url);
					}
				}
				JSONObject hdObject = mvDataObject.optJSONObject("hd");
				if (hdObject != null) {
					String url = hdObject.optString("downurl");
					if (!Utility.stringIsEmpty(url)) {
						videos.put(VideoDefinition.VideoDefinition_HD, url);
					}
				}
				JSONObject sqObject = mvDataObject.optJSONObject("sq");
				if (sqObject != null) {
					String url = sqObject.optString("downurl");
					if (!Utility.stringIsEmpty(url)) {
						videos.put(VideoDefinition.VideoDefinition_HD2, url);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch(Throwable e) {
			e.printStackTrace();
		}

		return videos;
	}

	@Override
	public boolean accepts(Uri uri) {
		// Substring match on the lower-cased host.
		if (uri.getHost().toLowerCase().indexOf("kugou.com") >= 0) {
			return true;
		}
		return false;
	}

	@Override
	public HashMap parseVideoInfo(Uri videoPageUri) {
		HashMap videos = new HashMap();

		String videoPageString = videoPageUri.toString();
		
		String htmlSource = getHttpHelper().fetchUrl(videoPageString);
		KugouMvInfo mvInfo = new KugouMvInfo();
		mvInfo.hash = RegexUtils.matchGroups("mv_hash[\\s]*=[\\s]*['\"]*([\\w]+)['\"]*", htmlSource)[1];
		// The mv_h_hash pattern is tried only when mv_hash yields nothing.
		if (Utility.stringIsEmpty(mvInfo.hash)) {
			mvInfo.hash = RegexUtils.matchGroups("mv_h_hash[\\s]*=[\\s]*['\"]*([\\w]+)['\"]*", htmlSource)[1];
		}
		if (!Utility.stringIsEmpty(mvInfo.hash)) {
			// Example: for hash H, the key is the MD5 of the text Hkugoumvcloud.
			mvInfo.key = MD5Util.getMD5String(mvInfo.hash + "kugoumvcloud");
		}
		
		if (Utility.stringIsEmpty(mvInfo.key) || Utility.stringIsEmpty(mvInfo.hash)) {
			throw new ParserException(8, "key or hash is null");
		}
		
		// The return value is ignored because the same map is filled in place.
		fetchMvUrls(mvInfo, videos);
		// The result is cached under the page URL with 3600 as its lifetime argument. When the
		// tracker gives nothing, an earlier cached result for that URL is used instead, and that
		// result may be null.
		if (videos.size() != 0) {
			// cache it in memory
			cache.putParseUrls(videoPageUri.toString(), videos, 3600);
		} else {
			videos = cache.parseVideoInfo(videoPageUri);
		}
		
		if (videos == null || videos.size() == 0) {
			throw new ParserException(8, "result is zero");
		}
		
		return videos;
	}
}
