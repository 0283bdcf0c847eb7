/*
 * Turns a bilibili page or player-interface URL into a map from VideoDefinition keys to playable
 * stream URLs. parseVideoInfo is the entry point. An interface URL is read as XML directly. A www
 * or bangumi page is scraped by parsePage into a BilibiliVideoInfo, and the player interface XML
 * then adds vtype and oriUrl. Sources are tried in order: the html5 playurl API (fillPlayUrls),
 * the mobile html5 endpoint, then handing oriUrl to another parser, a Hunan TV lookup, or a Sohu
 * lookup through requestSohuUrl. All requests go through the shared helper from getHttpHelper.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class BilibiliVideoParser extends VideoParserBase {
	
	/**
	 * Sets a desktop browser user agent on the shared helper, which the fetchUrl calls below use;
	 * the fetchString calls pass their own agent instead.
	 */
	public BilibiliVideoParser() {
		WebSourceFetcher options = getHttpHelper();
		options.setUserAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36");
	}

	/**
	 * Builds the Sohu flash-action query from info.vid and info.plid and reads the "url" field of
	 * the JSON reply; returns null when the reply is empty, is not valid JSON, or has no url.
	 */
	private Uri requestSohuUrl(BilibiliVideoInfo info) {
		String url = String
				.format("http://hot.vrs.sohu.com/vrs_flash.action?vid=%s&ver=2&plid=%s&uid=14391748249917230242&out=-1&g=8&referer=&t=0.47638718131929636",
						info.vid, info.plid);
		String result = getHttpHelper().fetchUrl(url);

		if (!Utility.stringIsEmpty(result)) {
			try {
				JSONObject object = new JSONObject(result);
				String parsedUrl = object.optString("url");
				if (!Utility.stringIsEmpty(parsedUrl)) {
					return Uri.parse(parsedUrl);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Normalises the page URL and scrapes ids into a new BilibiliVideoInfo; pageUrl keeps the URL
	 * as passed in, before any rewrite, and is later used as the Referer of the mobile request.
	 */
	private BilibiliVideoInfo parsePage(String url) {
		BilibiliVideoInfo info = new BilibiliVideoInfo(this);
		info.pageUrl = url;
		if (url.contains("/mobile/video/")) {
			String pageIndex = RegexUtil.matchGroups("page=([0-9]+)", url)[1];
			if (!Utility.stringIsEmpty(pageIndex)) {
				info.page = pageIndex;
			}
			url = url.replace("/mobile/", "/").replace(".html", "/");
		}

		// A bangumi page is fetched only to find a numeric id and rewrite the URL to
		// /video/av<id>/; if the fetch fails or no id is found, the bangumi URL itself is scraped
		// below.
		if (url.contains("bangumi.bilibili.com")) {
			try {
				String pageContent = getHttpHelper().fetchUrl(url);
				if (!Utility.stringIsEmpty(pageContent)) {
					String videoId = matchGroup("", pageContent);
					if (!Utility.stringIsEmpty(videoId)) {
						url = "http://www.bilibili.com/video/av" + videoId
								+ "/";
					}
				}
			} catch (ParserException e) {
				e.printStackTrace();
			}
		}

		// An index_N.html page number overrides a page taken from a mobile page= parameter.
		String pageIndex = RegexUtil.matchGroups("index_([0-9]+)\\.html", url)[1];
		
		if (!Utility.stringIsEmpty(pageIndex)) {
			info.page = pageIndex;
		}
		try {
			// Scrapes with an IE user agent and a fixed Referer; each field is set only on a
			// non-empty match, so a failed fetch leaves info with only pageUrl and perhaps page.
			HashMap headers = new HashMap();
			headers.put("Referer", "http://www.bilibili.com/video/movie.html");
			String pageContent = getHttpHelper().fetchString(
					url,
					"Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; Trident/5.0)",
					headers, null, "utf-8", false);
			if (!Utility.stringIsEmpty(pageContent)) {

				// cid and aid each try a second pattern when the first yields nothing.
				String cid = matchGroup("", pageContent);
				if (Utility.stringIsEmpty(cid)) {
					cid = matchGroup("", pageContent);
				}
				if (!Utility.stringIsEmpty(cid)) {
					info.cid = cid;
				}

				String aid = matchGroup("", pageContent);
				if (Utility.stringIsEmpty(aid)) {
					aid = matchGroup("", pageContent);
				}
				if (!Utility.stringIsEmpty(aid)) {
					info.aid = aid;
				}

				String videoId = matchGroup("video_id",
						pageContent);
				if (!Utility.stringIsEmpty(videoId)) {
					info.videoId = videoId;
				}
				String vid = matchGroup("", pageContent);
				if (!Utility.stringIsEmpty(vid)) {
					info.vid = vid;
				}

				String plid = matchGroup("plid", pageContent);
				if (!Utility.stringIsEmpty(plid)) {
					info.plid = plid;
				}

			}
		} catch (ParserException e) {
			e.printStackTrace();
		}

		return info;
	}

	/**
	 * Queries the html5 playurl API with aid, the page (default "1") and the current time in
	 * milliseconds, and stores one URL under both HD and HD2.
	 */
	private void fillPlayUrls(BilibiliVideoInfo info, HashMap result) {
		try {
			String url = String
					.format("http://api.bilibili.com/playurl?aid=%s&page=%s&platform=html5&quality=1&vtype=mp4&type=json&_=%s",
							info.aid, Utility.stringIsEmpty(info.page) ? "1" : info.page, String.valueOf(System.currentTimeMillis()));
			String jsonString = getHttpHelper().fetchUrl(url);
			// A plain text check before JSON parsing: the reply must contain a durl array whose
			// first element is an object, otherwise code 10.
			if (Utility.stringIsEmpty(jsonString)
					|| !jsonString.contains("\"durl\":[{")) {
				throw new ParserException(10,
						"durl is null");
			}
			JSONObject object = new JSONObject(jsonString);
			JSONArray durlArr = object.optJSONArray("durl");

			JSONObject durlObj = durlArr.optJSONObject(0);
			if (!durlObj.has("url")) {
				throw new ParserException(10,
						"not has url");
			}
			String playUrl = durlObj.optString("url");
			if (!Utility.stringIsEmpty(playUrl)
					&& playUrl.startsWith("http://")) {
				result.put(VideoDefinition.VideoDefinition_HD, playUrl);
				result.put(VideoDefinition.VideoDefinition_HD2, playUrl);
			} else if (durlObj.has("backup_url")) {
				JSONArray backupUrls = durlObj.optJSONArray("backup_url");
				for (int j = 0; j < backupUrls.length(); j++) {
					playUrl = backupUrls.optString(j);
					if (!Utility.stringIsEmpty(playUrl)) {
						result.put(VideoDefinition.VideoDefinition_HD,
								playUrl);
						result.put(VideoDefinition.VideoDefinition_HD2,
								playUrl);
						break;
					}
				}
			} else {
				throw new ParserException(10,
						"url is error");
			}

		} catch (ParserException e) {
			throw new ParserException(10,
					e.getMessage());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	
    /**
     * Formats the given name into a fixed template, compiles it on each call and returns capture
     * group 1 of the first match, or an empty string when nothing matches or the pattern has no
     * group.
     */
    private static String matchGroup(String pattern, String value) {
        Pattern p = Pattern.compile(String.format("", pattern));
        Matcher m = p.matcher(value);
        if (m != null && m.find() && m.groupCount()>0) {
            return m.group(1);
        }
        return "";
    }
	/**
	 * Looks up info.videoId on the Hunan TV API, which must report err_code 200. Each video source
	 * with a url is fetched, and its "info" value is stored under SD, HD or HD2 for definition 1,
	 * 2 or 3; other definitions are skipped. One failing source throws, and entries already put
	 * stay in result.
	 */
	private void fillHunanUrls(BilibiliVideoInfo info, HashMap result) {
		String url = "http://pad.api.hunantv.com/video/getById?appVersion=4.1&device=iPad&osType=ios&osVersion=8.1.3&ticket=&videoId="
				+ info.videoId;
		String jsonString = getHttpHelper().fetchUrl(url);
		try {
			JSONObject object = new JSONObject(jsonString);
			int errorCode;

			if ((errorCode = object.optInt("err_code")) != 200) {
				throw new ParserException(10,
						"err_code " + errorCode);
			}
			JSONObject videoObject = object.optJSONObject("data");
			if (videoObject != null) {
				JSONArray videoSources = videoObject.optJSONArray("videoSources");
				if (videoSources != null && videoSources.length() > 0) {
					for (int i = 0; i < videoSources.length(); i++) {
						JSONObject infoObject = videoSources.getJSONObject(i);
						if (infoObject == null) {
							continue;
						}
						int definition = infoObject.optInt("definition");
						// 视频源url
						String playUrl = infoObject.optString("url");

						if (!Utility.stringIsEmpty(playUrl)) {
							String jsonData = getHttpHelper().fetchUrl(playUrl);
							if (Utility.stringIsEmpty(jsonData)) {
								throw new ParserException(
										10,
										playUrl + " result empty");
							}
							// The status capture must be present and pass the case-insensitive
							// comparison, otherwise the source URL becomes the exception message.
							String status = matchGroupOrNull("status", jsonData);
							if (Utility.stringIsEmpty(status)
									|| !status.equalsIgnoreCase("")) {
								throw new ParserException(
										10, playUrl);
							}
							String fullPlayUrls = matchGroupOrNull("info",
									jsonData);
							if (Utility.stringIsEmpty(fullPlayUrls)) {
								throw new ParserException(
										10, playUrl);
							}
							if (definition == 1) {
								result.put(
										VideoDefinition.VideoDefinition_SD,
										fullPlayUrls);
							} else if (definition == 2) {
								result.put(
										VideoDefinition.VideoDefinition_HD,
										fullPlayUrls);
							} else if (definition == 3) {
								result.put(
										VideoDefinition.VideoDefinition_HD2,
										fullPlayUrls);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// JSON errors and any other Exception from the lookup are rethrown as code 9 with the
			// original message; parseVideoInfo calls this method without a catch, so the error
			// ends parsing.
			throw new ParserException(9,
					e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			throw new ParserException(9,
					e.getMessage());
		}

	}

    /**
     * Same matching as matchGroup but returns null when nothing matches; callers test the result
     * with stringIsEmpty, so null and empty are handled alike.
     */
    private static String matchGroupOrNull(String pattern, String value) {
        Pattern p = Pattern.compile(String.format("", pattern));
        Matcher m = p.matcher(value);
        if (m != null && m.find() && m.groupCount()>0) {
            return m.group(1);
        }
        return null;
    }

	@Override
	public boolean accepts(Uri uri) {
		// Accepts any host containing "bilibili.com", for example www, bangumi and interface hosts
		// alike.
		String host = uri.getHost().toLowerCase();
		if (host.indexOf("bilibili.com") < 0) {
			return false;
		}

		return true;
	}

	@Override
	public HashMap parseVideoInfo(Uri uri) {
		HashMap result = new HashMap();
		String url = uri.toString();
		// For interface URLs the reply is XML; the value taken is the text of the first url inside
		// the first durl of the first video element, stored as SD. Any failure in this branch is
		// rethrown as code 10.
		if (url.startsWith("http://interface")) {
			try {
				String pageContent = getHttpHelper().fetchUrl(url);
				ByteArrayInputStream stream = new ByteArrayInputStream(
						pageContent.getBytes("utf-8"));
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				// never resolve external entities of the downloaded XML
				builder.setEntityResolver(new EntityResolver() {
					@Override
					public InputSource resolveEntity(String publicId, String systemId) {
						return new InputSource(new StringReader(""));
					}
				});
				org.w3c.dom.Document document = builder.parse(stream);
				org.w3c.dom.NodeList nodes = document
						.getElementsByTagName("video");
				if (nodes != null && nodes.getLength() > 0) {
					Element infoElement = (Element) nodes.item(0);
					org.w3c.dom.NodeList durl = infoElement
							.getElementsByTagName("durl");
					infoElement = (Element) durl.item(0);
					org.w3c.dom.NodeList nodes2 = infoElement
							.getElementsByTagName("url");

					String v = nodes2.item(0).getTextContent();
					if (!Utility.stringIsEmpty(v)) {
						result.put(VideoDefinition.VideoDefinition_SD, v);
					}
				}
			} catch (SAXException e) {
				e.printStackTrace();
				throw new ParserException(10,
						e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				throw new ParserException(10,
						e.getMessage());
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				throw new ParserException(10,
						e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				throw new ParserException(10,
						e.getMessage());
			}
		}

		// An interface URL does not start with these prefixes, so after the XML branch it goes
		// straight to the final empty-result check.
		if (url.startsWith("http://www.bilibili.com/")
				|| url.startsWith("http://bangumi.bilibili.com/")) {
			BilibiliVideoInfo info = parsePage(url);
			
			try {
				// Asks the player interface for vtype and oriUrl by cid and aid; failures are only
				// printed, and the fields keep the values parsePage left.
				url = String.format(
						"http://interface.bilibili.com/player?id=cid:%s&aid=%s",
						info.cid, info.aid);
				String xml = getHttpHelper().fetchUrl(url);

				if (!Utility.stringIsEmpty(xml)) {
					String vtype = RegexUtil			
							.matchGroups("<vtype>([^<]+)</vtype>",
									xml)[1];
					if (!Utility.stringIsEmpty(vtype)) {
						info.vtype = vtype;
					}
					String oriurl = RegexUtil
							.matchGroups("<oriurl>([^<]+)</oriurl>",
									xml)[1];
					if (!Utility.stringIsEmpty(oriurl)) {
						info.oriUrl = oriurl;
					}

				}
			} catch (Throwable e) {
				e.printStackTrace();
			}

			// The two html5 sources need a scraped cid; the mobile endpoint is tried only when the
			// playurl API added nothing, and it uses an iPhone agent with the original page as
			// Referer.
			if (info != null && !Utility.stringIsEmpty(info.cid)) {
				try {
					fillPlayUrls(info, result);
				} catch (ParserException e) {
					e.printStackTrace();
				} catch (Throwable e) {
					e.printStackTrace();
				}

				if (result.size() == 0) {
					try {
						HashMap headers = new HashMap();
						headers.put("Referer", info.pageUrl);
						url = String.format(
								"http://www.bilibili.com/m/html5?aid=%s&page=%s",
								info.aid, info.page);
						String response = getHttpHelper()
								.fetchString(url,
										"Mozilla/5.0 (iPhone; CPU iPhone OS 6_0 like Mac OS X) AppleWebKit/536.26 (KHTML, like Gecko) Version/6.0 Mobile/10A5376e Safari/8536.25",
										headers, null, "utf-8", false);
						try {
							JSONObject obj = new JSONObject(response);
							String fullPlayUrls = obj.optString("src");
							if (!Utility.stringIsEmpty(fullPlayUrls)
									&& fullPlayUrls.startsWith("http://")) {
								result.put(VideoDefinition.VideoDefinition_HD,
										fullPlayUrls);
								result.put(VideoDefinition.VideoDefinition_HD2,
										fullPlayUrls);
							}
						} catch (Throwable e) {
							throw new ParserException(
									10,
									e.getMessage());
						}
					} catch (ParserException e) {
						e.printStackTrace();
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

			}
			if (result.size() == 0) {
				if (info.oriUrl.startsWith("http://")) {
					Uri newUri = Uri.parse(info.oriUrl);
					VideoParserBase plugin = new DefaultVideoParser()
							.getParserByUrl(newUri);
					// Code 7 when no parser is returned for the original URL.
					if (plugin == null) {
						throw new ParserException(
								7,
								"can not find parser for parsing "
										+ uri.toString());
					}
					return plugin.parseVideoInfo(newUri);
				}
				if (info.vtype.contains("hunan")
						&& !Utility.stringIsEmpty(info.videoId)) {
					fillHunanUrls(info, result);
				}
				// When this second vtype check passes and plid and vid are present, the URL from
				// requestSohuUrl is handed to another parser, and any Hunan entries put above are
				// not returned.
				if (info.vtype.contains("")
						&& !Utility.stringIsEmpty(info.plid)
						&& !Utility.stringIsEmpty(info.vid)) {
					Uri newUri = requestSohuUrl(info);
					VideoParserBase plugin = new DefaultVideoParser()
							.getParserByUrl(newUri);
					if (plugin == null) {
						throw new ParserException(
								7,
								"can not find parser for parsing "
										+ uri.toString());
					}
					return plugin.parseVideoInfo(newUri);
					
				}
			}
		}
		// Reached by both branches and by bilibili URLs matching neither prefix; code 13 when no
		// source produced a URL.
		if (result.size() == 0) {
			throw new ParserException(13,
					"can not find url");

		}
		return result;
	}
}
