package com.belnovio.p2pplayer;

import android.webkit.CookieManager;

import com.belnovio.android.net.util.HttpRequest;

import java.util.List;
import java.util.Map;

public class IjntvParser extends BaseParser implements HttpRequest.OnRequestComplete {
	String result = null;
	private Thread worker = null;
	
	public IjntvParser() {
	}
    
    /**
     * Not called anywhere; startParse builds the same task itself.
     */
    private void startParseTask(String url) {
    	new Thread(new IjntvParseTask(this, url)).start();
    }
	
    @Override
	public final boolean hasResult(String url) {
		return (result != null);
	}
	
	@Override
	public final boolean canParse(String url) {
		// Uses contains, not startsWith, so the scheme may appear anywhere in the URL.
		if (url != null && (url.contains("ijntv://")))
			return true;
		
		return false;
	}
	
	@Override
	public final String getParsedUrl(String originUrl) {
		return result;
	}
	
	
	public final void prepare() {
		
	}

	@Override
	public final synchronized void stop() {
		super.stop();
		worker = null;
		result = null;
	}

	@Override
	public final synchronized void startParse(String url) {
		super.startParse(url);
		if (result != null) {
			result = null;
		}
		// result is written from the new thread and read by polls without synchronization, so a
		// poll from another thread may see it late.
		(worker = new Thread(new IjntvParseTask(this, url))).start();
	}

	@Override
	public final Map getHeaders(String url) {
		return null;
	}
	
	@Override
	public final synchronized void endParse(String url) {
		super.endParse(url);
		worker = null;
		result = null;
	}

	/**
	 * Stores a worker's result only while that worker's parse is the current one.
	 */
	final synchronized void publish(String url) {
		if (worker == Thread.currentThread()) {
			result = url;
		}
	}

	@Override
	public void onComplete(int responseCode, Map headers, byte[] recvData)
	{
		// Only stores cookies when result is already set; this parser sends no request of its own
		// that routes here.
		if (headers != null && result != null)
		{
			List<String> cookies = (List<String>)headers.get("Set-Cookie");
			if (cookies != null)
			{
				String realCookie = "";
				for (String cookie : cookies)
				{
					realCookie += cookie;
				}
				if (realCookie.length() > 0)
					CookieManager.getInstance().setCookie(result, realCookie);
			}
		}
	}

	@Override
	public void onError(Exception e)
	{
	}
}
