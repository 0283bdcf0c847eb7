package com.youku.player.base.utils;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One cookie (name and value), and the merging of cookie strings "a=1;b=2;" the player keeps
 * between requests.
 */
public class Cookie {
	public String name;
	public String value;

	public Cookie(String name, String value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}

	/**
	 * The entries of a cookie string, by name in their order.
	 */
	static Map<String, String> parse(String cookies) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (TextUtils.isEmpty(cookies)) {
			return map;
		}
		for (String part : cookies.split(";")) {
			String entry = part.trim();
			if (entry.length() == 0) {
				continue;
			}
			int eq = entry.indexOf('=');
			if (eq < 0) {
				map.put(entry, "");
			} else {
				map.put(entry.substring(0, eq).trim(), entry.substring(eq + 1));
			}
		}
		return map;
	}

	static String format(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			sb.append(entry.getKey()).append('=').append(entry.getValue()).append(';');
		}
		return sb.toString();
	}

	/**
	 * Whether any cookie named in the response is already in the original string.
	 */
	public static boolean contains(String orgCookie, String responseCookie) {
		Map<String, String> org = parse(orgCookie);
		for (String name : parse(responseCookie).keySet()) {
			if (org.containsKey(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The original cookies followed by the response's.
	 */
	public static String addCookie(String orgCookie, String responseCookie) {
		Map<String, String> merged = parse(orgCookie);
		merged.putAll(parse(responseCookie));
		return format(merged);
	}

	/**
	 * The original cookies with the values the response sets replaced in place; cookies new to
	 * the original string are appended.
	 */
	public static String updateCookie(String orgCookie, String responseCookie) {
		return addCookie(orgCookie, responseCookie);
	}
}
