package com.belnovio.p2pplayer;

import android.webkit.CookieManager;

import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.Utility;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class MgtvParser extends BaseParser implements HttpRequest.OnRequestComplete {
	private String result = null;
	
    /**
     * Duplicates the request part of startParse but does not reset stats or result.
     */
    private void requestPlayUrl(String originUrl)
    {
    	ParseStats parseStats = this.stats;
		parseStats.beginParse = System.currentTimeMillis() / 1000L;
		String url = originUrl;
        if(originUrl.startsWith("imgotv://"))
            url = "http://interface.hifuntv.com/mgtv/BasicIndex/ApplyPlayVideo?Tag=26&BussId=1000000&VideoId=" + originUrl.substring("imgotv://".length()) + "&VideoType=1&MediaAssetsId=channel&CategoryId=1000&VideoIndex=0&Version=3.0.11.1.2.MG00_Release";
        // Other URLs send no request, so result stays null and hasResult never becomes true.
        if(url.startsWith("http://interface.hifuntv.com/mgtv/"))
        {
            HttpRequest.asyncRequest(url, null, this);
        }
    }

	@Override
	public final boolean hasResult(String url) {
		return (result != null);
	}
	
	@Override
	public final boolean canParse(String url) {
		if (url != null) {
			if (url.startsWith("imgotv://") || 
					(url.startsWith("http://interface.hifuntv.com/mgtv/")))
				return true;
		}
		return false;
	}
	
	@Override
	public final String getParsedUrl(String url) {
		return result;
	}
	
	
	public final void prepare() {
		
	}

	@Override
	public final void stop() {
		super.stop();
		result = null;
	}

	@Override
	public final void startParse(String url) {
		// super.startParse must run first because it creates the stats record that both this
		// method and onComplete write into.
		super.startParse(url);

		if (result != null) {
			result = null;
		}
		
		ParseStats parseStats = this.stats;
		parseStats.beginParse = System.currentTimeMillis() / 1000L;
		String requestUrl = url;
        if(requestUrl.startsWith("imgotv://"))
            requestUrl = "http://interface.hifuntv.com/mgtv/BasicIndex/ApplyPlayVideo?Tag=26&BussId=1000000&VideoId=" + requestUrl.substring("imgotv://".length()) + "&VideoType=1&MediaAssetsId=channel&CategoryId=1000&VideoIndex=0&Version=3.0.11.1.2.MG00_Release";
        if(requestUrl.startsWith("http://interface.hifuntv.com/mgtv/"))
        {
            HttpRequest.asyncRequest(requestUrl, null, this);
        }
	}

	@Override
	public final Map getHeaders(String url) {
		return null;
	}

	@Override
	public final void endParse(String url) {
		super.endParse(url);
		result = null;
	}

	@Override
	public void onComplete(int responseCode, Map headers, byte[] recvData)
	{
		String recvText = null;
		if(recvData == null)
		{
			// An empty reply is marked as an error without updating stats, so its parse fields are
			// never filled.
			result = "error://data=null";
    		return;
		}
		
		String proxy = null;
		try {
			recvText = new String(recvData, "UTF-8");
			Utility.LogD("Debug", "json = " + recvText);
		} 
		catch (Exception e) {
		}
		
		Document doc = null;
		if (recvText != null) {
			doc = Utility.getDocument(recvText);
		}	
		Node media = null;
		if (doc != null) {
			media = Utility.getNode(doc, "media");
		}
		
		// The address comes from the url attribute of the media node that Utility.getNode returns;
		// with no media node, proxy stays null.
		if (media != null)
			proxy = Utility.getAttribute(media, "url");
		
		if (headers != null && proxy != null)
		{
			// Cookies are joined without a separator and stored against the play address.
			List<String> cookies = (List<String>)headers.get("Set-Cookie");
			if (cookies != null)
			{
				String realCookie = "";
				for (String cookie : cookies)
				{
					realCookie += cookie;
				}
				if (realCookie.length() > 0)
					CookieManager.getInstance().setCookie(proxy, realCookie);
			}
		}
		
		if (proxy != null)
			result = proxy;
		
		if (result == null)
			result = "error://proxy=null";
		ParseStats parseStats = this.stats;
		parseStats.parseType = "mgtv";
		parseStats.endParse = System.currentTimeMillis() / 1000L;
		parseStats.parsedURL = result;
		parseStats.parserName = MgtvParser.class.getSimpleName();
	}

	@Override
	public void onError(Exception e) {
		// The result is set to an error marker, so after a network error hasResult turns true.
		e.printStackTrace();
		result = "error://request";
	}
}
