package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ThePaperVideoParser extends VideoParserBase {
	/**
	 * Each key is the start of a regex used on the video section, and the value is the definition
	 * its match is stored under.
	 */
	private static final HashMap sourceKeys;

	static
	{
		sourceKeys = new HashMap();
		sourceKeys.put("src", VideoDefinition.VideoDefinition_HD);
	}

	private static void parseVideoList(String html, HashMap hm) {
		int pos;
        String videoUrl = "";

        // The marker must appear after index 0, and the search then starts at the marker so
        // earlier matches in the page are skipped.
        if((pos = html.indexOf("video news")) > 0)
        {
			html = html.substring(pos, html.length());
			for(Map.Entry entry : (Set<Map.Entry>) sourceKeys.entrySet())
	        {
	            String key = (String)entry.getKey();
	            videoUrl = RegexUtil.matchGroups((new StringBuilder()).append(key).append("").toString(), html)[1];
	            if(!Utility.stringIsEmpty(videoUrl) && videoUrl.startsWith("http://") && videoUrl.contains(""))
					hm.put((VideoDefinition) entry.getValue(), videoUrl);
	        }
        } else {
        	    videoUrl = RegexUtil.matchGroups("playUrl[\\s]*=[\\s]*['\"]?([^'\"]+)", html)[1];
				if(!Utility.stringIsEmpty(videoUrl) && videoUrl.startsWith("http://") && videoUrl.contains(""))
		        	hm.put(VideoDefinition.VideoDefinition_HD, videoUrl);
        }
	}

    @Override
    public final boolean accepts(Uri uri)
    {
        return uri.getHost().indexOf("thepaper.cn") >= 0;
    }

    @Override
    public final HashMap parseVideoInfo(Uri uri)
    {
        HashMap result = new HashMap();
        ParserException lastException = null;
    	String url = uri.toString();
    	String html = getHttpHelper().fetchString(url, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", null, null, "utf-8", false);
    	if(Utility.stringIsEmpty(html))
    		throw new ParserException(8,"html is null");
    	
    	if(result.size() == 0)
    	{
    		try
    		{
    			parseVideoList(html, result);
    		}
    		catch(ParserException exception)
    		{
    			// A parse failure is stored so it can be rethrown only if no URL was collected.
    			lastException = exception;
    		}
        }
    	if(result.size() == 0) {
    		if(lastException != null)
    			throw lastException;
    		else 
    			throw new ParserException(6,"result is zero");
    	}
        return result;
    }

}
