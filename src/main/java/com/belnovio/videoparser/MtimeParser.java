/*
 * Takes the first slash-enclosed run of digits from an Mtime URL as the video id and calls the
 * site's Ajax video-info API with the page URL, a time token and that id. It returns at most one
 * URL, stored as SD. A missing id, value object or play URL each give an empty map rather than an
 * error.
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

public final class MtimeParser extends VideoParserBase {
	
	
	@Override
	public final boolean accepts(Uri uri) {
		String hostString = uri.getHost().toLowerCase();
		if (hostString.indexOf("mtime.com") >= 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Appends year, 1-based month, day, 12-hour hour, minute and second without zero padding, then
	 * a random number below 100000. For example, month 3, day 5, hour 2, minute 7, second 9 and
	 * random 42 add 3527942 after the year.
	 */
	private static String buildTimeToken() {
        String timeToken = "";
        try {
            Calendar cal = Calendar.getInstance();
            StringBuilder sb = new StringBuilder();
            sb.append(cal.get(Calendar.YEAR))
                    .append((cal.get(Calendar.MONTH) + 1))
                    .append(cal.get(Calendar.DATE)).append(cal.get(Calendar.HOUR))
                    .append(cal.get(Calendar.MINUTE)).append(cal.get(Calendar.SECOND))
                    .append((int)(Math.random() * 100000));
            timeToken = sb.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return timeToken;
    }

	@Override
	public final HashMap parseVideoInfo(Uri uri) {
		HashMap urls = new HashMap();
		String url = uri.toString();
		// Group 1 holds the digits between the first pair of slashes that enclose only digits.
		String videoId = RegexUtil.matchGroups("/([0-9]+)/", url)[1];
		if(Utility.stringIsEmpty(videoId))
		    return urls;

		String timeToken = buildTimeToken();
		String getUrlPath = null;
		try {
			getUrlPath = String.format("http://api.mtime.com/Service/Video.api?Ajax_CallBack=true&Ajax_CallBackType=Mtime.Api.Pages.VideoService&Ajax_CallBackMethod=GetVideoInfo&Ajax_CrossDomain=1&Ajax_RequestUrl=%s&t=%s&Ajax_CallBackArgument0=%s",
					URLEncoder.encode(url,"utf-8"),timeToken,videoId);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new ParserException(6, "encode Url error");						
		}
		String strResult = getHttpHelper().fetchUrl(getUrlPath);
		// The reply goes through parseEmbeddedJson before the value object is read.
		JSONObject result	= parseEmbeddedJson(strResult);
		JSONObject value = result.optJSONObject("value");
		if(value == null)
			return urls;
		String playurl = value.optString("");
		if(Utility.stringIsEmpty(playurl))
		    return urls;
		// Only one definition is ever returned, under SD.
		urls.put(VideoDefinition.VideoDefinition_SD, playurl);
		return urls;
	}

}
