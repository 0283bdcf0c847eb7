/*
 * Finds a video id and turns it into one SD stream URL. URLs on the mirror host are first
 * rewritten to another host, and the location.href target found in that page is used instead.
 * Index pages yield the id from a vid field in their HTML, and other pages from an .html path
 * segment. An m3u8 URL built from the id is used when reachable, otherwise the player-info JSON's
 * data.f field; no id or no URL throws code 8.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class Ku6VideoParser extends VideoParserBase {

	@Override
	public final HashMap parseVideoInfo(Uri videoPageUri) {
		HashMap videos = new HashMap();
		String ku6VideoId = null;
		String videoPageString = videoPageUri.toString();
		// do trick here for v.baidu.com
		// some ku6 video url is like this: http://baidu.ku6.com/watch?v=9FB74AD691F9CAD4
		// load the same path from v.baidu.com and follow its location.href
		if (videoPageUri.toString().indexOf("baidu.ku6.com") > 0) {
			String host = videoPageUri.getHost();
			// replace swaps every occurrence of the host text in the URL, keeping the path and
			// query as they were.
			String baiduPageString = videoPageUri.toString().replace(host, "v.baidu.com");
			String htmlSource = getHttpHelper().fetchUrl(baiduPageString);
			if (!Utility.stringIsEmpty(htmlSource)) {
				// extract the redirect target from html source
				Pattern vidPattern = Pattern.compile("location\\.href['\"]*[\\s]*=[\\s]*['\"]*([^'\"]+)");
				Matcher vidMatcher = vidPattern.matcher(htmlSource);
				if (vidMatcher != null && vidMatcher.find() && vidMatcher.groupCount() > 0) {
					// The captured target replaces the page URL. With no match or an empty page,
					// the string becomes empty, which finds no id and ends in code 8.
					videoPageString = vidMatcher.group(1);
				} else {
					videoPageString = "";
				}
			} else {
				videoPageString = "";
			}
		}
		// Index pages carry the id in their HTML, and other pages carry it in the URL: a path
		// ending in /show/abc123.html gives abc123.
		if (videoPageString.contains("/index_")) {
			String htmlSource = getHttpHelper().fetchUrl(videoPageString);
			// The quotes are optional, and the capture stops at the next quote character.
			Pattern vidPattern = Pattern.compile("vid[\\s]*:[\\s]*['\"]?([^'\"]+)['\"]?");
			Matcher vidMatcher = vidPattern.matcher(htmlSource);
			if (vidMatcher != null && vidMatcher.find() && vidMatcher.groupCount() > 0) {
				ku6VideoId = vidMatcher.group(1);
			}
		} else {
			Pattern vidPattern = Pattern.compile("/([^/]+).html");
			Matcher vidMatcher = vidPattern.matcher(videoPageString);
			if (vidMatcher != null && vidMatcher.find() && vidMatcher.groupCount() > 0) {
				ku6VideoId = vidMatcher.group(1);
			}
		}
		if (Utility.stringIsEmpty(ku6VideoId)) {
			throw new ParserException(8, "can not find video id");
		}

		// The map is still empty here, so the m3u8 URL is always tried first and kept only when
		// isUrlReachable accepts it.
		if (videos.size() == 0) {
			String m3u8Url = String.format("http://v.ku6.com/fetchwebm/%s.m3u8?", ku6VideoId);
			if (isUrlReachable(m3u8Url)) {
				videos.put(VideoDefinition.VideoDefinition_SD, m3u8Url);
			}
		}

		if (videos.size() == 0) {
			String getVideoInfoUrl = String.format("http://v.ku6.com/fetch.htm?t=getVideo4Player&vid=%s", ku6VideoId);
			String jsonString = getHttpHelper().fetchUrl(getVideoInfoUrl);
			if (!Utility.stringIsEmpty(jsonString)) {
				try {
					// Malformed JSON is only logged, and a missing data object or f field also
					// leaves the map empty, which ends in code 8.
					JSONObject jsonObject = new JSONObject(jsonString);
					JSONObject dataObject = jsonObject.optJSONObject("data");
					if (dataObject != null) {
						String videoUrl = dataObject.optString("f");
						if (!Utility.stringIsEmpty(videoUrl)) {
							videos.put(VideoDefinition.VideoDefinition_SD, videoUrl);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		if (videos.size() == 0) {
			throw new ParserException(8, "result is zero");
		}
		return videos;
	}

	@Override
	public boolean accepts(Uri uri) {
		// Substring match on the lower-cased host.
		if (uri.getHost().toLowerCase().indexOf("ku6.com") >= 0) {
			return true;
		}
		return false;
	}
}
