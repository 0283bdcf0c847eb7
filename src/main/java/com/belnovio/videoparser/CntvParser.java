/*
 * Turns a CNTV page URL into stream URLs, asking a RemoteCacheParser first and scraping only on a
 * miss. On a miss it rewrites the URL and fetches the page. It then finds the video id from a
 * videoCenterId assignment or a guid variable and calls the iPad video-info API. That reply is
 * either matched by a pattern and expanded through UrlProbe, or parsed as JSON whose chapter lists
 * fill HD, HD2 and SD. A non-empty result is written back to the cache, and the constructor's
 * desktop User-Agent applies to every fetch made through the HTTP helper.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CntvParser extends VideoParserBase
{
    protected HashMap extras = new HashMap();
    
    public CntvParser()
    {
    	getHttpHelper().setUserAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36");
    }


	@Override
	public final boolean accepts(Uri uri)
    {
    	String host = uri.getHost().toLowerCase();
    	return host.indexOf("") >= 0 || host.indexOf("") >= 0;
    }

    @Override
    public final HashMap parseVideoInfo(Uri uri)
    {
    	HashMap<VideoDefinition, String> urlsMap = new HashMap<VideoDefinition, String>();
		RemoteCacheParser cache = new RemoteCacheParser();
		urlsMap = cache.parseVideoInfo(uri);
		if (urlsMap == null || urlsMap.size() == 0)
		{
			String url = uri.toString();
			if (uri.toString().indexOf("") >=0)
			{
				url = uri.toString().replaceAll("", "");
				// Rewrites a schedule-style URL into a video URL, e.g. &videoId=123 becomes /123.
				url = url.replaceAll("schedule", "video");
				url = url.replaceAll("&videoId=", "/");
			}
			String pageContent = "";
			// A fetch error is only logged; the page then stays empty and the check below throws.
			try {
				pageContent = getHttpHelper().fetchUrl(url);
			} catch (ParserException e) {
				e.printStackTrace();
			}
			if (Utility.stringIsEmpty(pageContent))
			{
				throw new ParserException(8, "cntv page url error");
			}
			String id = "";
			// Either quote style and a colon, comma or equals sign are accepted, e.g.
			// "videoCenterId","abc" yields abc.
			Matcher videoIdMatcher = Pattern.compile("['\"]videoCenterId['\"][\\s]*[:,=][\\s]*['\"]([^'\"]+)['\"]").matcher(pageContent);
			if (videoIdMatcher != null && videoIdMatcher.find() && videoIdMatcher.groupCount() > 0)
			{
				id= videoIdMatcher.group(1);
			}
			if (Utility.stringIsEmpty(id) || id.length() < 0)
			{
				// Fallback for pages that only declare var guid = "...".
				Matcher guidMatcher = Pattern.compile("var[\\s]*guid[\\s]*=[\\s]*['\"]([^'\"]+)['\"]").matcher(pageContent);
				if (guidMatcher != null && guidMatcher.find() && guidMatcher.groupCount() > 0)
				{
					id= guidMatcher.group(1);
				}
			}

			if (Utility.stringIsEmpty(id) || id.length() <= 0)
			{
				throw new ParserException(8, "can not find videoId");
			}
			String ipadUrl = "http://vdn.apps.cntv.cn/api/getIpadVideoInfo.do?pid="+id+"&tai=ipad&from=html5";
			String ipadPageContent = getHttpHelper().fetchUrl(ipadUrl);
			String videoUrl = "";
			Pattern pattern = Pattern.compile("");
			Matcher m;
			m = pattern.matcher(ipadPageContent);
			if (m != null && m.find() && m.groupCount() > 0)
			{
				videoUrl = m.group(1);
				urlsMap = UrlProbe.resolve(videoUrl);
			}
			else
			{
				// Slicing from the first { to the last } drops any wrapper around the JSON, e.g.
				// cb({...}); becomes {...}.
				int begin = ipadPageContent.indexOf("{");
				int end = ipadPageContent.lastIndexOf("}");
				if (begin == -1 || end == -1 || end <= begin)
				{

				}
				else
				{
					String videoJson = ipadPageContent.substring(begin, end+1);
					JSONObject json = null;
					try {
						json = new JSONObject(videoJson);
						if (!json.has(""))
						{
							JSONObject videoObj = null;
							videoObj = json.optJSONObject("video");
							if (videoObj != null && videoObj.length() > 0)
							{
								// Only the first chapter of each list is used, and the three lists
								// fill different definitions, so none overwrites another.
								if (videoObj.has("chapters"))
								{
									JSONArray helpsArray = videoObj.optJSONArray("chapters");
									if (helpsArray.length() > 0)
									{
										videoUrl = helpsArray.optJSONObject(0).optString("url");
										urlsMap.put(VideoDefinition.VideoDefinition_HD, videoUrl);
									}
								}
								if (videoObj.has("chapters2"))
								{
									JSONArray helpsArray = videoObj.optJSONArray("chapters2");
									if (helpsArray.length() > 0)
									{
										videoUrl = helpsArray.optJSONObject(0).optString("url");
										urlsMap.put(VideoDefinition.VideoDefinition_HD2, videoUrl);
									}
								}
								if (videoObj.has("lowChapters"))
								{
									JSONArray helpsArray = videoObj.optJSONArray("lowChapters");
									if (helpsArray.length() > 0)
									{
										videoUrl = helpsArray.optJSONObject(0).optString("url");
										urlsMap.put(VideoDefinition.VideoDefinition_SD, videoUrl);
									}
								}
							}
						}
						else
						{
							videoUrl = json.optString("");
							if (Utility.stringIsEmpty(videoUrl))
							{

							}
							else
							{
								urlsMap = UrlProbe.resolve(videoUrl);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (urlsMap == null || urlsMap.size() == 0)
				{
					throw new ParserException(8, "can not find hls_url");
				}

			}
			if (urlsMap == null || urlsMap.size() == 0)
			{
				throw new ParserException(8, "result is zero");
			}
			// Hands the result to the cache object consulted at the start, keyed by the page URL
			// string.
			cache.putParseUrls(uri.toString(), urlsMap, 7200);
			// Failures while storing extras are only logged and do not change the returned map.
			try
			{
				extras.put("adinfo", "{}");
				setConfigValue(uri.toString());
				putCache(getConfigValue(), extras);
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}
		return urlsMap;
    }


}
