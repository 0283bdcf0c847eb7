/*
 * Finds a direct video link for a page and returns it as the only HD2 entry of a map.
 * parseVideoInfo first reads the link from the inline player script after "var flashvars". If that
 * gives nothing, it follows the first src after "Post Content" to a player page, takes a url value
 * from it and posts that to a parse API, whose JSON reply supplies the link. normalizeUrl prepares
 * the player address for that second request, and an empty map after both paths ends in
 * ParserException code 6.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.util.HashMap;

import org.json.JSONObject;

public final class MeijumaoParser extends VideoParserBase {
	/**
	 * Rebuilds "host?a/b/c" by keeping the first and last slash-separated query segments as they
	 * are and passing each middle one through Utility.encode; "p?x/m n/y" becomes "p?x/" +
	 * encode("m n") + "/y". A URL without "?" comes back unchanged, and only the text between the
	 * first and second "?" is carried over.
	 */
	private static String normalizeUrl(String url) {
		String[] parts = url.split("\\?");
		if ((parts != null) && (parts.length > 1)) {
			String host = parts[0];
			String[] targets = parts[1].split("/");
			if ((targets != null) && (targets.length > 0)) {
				String urls = "";
				for (int i = 0; i < targets.length; ++i) {
					if ((i == 0) || (i == (targets.length - 1))) {
						urls = (urls + targets[i]);
					} else {
						urls = (urls + Utility.encode(targets[i]));
					}
					if (i != (targets.length - 1)) {
						urls += "/";
					}
				}
				url = host + "?" + urls;
			}
		}
		return url;
	}

	@Override
	public final boolean accepts(Uri uri) {
		return uri.getHost().indexOf("meijumao.net") >= 0;
	}

	@Override
	public final HashMap parseVideoInfo(Uri uri) {
		HashMap result = new HashMap();
		String url = uri.toString();
		String pageSource = getHttpHelper().fetchUrl(url);
		try {
			if (!Utility.stringIsEmpty(pageSource)) {
				//player
				int playerIndex = pageSource.indexOf("var flashvars");
				// An index of 0 is treated like no match, so the marker must come after the start
				// of the page.
				if (playerIndex > 0) {
					String playerSource = pageSource.substring(playerIndex);
					// Takes the quoted argument of encodeURIComponent(decodeURIComponent('...'))
					// as it stands.
					String videoUrl = RegexUtil.matchGroups("a:encodeURIComponent\\(decodeURIComponent\\([']{1}([^']+)", playerSource)[1];
					if (!Utility.stringIsEmpty(videoUrl)) {
						result.put(VideoDefinition.VideoDefinition_HD2, videoUrl);
					} else {
						// Fallback: the first double-quoted entry of a video=[...] list.
						videoUrl = RegexUtil.matchGroups("video=\\[[\"]{1}([^\"]+)", playerSource)[1];
						if (!Utility.stringIsEmpty(videoUrl)) {
							// Removes the "amp;" left from HTML-escaped "&amp;" so the query
							// separators become plain '&'.
							videoUrl = videoUrl.replaceAll("amp;", "");
							result.put(VideoDefinition.VideoDefinition_HD2, videoUrl);
						}
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// Runs only when the player script gave no link, including when the first block threw,
		// since that block logs and swallows every Throwable.
		if (result.size() == 0) {
			try {
				if (!Utility.stringIsEmpty(pageSource)) {
					//post 
					int postIndex = pageSource.indexOf("Post Content");
					if (postIndex > 0) {
						String postSource = pageSource.substring(postIndex);
						String playerParam = RegexUtil.matchGroups("src=['\"]{1}([^'\"]+)", postSource)[1];
						if (!Utility.stringIsEmpty(playerParam)) {
							playerParam = normalizeUrl(playerParam);
							HashMap headers = new HashMap();
							// The header is sent under the name "Referer".
							headers.put("Referer", url);
							String playerSource = getHttpHelper().fetchString(playerParam, 
									"Mozilla/5.0 (iPhone; CPU iPhone OS 9_1 like Mac OS X) AppleWebKit/601.1.46 (KHTML, like Gecko) Version/9.0 Mobile/13B137 Safari/601.1", 
									headers, null, "utf-8", false);
							if (!Utility.stringIsEmpty(playerSource)) {
								// Takes the first url= or url: value in the player page, quoted or
								// bare.
								String videoId = RegexUtil.matchGroups("url[\\s]*[=:][\\s]*['\"]?([^'\"]+)", playerSource)[1];
								if (!Utility.stringIsEmpty(videoId)) {
									// Form body with the extracted value encoded, e.g.
									// url=<encoded value>&up=0; getBytes() below uses the platform
									// default charset.
									String jsonString = "url=" + Utility.encode(videoId) + "&up=" + 0;
									headers = new HashMap();
									headers.put("Referer", Utility.encode(playerParam));
									headers.put("Origin", "https://meijumao.cn");
									headers.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
									String json = getHttpHelper().fetchString("https://meijumao.cn/yunparse/api.php", 
										"Mozilla/5.0 (iPhone; CPU iPhone OS 9_1 like Mac OS X) AppleWebKit/601.1.46 (KHTML, like Gecko) Version/9.0 Mobile/13B137 Safari/601.1", 
										headers, jsonString.getBytes(), "utf-8", false);
									if (!Utility.stringIsEmpty(json)) {
										JSONObject jsonObject = new JSONObject(json);
										String videoUrl = jsonObject.optString("url");
										if (!Utility.stringIsEmpty(videoUrl)) {
											// Only a url containing "mp4" is kept; any other reply
											// leaves the map empty and leads to the exception at
											// the end.
											if (videoUrl.contains("mp4")) {
												result.put(VideoDefinition.VideoDefinition_HD2, videoUrl);
											}
										}
									}
								}
							}
						}
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		if (result.size() == 0) {
			throw new ParserException(6, "result is zero");
		}
		return result;
	}
}
