/*
 * Resolves a Cztv play page into stream URLs for each definition. parseVideoInfo takes the numeric
 * id from a /vplay/<digits>.html path and passes a CztvPlayInfo and an empty map to fillPlayUrls.
 * fillPlayUrls calls the playJson API and fills that map in place from its dispatch list. Every
 * failure is a ParserException with code 6, including an empty final map.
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
import org.json.JSONException;
import org.json.JSONObject;

public final class CztvParser extends VideoParserBase
{
    public CztvParser()
    {
    	getHttpHelper().setUserAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36");
    }
    
    /**
     * Each dispatch entry's vtype picks the definition: up to 800 is SD, 801 to 1200 is HD, 1201
     * to 1500 is HD2 after a reachability probe, and 1501 to 3500 is skipped. A later entry in the
     * same range overwrites an earlier one.
     */
    private void fillPlayUrls(CztvPlayInfo info, HashMap urlsMap)
    {
		String apiUrl = String.format("http://api.cms.cztv.com/mms/out/video/playJson?id=%s&domain=www.letv.com&splatid=111&platid=1002&pt=2&at=1", info.vid);
    	String apiContent = getHttpHelper().fetchUrl(apiUrl);
    	if (Utility.stringIsEmpty(apiContent))
    	{
    		throw new ParserException(6, "playJaon is null");
    	}
    	JSONArray jsonArr = null;
    	try {
    		JSONObject json = new JSONObject(apiContent);
    		if (json != null)
    		{
	    		JSONObject playurlObj = json.optJSONObject("playurl");
	    		if (playurlObj != null)
	    		{
		    		jsonArr = playurlObj.optJSONArray("dispatch");
					if (jsonArr == null || jsonArr.length() == 0)
					{
						// This ParserException is not a JSONException, so the catch below lets it
						// through unchanged.
						throw new ParserException(6, "dispatch is null");
					}
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject jn;
						jn = jsonArr.optJSONObject(i);
						if (jn != null)
						{
							String vTypeStr = "";
							int vType = 0;
							vTypeStr = jn.optString("vtype");
							vType = Utility.parseInt(vTypeStr);
							String urlStr = "";
							JSONArray urlArr = jn.optJSONArray("url");
							if (urlArr != null && urlArr.length() != 0)
							{
								// Stops at the first url object that gives an address in a handled
								// range; for a vtype above 3500 it walks every object and stores
								// nothing.
								roop:for (int j = 0; j < urlArr.length(); j++){
									JSONObject urlJn = urlArr.optJSONObject(j);
									if (urlJn != null)
									{
										// CDN preference: fastweb, then chinacache, then letv.
										urlStr = urlJn.optString("fastweb");
										if (Utility.stringIsEmpty(urlStr))
										{
											urlStr = urlJn.optString("chinacache");
										}
										if (Utility.stringIsEmpty(urlStr))
										{
											urlStr = urlJn.optString("letv");
										}
										if (!Utility.stringIsEmpty(urlStr))
										{
											if (vType <= 800)
											{
												urlsMap.put(VideoDefinition.VideoDefinition_SD, urlStr);
												break roop;
											}
											if (vType > 800 && vType <= 1200)
											{
												urlsMap.put(VideoDefinition.VideoDefinition_HD, urlStr);
												break roop;
											}
											if (vType > 1200 && vType <= 1500)
											{
												// An HD2 address is kept only if isUrlReachable
												// accepts it.
												if(VideoParserBase.isUrlReachable(urlStr))
												{
													urlsMap.put(VideoDefinition.VideoDefinition_HD2, urlStr);
												}
												else
												{
													if (!Utility.stringIsEmpty(""))
														urlsMap.put(VideoDefinition.VideoDefinition_HD, "");
												}
												break roop;
											}
											if (vType > 1500 && vType <= 3500)
											{
												break roop;
											}
										}
									}
								}
							}
						}
					}
	    		}
	    		else
	    		{
    				throw new ParserException(6, "playurl is null");
	    		}
    		}
		} catch (JSONException e) {
			e.printStackTrace();
			// Malformed JSON is logged and reported as code 6.
			throw new ParserException(6, "json is error");
		}    	
    	
    }


	@Override
	public final boolean accepts(Uri uri)
    {
    	String host = uri.getHost().toLowerCase();
    	return (host.indexOf("") >= 0);
    }

    @Override
    public final HashMap parseVideoInfo(Uri uri)
    {
    	HashMap urlsMap = new HashMap();
		String url = uri.toString();
		CztvPlayInfo info = null;
		info = new CztvPlayInfo(this);
		// E.g. /vplay/20123.html gives 20123.
		Matcher matcher = Pattern.compile("/vplay/([\\d]+?).html").matcher(url);
		if (matcher != null && matcher.find() && matcher.groupCount() > 0)
			info.vid = matcher.group(1);
		if (Utility.stringIsEmpty(info.vid))
		{
			throw new ParserException(6, "info or vid is null");
		}
		fillPlayUrls(info, urlsMap);
		// Empty when, for example, every dispatch entry has a vtype above 1500.
		if (urlsMap.size() == 0)
		{
			throw new ParserException(6, "result is zero");
		}
		return urlsMap;
    }


    
}
