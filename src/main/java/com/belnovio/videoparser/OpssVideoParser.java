/*
 * Resolves a stream URL for opss.tv pages in two requests: the page HTML is searched after a
 * marker for a url value, that relative path is turned into an absolute request with the current
 * time appended, and the response is searched for a video src. The one URL found is returned as
 * SD; each missing step throws a ParserException.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;

import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class OpssVideoParser extends VideoParserBase {

    @Override
    public final boolean accepts(Uri uri)
    {
        return uri.getHost().toLowerCase().indexOf("opss.tv") >= 0;
    }

    @Override
    @android.annotation.SuppressLint({"DefaultLocale"})
    public final HashMap parseVideoInfo(Uri uri)
    {
        HashMap result = new HashMap();
        
    	String url = uri.toString();
    	String html = getHttpHelper().fetchUrl(url);
    	int pos;
    	// A marker found at index 0 counts as missing, just like -1.
    	if((pos = html.indexOf("")) <=0 )
    	{    
    		throw new ParserException(8,"can not find vodcms=yes");
    	}
    	
		html = html.substring(pos, html.length());
		// The capture runs up to the next single quote, so a value opened with a double quote
		// keeps everything until a single quote appears.
		Pattern ppt = Pattern.compile("url:['\"]([^']+)");
		Matcher matcher = ppt.matcher(html);
		if(matcher != null && matcher.find() && matcher.groupCount() > 0)
		{
			String urlPart = matcher.group(1);
			String dURL = (new StringBuilder()).append("http://").append(uri.getHost()).append(urlPart).append((new Date()).getTime()).toString();
	    	HashMap<String, String> header = new HashMap<String, String>();
	    	// This request uses a tablet user agent, an empty header map and an empty byte body.
	    	html = getHttpHelper().fetchString(dURL, "Mozilla/5.0 (iPad; U; CPU OS 3_2 like Mac OS X; en-us) AppleWebKit/531.21.10 (KHTML, like Gecko) Version/4.0.4 Mobile/7B334b Safari/531.21.10", header, "".getBytes(), "utf-8", true);
	    	matcher = null;
	    	ppt = Pattern.compile("<video[\\s]?src=([\\S]+)");
	    	matcher = ppt.matcher(html);
	    	if(matcher != null && matcher.find() && matcher.groupCount() > 0)
	    	{
	    		String finalUrl = matcher.group(1);
	    		finalUrl = finalUrl.replace("\\/", "/");
	    		finalUrl = finalUrl.replace("\\\"", "");
	        	result.put(VideoDefinition.VideoDefinition_SD, finalUrl);
	    	}
	    	else
	    		throw new ParserException(10,"can not find video src");
		}
		else
		{    
    		throw new ParserException(8,"can not find videoCenterId");
		}
        return result;
    }
}
