/*
 * Takes the video id from the link itself (v_<id> or vid-<id>) and requests a JSONP info document
 * for it with a tablet browser user agent. Entries of its df array are mapped by type: qvga to SD,
 * vga to HD and wvga to HD2. It throws type 8 when there is no id, 9 on malformed JSON and 10 when
 * no known type was found.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;

import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class Video56Parser extends BaseVideoParser {

	@Override
	public boolean canParse(Uri uri) {
		return uri.getHost().toLowerCase().indexOf("56.com") >= 0;
	}

	@Override
	public HashMap getVideoUrls(Uri uri) {
		HashMap parseUrls = new HashMap();
		String pageString = null;
		Matcher match = null;
		// Captures up to the next dot, so .../v_ABC123.html gives ABC123.
		match = Pattern.compile("v_([^\\.]+)").matcher(uri.toString());
		String vid = null;
		if (match != null && match.find() && match.groupCount() > 0)
			vid = match.group(1);
		if (vid == null || vid.length() == 0) {
			// The fallback form, so .../vid-XYZ.html gives XYZ.
			match = Pattern.compile("vid-([^\\.]+)").matcher(uri.toString());
			if (match != null && match.find() && match.groupCount() > 0)
				vid = match.group(1);
		}
		if (vid == null || vid.length() == 0) {
			throw new ParserException(8, "can not find vid");
		}

		// The t parameter is the current epoch time in milliseconds, and the callback parameter
		// names the wrapper the JSON is expected to arrive in.
		String parseUrl = String.format("http://vxml.56.com/h5json/%s/?t=%s&src=m&callback=jsonp_dfInfo", vid, new Date().getTime());
		pageString = fetchString(parseUrl, "Mozilla/5.0 (iPad; CPU OS 7_1_1 like Mac OS X) AppleWebKit/537.51.2 (KHTML, like Gecko) Version/7.0 Mobile/11D201 Safari/9537.53", null, null, "utf-8", false);
		int start = pageString.indexOf("{");
		int end = pageString.lastIndexOf("}");
		// start > 0 needs text before '{', which the callback wrapper supplies; a bare JSON body
		// starting at index 0 is skipped and ends in the type 10 exception.
		if (start > 0 && end > 0) {
			pageString = pageString.substring(start, end + 1);
			try {
				JSONObject msgObject = (JSONObject) new JSONTokener(pageString).nextValue();
				JSONArray dataArray = msgObject.optJSONArray("df");
				if (dataArray != null) {
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject checkObject = dataArray.optJSONObject(i);
						if (checkObject != null) {
							String dataType = checkObject.optString("type");
							// optString returns "" when url is missing, so an entry with a known
							// type but no url still adds an empty URL.
							String playUrl = checkObject.optString("url");
							// A later entry of the same type overwrites an earlier one, and
							// unknown types are ignored.
							if (dataType.equalsIgnoreCase("qvga")) {
								parseUrls.put(VideoDefinition.VideoDefinition_SD, playUrl);
							} else if (dataType.equalsIgnoreCase("vga")) {
								parseUrls.put(VideoDefinition.VideoDefinition_HD, playUrl);
							} else if (dataType.equalsIgnoreCase("wvga")) {
								parseUrls.put(VideoDefinition.VideoDefinition_HD2, playUrl);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				throw new ParserException(9, parseUrl);
			}
		}
		// This covers a missing wrapper, a missing df array and a df array with no recognised
		// types.
		if (parseUrls.size() == 0) {
			throw new ParserException(10, parseUrl);
		}
		return parseUrls;
	}

}
