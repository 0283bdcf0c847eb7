/*
 * Resolves a Bilibili link into a map from VideoDefinition keys to stream URLs, handing off to
 * another site's parser when the page points elsewhere. Player-interface XML links are read
 * directly. Page links are first scraped by the private parseVideoInfo(String) into a
 * BilibiliVideoInfo, which is then filled in from the player interface. A fixed chain of fetchers
 * then runs, each only while the shared result map is still empty. Fetchers write SD, HD and HD2
 * for qualities 1, 2 and 3, and the last failure is kept and rethrown if nothing is found.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class BilibiliParser extends VideoParserBase {
	/**
	 * Instance field, so entries persist across calls on the same parser; it is only written after
	 * fetchSignedPlayUrls yields URLs, and is then handed to putCache under the page link.
	 */
	protected HashMap extraParams = new HashMap();
	// playurl token -> cookie sent along with it
	private static final HashMap purlTokens = new HashMap();
	static {
		purlTokens.put("YOUR_PLAYURL_TOKEN_1", "purl_token=bilibili_1479285151");
		purlTokens.put("YOUR_PLAYURL_TOKEN_2", "purl_token=bilibili_1479344097");
		purlTokens.put("YOUR_PLAYURL_TOKEN_3", "purl_token=bilibili_1479381890");
		purlTokens.put("YOUR_PLAYURL_TOKEN_4", "purl_token=bilibili_1479430235");
	}
	public BilibiliParser() {
		// The same desktop user agent string is also passed explicitly to every fetchString call
		// and into the cached headers, so changes must be made in all those places.
		getHttpHelper().setUserAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36");
	}
	
	@Override
	public boolean accepts(Uri link) {
		String site = link.getHost().toLowerCase();
		if (site.indexOf("bilibili.com") < 0) {
			return false;
		}
		return true;
	}

	@Override
	public HashMap parseVideoInfo(Uri link) {
		// Shared result map: the interface branch and every fetcher below write into it, and its
		// size decides whether the next fallback runs.
		final HashMap res = new HashMap();
		String sLink = link.toString();
		
		// Reads only the first url under the first durl of the first video element and stores it
		// as SD; such a link matches none of the page prefixes below, so it falls straight through
		// to the final empty check.
		if (sLink.startsWith("http://interface")) {
			try {
				String data = getHttpHelper().fetchUrl(sLink);
				InputStream in = new ByteArrayInputStream(data.getBytes("utf-8"));
				Document doc = DocumentBuilderFactory.newInstance()
						.newDocumentBuilder().parse(in);
				NodeList videos = doc.getElementsByTagName("video");
				if (videos != null && videos.getLength() > 0) {
					Element video = (Element) videos.item(0);
					NodeList durls = video.getElementsByTagName("durl");
					Element durl = (Element) durls.item(0);
					NodeList urls = durl.getElementsByTagName("url");
					String url = urls.item(0).getTextContent();
					if (!Utility.stringIsEmpty(url)) {
						res.put(VideoDefinition.VideoDefinition_SD, url);
					}
				}
			} catch (SAXException e) {
				e.printStackTrace();
				// Every failure in this branch, whether parsing, I/O or configuration, becomes
				// code 10 carrying the original message.
				throw new ParserException(10, e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				throw new ParserException(10, e.getMessage());
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				throw new ParserException(10, e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				throw new ParserException(10, e.getMessage());
			}
		}
		// Overwritten by each failing stage below, so the exception finally thrown is the one from
		// the last stage that failed, not the first.
		ParserException later = null;
		if (sLink.startsWith("http://www.bilibili.com/") 
				|| sLink.startsWith("https://www.bilibili.com/") 
				|| sLink.startsWith("http://bangumi.bilibili.com/")
				|| sLink.startsWith("https://bangumi.bilibili.com/")) {
			// Starting with a fresh object means that, if the scrape throws, the fallback chain
			// still runs on empty ids and each stage's precondition records why it was skipped.
			BilibiliVideoInfo info =  new BilibiliVideoInfo(this);
			try {
				// Resolves to the private String overload, which fetches and scrapes the page.
				info = parseVideoInfo(sLink);
				if (!Utility.stringIsEmpty(info.aid) && !Utility.stringIsEmpty(info.cid)) {
					try {
						if (!Utility.stringIsEmpty(info.aid) && !Utility.stringIsEmpty(info.cid)) {
							String url = String.format("http://interface.bilibili.com/player?id=cid:%s&aid=%s", 
									info.cid, info.aid);
							String data = getHttpHelper().fetchUrl(url);
							if (!Utility.stringIsEmpty(data)) {
								// Index 1 of matchGroups is the captured group; each field is only
								// overwritten when its tag has content, and vtype and oriUrl later
								// decide whether the parse is handed to another site.
								String vtype = RegexUtil.matchGroups("<vtype>([^<]+)</vtype>", data)[1];
								if (!Utility.stringIsEmpty(vtype)) {
									info.vtype = vtype;
								}
								String oriurl = RegexUtil.matchGroups("<oriurl>([^<]+)</oriurl>", data)[1];
								if (!Utility.stringIsEmpty(oriurl)) {
									info.oriUrl = oriurl;
								}
								String duration = RegexUtil.matchGroups("<duration>([^<]+)</duration>", data)[1];
								if (!Utility.stringIsEmpty(duration)) {
									info.duration = duration;
								}
							}
						}
					} catch (Throwable e) {
						// Raised as code 6, then caught by the outer handler and kept in later;
						// info already holds the scraped ids, so the fetchers below still run.
						throw new ParserException(6, e.getMessage());
					}
				}
			} catch (ParserException e) {
				later = e;
				e.printStackTrace();
			} catch (Throwable e) {
				later = new ParserException(6, e.getMessage());
				e.printStackTrace();
			}
			
			if (info != null) {
				// Stages run in the order signed, app, appkey, iPad, bangumi episode, miniplay; a
				// stage that adds even one definition ends the chain, so the order is a preference
				// order.
				if (res.size() == 0) {
					try {
						if (Utility.stringIsEmpty(info.cid)) {
							throw new ParserException(8, "cid is null");
						}
						fetchSignedPlayUrls(info, res);
						if (res.size() > 0) {
							// Headers needed to play the signed URLs are cached for this link
							// together with decodeType 2; they are only stored when this stage
							// succeeded.
							HashMap headers = new HashMap();
							headers.put("Referer", sLink);
							headers.put("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36");
							String httpHeader = toJsonString(headers);
							extraParams.put("httpHeader", httpHeader);
							extraParams.put("decodeType", "2");
							putCache(sLink, extraParams);
						}
					} catch (ParserException e) {
						later = e;
						e.printStackTrace();
					} catch (Throwable e) {
						later = new ParserException(6, e.getMessage());
						e.printStackTrace();
					}
				}
				// Precondition failures in each stage use code 8 and, like every other stage
				// error, only replace later instead of ending the method.
				if (res.size() == 0) {
					try {
						if (Utility.stringIsEmpty(info.cid)) {
							throw new ParserException(8, "cid is null");
						}
						fetchAppPlayUrls(info, res);
					} catch (ParserException e) {
						later = e;
						e.printStackTrace();
					} catch (Throwable e) {
						later = new ParserException(6, e.getMessage());
						e.printStackTrace();
					}
				}
				if (res.size() == 0) {
					try {
						if (Utility.stringIsEmpty(info.aid) || Utility.stringIsEmpty(info.cid)) {
							throw new ParserException(8, "cid or aid is null");
						}
						fetchAppkeyPlayUrls(info, res);
					} catch (ParserException e) {
						later = e;
						e.printStackTrace();
					} catch (Throwable e) {
						later = new ParserException(6, e.getMessage());
						e.printStackTrace();
					}
				}
				if (res.size() == 0) {
					try {
						if (Utility.stringIsEmpty(info.aid) || Utility.stringIsEmpty(info.cid)) {
							throw new ParserException(8, "cid or aid is null");
						}
						fetchIpadPlayUrls(info, res);
					} catch (ParserException e) {
						later = e;
						e.printStackTrace();
					} catch (Throwable e) {
						later = new ParserException(6, e.getMessage());
						e.printStackTrace();
					}
				}
				if (res.size() == 0) {
					try {
						if (Utility.stringIsEmpty(info.aid) 
								|| Utility.stringIsEmpty(info.page) 
								|| !info.pageUrl.startsWith("http://www.bilibili.com")) {
							throw new ParserException(8, "aid or epid is null");
						}
						fetchBangumiEpisodeUrls(info, res);
					} catch (ParserException e) {
						later = e;
						e.printStackTrace();
					} catch (Throwable e) {
						later = new ParserException(6, e.getMessage());
						e.printStackTrace();
					}
				}
				if (res.size() == 0) {
					try {
						if (Utility.stringIsEmpty(info.cid)) {
							throw new ParserException(8, "cid is null");
						}
						fetchMiniplayUrls(info, res);
					} catch (ParserException e) {
						later = e;
						e.printStackTrace();
					} catch (Throwable e) {
						later = new ParserException(6, e.getMessage());
						e.printStackTrace();
					}
				}

				// Fallbacks for videos hosted on other sites; errors raised here are not kept in
				// later but propagate directly to the caller.
				if (res.size() == 0) {
					// the video is hosted elsewhere: hand it over to that site's parser
					if (info.oriUrl.startsWith("http://")) {
						Uri new_link = Uri.parse(info.oriUrl);
						VideoParserBase parser = new DefaultVideoParser()
								.getParserByUrl(new_link);
						if (parser == null) {
							// The message names the Bilibili link being parsed, not the delegated
							// one.
							throw new ParserException(7, "can not find parser for parsing " + link.toString());
						}
						return parser.parseVideoInfo(new_link);
					}
					if ((info.vtype.contains("hunan") && !Utility.stringIsEmpty(info.videoId))) {
						// Writes straight into res, so a successful run here is returned by the
						// final check; its own exceptions are not caught here.
						fetchHunanUrls(info, res);
					}
					if (info.vtype.contains("sohu") && !Utility.stringIsEmpty(info.plid) && !Utility.stringIsEmpty(info.vid)) {
						// resolveSohuUri reads the target page address from Sohu's flash API using
						// the scraped vid and plid.
						Uri loc = resolveSohuUri(info);	
						VideoParserBase parser = new DefaultVideoParser().getParserByUrl(loc);
						if (parser == null) {
							throw new ParserException(7, "can not find parser for parsing " + link.toString());
						}
						return parser.parseVideoInfo(loc);
					}
				}
			}
		}
		// Reached with an empty map when every stage failed or was skipped; an interface link
		// whose XML held no video element has no recorded failure and gets code 13.
		if (res.size() == 0) {
			if (later != null) {
				throw later;
			}
			throw new ParserException(13, "can not find url");
		}
		return res;
	}

	/**
	 * Finds key, optionally quoted, then an optional single whitespace, then : or =, then an
	 * optionally quoted run of digits; for example "cid=123" and "'cid': '456'" give "123" and
	 * "456". The key is not bounded, so the first hit wins, even inside a longer name such as
	 * bili-cid. Returns an empty string on no match.
	 */
	private static String findNumericValue(String key, String data) {
		String re = String.format("['\"]?%s[\"']?[\\s]?[:=][\\s]?[\"']?([\\d]+)[\"']?", key);
		Pattern p = Pattern.compile(re);
		Matcher m = p.matcher(data);
		if (m != null && m.find() && m.groupCount() > 0) {
			return m.group(1);
		}
		
		return "";
	}


	/**
	 * Each key is sent in the query while its paired secret is only appended to the string that is
	 * hashed for the sign parameter.
	 */
	private static final String BILIBILI_ANDROID_KEY = "YOUR_ANDROID_APP_KEY";
	private static final String BILIBILI_ANDROID_SECRET_KEY = "YOUR_ANDROID_APP_SECRET";
	private static final String BILIBILI_ANDROID_TV_KEY = "YOUR_ANDROID_TV_APP_KEY";
	private static final String BILIBILI_ANDROID_TV_SECRET_KEY = "YOUR_ANDROID_TV_APP_SECRET";
	/**
	 * Requests app playurl JSON for qualities 1 to 3 per platform, signed with that platform's key
	 * pair, and stops at the first platform that yields any URL.
	 */
	private void fetchAppPlayUrls(BilibiliVideoInfo info, HashMap res) {
		if (Utility.stringIsEmpty(info.cid)) {
			throw new ParserException(6, "cid is null");
		}

		// Only android_tv is tried; the android branch below stays reachable only if more
		// platforms are added here.
		String[] platforms = new String[]{"android_tv"};
		HashMap platformKeys = new HashMap();
		for (int i = 0; i < platforms.length; i++) {
			String platform = platforms[i];
			List keys = new ArrayList();
			// android_tv is tested first because it also contains "android"; swapping the branches
			// would give it the plain android keys.
			if (platform.contains("android_tv")) {
				keys.add(BILIBILI_ANDROID_TV_KEY);
				keys.add(BILIBILI_ANDROID_TV_SECRET_KEY);
			} else if (platform.contains("android")) {
				keys.add(BILIBILI_ANDROID_KEY);
				keys.add(BILIBILI_ANDROID_SECRET_KEY);
			}
			platformKeys.put(platform, keys);
		}
		 
		for (Iterator iterator = platformKeys.entrySet().iterator(); iterator.hasNext();) {
             Map.Entry entry = (Map.Entry) iterator.next();
             String platform = (String)entry.getKey();
             List keys = (List)entry.getValue();
             // A platform matching neither branch gets an empty key list and is skipped.
             if (keys == null || keys.size() == 0) {
            	 continue;
             }
             String key = (String)keys.get(0);
             String secret_key = (String)keys.get(1);
             for (int i = 1; i <= 3; i++) {
 				try {
					StringBuilder params = new StringBuilder();
	 				params.append("cid=").append(info.cid);
	 				params.append("&platform=").append(platform);
	 				params.append("&device=android");
	 				params.append("&quality=").append(i);
	 				params.append("&otype=json");
	 				params.append("&build=1270");
	 				params.append("&buvid=").append("20749861-F052-44E6-9F42-6E83E889629C9239infoc");
	 				params.append("&appkey=").append(key);
	 				String app_params = params.toString();
	 				// The sign is the MD5 hex of the exact unencoded query followed by the secret,
	 				// so any change in parameter order or content must be made before hashing.
	 				String url = String.format("http://app.bilibili.com/playurl?%s&sign=%s", app_params, md5Hex(app_params + secret_key));
	 				String data = getHttpHelper().fetchUrl(url);
	 				parseDurlJson(data, i, res);
 				} catch (Throwable e) {
 					e.printStackTrace();
 					// The first failure abandons the higher qualities, but entries already stored
 					// stay; for example, SD from quality 1 survives a failing quality 2 request.
 					break;
 				}
 			}
			if (res != null && res.size() > 0) {
				break;
			}
         }  
	}
	
	/**
	 * Adds at most one URL to res for the requested quality; every parse error is swallowed, so
	 * callers only see a missing entry.
	 */
	private static void parseDurlJson(String json, int quality, HashMap res) {
		try {
			if (!Utility.stringIsEmpty(json) 
					&& json.contains("\"durl\":[{")) {
				boolean ok = true;
				JSONArray qualityArray = new JSONObject(json).optJSONArray("accept_quality");
				// Substring test on the array's text: for quality 2 and accept_quality [1,3] the
				// text "[1,3]" lacks "2" and the response is skipped; a missing array does not
				// reject it.
				if (qualityArray != null && !qualityArray.toString().contains("" + quality)) {
					ok = false;
				}
				if (ok) {
					String format = new JSONObject(json).optString("format");
					if (!Utility.stringIsEmpty(format)) {
						JSONArray urlArray = new JSONObject(json).optJSONArray("durl");
						// Only single-segment responses are used; multi-part videos produce no
						// entry here.
						if (urlArray != null && urlArray.length() == 1) {
							JSONObject urlObj = urlArray.optJSONObject(0);
							String url = "";
							// A direct url is preferred over the first entry of backup_url.
							if (urlObj.has("url")) {
								url = urlObj.optString("url");
							} else if (urlObj.has("backup_url")) {
								JSONArray backupUrlArray = urlObj.optJSONArray("backup_url");
								if (backupUrlArray != null && backupUrlArray.length() > 0) {
									url = backupUrlArray.optString(0);
								}
							}
							if (!Utility.stringIsEmpty(url)) {
								// The format must match the quality: 1 with mp4 gives SD, 2 with
								// hdmp4 gives HD, 3 with flv gives HD2; any other pairing is
								// dropped.
								if (quality == 1 && format.equals("mp4")) {
									res.put(VideoDefinition.VideoDefinition_SD, url);
								} else if (quality == 2 && format.equals("hdmp4")) {
									res.put(VideoDefinition.VideoDefinition_HD, url);
								} else if (quality == 3 && format.equals("flv")) {
									res.put(VideoDefinition.VideoDefinition_HD2, url);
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

	private static final String BILIBILI_SIGN_SECRET_KEY = "YOUR_PLAYURL_SIGN_SECRET";
	/**
	 * Fetches signed XML playurl responses over https for qualities 1 to 3; any exception aborts
	 * the remaining qualities and is rethrown as code 10 if it was a ParserException, otherwise 6.
	 */
	private void fetchSignedPlayUrls(BilibiliVideoInfo info, HashMap res) {
		if (Utility.stringIsEmpty(info.cid)) {
			throw new ParserException(6, "cid is null");
		}
		for (int i = 1; i <= 3; i++) {
			try {
				String url = String.format(
						"https://interface.bilibili.com/playurl?cid=%s&player=1&quality=%s&ts=%s"
						, info.cid
						, i
						, System.currentTimeMillis() / 1000);
				// Signs everything after '?', so for cid 5 and quality 2 the hashed text is
				// "cid=5&player=1&quality=2&ts=" plus the current Unix seconds, followed by the
				// secret.
				String baseStr = url.split("\\?")[1];
				String sign = VideoParserBase.md5Hex(baseStr
						+ BILIBILI_SIGN_SECRET_KEY);
				url = url + "&sign=" + sign;
				
				HashMap headers = new HashMap();
				headers.put("Referer", info.pageUrl);
				// The cookie value is built from the current time in seconds, the same scheme the
				// page scrape uses.
				headers.put("Cookie", "purl_token=bilibili_" + System.currentTimeMillis() / 1000);
				String data = getHttpHelper().fetchString(url, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36",
						headers, null, "utf-8", false);
				if (!Utility.stringIsEmpty(data)) {
					String[] durlSplit = data.split("<durl>");
					// Exactly two parts means exactly one durl element with content after it; zero
					// or several segments skip this quality.
					if (durlSplit.length != 2) {
						continue;
					}
					String qualityStr = RegexUtil.matchGroups("<accept_quality><!\\[CDATA\\[(.*?)\\]\\]></accept_quality>", data)[1];
					// Skips the quality when the accepted-quality list lacks its digit; a missing
					// list lets it through.
					if (!Utility.stringIsEmpty(qualityStr) && !qualityStr.contains("" + i)) {
						continue;
					}
					String videoUrl = RegexUtil.matchGroups(
							"<url><!\\[CDATA\\[(.*?)\\]\\]></url>", data)[1];
					if (!Utility.stringIsEmpty(videoUrl)) {
						if (i == 1) {
							res.put(VideoDefinition.VideoDefinition_SD, videoUrl);
						} else if (i == 2) {
							res.put(VideoDefinition.VideoDefinition_HD, videoUrl);
						} else if (i == 3) {
							res.put(VideoDefinition.VideoDefinition_HD2, videoUrl);
						}
					}
				}
			} catch (ParserException e) {
				throw new ParserException(10, e.getMessage());
			} catch (Throwable e) {
				throw new ParserException(6, e.getMessage());
			}
		}
	}
	
	/**
	 * Captures a possibly quoted value up to the next quote or comma, so "status":"ok" gives "ok"
	 * and a value containing a comma is cut short. Returns null on no match, unlike
	 * findNumericValue.
	 */
	private static String findJsonValue(String key, String data) {
		String re = String.format("['\"]?%s[\"']?[\\s]?:[\\s]?[\"']?([^\"',]+)[\"']?", key);
		Pattern p = Pattern.compile(re);
		Matcher m = p.matcher(data);
		if (m != null && m.find() && m.groupCount() > 0) {
			return m.group(1);
		}
		
		return null;
	}

	/**
	 * Sends android-style playurl parameters signed with the iPad key pair for qualities 1 to 3;
	 * parseDurlJson swallows parse errors, so only request failures stop the loop, and they abort
	 * all remaining qualities.
	 */
	private void fetchAppkeyPlayUrls(BilibiliVideoInfo info, HashMap res) {
		if (Utility.stringIsEmpty(info.aid) || Utility.stringIsEmpty(info.cid)) {
			throw new ParserException(6, "cid or aid is null");
		}
		try {
			for (int i = 1; i <= 3; i++) {
				StringBuilder params = new StringBuilder();
 				params.append("platform=android");
 				params.append("&_aid=").append(info.aid);
 				params.append("&cid=").append(info.cid);
 				params.append("&appkey=").append(BILIBILI_IPAD_APP_KEY);
 				params.append("&quality=").append(i);
 				params.append("&otype=json");
 				params.append("&type=mp4");
 				params.append("&_appver=").append("431001");
 				params.append("&_device=android");
 				params.append("&_tid=").append("0");
 				params.append("&_p=").append("0");
 				params.append("&_down=").append("0");
 				params.append("&_buvid=").append("AzMBYAIxVWZRMgE3S3lLeUt5GCBDdxYgEGxbinfoc");
 				
 				String app_params = params.toString();
 				String url = String.format("http://interface.bilibili.com/playurl?%s&sign=%s", app_params, 
 						md5Hex(app_params + BILIBILI_IPAD_APP_SECRET_KEY));
 				String data = getHttpHelper().fetchUrl(url);
 				parseDurlJson(data, i, res);
			}
		} catch (ParserException e) {
			throw new ParserException(10, e.getMessage());
		} catch (Throwable e) {
			throw new ParserException(6, e.getMessage());
		}
	}

	private static final String BILIBILI_IPAD_APP_KEY = "YOUR_IPAD_APP_KEY";
	private static final String BILIBILI_IPAD_APP_SECRET_KEY = "";
	/**
	 * Same sign scheme as fetchSignedPlayUrls applied to a fixed iOS query, with each JSON
	 * response handed to parseDurlJson; one failing request aborts the higher qualities.
	 */
	private void fetchIpadPlayUrls(BilibiliVideoInfo info, HashMap res) {
		if (Utility.stringIsEmpty(info.aid) || Utility.stringIsEmpty(info.cid)) {
			throw new ParserException(6, "cid or aid is null");
		}
		for (int i = 1; i <= 3; i++) {
			try {
				String url = String
						.format("http://interface.bilibili.com/playurl?platform=ios&_appver=3940&_buvid=7be25d7a2a7d59aa041a1d0fd35f0a12&_device=ipad&_hwid=7be25d7a2a7d59aa&_aid=%s&_p=0&_down=0&cid=%s&quality=%s&otype=json&appkey=%s&type=mp4"
								, info.aid
								, info.cid
								, i
								, BILIBILI_IPAD_APP_KEY);
				String baseStr = url.split("\\?")[1];
				String sign = md5Hex(baseStr + BILIBILI_IPAD_APP_SECRET_KEY);
				url = url + "&sign=" + sign;
				
				String data = getHttpHelper().fetchUrl(url);
				parseDurlJson(data, i, res);
			} catch (ParserException e) {
				throw new ParserException(10, e.getMessage());
			} catch (Throwable e) {
				throw new ParserException(6, e.getMessage());
			}
		}
	}

	/**
	 * Queries the html5 playurl API at fixed quality 2 with each token in turn; the first durl
	 * entry's URL fills both HD and HD2.
	 */
	private void fetchBangumiEpisodeUrls(BilibiliVideoInfo info, HashMap res) {
		if (Utility.stringIsEmpty(info.aid) || Utility.stringIsEmpty(info.page)) {
			throw new ParserException(6, "aid or epid is null");
		}
		try {
			String data = "";
			String url = "";
			HashMap headers = new HashMap();
			// try each token until one returns a durl list
			for (Iterator iterator = purlTokens.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String token = (String)entry.getKey();
                String purlToken = (String)entry.getValue();
                headers.put("Cookie", purlToken);
				url = String.format("http://api.bilibili.com/playurl?aid=%s&page=%s&platform=html5&quality=2&vtype=mp4&type=json&token=%s&_=%s"
						, info.aid
						, info.page
						, token
						, String.valueOf(System.currentTimeMillis()));
				try {
					data = getHttpHelper().fetchString(url, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36",
							headers, null, "utf-8", false);
					if (data.contains("\"durl\":[{")){
						break;
					}
				} catch (ParserException e) {
					e.printStackTrace();
				}
			}
			// After a failed last token, data still holds the previous response, or "" if no
			// request ever succeeded.
			if (Utility.stringIsEmpty(data) || !data.contains("\"durl\":[{")) {
				throw new ParserException(10, "durl is null");
			}
			JSONArray durls = new JSONObject(data).optJSONArray("durl");
			JSONObject durl = durls.optJSONObject(0);
			if (durl.has("url")) {
				String videoUrl = durl.optString("url");
				if (!Utility.stringIsEmpty(videoUrl) && videoUrl.startsWith("http://")) {
					res.put(VideoDefinition.VideoDefinition_HD, videoUrl);
					res.put(VideoDefinition.VideoDefinition_HD2, videoUrl);
				} else {
					if (durl.has("backup_url")) {
						JSONArray backupUrls = durl.optJSONArray("backup_url");
						for (int i = 0; i < backupUrls.length(); i++) {
							videoUrl = backupUrls.optString(i);
							if (Utility.stringIsEmpty(videoUrl)) {
								continue;
							}
							res.put(VideoDefinition.VideoDefinition_HD, videoUrl);
							res.put(VideoDefinition.VideoDefinition_HD2, videoUrl);
							break;
						}
					} else {
						throw new ParserException(10, "url is error");
					}
				}
			} else {
				throw new ParserException(10, "not has url");
			}
		} catch (ParserException e) {
			throw new ParserException(10, e.getMessage());
		} catch (Throwable e) {
			throw new ParserException(6, e.getMessage());
		}
	}

	/**
	 * Unsigned-time variant of fetchSignedPlayUrls using from=miniplay and no custom headers;
	 * fetch errors are not wrapped here but reach the caller's handler as they are.
	 */
	private void fetchMiniplayUrls(BilibiliVideoInfo info, HashMap res) {
		if (Utility.stringIsEmpty(info.cid)) {
			throw new ParserException(6, "cid is null");
		}
		for (int i = 1; i <= 3; i++) {
			String url = String.format(
					"http://interface.bilibili.com/playurl?cid=%s&from=miniplay&player=1&quality=%s"
					, info.cid
					, i);
			String baseStr = url.split("\\?")[1];
			String sign = VideoParserBase.md5Hex(baseStr
					+ BILIBILI_SIGN_SECRET_KEY);
			url = url + "&sign=" + sign;
			String data = getHttpHelper().fetchUrl(url);
			if (!Utility.stringIsEmpty(data)) {
				String[] durlSplit = data.split("<durl>");
				if (durlSplit.length != 2) {
					continue;
				}
				String qualityStr = RegexUtil.matchGroups("<accept_quality><!\\[CDATA\\[(.*?)\\]\\]></accept_quality>", data)[1];
				if (!Utility.stringIsEmpty(qualityStr) && !qualityStr.contains("" + i)) {
					continue;
				}
				String videoUrl = RegexUtil.matchGroups(
						"<url><!\\[CDATA\\[(.*?)\\]\\]></url>", data)[1];
				if (!Utility.stringIsEmpty(videoUrl)) {
					if (i == 1) {
						res.put(VideoDefinition.VideoDefinition_SD, videoUrl);
					} else if (i == 2) {
						res.put(VideoDefinition.VideoDefinition_HD, videoUrl);
					} else if (i == 3) {
						res.put(VideoDefinition.VideoDefinition_HD2, videoUrl);
					}
				}
			}
		}
	}

	/**
	 * Returns the Uri in the response's url field, or null when the response is empty, has no url
	 * or is not JSON.
	 */
	private Uri resolveSohuUri(BilibiliVideoInfo info) {
		Uri loc = null;
		String url = String.format("http://hot.vrs.sohu.com/vrs_flash.action?vid=%s&ver=2&plid=%s&uid=14391748249917230242&out=-1&g=8&referer=&t=0.47638718131929636",
				info.vid, info.plid);
		String data = getHttpHelper().fetchUrl(url);
		if (!Utility.stringIsEmpty(data)) {
			try {
				JSONObject jsonObject = new JSONObject(data);
				String surl = jsonObject.optString("url");
				if (!Utility.stringIsEmpty(surl)) {
					loc = Uri.parse(surl);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return loc;
	}

	/**
	 * Looks up the video by its id, requires err_code 200, then fetches each source's url; that
	 * reply must have status ok and its info field is the playable address. Definitions 1, 2 and 3
	 * map to SD, HD and HD2, and others are ignored.
	 */
	private void fetchHunanUrls(BilibiliVideoInfo info, HashMap res) {
		String url = "http://pad.api.hunantv.com/video/getById?appVersion=4.1&device=iPad&osType=ios&osVersion=8.1.3&ticket=&videoId=" + info.videoId;
		String data = getHttpHelper().fetchUrl(url);
		try {
			JSONObject jo = new JSONObject(data);
			int retcode = jo.optInt("err_code");
			if (retcode != 200) {
				// ParserException is unchecked here, so this and the ones below are caught by the
				// Exception handler and rethrown as code 9; one failing source discards the whole
				// result.
				throw new ParserException(10, "err_code " + retcode);
			}
			JSONObject data1 = jo.optJSONObject("data");
			if (data1 != null) {
				JSONArray videoSources = data1.optJSONArray("videoSources");
				if (videoSources != null && videoSources.length() > 0) {
					for (int i = 0; i < videoSources.length(); i++) {
						JSONObject videoSource = videoSources.getJSONObject(i);
						if (videoSource == null) {
							continue;
						}
						int level = videoSource.optInt("definition");
						String loc = videoSource.optString("url");
						if (!Utility.stringIsEmpty(loc)) {
							data = getHttpHelper().fetchUrl(loc);
							if (Utility.stringIsEmpty(data)) {
								throw new ParserException(10, loc + " result empty");
							}
							String status = findJsonValue("status", data);
							if (Utility.stringIsEmpty(status) || !status.equalsIgnoreCase("ok")) {
								throw new ParserException(10, loc);
							}
							String realUrl = findJsonValue("info", data);
							if (Utility.stringIsEmpty(realUrl)) {
								throw new ParserException(10, loc);
							}
							if (level == 1) {
								res.put(VideoDefinition.VideoDefinition_SD, realUrl);
							} else if (level == 2) {
								res.put(VideoDefinition.VideoDefinition_HD, realUrl);
							} else if (level == 3) {
								res.put(VideoDefinition.VideoDefinition_HD2, realUrl);
							}
						} 
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ParserException(9, e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			throw new ParserException(9, e.getMessage());
		}
	}

	/**
	 * Scrapes the page into a fresh BilibiliVideoInfo: aid and page come from the URL first, cid
	 * and the other ids from the HTML, and bangumi links are then resolved through the site's web
	 * API. pageUrl keeps the original link for Referer and host checks.
	 */
	private BilibiliVideoInfo parseVideoInfo(String url)
	  {
	    BilibiliVideoInfo info = new BilibiliVideoInfo(this);
	    info.pageUrl = url;

	    if (url.contains("/mobile/video/")) {
	      String[] link_match = RegexUtil.matchGroups("page=([0-9]+)", url);
	      String part = link_match[1];
	      if (!Utility.stringIsEmpty(part)) {
	        info.page = part;
	      }
	      url = url.replace("/mobile/", "/").replace(".html", "/");
	    }

	    String[] id_match = RegexUtil.matchGroups("index_([0-9]+)\\.html", url);
	    String partId = id_match[1];
	    if (!Utility.stringIsEmpty(partId)) {
	      info.page = partId;
	    }

	    id_match = RegexUtil.matchGroups("/video/av([0-9]+)", url);
	    String aid = id_match[1];
	    if (!Utility.stringIsEmpty(aid)) {
	      info.aid = aid;
	    }

	    if ((url.contains("www.bilibili.com/video/av")) && 
	      (!Utility.stringIsEmpty(partId = RegexUtil.matchGroups("page=([0-9]+)", url)[1]))) {
	      info.page = partId;
	      if (url.contains("index_")) {
	        url = url.replace(RegexUtil.matchGroups("(/index_[0-9]+\\.html)", url)[1], "/index_" + partId + ".html");
	      }
	      else {
	        url = url.replace(aid + "/", aid + "/index_" + partId + ".html");
	      }
	    }

	    try
	    {
	      HashMap headers = new HashMap();
	      headers.put("Referer", info.pageUrl);
	      // Both headers are rebuilt per request; the Referer is always the caller's original
	      // link, not the rewritten URL.
	      headers.put("Cookie", "purl_token=bilibili_" + System.currentTimeMillis() / 1000L);
	      String data = getHttpHelper().fetchString(url, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", headers, null, "utf-8", false);
	      if (!Utility.stringIsEmpty(data)) {
	        int pos = data.indexOf("EmbedPlayer");
	        // Trimming to the embed block makes the first-match searches below prefer the player's
	        // values over earlier ones on the page.
	        if (pos > 0) {
	          data = data.substring(pos);
	        }
	        String cid = findNumericValue("cid", data);
	        if (Utility.stringIsEmpty(cid)) {
	          cid = findNumericValue("bili-cid", data);
	        }
	        if (!Utility.stringIsEmpty(cid)) {
	          info.cid = cid;
	        }
	        // The aid from the page is only used when the URL gave none, and bili-aid is only
	        // tried after aid fails.
	        if (Utility.stringIsEmpty(aid)) {
	          aid = findNumericValue("aid", data);
	          if (!Utility.stringIsEmpty(aid)) {
	            info.aid = aid;
	          }
	        }
	        if (Utility.stringIsEmpty(aid)) {
	          aid = findNumericValue("bili-aid", data);
	          if (!Utility.stringIsEmpty(aid)) {
	            info.aid = aid;
	          }
	        }

	        String video_id = findNumericValue("video_id", data);
	        if (!Utility.stringIsEmpty(video_id)) {
	          info.videoId = video_id;
	        }
	        String vid = findNumericValue("vid", data);
	        if (!Utility.stringIsEmpty(vid)) {
	          info.vid = vid;
	        }
	        String plid = findNumericValue("plid", data);
	        if (!Utility.stringIsEmpty(plid)) {
	          info.plid = plid;
	        }
	      }

	      // Runs whether or not the page fetch returned data; any failure in this block becomes
	      // code 6.
	      if (url.contains("bangumi.bilibili.com")) {
	        try {
	          if (info.pageUrl.contains("bangumi.bilibili.com/movie/")) {
	            headers = new HashMap();
	            headers.put("Referer", info.pageUrl);
	            headers.put("Cookie", "purl_token=bilibili_" + System.currentTimeMillis() / 1000L);
	            String bili_client_token = getHttpHelper().fetchString("http://bangumi.bilibili.com/web_api/get_token", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", headers, null, "utf-8", false);
	            String token = null;
	            try {
	              JSONObject result = new JSONObject(bili_client_token).optJSONObject("result");
	              token = result.optString("token");
	            }
	            catch (Exception result)
	            {
	            }
	            // Falls back to the fixed token constant when get_token has no result.token.
	            if (Utility.stringIsEmpty(token)) {
	              token = "YOUR_BANGUMI_TOKEN";
	            }
	            String params = "movie_aid=" + info.aid + "&token=" + token + "&csrf=";
	            String json = getHttpHelper().postRequest("http://bangumi.bilibili.com/web_api/get_source", params);

	            if ((!Utility.stringIsEmpty(json)) && (json.contains("cid"))) {
	              JSONObject result = new JSONObject(json).optJSONObject("result");
	              if (result != null) {
	                String formalAid = result.optString("formal_aid");
	                String newCid;
	                if (!Utility.stringIsEmpty(formalAid))
	                {
	                  // The movie API's formal_aid and cid replace the scraped values whenever
	                  // present.
	                  info.aid = formalAid;
	                }

	                if (!Utility.stringIsEmpty(newCid = result.optString("cid")))
	                  info.cid = newCid;
	              }
	            }
	          }
	          else {
	            // The episode id comes from v/N or else play#N in the original link; when neither
	            // matches, the request is still sent with whatever episodeId already held.
	            String epid = RegexUtil.matchGroups("v/([0-9]+)", info.pageUrl)[1];
	            if (Utility.stringIsEmpty(epid))
	              epid = RegexUtil.matchGroups("play#([0-9]+)", info.pageUrl)[1];
	            if (!Utility.stringIsEmpty(epid)) {
	              info.episodeId = epid;
	            }

	            String params = "episode_id=" + info.episodeId;
	            String json = getHttpHelper().postRequest("http://bangumi.bilibili.com/web_api/get_source", params);
	            if (!Utility.stringIsEmpty(json)) {
	              JSONObject result = new JSONObject(json).optJSONObject("result");

	              if (result != null) {
	                String newAid = result.optString("aid");
	                String newCid;
	                if (!Utility.stringIsEmpty(newAid)) {
	                  info.aid = newAid;
	                }
	                if (!Utility.stringIsEmpty(newCid = result.optString("cid")))
	                  info.cid = newCid;
	              }
	            }
	          }
	        }
	        catch (Throwable e) {
	          throw new ParserException(6, e.getMessage());
	        }
	      }
	      return info;
	    }
	    catch (ParserException e)
	    {
	      // A ParserException from the page fetch or the bangumi block leaves here as code 6,
	      // which the caller records in later.
	      throw new ParserException(6, e.getMessage());
	    }
	  }

}
