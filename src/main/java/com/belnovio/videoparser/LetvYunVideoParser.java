package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser for pages that embed a player whose src points to a secret url carrying either a key or a
 * direct http address.
 */
public final class LetvYunVideoParser extends VideoParserBase {
	@Override
	public boolean accepts(Uri uri) {
		String host = uri.getHost().toLowerCase();
		return host.indexOf("dancecenter.cn") >= 0 || host.indexOf("myonnet.net") >= 0;
	}

	@Override
	public HashMap parseVideoInfo(Uri uri) {
		HashMap result = new HashMap();
		RemoteCacheParser cache = new RemoteCacheParser();
		Exception finalException = null;
		String html = "";
		String pageUrl = uri.toString();
		html = this.getHttpHelper().fetchUrl(pageUrl);
		if (Utility.stringIsEmpty(html)) {
			throw new ParserException(8, "html is null");
		}
		try {
			LetvYunParseInfo info = new LetvYunParseInfo(this);
			// Only a match after position zero counts; the 200-character window is cut short at the
			// end of the page.
			int i = html.indexOf("player");
			if (i > 0) {
				String url2 = extractParam("src", html.substring(i, Math.min(i + 200, html.length())));
				if (!Utility.stringIsEmpty(url2)) {
					info.secretUrl = url2;
					String url = this.getHttpHelper().fetchUrl(info.secretUrl);
					if (!Utility.stringIsEmpty(url)) {
						url2 = extractParam("url", url);
						if (!Utility.stringIsEmpty(url2)) {
							info.secretKey = url2;
						}
					}
				}
			}
			if (Utility.stringIsEmpty(info.secretUrl)) {
				throw new ParserException(6, "secret url is null");
			}

			// a plain http address inside the secret url is handed to the matching parser
			String targetUrl = extractParam("url", info.secretUrl);
			if (targetUrl.startsWith("http://")) {
				Uri targetUri = Uri.parse(targetUrl);
				DefaultVideoParser parser = new DefaultVideoParser();
				VideoParserBase videoParser = parser
						.getParserByUrl(targetUri);
				if (videoParser == null) {
					throw new ParserException(7, "can not parser "
							+ targetUri.toString());
				}
				return videoParser.parseVideoInfo(targetUri);
			}

			if (Utility.stringIsEmpty(info.secretKey)) {
				throw new ParserException(6, "secret key is null");
			}
			// The key is sent as is, without URL encoding.
			String postData = "url=" + info.secretKey;
			html = getHttpHelper().postRequest(
					"http://letvyun.bjshenlai.com/yun/api.php",
					postData,
					new BasicHeader("Referer", info.secretUrl),
					new BasicHeader(
							"User-Agent",
							"Mozilla/5.0 (iPhone; CPU iPhone OS 9_3_4 like Mac OS X) AppleWebKit/601.1.46 (KHTML, like Gecko) Mobile/13G35 MicroMessenger/6.3.23 NetType/WIFI Language/zh_CN"));

			// An empty reply from the first endpoint triggers one retry on the second with the
			// same body and headers.
			if (Utility.stringIsEmpty(html)) {
				html = getHttpHelper().postRequest(
						"http://letvyun.bjshenlai.com/yun10/api.php",
						postData,
						new BasicHeader("Referer", info.secretUrl),
						new BasicHeader(
								"User-Agent",
								"Mozilla/5.0 (iPhone; CPU iPhone OS 9_3_4 like Mac OS X) AppleWebKit/601.1.46 (KHTML, like Gecko) Mobile/13G35 MicroMessenger/6.3.23 NetType/WIFI Language/zh_CN"));
			}
			if (!Utility.stringIsEmpty(html)) {
				String videoUrl = "";
				try {
					JSONObject jsonObjRet = new JSONObject(html);
					videoUrl = jsonObjRet.optString("url");
					if (videoUrl != null) {
						// Backslashes are stripped so escaped slashes in the JSON url become a
						// usable address.
						videoUrl = videoUrl.replace("\\", "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Only http addresses are accepted; anything else leaves the result empty.
				if (!Utility.stringIsEmpty(videoUrl)
						&& videoUrl.startsWith("http://")) {
					result.put(VideoDefinition.VideoDefinition_HD2, videoUrl);
				}
			}
		} catch (ParserException e) {
			finalException = e;
			e.printStackTrace();
		}

		// A fresh result is cached for 30 * 60 = 1800 seconds, otherwise the last cached result is
		// used as fallback.
		if (result.size() > 0) {
			cache.putParseUrls(uri.toString(), result, 30 * 60);
		} else {
			result = cache.parseVideoInfo(uri);
		}

		if (result == null || result.size() == 0) {
			if (finalException != null) {
				// A cached result hides a parse failure; the stored exception is raised only when
				// the cache is empty too.
				throw (ParserException) finalException;
			}
			throw new ParserException(6, "result is zero");
		}

		// Youku partner m3u8 links are routed through the local proxy
		if (DefaultVideoParser.isProxyEnable()) {
			Set entrySet = result.entrySet();
			for (Iterator iterator = entrySet.iterator(); iterator.hasNext();) {
				Map.Entry entry = (Map.Entry) iterator.next();
				VideoDefinition videoDef = (VideoDefinition) entry.getKey();
				String videoUrl = (String) entry.getValue();
				if (!Utility.stringIsEmpty(videoUrl)
						&& videoUrl
								.startsWith("http://pl.youku.com/partner")) {
					try {
						videoUrl = "moliproxy://url="
								+ URLEncoder.encode(videoUrl, "utf-8")
								+ "&ext=m3u8";
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// Replacing the value of an existing key does not change the map structure, so
					// iteration continues without error.
					result.put(videoDef, videoUrl);
				}
			}
		}
		return result;
	}
}
