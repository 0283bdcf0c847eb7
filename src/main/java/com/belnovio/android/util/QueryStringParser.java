package com.belnovio.android.util;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parses "a=1&b=x%20y" into a map of decoded names and values, in their order. A pair without "="
 * gives an empty value; a later pair of the same name replaces an earlier one. Null or empty
 * input gives null.
 */
public final class QueryStringParser {

	public static Map<String, String> parse(String query, String encoding) throws UnsupportedEncodingException {
		if (query == null || query.length() == 0)
			return null;
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String pair : query.split("&")) {
			if (pair.length() == 0)
				continue;
			int index = pair.indexOf('=');
			String name = index < 0 ? pair : pair.substring(0, index);
			String value = index < 0 ? "" : pair.substring(index + 1);
			map.put(URLDecoder.decode(name, encoding), URLDecoder.decode(value, encoding));
		}
		return map;
	}

	/**
	 * The query of the url; an url without one gives an empty map.
	 */
	public static Map<String, String> parseQuery(URL url, String encoding) throws UnsupportedEncodingException {
		Map<String, String> map = parse(url.getQuery(), encoding);
		return map == null ? new LinkedHashMap<String, String>() : map;
	}
}
