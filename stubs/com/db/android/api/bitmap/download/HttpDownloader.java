package com.db.android.api.bitmap.download;

import com.belnovio.android.net.util.HttpRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ad SDK's downloader: a plain GET through the app's HttpRequest, the body as
 * bytes, null on any failure.
 */
public class HttpDownloader {
	public byte[] download(String url, Map<String, String> headers) {
		return HttpRequest.downloadSync(url, headers == null ? null : new HashMap<String, String>(headers), null);
	}
}
