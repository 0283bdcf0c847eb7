/*
 * Turns a video page URL into one SD stream URL. parseVideoInfo first loads the page only to
 * detect a meta refresh to the site's 404 page. It then takes the id from the page URL's last
 * .shtml path segment, asks the video-message endpoint for JSON and reads its videoplayurl field.
 * Failures surface as ParserException codes: 8 for a 404 page or a missing id, 10 for an unusable
 * response and 9 for malformed JSON.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class IfengVideoParser extends VideoParserBase {

	@Override
	public final HashMap parseVideoInfo(Uri videoPageUri) {
		HashMap videos = new HashMap();
		String pageurl = videoPageUri.toString();
		String htmlSource = "";
		try {
			htmlSource = getHttpHelper().fetchUrl(pageurl);
		} catch(ParserException e) {
			// A failed page fetch is only logged, so htmlSource stays empty, the 404 check is
			// skipped and parsing goes on from the URL alone.
			e.printStackTrace();
		}
		if (!Utility.stringIsEmpty(htmlSource) && htmlSource.contains("<meta http-equiv=\"refresh\"") && htmlSource.contains("url=http://v.ifeng.com/404.html")) {
			throw new ParserException(8, "pageurl 404 error");
		}
		String vid = null;
		// The unescaped dot matches any character; for a path ending in /news/abc123.shtml the
		// first match yields abc123.
		Pattern pattern = Pattern.compile("/([^/]+).shtml");
		Matcher matcher = pattern.matcher(pageurl);
		if (matcher != null && matcher.find() && matcher.groupCount() > 0) {
			vid = matcher.group(1);
		}
		if (Utility.stringIsEmpty(vid)) {
			throw new ParserException(8, "can not find vid");
		}
		// The same millisecond timestamp fills both the callback and the cache-busting parameter.
		long ts = new Date().getTime();
		String getVideoInfoUrl = String.format("http://dyn.v.ifeng.com/cmpp/video_msg_ipad.js?msg=%s&param=playermsg&callback=%s&_=%s", vid, ts, ts);
		htmlSource = getHttpHelper().fetchUrl(getVideoInfoUrl);
		// Keeps the text from the first '{' to the last '}' so any callback wrapper is dropped; a
		// missing brace, or a '{' at index 0, ends with code 10.
		int start = htmlSource.indexOf("{"), end = htmlSource.lastIndexOf("}");
		if (start <= 0 || end <= 0) {
			throw new ParserException(10, getVideoInfoUrl);
		}
		String jsonString = htmlSource.substring(start, end + 1);
		JSONTokener parser = new JSONTokener(jsonString);
		try {
			JSONObject json = (JSONObject)parser.nextValue();
			if (json.has("videoplayurl")) {
				String url = json.getString("videoplayurl");
				if (url != null && url.length() > 0) {
					videos.put(VideoDefinition.VideoDefinition_SD, url);
				}
			}
			// This ParserException is not a JSONException, so it passes the catch below unchanged.
			if (videos.size() == 0)
				throw new ParserException(10, getVideoInfoUrl);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ParserException(9, getVideoInfoUrl);
		}
		return videos;
	}

	@Override
	public boolean accepts(Uri uri) {
		// Substring test on the lower-cased host, so any host containing the domain text is
		// accepted.
		if (uri.getHost().toLowerCase().indexOf("ifeng.com") >= 0) {
			return true;
		}
		return false;
	}
}
