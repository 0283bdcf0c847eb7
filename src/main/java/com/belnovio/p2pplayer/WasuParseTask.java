package com.belnovio.p2pplayer;

import android.text.TextUtils;

import com.belnovio.proxy.UrlUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class WasuParseTask implements Runnable {

	final WasuParser parser;
	final String url;

	WasuParseTask(WasuParser parser, String url) {
		this.parser = parser;
		this.url = url;
	}

	@Override
	public final void run() {
		try {
			if (url.contains("&") && url.contains("=")) {
				parser.headers = new HashMap();
				// Drops the first 7 characters and renames the "ua" and "rf" keys to header names.
				// The rename happens only after "&", so "...&ua=X&rf=Y" becomes
				// "...&User-Agent=X&Referer=Y", but a leading "ua=" right after the prefix is kept
				// as is.
				String query = url.substring(7, url.length())
				.replace("&ua=", "&User-Agent=")
				.replace("&rf=", "&Referer=");
				String params[] = query.split("&");
				for (int i=0; i<params.length; i++) {
					if (params[i].contains("=")) {
						String pair[] = params[i].split("=");
						// A part must split into exactly two pieces, so a value holding an
						// unencoded "=", such as "k=a=b", is dropped.
						if (pair != null && pair.length == 2) {
							if (!TextUtils.isEmpty(pair[0]) && !TextUtils.isEmpty(pair[1])) {
								// The keys t, site and u fill parser fields, with u URL-decoded.
								// Every other key becomes a request header.
								if (pair[0].equals("t"))
									parser.type = pair[1];
								else if (pair[0].equals("site"))
									parser.site = pair[1];
								else if (pair[0].equals("u"))
									parser.url = UrlUtils.decode(pair[1]);
								else 
									parser.headers.put(pair[0], UrlUtils.decode(pair[1]));
							}
						}
					} 
				}
			}

			if (TextUtils.isEmpty(parser.url)) {
				parser.publish("error://url=null");
			} else {
				HttpURLConnection conn = null;
				try {
					URL aURL = new URL(parser.url);
					conn = (HttpURLConnection) aURL.openConnection();
					conn.setUseCaches(false);
					if (parser.headers != null && parser.headers.size() > 0) {
						Iterator iter = parser.headers.entrySet().iterator();
						while (iter.hasNext()) {
							Map.Entry entry = (Map.Entry) iter.next();
							// Each collected pair, including the renamed User-Agent and Referer,
							// is sent as a request header.
							conn.setRequestProperty((String)entry.getKey(), (String)entry.getValue());
						}
					}
					conn.connect();
					// After connect, getURL reflects any redirects followed, so the published URL
					// can differ from parser.url.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
						parser.publish(conn.getURL().toString());
				} catch (Throwable e) {
					parser.publish("error://Throwable");
				} finally {
					conn.disconnect();
					// Always publishes again after the attempt: resultUrl when it is non-empty,
					// otherwise the url=null marker.
					parser.publish(TextUtils.isEmpty(parser.resultUrl) ? "error://url=null" : parser.resultUrl);
				}
			}
			// Stats are recorded on both branches, including when no URL was given.
			if (parser.info != null) {
				parser.info.endParseTime = System.currentTimeMillis() / 1000;
				parser.info.parsedUrl = parser.resultUrl;
				parser.info.parseType = "_moli_app";
				parser.info.parserName = WasuParser.class.getSimpleName();
			}
		} catch (Throwable e) {
			// Any other failure during parsing or stats recording publishes a generic error
			// marker.
			parser.publish("error://Throwable");
		}
	}
}
