/*
 * Finds the first run of digits between slashes in an accepted URL, asks the site's video service
 * for that id, and returns its mp4URL as the SD entry. The request carries the encoded page URL
 * and a time-plus-random token. When no id is found or the reply lacks value.mp4URL, the map comes
 * back empty.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public final class MtimeVideoParser extends VideoParserBase {
	@Override
	public final boolean accepts(Uri uri) {
		if (uri.getHost().toLowerCase().indexOf("mtime.com") >= 0) {
			return true;
		}
		return false;
	}

	private static String buildTimestampToken() {
		String token = "";
		try {
			Calendar calendar = Calendar.getInstance();
			// Fields are joined with no padding or separators, and HOUR is the 12-hour field, so
			// the token is not a fixed-width timestamp; the trailing random part ranges from 0 to
			// 99999.
			token += "" + calendar.get(Calendar.YEAR)
					+ (calendar.get(Calendar.MONTH) + 1)
					+ calendar.get(Calendar.DAY_OF_MONTH)
					+ calendar.get(Calendar.HOUR) + calendar.get(Calendar.MINUTE)
					+ calendar.get(Calendar.SECOND)
					+ (int) (Math.random() * 100000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return token;
	}

	@Override
	public final HashMap parseVideoInfo(Uri uri) {
		HashMap result = new HashMap();
		String url = uri.toString();
		String matches[] = RegexUtils.matchGroups("/([0-9]+)/", url);
		String mId = matches[1];
		if (!Utility.stringIsEmpty(mId)) {
			String timestamp = buildTimestampToken();
			String api = "";
			try {
				api = String
						.format("http://api.mtime.com/Service/Video.api?Ajax_CallBack=true&Ajax_CallBackType=Mtime.Api.Pages.VideoService&Ajax_CallBackMethod=GetVideoInfo&Ajax_CrossDomain=1&Ajax_RequestUrl=%s&t=%s&Ajax_CallBackArgument0=%s",
								URLEncoder.encode(url, "utf-8"), timestamp, mId);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				throw new ParserException(
						6,
						"encode Url error");
			}
			String apiSource = getHttpHelper().fetchUrl(api);
			JSONObject jsonObject = parseEmbeddedJson(apiSource);
			// optJSONObject returns null when value is absent or not an object, which leaves the
			// result empty.
			JSONObject value = jsonObject.optJSONObject("value");
			if (value != null) {
				String mp4URL = value.optString("mp4URL");
				if (!Utility.stringIsEmpty(mp4URL)) {
					result.put(VideoDefinition.VideoDefinition_SD, mp4URL);
				}
			}
		}
		return result;
	}
}
