/*
 * Sends a GET to a URL with optional extra headers and reports only whether the server answered
 * with a status below 400.
 */
package com.belnovio.dataplugin;

import com.belnovio.android.util.Utility;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public final class HttpSender {
	public static boolean sendRequest(String path, Map headers) {
		boolean flag = false;
		Utility.LogD("SendRequest", path);
		URL url = null;
		try {
			url = new URL(path);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return flag;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
		} catch (IOException e1) {
			return flag;
		}
		conn.setRequestProperty("Version", "HTTP/1.1");
		conn.setRequestProperty("Accept", "*/*");
		conn.setRequestProperty("Accept-Encoding", "deflate");
		
		conn.setRequestProperty("Connection", "close");
		conn.setConnectTimeout(4000);
		conn.setReadTimeout(4000);
		// Header keys and values must be Strings, or the casts throw. They are set after the fixed
		// headers, so a matching name replaces one of those.
		if(null != headers && headers.size() > 0) for(Iterator iter = headers.entrySet().iterator(); iter.hasNext();) {
			Entry item = (Entry)iter.next();
			conn.setRequestProperty((String)item.getKey(), (String)item.getValue());
		}
		try {
			conn.setRequestMethod("GET");
		} catch (ProtocolException e1) {
			return flag;
		}
		try {
			// getResponseCode is what actually sends the request. A 302 gives true, a 404 gives
			// false, and a network failure returns false.
			flag = conn.getResponseCode() < 400;
		} catch (IOException e) {
			return flag;
		}
		return flag;
	}
}
