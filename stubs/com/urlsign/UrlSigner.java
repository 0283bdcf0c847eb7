package com.urlsign;

/**
 * Stand-in for the vendor's url signing library (com.urlsign, a native library that is not part
 * of this program): the url comes back unsigned.
 */
public class UrlSigner {
	public static String sign(String url, String key, String ip, long time) {
		return url;
	}
}
