/*
 * Resolves Miaopai, Sina and Weibo video pages to a single SD stream link. Miaopai-style URLs go
 * through the scid stream JSON and then the channel API. weibo.com URLs are rewritten to a
 * video.weibo.com show page and scraped, then retried through parseWeiboPage. fetchVisitorTicket
 * and fetchWeiboSession run in that order to obtain the SUB and SUBP values sent as a Cookie
 * header. A found link is cached locally and through RemoteCacheParser; with none, the remote
 * cache is queried and the last ParserException, or code 6, is thrown.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WeiboParser extends VideoParserBase {
	/**
	 * Receives decodeType "2" once a link is found and is passed to putCache under the page URL.
	 */
	protected HashMap extraParams;

	public WeiboParser() {
		this.extraParams = new HashMap();
	}

	/**
	 * Never returns null: a ticket with msg "succ" is returned at once, and otherwise fixed
	 * fallback values are used.
	 */
	private VisitorTicket fetchVisitorTicket() {
		VisitorTicket visitorTicket = new VisitorTicket(this);
		try {
			String source = getHttpHelper().postRequest("https://passport.weibo.com/visitor/genvisitor", "cb=gen_callback&fp=%7B%22os%22%3A%221%22%2C%22browser%22%3A%22Chrome49%2C0%2C2623%2C112%22%2C%22fonts%22%3A%22undefined%22%2C%22screenInfo%22%3A%221920*1080*24%22%2C%22plugins%22%3A%22%3A%3Amhjfbmdgcfjbbpaeojofohoefgiehjai%3A%3AChrome%20PDF%20Viewer%7CShockwave%20Flash%2021.0%20r0%3A%3Apepflashplayer.dll%3A%3AShockwave%20Flash%7C%3A%3Ainternal-nacl-plugin%3A%3ANative%20Client%7CPortable%20Document%20Format%3A%3Ainternal-pdf-viewer%3A%3AChrome%20PDF%20Viewer%22%7D");
			if (!Utility.stringIsEmpty( source)) {
				JSONObject jsonObj = parseEmbeddedJson(source);
				if ( jsonObj.optString("msg").equals("succ")) {
					JSONObject jsonData = jsonObj.optJSONObject("data");
					visitorTicket.tid = URLEncoder.encode(jsonData.optString("tid"));
					visitorTicket.newTid = jsonData.optBoolean("new_tid");
					// The "000" prefix guarantees at least three characters for fetchWeiboSession,
					// which keeps the last three; "95" becomes "00095" and then "095".
					visitorTicket.confidence = ("000" + jsonData.optString("confidence"));
					return visitorTicket;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Reached only on failure; a tid stored before a later exception is kept along with
		// whatever else was filled.
		if (!Utility.stringIsEmpty(visitorTicket.tid)) {
			return visitorTicket;
		}
		visitorTicket.tid = URLEncoder.encode("YOUR_VISITOR_TID");
		visitorTicket.newTid = false;
		visitorTicket.confidence = "00095";
		return visitorTicket;
	}

	private void addMiaopaiStream(String pageUrl, HashMap videoStreams) {
		String pageStr = getHttpHelper().fetchString(pageUrl, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", null, null, "utf-8", false);

		Pattern pattern = Pattern.compile("scid[\\s]*['\"]?[\\s]*[:=][\\s]*['\"]+([^'\"]+)['\"]+");
		Matcher matcher = pattern.matcher(pageStr);
		if ((matcher != null && matcher.find()) && (matcher.groupCount() > 0)) {
			String scid = matcher.group(1);
			if (!Utility.stringIsEmpty(scid)) {
				try {
					String url = String.format("http://gslb.miaopai.com/stream/%s.json?token=", scid);
					String json = getHttpHelper().fetchUrl(url);
					if (!Utility.stringIsEmpty( json)) {
						JSONObject jsonObject = new JSONObject(json);
						JSONArray resultArray = jsonObject.optJSONArray("result");
						if ((resultArray != null) && (resultArray.length() > 0)) {
							for (int i = 0; i < resultArray.length(); ++i) {
								JSONObject jsonResult = resultArray.optJSONObject(i);
								String host = jsonResult.optString("host");
								String path = jsonResult.optString("path");
								if ((!Utility.stringIsEmpty(host)) && (!Utility.stringIsEmpty(path))) {
									String videoUrl = "http://" + host + path;
									videoStreams.put(VideoDefinition.VideoDefinition_SD, videoUrl);
									break;
								}
							}
						}
					} else {
						throw new ParserException(9, url);
					}
				} catch (ParserException e) {
					throw new ParserException(6, e.getMessage());
				} catch (JSONException e) {
					throw new ParserException(9, e.getMessage());
				}
			} else {
				throw new ParserException(8, "scid is zero");
			}
		}
	}

	private HashMap parseWeiboPage(String pageUrl, HashMap result) {
		Pattern pattern;
		String str;
		Matcher matcher = null;
		if (pageUrl.contains("video.weibo.com")) {
			pattern = Pattern.compile("fid=([^&]+)");
			matcher = pattern.matcher(pageUrl);
			if ((matcher != null && matcher.find()) && (matcher.groupCount() > 0)) {
				str = matcher.group(1);
				if (!Utility.stringIsEmpty(str)) {
					str = "230444" + str.split(":")[1];
					pageUrl = "http://weibo.com/p/" + str;
				}
			}
		}
		try {
			WeiboSession weiboParserVideo = fetchWeiboSession();
			if ((weiboParserVideo != null) && (!Utility.stringIsEmpty( weiboParserVideo.sub)) && (!Utility.stringIsEmpty( weiboParserVideo.subp))) {
				String cookie = "SUB=" + weiboParserVideo.sub + "; SUBP=" + weiboParserVideo.subp + ";";
				HashMap headerMap = new HashMap();
				headerMap.put("Cookie", cookie);
				String html = getHttpHelper().fetchString(pageUrl, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", headerMap, null, "utf-8", false);
				pattern = Pattern.compile("file[\\s]*=[\\s]*['\"]*([^'\"]+)['\"]*");
				matcher = pattern.matcher(html);
				if ((matcher != null) && (matcher.find()) && (matcher.groupCount() > 0)) {
					String videoUrl = matcher.group(1);
					// Drops a trailing backslash (escaped quote) of the match before URL-decoding it.
					if (videoUrl.endsWith("\\"))
						videoUrl = videoUrl.substring(0, videoUrl.length() - 1);
					videoUrl = URLDecoder.decode(videoUrl, "UTF-8");

					if ((!Utility.stringIsEmpty(videoUrl)) && (videoUrl.startsWith("http://"))) {
						result.put(VideoDefinition.VideoDefinition_SD, videoUrl);
					}
				} else {
					pattern = Pattern.compile("video_src[\\s]*=[\\s]*([^'\"]+)['\"]*");
					matcher = pattern.matcher(html);
					if ((matcher != null)
							&& (matcher.find())
							&& (matcher.groupCount() > 0)) {
						String video_src = URLDecoder.decode(matcher.group(1), "UTF-8");
						if ((!Utility.stringIsEmpty(video_src))
								&& (video_src.startsWith("http://"))) {
							result.put(VideoDefinition.VideoDefinition_SD, video_src);
						}
					}
				}
			}
		} catch (ParserException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns null when the ticket has no tid, or when the incarnate reply is empty, not "succ" or
	 * unparsable.
	 */
	private WeiboSession fetchWeiboSession() {
		VisitorTicket ticket = fetchVisitorTicket();
		if ((ticket == null) || (Utility.stringIsEmpty(ticket.tid))) {
			return null;
		}
		// w is "3" for a newly issued tid and "2" otherwise; c is the last three characters of the
		// padded confidence.
		String w = !ticket.newTid ? "2" : "3";
		String c = ticket.confidence.substring(ticket.confidence.length() - 3);

		// A random number is appended to the pattern so each request URL differs.
		String url = String.format("https://passport.weibo.com/visitor/visitor?a=incarnate&t=%s&w=%s&c=%s&gc=&cb=cross_domain&from=weibo&_rand=" + Math.random(), new Object[]{ ticket.tid, w, c });
		String source = getHttpHelper().fetchUrl(url);
		if (!Utility.stringIsEmpty(source)) {
			try {
				JSONObject jsonObj = parseEmbeddedJson(source);
				if (jsonObj.optString("msg").equals("succ")) {
					JSONObject jsonData = jsonObj.optJSONObject("data");
					WeiboSession weiboParserVideo = new WeiboSession(this);
					weiboParserVideo.sub = (jsonData.optString("sub"));
					weiboParserVideo.subp = (jsonData.optString("subp"));
					return weiboParserVideo;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public final boolean accepts(Uri uri) {
		String host = uri.getHost().toLowerCase();
		// Matches substrings of the lowercased host, so any host containing one of these strings
		// is accepted.
		return (host.indexOf("miaopai.com") >= 0) || (host.indexOf("weibo.com") >= 0) || (host.indexOf("ent.v.sina.cn") >= 0);
	}

	@Override
	public final HashMap parseVideoInfo(Uri uri) {
		// Keeps the most recent ParserException from any strategy so it can be rethrown when
		// neither parsing nor the remote cache gives a link.
		ParserException exception = null;
		HashMap result = new HashMap();
		RemoteCacheParser cacheStore = new RemoteCacheParser();
		String url = uri.toString();
		// Checked on the whole URL, not only the host, and separately from the weibo.com block, so
		// one URL can run both.
		if (url.toLowerCase().indexOf("miaopai.com") >= 0 || url.toLowerCase().indexOf("ent.v.sina.cn") >= 0) {
			if (result.size() == 0) {
				try {
					this.addMiaopaiStream(url, result);
				} catch (ParserException parserException) {
					exception = parserException;
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
			if (result.size() == 0) {
				try {
					// Second Miaopai attempt: the same scid is sent to the channel API, whose
					// result.stream.base becomes the SD link.
					String pageSource = getHttpHelper().fetchString(url,
							"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", null, null, "utf-8", false);

					Pattern pattern = Pattern.compile("scid[\\s]*['\"]?[\\s]*[:=][\\s]*['\"]+([^'\"]+)['\"]+");
					Matcher matcher = pattern.matcher(pageSource);
					if ((matcher != null) && (matcher.find())
							&& (matcher.groupCount() > 0)) {
						String scid = matcher.group(1);

						if (!Utility.stringIsEmpty(scid)) {
							try {
								String apiUrl = String.format("http://api.miaopai.com/m/v2_channel.json?fillType=259&scid=%s&vend=miaopai", new Object[]{ scid });
								String apiSource = getHttpHelper().fetchUrl(apiUrl);
								// A ParserException thrown inside this try reaches the catch-all
								// below and leaves with code 6 and the same message; JSON errors
								// leave with code 9.
								if (!Utility.stringIsEmpty(apiSource)) {
									JSONObject jsonObj = new JSONObject(apiSource);
									jsonObj = jsonObj.optJSONObject("result");
									if (jsonObj != null) {
										jsonObj = jsonObj.optJSONObject("stream");
										if (jsonObj != null) {
											String base = jsonObj.optString("base");
											if (!Utility.stringIsEmpty(base)) {
												result.put(VideoDefinition.VideoDefinition_SD, base);
											}
										} else {
											throw new ParserException(8, "jsonStream is null");
										}
									} else {
										throw new ParserException(8, "jsonResult is null");
									}
								} else {
									throw new ParserException(8,"apiSource is empty");
								}
							} catch (JSONException e) {
								throw new ParserException(9, e.getMessage());
							} catch (NullPointerException e) {
								throw new ParserException(6, e.getMessage());
							} catch (Throwable e) {
								throw new ParserException(6,
										e.getMessage());
							}
						} else {
							throw new ParserException(8, "scid is empty");
						}
					}
				} catch (ParserException parserException2) {
					exception = parserException2;
				} catch (Throwable t2) {
					t2.printStackTrace();
				}
			}
		}
		if (url.toLowerCase().indexOf("weibo.com") >= 0) {
			//try to parse page
			if (result.size() == 0) {
				try {
					Matcher matcher;
					Pattern pattern;
					String pageUrl = url;
					if (url.contains("/p/230444")) {
						pattern = Pattern.compile("230444([0-9a-z]+)");
						matcher = pattern.matcher(url);
						if ((matcher != null) && (matcher.find()) && (matcher.groupCount() > 0)) {
							String str = matcher.group(1);
							pageUrl = "http://video.weibo.com/show?fid=1034:" + str;
						}
					} else if ((url.contains("/tv/v/")) && (url.contains("fid="))) {
						pattern = Pattern.compile("1034:([0-9a-z]+)");
						matcher = pattern.matcher(url);
						if ((matcher != null) && (matcher.find()) && (matcher.groupCount() > 0)) {
							String str = matcher.group(1);
							pageUrl = "http://video.weibo.com/show?fid=1034:" + str;
						}
					} else if ((url.contains("/tv/v/")) && (!url.contains("fid="))) {
						WeiboSession weiboParserVideo = fetchWeiboSession();
						if ((weiboParserVideo != null) && (!Utility.stringIsEmpty(weiboParserVideo.sub)) && (!Utility.stringIsEmpty( weiboParserVideo.subp))) {
							String cookie = "SUB=" + weiboParserVideo.sub + "; SUBP=" + weiboParserVideo.subp + ";";
							HashMap headerMap = new HashMap();
							headerMap.put("Cookie", cookie);
							String bestUrl = getHttpHelper().fetchString(url, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", headerMap, null, "utf-8", false);

							pattern = Pattern.compile("objectid=([^&]+)");
							matcher = pattern.matcher(bestUrl);
							if ((matcher != null) && (matcher.find()) && (matcher.groupCount() > 0)) {
								String object_id = matcher.group(1);
								pageUrl = "http://video.weibo.com/show?fid=" + object_id;
							}
						}
					}
					// Fetched with an iPhone user agent and without cookies.
					String html = getHttpHelper().fetchString(pageUrl, "Mozilla/5.0 (iPhone; CPU iPhone OS 6_0 like Mac OS X) AppleWebKit/536.26 (KHTML, like Gecko) Version/6.0 Mobile/10A5376e Safari/8536.25", null, null, "utf-8", false);

					if (!Utility.stringIsEmpty(html)) {
						int startIndex = html.indexOf("id='video'");
						// The first src after id='video' is used; a marker at index 0 counts as
						// missing.
						if (startIndex > 0) {
							String temp = html.substring(startIndex);
							pattern = Pattern.compile("src[\\s]*=[\\s]*['\"]*([^'\"]+)['\"]*");
							matcher = pattern.matcher(temp);
							if ((matcher != null) && (matcher.find()) && (matcher.groupCount() > 0)) {
								String videoUrl = matcher.group(1);

								if ((!Utility.stringIsEmpty(videoUrl)) && (videoUrl.startsWith("http://"))) {
									result.put(VideoDefinition.VideoDefinition_SD, videoUrl);
								}
							}
						}
					}
				} catch (ParserException e) {
					exception = e;
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			//if failed, try to get url from another way
			if (result.size() == 0) {
				try {
					// Runs with the original url, not the rewritten pageUrl.
					result = this.parseWeiboPage(url, result);
				} catch (ParserException e) {
					exception = e;
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
		// On success, caches decodeType "2" under the URL and stores the map with
		// RemoteCacheParser.putParseUrls; any error while caching is only logged.
		if (result.size() != 0) {
			try {
				this.extraParams.put("decodeType", "2");
				putCache(uri.toString(), this.extraParams);
				cacheStore.putParseUrls(uri.toString(), result, 30);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} else {
			// Without a link, a remote cache entry stands in; if that is also missing, the saved
			// exception or code 6 is thrown.
			result = cacheStore.parseVideoInfo(uri);
			if ((result == null) || (result.size() == 0)) {
				if (exception != null) {
					throw exception;
				}
				throw new ParserException(6, "result is zero");
			}
		}
		return result;
	}
}
