/*
 * Resolves a video page into m3u8 stream URLs keyed by definition. parse downloads the page, pulls
 * out a numeric video id and passes it to fetchSplitUrls. That method queries a JSON info API and
 * adds one playlist URL for each definition that has a segment URL. An empty result is thrown as a
 * ParserException instead of returned.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Video17173Parser extends BaseParser {

	public Video17173Parser()
	{
		super();
		getHttpClient().setUserAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36");
	}
	
	private static String buildM3u8Url(String videoId, int definition)
	{
		// For example, video id 123 with definition 2 gives a path ending in api/123-2.m3u8.
		return String.format("http://v.17173.com/api/%s-%d.m3u8", videoId, definition);
	}
	
	// 分割子集
	private void fetchSplitUrls(Video17173Info vinfo, HashMap urls)
	{
		String url = "http://v.17173.com/api/video/vInfo/id/" + vinfo.videoId;
		String callback = getHttpClient().get(url);
		try 
		{
			JSONObject json = new JSONObject(callback);
			if(json.optInt("success") != 1)
				throw new ParserException(10, url);

			JSONObject jsObj = json.optJSONObject("data");
			if(jsObj != null)
			{
				JSONArray splitArray = jsObj.optJSONArray("splitInfo");
				if(splitArray != null && splitArray.length() > 0)
				{
					for(int i = 0;i < splitArray.length();i++)
					{
						JSONObject obj = splitArray.getJSONObject(i);
						if(obj != null)
						{
							// Values 1, 2 and 4 map to SD, HD and HD2, and 0 or any other value
							// adds nothing. The split URL is only checked for being non-empty; the
							// stored URL is rebuilt from the id and def.
							int def = obj.optInt("def");
							if(def == 0)
								continue;
							
							JSONArray infoArray  = obj.optJSONArray("info");
							if(infoArray == null || infoArray.length() == 0)
								continue;
							JSONArray urlArray = infoArray.getJSONObject(0).optJSONArray("url");
							if(urlArray == null || urlArray.length() == 0 || Utility.stringIsEmpty(urlArray.getString(0)))
								continue;
							
							if(def == 1)
								urls.put(VideoDefinition.VideoDefinition_SD, buildM3u8Url(vinfo.videoId, def));
							else if(def == 2)
								urls.put(VideoDefinition.VideoDefinition_HD, buildM3u8Url(vinfo.videoId, def));
							else if(def == 4)
								urls.put(VideoDefinition.VideoDefinition_HD2, buildM3u8Url(vinfo.videoId, def));
						}
					}
				}
			}
		} 
		catch (JSONException e)
		{
			throw new ParserException(10, url);
		}
		catch (Exception e)
		{
			// ParserException is unchecked, so the one thrown when the success flag is not 1 also
			// lands here and is rethrown carrying its own message.
			throw new ParserException(10, e.getMessage());
		}
		
		if(urls.size() == 0)
			throw new ParserException(10, url);
	}
	
	@Override
	public final boolean isSupported(Uri uri) {
		String host = uri.getHost().toLowerCase();
		
		return host.indexOf("17173.tv.sohu.com") >= 0;
	}

	@Override
	public final HashMap parse(Uri uri) {
		
		HashMap urls = new HashMap();
		String callback = getHttpClient().get(uri.toString());
		Video17173Info vinfo = new Video17173Info(this);

		// 仅找Video ID即可
		vinfo.videoId = RegexUtil.match("videoId[\\s]*:[\\s]*['\"]?([\\d]+)['\"]?", callback)[1];

		if(Utility.stringIsEmpty(vinfo.videoId))
			throw new ParserException(8, "can not find video id");

		// 获取m3u8 url
		fetchSplitUrls(vinfo, urls);
		return urls;
	}
}
