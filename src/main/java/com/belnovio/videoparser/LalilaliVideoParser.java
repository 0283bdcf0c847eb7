/*
 * Resolves a stream for a numbered episode page through the player iframe it embeds.
 * parseVideoInfo reads the episode number from the page URL, finds the iframe src near the first
 * "player" text, and pulls the escaped play data from the iframe's mac_url value. That data yields
 * one of three things: an encoded video id, turned into a partner m3u8 URL; a direct m3u8 link; or
 * a page on another site, handed to whichever parser DefaultVideoParser picks. Results go under
 * HD2, and an empty result raises code 6.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

public final class LalilaliVideoParser extends VideoParserBase {

	@Override
	public final HashMap parseVideoInfo(Uri videoPageUri) {
		HashMap videos = new HashMap();
		String pageurl = videoPageUri.toString();
		
		// http://www.lalilali.com/kanbuliao-1.html?play
		// parse the player page given in src field
		
		String[] parts = RegexUtils.matchGroups("-([\\d]+).html", pageurl);
		int episodenumb = Integer.parseInt(parts[1]);
		LalilaliPageInfo pageInfo = new LalilaliPageInfo();
		pageInfo.pageUrl = pageurl;
		// Episodes below 10 are zero-padded: -1.html gives 01, and -12.html gives 12.
		pageInfo.episode = episodenumb > 9 ? String.valueOf(episodenumb) : "0" + String.valueOf(episodenumb);
		String htmlSource =  getHttpHelper().fetchUrl(pageurl);
		
		if (Utility.stringIsEmpty(htmlSource)) {
			throw new ParserException(8, "htmlsource is null");
		}
		
		// The src attribute is searched only in the 100 characters starting at the first "player";
		// an index of 0 or no match skips iframe parsing.
		int playerIndex = htmlSource.indexOf("player");
		if (playerIndex > 0) {
			String substring = htmlSource.substring(playerIndex, playerIndex + 100);
			parts = RegexUtils.matchGroups("src[\\s]*=[\\s]*['\"]?([^'\"]+)['\"]?", substring);
			// The captured src is treated as a site-relative path and prefixed with the site root.
			String iframeSrc = "http://www.lalilali.com" + parts[1];
			HashMap headers = new HashMap();
			headers.put("Referer", pageInfo.pageUrl);
			// The episode page is sent as Referer, together with a desktop browser user agent.
			String iframeHtmlSource =  getHttpHelper().fetchString(iframeSrc, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", headers, null, "utf-8", false);
			if (!Utility.stringIsEmpty(iframeHtmlSource)) {
				// Captures everything after mac_url= up to the first ')', which is then searched
				// for the unescape('...') argument.
				parts = RegexUtils.matchGroups("mac_url[\\s]*=[\\s]*['\"]?([^\\)]+)", iframeHtmlSource);
				substring = parts[1];
				if (!Utility.stringIsEmpty(substring)) {
					parts = RegexUtils.matchGroups("unescape\\(['\"]?([^'\"]+)['\"]?", substring);
					
					substring = parts[1];
					// %3D%3D is the URL-encoded "==" that ends an encoded video id, so its
					// presence selects the id cases and its absence the link cases.
					if (!Utility.stringIsEmpty(substring) && substring.contains("%3D%3D")) {
						// 1, short play url holding a single encoded video id
						if (pageInfo.episode.equals("01") && substring.length() < 60) {
							// A short string for episode 01 holds a single id: the text after %24,
							// an encoded '$', up to %3D%3D.
							parts = RegexUtils.matchGroups("%24([^'\"]+)['\"]?", substring);
							pageInfo.videoId = parts[1].substring(0, parts[1].indexOf("%3D%3D"));
						} else {
							// 2, play list of episodes, cut the video id of this episode from this string
							int startIndex = substring.indexOf("%u7b2c" + pageInfo.episode + "%u96c6%24");
							// The marker is built from the two-digit episode; for episode 03 it is
							// %u7b2c03%u96c6%24, which is 17 characters long.
							int tempLength = ("%u7b2c" + pageInfo.episode + "%u96c6%24").length();
							if (startIndex >= 0) {
								// Looks at most 30 characters past the marker, clipped to the
								// string end, so an id whose %3D%3D falls outside that window is
								// not found.
								String parts2 = substring.substring(startIndex + tempLength, Math.min(startIndex + tempLength + 30, substring.length()));
								int idEnd = parts2.indexOf("%3D%3D");
								if (idEnd >= 0) {
									pageInfo.videoId = parts2.substring(0, idEnd);
								}
							}
						}
					} else {
						// 3 play url is an m3u8 link
						if (substring.contains(".m3u8")) {
							// Only a value starting with http is URL-decoded and kept.
							parts = RegexUtils.matchGroups("%24([^'\"]+)['\"]?", substring);
							String playUrl = parts[1];
							if (playUrl.startsWith("http")) {
								try {
									pageInfo.m3u8Url = URLDecoder.decode(playUrl, "UTF-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
						}
						// 4 play url is a page of another site
						if (substring.contains("http") && substring.contains(".html")) {
							// This test is independent of the m3u8 one, so both URLs can be set
							// from the same string.
							parts = RegexUtils.matchGroups("%24([^'\"]+)['\"]?", substring);
							String playUrl = parts[1];
							if (playUrl.startsWith("http")) {
								try {
									pageInfo.fallbackUrl = URLDecoder.decode(playUrl, "UTF-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
						}
					}
					
				}
			}
		}

		if (!Utility.stringIsEmpty(pageInfo.videoId)) {
			if (Utility.stringIsEmpty(pageInfo.videoId)) {
				throw new ParserException(6, "videoid is null");
			}
			// Appends the encoded "==" that the extraction left off, before the id goes
			// into the youku m3u8 URL.
			pageInfo.videoId = pageInfo.videoId + URLEncoder.encode("==");
			// Example: id abc becomes abc%3D%3D, since URLEncoder turns each '=' into %3D.
			String m3u8Url = "http://pl.youku.com/partner/m3u8?ctype=86&oip=1&type=hd2&vid=" + pageInfo.videoId;
			videos.put(VideoDefinition.VideoDefinition_HD2, m3u8Url);
		} else {
			if (!Utility.stringIsEmpty(pageInfo.m3u8Url)) {
				videos.put(VideoDefinition.VideoDefinition_HD2, pageInfo.m3u8Url);
			}
			if (!Utility.stringIsEmpty(pageInfo.fallbackUrl)) {
				// A fallback page takes over: the delegate parser's map replaces any m3u8 entry
				// added just above, and it is returned without the empty check. With no matching
				// parser, the call fails with code 7.
				Uri uri = Uri.parse(pageInfo.fallbackUrl);
				DefaultVideoParser defVideoParser = new DefaultVideoParser();
				VideoParserBase videoParser = defVideoParser.getParserByUrl(uri);
				if (null != videoParser) {
					videos = videoParser.parseVideoInfo(uri);
				} else {
					throw new ParserException(7, "can not find parser for parsing " + videoPageUri.toString());
				}
				return videos;
			}
		}
		
		if (videos.size() == 0) {
			throw new ParserException(6, "result is zero");
		}
		return videos;
	}

	@Override
	public boolean accepts(Uri uri) {
		// Substring match on the lower-cased host.
		if (uri.getHost().toLowerCase().indexOf("lalilali.com") >= 0) {
			return true;
		}
		return false;
	}
}
