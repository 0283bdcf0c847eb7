package com.belnovio.p2pplayer;

import android.text.TextUtils;

import com.belnovio.proxy.UrlUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class MoliUrlParser extends BaseParser
{
	/**
	 * The parse thread replaces this map, and getHeaders reads it without the lock, so volatile
	 * makes the new map visible.
	 */
	volatile HashMap headers = null;
	String site = null;
	String type = null;
	volatile String parsedUrl = null;
	String sourceUrl = null;
	/**
	 * Marks the one thread allowed to publish results; each startParse replaces it and endParse
	 * clears it, so an older task fails its checks and stops.
	 */
	private Thread parseThread = null;
	
	private void resolveUrl(String url) {
		String reqUrl;
		HashMap reqHeaders;
		synchronized (this) {
			if (parseThread != Thread.currentThread())
				return;
			parseParams(url);
			if (TextUtils.isEmpty(sourceUrl)) {
				parsedUrl = "error://url=null";
				return;
			}
			reqUrl = sourceUrl;
			reqHeaders = headers;
		}
		
		// The request runs outside the lock so that startParse and endParse are not blocked by
		// network I/O, which is why the URL and headers were copied first.
		String result = null;
		HttpURLConnection conn = null;
		try
		{             
			conn = (HttpURLConnection) new URL(reqUrl).openConnection();
			conn.setUseCaches(false);
			if (reqHeaders != null && reqHeaders.size() > 0)
			{
				for (Object entry : reqHeaders.entrySet())
				{
					conn.setRequestProperty((String) ((Map.Entry)entry).getKey(), (String) ((Map.Entry)entry).getValue());
				}
			}
			
			conn.connect();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				// After connect, getURL gives the address reached after any redirects
				// HttpURLConnection followed, and this is the resolved result.
				result = conn.getURL().toString();
			}
		}
		catch (Throwable e)
		{
			result = "error://Throwable";
		}
		finally
		{
			if (conn != null)
				conn.disconnect();
		}
		// A non-200 response leaves the result null, and it is turned into the error marker here.
		synchronized (this) {
			if (parseThread != Thread.currentThread())
				return;
			parsedUrl = TextUtils.isEmpty(result)?"error://url=null":result;
		}
	}
	
	private void parseParams(String url) {
		if (url.contains("&") && url.contains("="))  //moli协议包含信息
		{
			headers = new HashMap();
			url = url.substring(7, url.length());
			// This only matches a pair that follows an ampersand, so ua or rf given as the first
			// pair keeps its short name as the header key.
			url = url.replace("&ua=", "&User-Agent=").replace("&rf=", "&Referer=");
			String[] array = url.split("&");
			for (int i = 0; i < array.length; i++)
			{
				if (!array[i].contains("="))
					continue;
				String[] keyValue = array[i].split("=");
				// A value holding its own equals sign splits into three or more parts, and that
				// pair is skipped.
				if (keyValue != null && keyValue.length == 2 && !TextUtils.isEmpty(keyValue[0]) && !TextUtils.isEmpty(keyValue[1]))
				{
					if (keyValue[0].equals("t"))
						type = keyValue[1];
					else if (keyValue[0].equals("site"))
						site = keyValue[1];
					else if (keyValue[0].equals("u"))
						sourceUrl = UrlUtils.decode(keyValue[1]);
					else
						headers.put(keyValue[0], UrlUtils.decode(keyValue[1]));
				}
			}
		}
	}
	
	private static boolean isWasuSite(String site) {
		return site.contains("site=wasu.cn");
	}
	
	private synchronized void recordStats() {
		if (parseThread != Thread.currentThread())
			return;
		if(stats!=null) {
			stats.endParse =System.currentTimeMillis()/1000;
			stats.parsedUrl = this.parsedUrl;
			stats.parseType = "_moli_app";
			stats.parserName = MoliUrlParser.class.getSimpleName();
		}
	}
	
	@Override
	public final boolean hasResult(String url) {
		return parsedUrl!=null;
	}
	
	@Override
	public final boolean canParse(String url) {
		// Besides the vod prefix, the URL must contain the site marker that isWasuSite checks,
		// anywhere in its text.
		return !TextUtils.isEmpty(url) && url.startsWith("moli://t=vod") && isWasuSite(url);
	}
	
	@Override
	public final String getParsedUrl(String originUrl) {
		return parsedUrl;
	}
	
	static class ParseTask implements Runnable
	{
		final String url;
		final MoliUrlParser parser;

		ParseTask(MoliUrlParser parser, String value)
		{
			this.parser = parser;
			this.url = value;
		}

		/**
		 * Any failure stores the error marker, so hasResult() still turns true.
		 */
		public final void run()
		{
			try
			{
				parser.resolveUrl(url);
				parser.recordStats();
			}
			catch (Throwable e)
			{
				synchronized (parser) {
					if (parser.parseThread == Thread.currentThread())
						parser.parsedUrl = "error://Throwable";
				}
			}
		}
	}
	
	@Override
	public final synchronized void startParse(String url) {
		super.startParse(url);
		this.headers = null;
		site = null;
		type = null;
		parsedUrl = null;
		sourceUrl = null;
		// This error marker makes hasResult() true at once, although the task still starts.
		if (TextUtils.isEmpty(url) || !url.startsWith("moli://"))
			parsedUrl = "error://url=null";
		// Stored in milliseconds, unlike start and stop, which hold seconds.
		stats.beginParse=System.currentTimeMillis();
		parseThread = new Thread(new ParseTask(this, url));
		parseThread.start();
	}
	
	@Override
	public final synchronized void endParse(String url) {
		super.endParse(url);
		// With parseThread cleared, a task still running fails every thread check and publishes
		// nothing.
		parseThread = null;
		this.headers = null;
		site = null;
		type = null;
		parsedUrl = null;
		sourceUrl = null;
	}
	
	@Override
	public final Map getHeaders(String url) {
		return this.headers;
	}
	
}
