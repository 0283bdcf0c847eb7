package com.belnovio.p2pplayer;

import android.text.TextUtils;

import com.belnovio.proxy.UrlUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WasuParser extends ParserBase {

	/**
	 * Built from the query keys other than t, site and u; getHeaders returns it and resolveUrl
	 * sends it with the request.
	 */
	HashMap headers = null;
	String site = null;
	String type = null;
	String resultUrl = null;
	private Thread worker = null;
	String url = null;

	/**
	 * Records the end time in seconds and the result in the shared ParseStats; does nothing when
	 * info is null.
	 */
	private void recordParseResult() {
		if (info != null) {
			ParseStats pi = info;
			pi.endParseTime = System.currentTimeMillis() / 1000;
			pi.parsedUrl = resultUrl;
			pi.parseType = "_moli_app";
			pi.parserName = WasuParser.class.getSimpleName();
		}
	}

	private void resolveUrl(String url) {
		if (url.contains("&") && url.contains("=")) {
			headers = new HashMap();
			// skip the "moli://" prefix; "ua" and "rf" are short forms of request headers
			String query = url.substring(7, url.length())
			.replace("&ua=", "&User-Agent=")
			.replace("&rf=", "&Referer=");
			String params[] = query.split("&");
			for (int i=0; i<params.length; i++) {
				if (params[i].contains("=")) {
					// Only pairs with exactly two nonempty parts are kept, so a value holding a
					// raw '=' is dropped; "rf=http%3A%2F%2Fa" becomes a decoded Referer header.
					String pair[] = params[i].split("=");
					if (pair != null && pair.length == 2) {
						if (!TextUtils.isEmpty(pair[0]) && !TextUtils.isEmpty(pair[1])) {
							if (pair[0].equals("t"))
								this.type = pair[1];
							else if (pair[0].equals("site"))
								this.site = pair[1];
							else if (pair[0].equals("u"))
								this.url = UrlUtils.decode(pair[1]);
							else 
								headers.put(pair[0], UrlUtils.decode(pair[1]));
						}
					}
				} 
			}
		}

		if (TextUtils.isEmpty(this.url)) {
			this.resultUrl = "error://url=null";
			return;
		} else {
			HttpURLConnection conn = null;
			try {
				URL aURL = new URL(this.url);
				conn = (HttpURLConnection) aURL.openConnection();
				conn.setUseCaches(false);
				if (this.headers != null && this.headers.size() > 0) {
					Iterator iter = this.headers.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry entry = (Map.Entry) iter.next();
						conn.setRequestProperty((String)entry.getKey(), (String)entry.getValue());
					}
				}
				conn.connect();
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
					this.resultUrl = conn.getURL().toString();
			} catch (Throwable e) {
				this.resultUrl = "error://Throwable";
			} finally {
				conn.disconnect();
				this.resultUrl = TextUtils.isEmpty(this.resultUrl) ? "error://url=null" : this.resultUrl;
			}
		}
	}

	/**
	 * Runs the same query split as the first half of resolveUrl, without making the request.
	 */
	private void parseParams(String url) {
		if (url.contains("&") && url.contains("=")) {
			headers = new HashMap();
			String query = url.substring(7, url.length())
			.replace("&ua=", "&User-Agent=")
			.replace("&rf=", "&Referer=");
			String params[] = query.split("&");
			for (int i=0; i<params.length; i++) {
				if (params[i].contains("=")) {
					String pair[] = params[i].split("=");
					if (pair != null && pair.length == 2) {
						if (!TextUtils.isEmpty(pair[0]) && !TextUtils.isEmpty(pair[1])) {
							if (pair[0].equals("t"))
								this.type = pair[1];
							else if (pair[0].equals("site"))
								this.site = pair[1];
							else if (pair[0].equals("u"))
								this.url = UrlUtils.decode(pair[1]);
							else 
								headers.put(pair[0], UrlUtils.decode(pair[1]));
						}
					}
				} 
			}
		}
	}

	private static boolean isWasuUrl(String url) {
		boolean ret = false;
		if (url.contains("site=wasu.cn")) {
			ret = true;
		}
		return ret;
	}

	@Override
	public final boolean canParse(String url) {
		boolean ret = false;
		ret = !TextUtils.isEmpty(url) && url.startsWith("moli://t=vod") && isWasuUrl(url);
		return ret;

	}

	@Override
	public final synchronized void startParse(String url) {
		super.startParse(url);

		headers = null;
		site = null;
		type = null;
		resultUrl = null;
		this.url = null;

		// The worker is still started for a bad link, so its publish can replace this error.
		if (TextUtils.isEmpty(url) || !url.startsWith("moli://")) {
			resultUrl = "error://url=null";
		}

		info.beginParseTime = System.currentTimeMillis();

		(worker = new Thread(new WasuParseTask(this, url))).start();
		return;
	}

	@Override
	public final boolean isParseDone() {
		return resultUrl != null;
	}

	@Override
	public final synchronized void stopParse(String url) {
		super.stopParse(url);
		// Once worker is null, publish from a still-running task stores nothing.
		worker = null;

		headers = null;
		site = null;
		type = null;
		resultUrl = null;
		this.url = null;
	}

	/**
	 * Stores a worker's result only while that worker's parse is the current one.
	 */
	final synchronized void publish(String url) {
		if (worker == Thread.currentThread()) {
			resultUrl = url;
		}
	}

	@Override
	public final String getParsedUrl(String url) {
		return resultUrl;
	}

	@Override
	public final Map getHeaders(String url) {
		return headers;
	}


}
