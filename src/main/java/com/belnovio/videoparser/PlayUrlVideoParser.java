/*
 * Resolves SD and HD stream links for one video key: the key comes from the "play_KEY.html" URL
 * or, failing that, from a url_key value in the page source. One request per definition type is
 * made with that key, and each usable response becomes the link for SD or HD. An empty result
 * raises the last caught ParserException or error 6.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PlayUrlVideoParser extends VideoParserBase {
	/**
	 * Each value is sent as the type parameter, and collectTypes stores 0 as SD and 1 as HD.
	 */
	private static int[] definitionTypes = {0, 1};

	public PlayUrlVideoParser()
	{
		WebSourceFetcher httpFetcher = getHttpHelper();
		getHttpHelper();
		httpFetcher.setUserAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36");
	}
	
	/**
	 * Responses are URL-encoded, then kept only when they contain "http", do not contain "api."
	 * and have not been returned by an earlier type, so an identical link for both types is stored
	 * only as SD.
	 */
	private void collectTypes(String vid, HashMap result) {
		HashMap outputHm = new HashMap();
		for(int definitionType : definitionTypes)
		{
	    	String url = "" + vid + "&flash_type=1&type=" + definitionType;
	    	String dlink = getHttpHelper().fetchUrl(url);
	    	dlink = Utility.encodeURIComponent(dlink);
        	if(!Utility.stringIsEmpty(dlink))
        	{
        		if(dlink.contains("http"))
        		{
				if(!outputHm.containsKey(dlink) && !dlink.contains("api."))
				{
					if(definitionType == 0)
						result.put(VideoDefinition.VideoDefinition_SD, dlink);
					if(definitionType == 1)
						result.put(VideoDefinition.VideoDefinition_HD, dlink);
					outputHm.put(dlink, url);
				}
        		}
        	}
		}
	}

    @Override
    @android.annotation.SuppressLint({"DefaultLocale"})
    public final HashMap parseVideoInfo(Uri uri) {
		HashMap result = new HashMap();
		ParserException lastException = null;
		// The key is taken from the address itself first, e.g. "play_abc123.html" gives "abc123",
		// which avoids fetching the page.
		String vid = RegexUtil.matchGroups("play_([0-9a-zA-Z]+).html", uri.toString())[1];
		if(Utility.stringIsEmpty(vid))
		{
	    	String pageSource = getHttpHelper().fetchUrl(uri.toString());
	    	// The fallback accepts url_key with or without quotes around the name, with single or
	    	// double quotes around the value.
	    	Pattern ppt = Pattern.compile("['\"]?url_key['\"]?[\\s]*:[\\s]*['\"]([^'\"]+)['\"]");
	    	Matcher matcher = ppt.matcher(pageSource);
	    	if(matcher != null && matcher.find() && matcher.groupCount() > 0)
	    	{
	    		vid = matcher.group(1);
	    	}
		}
    	try {
	    	if(Utility.stringIsEmpty(vid))
	    		throw new ParserException(8,"urlKey is null");
	    	
			collectTypes(vid, result);
		} catch (ParserException e) {
			lastException = e;
			e.printStackTrace();
		}
		if(result.size() == 0)
			{
			if(lastException != null)
				throw lastException;
			else
				throw new ParserException(6,"result is null");

			}
        return result;
    }

    @Override
    public final boolean accepts(Uri uri) {
        return uri.getHost().toLowerCase().indexOf("") >= 0;
    }
}
