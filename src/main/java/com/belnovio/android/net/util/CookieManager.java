package com.belnovio.android.net.util;

import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps the cookies that responses set and sends them back: storeCookies() after a connection has
 * connected, setCookies() before a new one connects. Cookies are kept per domain (the response's
 * host, or the Domain attribute) and sent to that host and its sub-domains when the request path
 * starts with the cookie's path and the cookie hasn't expired.
 */
public class CookieManager {

	private static final class Cookie {
		String value;
		String path = "/";
		long expires = 0;
	}

	private final Map<String, Map<String, Cookie>> store = new HashMap<String, Map<String, Cookie>>();

	public void storeCookies(URLConnection conn) {
		String host = conn.getURL().getHost().toLowerCase(Locale.US);
		Map<String, List<String>> headers = conn.getHeaderFields();
		if (headers == null)
			return;
		for (Map.Entry<String, List<String>> header : headers.entrySet()) {
			if (header.getKey() == null || !header.getKey().equalsIgnoreCase("Set-Cookie"))
				continue;
			for (String line : header.getValue()) {
				storeCookie(host, line);
			}
		}
	}

	private void storeCookie(String host, String line) {
		if (line == null)
			return;
		String[] parts = line.split(";");
		int eq = parts[0].indexOf('=');
		if (eq <= 0)
			return;
		String name = parts[0].substring(0, eq).trim();
		Cookie cookie = new Cookie();
		cookie.value = parts[0].substring(eq + 1).trim();
		String domain = host;
		for (int i = 1; i < parts.length; i++) {
			String attr = parts[i].trim();
			int index = attr.indexOf('=');
			String key = (index < 0 ? attr : attr.substring(0, index)).trim().toLowerCase(Locale.US);
			String val = index < 0 ? "" : attr.substring(index + 1).trim();
			if ("domain".equals(key) && val.length() > 0) {
				domain = val.toLowerCase(Locale.US);
				if (domain.startsWith("."))
					domain = domain.substring(1);
				if (!host.equals(domain) && (!host.endsWith("." + domain) || domain.indexOf('.') < 0))
					return;
			} else if ("path".equals(key) && val.length() > 0) {
				cookie.path = val;
			} else if ("expires".equals(key)) {
				cookie.expires = parseDate(val);
			} else if ("max-age".equals(key)) {
				try {
					cookie.expires = System.currentTimeMillis() + Long.parseLong(val) * 1000L;
				} catch (NumberFormatException e) {
				}
			}
		}
		synchronized (store) {
			Map<String, Cookie> cookies = store.get(domain);
			if (cookies == null) {
				cookies = new HashMap<String, Cookie>();
				store.put(domain, cookies);
			}
			cookies.put(name, cookie);
		}
	}

	/**
	 * An Expires date in either form servers send ("Wed, 09 Jun 2021 10:18:14 GMT" or
	 * "Wed, 09-Jun-2021 10:18:14 GMT"); 0 (no expiry) when it doesn't parse.
	 */
	private static long parseDate(String value) {
		String[] patterns = { "EEE, dd MMM yyyy HH:mm:ss zzz", "EEE, dd-MMM-yyyy HH:mm:ss zzz" };
		for (String pattern : patterns) {
			try {
				return new SimpleDateFormat(pattern, Locale.US).parse(value).getTime();
			} catch (Exception e) {
			}
		}
		return 0;
	}

	public void setCookies(URLConnection conn) {
		URL url = conn.getURL();
		String host = url.getHost().toLowerCase(Locale.US);
		String path = url.getPath();
		if (path == null || path.length() == 0)
			path = "/";
		long now = System.currentTimeMillis();
		StringBuilder sb = new StringBuilder();
		synchronized (store) {
			for (Map.Entry<String, Map<String, Cookie>> entry : store.entrySet()) {
				String domain = entry.getKey();
				if (!host.equals(domain) && !host.endsWith("." + domain))
					continue;
				Iterator<Map.Entry<String, Cookie>> it = entry.getValue().entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, Cookie> c = it.next();
					if (c.getValue().expires != 0 && c.getValue().expires < now) {
						it.remove();
						continue;
					}
					if (!path.startsWith(c.getValue().path))
						continue;
					if (sb.length() > 0)
						sb.append("; ");
					sb.append(c.getKey()).append('=').append(c.getValue().value);
				}
			}
		}
		if (sb.length() > 0)
			conn.setRequestProperty("Cookie", sb.toString());
	}
}
