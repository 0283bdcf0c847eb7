/*
 * Finds an SD play URL for a page on a matching host. For some mirrored pages it first swaps the
 * host and follows a location.href redirect found in the fetched body. For '/index_' URLs the vid
 * comes from the page body; for other URLs it comes from the last name before 'html' in the URL.
 * An m3u8 URL built from the vid is used when it is reachable; otherwise the data.f field of a
 * JSON API response is used.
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

public final class Ku6Parser extends VideoParserBase {
	@Override
	public final boolean accepts(Uri pageUri) {
		if (pageUri.getHost().toLowerCase().indexOf("ku6.com") >= 0)
			return true;
		return false;
	}

	@Override
	public final HashMap parseVideoInfo(Uri pageUri) {
		HashMap result = new HashMap();

		String pageUrl = pageUri.toString();
		// baidu-hosted pages redirect to the real page via location.href
		if (pageUri.toString().indexOf("baidu.ku6.com") > 0) {
			String host = pageUri.getHost();
			pageUrl = pageUri.toString().replace(host, "v.baidu.com");
			// If no redirect is found, pageUrl becomes empty. The vid search below then finds
			// nothing, which ends in the missing-id exception.
			String body = getHttpHelper().fetchUrl(pageUrl);
			if (!Utility.stringIsEmpty(body)) {
				Pattern pattern = Pattern
						.compile("location\\.href['\"]*[\\s]*=[\\s]*['\"]*([^'\"]+)");
				Matcher matcher = pattern.matcher(body);
				if (matcher != null && matcher.find()
						&& matcher.groupCount() > 0)
					pageUrl = matcher.group(1);
				else
					pageUrl = "";
			} else
				pageUrl = "";
		}

		String vid = "";
		if (pageUrl.contains("/index_")) {
			String body = getHttpHelper().fetchUrl(pageUrl);
			Pattern pattern = Pattern
					.compile("vid[\\s]*:[\\s]*['\"]?([^'\"]+)['\"]?");
			Matcher matcher = pattern.matcher(body);
			if (matcher != null && matcher.find() && matcher.groupCount() > 0)
				vid = matcher.group(1);
		} else {
			// For example, '.../show/abc.html' gives the vid 'abc'.
			String regex = "/([^/]+).html";
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(pageUrl);
			if (matcher != null && matcher.find() && matcher.groupCount() > 0)
				vid = matcher.group(1);
		}

		if (Utility.stringIsEmpty(vid)) {
			throw new ParserException(8, "can not find video id");
		}

		String playUrl = String.format("http://v.ku6.com/fetchwebm/%s.m3u8?",
				vid);
		// The m3u8 URL is kept only if isUrlReachable accepts it. The JSON API is the fallback,
		// and its parse errors are only logged.
		if (isUrlReachable(playUrl))
			result.put(VideoDefinition.VideoDefinition_SD, playUrl);

		if (result.size() == 0) {
			String apiUrl = String.format(
					"http://v.ku6.com/fetch.htm?t=getVideo4Player&vid=%s", vid);
			String data = getHttpHelper().fetchUrl(apiUrl);
			if (!Utility.stringIsEmpty(data)) {
				try {
					JSONObject json = new JSONObject(data);
					json = json.optJSONObject("data");
					if (json != null) {
						String durl = json.optString("f");
						if (!Utility.stringIsEmpty(durl)) {
							result.put(VideoDefinition.VideoDefinition_SD, durl);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		if (result.size() == 0)
			throw new ParserException(8, "result is zero");
		return result;
	}
}
