/*
 * Resolves an ifeng.com page to one SD URL. The path segment before ".shtml" is sent as msg to the
 * video_msg_ipad.js endpoint, with the current time as both callback and cache buster. The text
 * between the reply's first "{" and last "}" is parsed as JSON, and its videoplayurl becomes the
 * SD entry. Code 8 means no id, 10 means no JSON or no URL, and 9 means malformed JSON.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;

import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class IfengParser extends BaseParser {

	@Override
	public boolean canParse(Uri uri) {
		String host = uri.getHost().toLowerCase();
		if(host.indexOf("ifeng.com") >= 0)
			return true;
		return false;
	}

	@Override
	public HashMap parse(Uri uri) {
		HashMap videoUrlMap = new HashMap();
		String str = uri.toString();
		// The dot is unescaped and matches any character; for .../01/abc.shtml group 1 is abc.
		Pattern pattern = Pattern.compile("/([^/]+).shtml");
		Matcher matcher = pattern.matcher(str);

		if (matcher == null || !matcher.find() || matcher.groupCount() <= 0) {
			throw new ParserException(8,
					"can not find vid");
		}
		String vid = matcher.group(1);
		Long time = (new Date()).getTime();
		String apiUrl = String.format("http://dyn.v.ifeng.com/cmpp/video_msg_ipad.js?msg=%s&param=playermsg&callback=%s&_=%s",vid, time,time );
		str = getHttpClient().fetch(apiUrl);
		
		int start = str.indexOf("{");
		int end = str.lastIndexOf("}");
		// start <= 0 also rejects a reply that starts with "{" at offset 0, so the JSON must be
		// wrapped, e.g. in the callback call.
		if (start <= 0 || end <= 0) {
			throw new ParserException(10,
					apiUrl);
		}
		str = str.substring(start, end+1);
		JSONTokener jsonTokener = new JSONTokener(str);
		try {

			JSONObject param = (JSONObject) jsonTokener.nextValue();
			if (param.has("videoplayurl")) {
				str = param.getString("videoplayurl");
				if (str != null && str.length() > 0) {
					videoUrlMap.put(VideoDefinition.VideoDefinition_SD, str);
				}
			}
			if (videoUrlMap.size() == 0) {
				throw new ParserException(10,apiUrl);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ParserException(9,apiUrl);
		}
		return videoUrlMap;
	}
}
