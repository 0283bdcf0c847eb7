/*
 * Asks the cache service about a video id using a desktop user agent and the AcFun cookie headers.
 * It copies the non-empty encode, sourceId, sourceType and http-only sourceUrl fields into a new
 * AcFunVideoInfo. Any failure is printed and returns the object with whatever fields were set so
 * far.
 */
package com.belnovio.videoparser;

import com.belnovio.android.util.Utility;

import org.json.JSONObject;

/**
 * Queries the cache service with the site-supplied id and returns whatever fields it reports.
 */
final class AcfunInfoFetcher {
	/**
	 * The owning parser supplies the HTTP fetcher, so requests share its settings.
	 */
	final Dy972VideoParser owner;
		AcfunInfoFetcher(Dy972VideoParser parser) {
			owner = parser;
		}
		// 拉取站点提供的参数
		public AcFunVideoInfo fetchVideoInfo(String url) {
			AcFunVideoInfo info = new AcFunVideoInfo();
			try {
				// The argument is an id, not a URL, and is inserted into the query without
				// encoding.
				String newUrl = String.format("http://cache.m3u8.cc/acfun.cn/video/getVideo.aspx?id=%s", url);
				WebSourceFetcher httpFetcher = this.owner.getHttpHelper();
				String content = httpFetcher.fetchString(newUrl,
						"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36",
						AcFunVideoParser.createCookieHeaders(), null, "utf-8", false);
				if (!Utility.stringIsEmpty(content)) {
					JSONObject json = new JSONObject(content);
					// Absent or empty keys leave the object's default values unchanged.
					if (json.has("encode")) {
						String encode = json.optString("encode");
						if (!Utility.stringIsEmpty(encode)) {
							info.encode = encode;
						}
					}
					if (json.has("sourceId")) {
						String sourceId = json.optString("sourceId");
						if (!Utility.stringIsEmpty(sourceId)) {
							info.sourceId = sourceId;
						}
					}
					if (json.has("sourceType")) {
						String sourceType = json.optString("sourceType");
						if (!Utility.stringIsEmpty(sourceType)) {
							info.sourceType = sourceType;
						}
					}
					if (json.has("sourceUrl")) {
						String sourceUrl = json.optString("sourceUrl");
						// Only plain http source URLs are kept.
						if (!Utility.stringIsEmpty(sourceUrl) && sourceUrl.startsWith("http://")) {
							info.sourceUrl = sourceUrl;
						}
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			// Never returns null, so callers must check each field themselves.
			return info;
		}
}
