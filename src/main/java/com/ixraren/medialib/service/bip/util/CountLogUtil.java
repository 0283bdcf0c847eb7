package com.ixraren.medialib.service.bip.util;

import com.ixraren.medialib.service.bip.model.PlayerCountLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * The upload URL of a play count log: the BIP server (a setting) with the log's values as query
 * parameters, in key order.
 */
public class CountLogUtil {
	public static String sBipUrl = "http://bip.api.example/1.html";

	public static String generateURL(PlayerCountLog log) {
		StringBuilder sb = new StringBuilder(sBipUrl);
		char sep = sBipUrl.indexOf('?') < 0 ? '?' : '&';
		for (Map.Entry<String, String> e : new TreeMap<String, String>(log.getParamsMap()).entrySet()) {
			sb.append(sep).append(e.getKey()).append('=').append(encode(e.getValue()));
			sep = '&';
		}
		return sb.toString();
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
