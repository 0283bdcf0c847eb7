package com.belnovio.proxy;

import com.belnovio.android.util.Utility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Url helpers of the local proxy and of the parsers that build its urls.
 */
public final class UrlUtils {

	/**
	 * UTF-8 url decoding; a value that does not decode is returned as it is.
	 */
	public static String decode(String value) {
		return value == null ? null : Utility.decode(value);
	}

	public static String encode(String value) {
		return value == null ? null : Utility.encode(value);
	}

	/**
	 * A playlist line that goes back through the proxy ("ts" is "true") travels as an encoded
	 * query value; otherwise it is kept as it is.
	 */
	public static String resolveSegment(String ts, String line) {
		if ("true".equals(ts)) {
			return encode(line);
		}
		return line;
	}

	public static String matchGroup(String text, String regex) {
		if (text == null || regex == null) {
			return null;
		}
		Matcher matcher = Pattern.compile(regex).matcher(text);
		if (matcher.find()) {
			return matcher.group(1);
		}
		return null;
	}

	/**
	 * True for "/key/name": a stream registered with the local proxy.
	 */
	public static boolean isProxyPath(String uri) {
		return uri != null && uri.startsWith("/") && uri.indexOf('/', 1) > 1;
	}
}
