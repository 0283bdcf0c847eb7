/*
 * Resolves a single SD video URL for accepted short-video and microblog pages by trying strategies
 * in order, each only while the result map is still empty. URLs containing either short-video
 * domain first try the scid stream lookup and then the scid channel lookup; URLs containing
 * weibo.com then try a mobile-page scrape and finally a cookie-backed desktop-page scrape. The
 * cookie comes from a two-call chain: requestVisitorTicket posts a fingerprint for a ticket, and
 * requestSubCookie trades that ticket for SUB/SUBP values. A found result is written to the
 * caches; an empty one falls back to RemoteCacheParser before throwing.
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

public final class WeiboVideoParser extends VideoParserBase {
	/**
	 * Per-instance options map; parseVideoInfo sets decodeType to 2 on each success and stores the
	 * map in the shared cache under the request URI.
	 */
	protected HashMap options = new HashMap();
	
    @Override
	public final boolean accepts(Uri uri) {
		// Uses the same substring test on the lowercased host as the other parsers; parseVideoInfo
		// repeats the test on the whole URL to pick its branches.
		String url = uri.getHost().toLowerCase();
		if (  url.indexOf("miaopai.com") >=0 || url.indexOf("weibo.com") >= 0 || url.indexOf("ent.v.sina.cn") >=0) {
			return true;
		}
		return false;
	}
	
	// Asks the passport service for an anonymous visitor ticket.
	private VisitorTicket requestVisitorTicket() {

		String tid_url = "https://passport.weibo.com/visitor/genvisitor";
		String tid_data = "cb=gen_callback&fp=%7B%22os%22%3A%221%22%2C%22browser%22%3A%22Chrome49%2C0%2C2623%2C112%22%2C%22fonts%22%3A%22undefined%22%2C%22screenInfo%22%3A%221920*1080*24%22%2C%22plugins%22%3A%22%3A%3Amhjfbmdgcfjbbpaeojofohoefgiehjai%3A%3AChrome%20PDF%20Viewer%7CShockwave%20Flash%2021.0%20r0%3A%3Apepflashplayer.dll%3A%3AShockwave%20Flash%7C%3A%3Ainternal-nacl-plugin%3A%3ANative%20Client%7CPortable%20Document%20Format%3A%3Ainternal-pdf-viewer%3A%3AChrome%20PDF%20Viewer%22%7D";
		
		// The POST body is a fixed form that is already URL-encoded: a callback name plus a
		// fingerprint value.
		String resp = getHttpHelper().postRequest(tid_url, tid_data);
		if (!Utility.stringIsEmpty(resp)) {
			try {
				JSONObject jsonObject = parseEmbeddedJson(resp);
				// Only a msg of succ yields a ticket; an empty reply, another msg, or any
				// Throwable while reading the reply, such as a missing data object, gives null.
				if (jsonObject.optString("msg").equals("succ")) {
					JSONObject data = jsonObject.optJSONObject("data");
                    VisitorTicket t = new VisitorTicket(this);
                    t.tid = URLEncoder.encode(data.optString("tid"));
					t.newTid = data.optBoolean("new_tid");
					// The three zeros guarantee at least three characters for requestSubCookie,
					// which keeps only the last three: confidence 95 becomes 00095 and is sent as
					// 095, and an empty value is sent as 000.
					t.confidence = "000" + data.optString("confidence");
					return t;
				}
			} catch (Throwable th) {
                th.printStackTrace();
            }
		}
		return null;
	}
	
	// Exchanges a visitor ticket for the SUB/SUBP cookie values.
	private SubCookie requestSubCookie() {
		VisitorTicket t = requestVisitorTicket();
		if (t != null && !Utility.stringIsEmpty(t.tid)) {
            // The ticket's new_tid flag is sent as w=3 when true and w=2 when false.
            String new_tid = t.newTid ? "3" : "2";
            String confidence = t.confidence.substring(t.confidence.length() - 3);
            // A fresh random number goes into _rand on each call; tid was URL-encoded when the
            // ticket was built, so it is inserted as it is.
            String sub_url = String.format("https://passport.weibo.com/visitor/visitor?a=incarnate&t=%s&w=%s&c=%s&gc=&cb=cross_domain&from=weibo&_rand="+Math.random(), t.tid ,new_tid, confidence);
            String resp = getHttpHelper().fetchUrl(sub_url);
            if (!Utility.stringIsEmpty(resp)) {
                try {
                    JSONObject jsonObject = parseEmbeddedJson(resp);
                    // As with the ticket, only msg succ produces a cookie; every other outcome
                    // returns null, and callers then skip the cookie-backed fetch.
                    if (jsonObject.optString("msg").equals("succ")) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        SubCookie sub = new SubCookie(this);
                        sub.sub = data.optString("sub");
                        sub.subp = data.optString("subp");
                        return sub;
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        }
		return null;
	}
	
	private void parseScidVideo(String url, HashMap result) throws ParserException {
        String userAgent = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36";
        String source = getHttpHelper().fetchString(url, userAgent, null, null, "utf-8", false);
        // Matches scid, an optional quote, then : or = and a quoted value, so scid: "abc123"
        // captures abc123; a page with no match leaves the result untouched and raises no error.
        Pattern scidPattern = Pattern.compile("scid[\\s]*['\"]?[\\s]*[:=][\\s]*['\"]+([^'\"]+)['\"]+");
        Matcher scidMatcher = scidPattern.matcher(source);
        if (scidMatcher != null && scidMatcher.find() && scidMatcher.groupCount() > 0) {
            String scid = scidMatcher.group(1);
            if (Utility.stringIsEmpty(scid)) {
                throw new ParserException(8, "scid is zero");
            }
            try {
                String api = String.format("http://gslb.miaopai.com/stream/%s.json?token=", scid);
                String apiSource = getHttpHelper().fetchUrl(api);
                if (Utility.stringIsEmpty(apiSource)) {
                    // This code-9 exception is caught below and re-raised with code 6, keeping the
                    // API URL as its message.
                    throw new ParserException(9, api);
                }
                JSONObject result_object = new JSONObject(apiSource);
                JSONArray jsonResult = result_object.optJSONArray("result");
                if (jsonResult != null && jsonResult.length() > 0) {
                    // The first entry with both host and path wins; the break skips all later
                    // entries.
                    for (int i = 0; i < jsonResult.length(); i++) {
                        JSONObject item = jsonResult.optJSONObject(i);
                        String host = item.optString("host");
                        String path = item.optString("path");
                        if (!Utility.stringIsEmpty(host) && !Utility.stringIsEmpty(path)) {
                            String videoUrl = "http://" + host + path;
                            result.put(VideoDefinition.VideoDefinition_SD, videoUrl);
                            break;
                        }
                    }
                }
            } catch (ParserException e) {
                throw new ParserException(6, e.getMessage());
            } catch (JSONException e) {
                throw new ParserException(9, e.getMessage());
            }
        }
    }

    private HashMap parseWeiboPage(String url, HashMap result) {
        if (url.contains("video.weibo.com")) {
            Pattern p = Pattern.compile("fid=([^&]+)");
            Matcher m = p.matcher(url);
            if (m != null && m.find() && m.groupCount() > 0) {
                String fid = m.group(1);
                if (!Utility.stringIsEmpty(fid)) {
                    // fid is split on ':' and its second part appended, so fid=1034:abc gives
                    // container 230444abc and page path /p/230444abc; a fid without ':' throws
                    // here, outside the try below, and the exception reaches parseVideoInfo's
                    // Throwable handler.
                    String container = "230444" + fid.split(":")[1];
                    url = "http://weibo.com/p/" + container;
                }
            }
        }
        try {
            // Unless both cookie parts are present, nothing is fetched and result comes back
            // unchanged.
            SubCookie sub = requestSubCookie();
            if (sub != null && !Utility.stringIsEmpty(sub.sub) && !Utility.stringIsEmpty(sub.subp)) {
                String cookie = "SUB=" + sub.sub + "; SUBP=" + sub.subp + ";";
                String userAgent = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36";
                HashMap headers = new HashMap();
                headers.put("Cookie", cookie);
                String source = getHttpHelper().fetchString(url, userAgent, headers, null, "utf-8", false);
                // The first file = assignment wins; its value runs up to the next quote.
                Pattern p = Pattern.compile("file[\\s]*=[\\s]*['\"]*([^'\"]+)['\"]*");
                Matcher m = p.matcher(source);
                if (m != null && m.find() && m.groupCount() > 0) {
                    String videoUrl = m.group(1);
                    // The pattern stops at a quote, so no quote is part of the value. Where the page
                    // escapes its quotes (\"), the trailing backslash is dropped before decoding.
                    if (videoUrl.endsWith("\\")) {
                        videoUrl = videoUrl.substring(0, videoUrl.length() - 1);
                    }
                    videoUrl = URLDecoder.decode(videoUrl, "UTF-8");
                    if (!Utility.stringIsEmpty(videoUrl) && videoUrl.startsWith("http://")) {
                        result.put(VideoDefinition.VideoDefinition_SD, videoUrl);
                    }
                } else {
                    p = Pattern.compile("video_src[\\s]*=[\\s]*([^'\"]+)['\"]*");
                    m = p.matcher(source);
                    if (m != null && m.find() && m.groupCount() > 0) {
                        String videoUrl = m.group(1);
                        videoUrl = URLDecoder.decode(videoUrl, "UTF-8");
                        if (!Utility.stringIsEmpty(videoUrl) && videoUrl.startsWith("http://")) {
                            result.put(VideoDefinition.VideoDefinition_SD, videoUrl);
                        }
                    }
                }
            }
        } catch (ParserException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Returns the same map it was given, so callers can read either the return value or the
        // map they passed in.
        return result;
    }
	@Override
	public final HashMap parseVideoInfo(Uri uri) {
		HashMap result = new HashMap();
        RemoteCacheParser cache = new RemoteCacheParser();
        // Holds the most recent ParserException; a later failing strategy overwrites an earlier
        // one, while other Throwables are only printed.
        ParserException lastError = null;
        String url = uri.toString();
        String userAgent = "";
        // Both branches test the whole URL, not just the host, so a URL containing strings from
        // both branches can run all four strategies until one fills the map.
        if (url.toLowerCase().indexOf("miaopai.com") >= 0 || url.toLowerCase().indexOf("ent.v.sina.cn") >= 0) {
            if (result.size() == 0) {
                try {
                    // parseScidVideo fills result in place; its ParserException is kept as
                    // lastError, and the next strategy still runs.
                    parseScidVideo(url, result);
                } catch (ParserException e) {
                    lastError = e;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            if (result.size() == 0) {
                try {
                    userAgent = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36";
                    String source = getHttpHelper().fetchString(url, userAgent, null, null, "utf-8", false);
                    Pattern scidPattern = Pattern.compile("scid[\\s]*['\"]?[\\s]*[:=][\\s]*['\"]+([^'\"]+)['\"]+");
                    Matcher scidMatcher = scidPattern.matcher(source);
                    if (scidMatcher != null && scidMatcher.find() && scidMatcher.groupCount() > 0) {
                        String scid = scidMatcher.group(1);
                        if (Utility.stringIsEmpty(scid)) {
                            throw new ParserException(8, "scid is empty");
                        } else {
                            try {
                                // Second scid strategy: it uses the same page regex as
                                // parseScidVideo but queries the channel API and reads
                                // result.stream.base.
                                String api = String.format("http://api.miaopai.com/m/v2_channel.json?fillType=259&scid=%s&vend=miaopai", scid);
                                String apiSource = getHttpHelper().fetchUrl(api);
                                if (Utility.stringIsEmpty(apiSource)) {
                                    throw new ParserException(8, "apiSource is empty");
                                }
                                JSONObject jsonObject = new JSONObject(apiSource);
                                JSONObject jsonResult = jsonObject.optJSONObject("result");
                                if (jsonResult == null) {
                                    throw new ParserException(8, "jsonResult is null");
                                } else {
                                    JSONObject jsonStream = jsonResult.optJSONObject("stream");
                                    if (jsonStream == null) {
                                        throw new ParserException(8, "jsonStream is null");
                                    } else {
                                        String videoUrl = jsonStream.optString("base");
                                        if (!Utility.stringIsEmpty(videoUrl)) {
                                            result.put(VideoDefinition.VideoDefinition_SD, videoUrl);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                throw new ParserException(9, e.getMessage());
                            } catch (NullPointerException e) {
                                throw new ParserException(6, e.getMessage());
                            } catch (Throwable th) {
                                throw new ParserException(6, th.getMessage());
                            }
                        }
                    }
                } catch (ParserException e) {
                    lastError = e;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        if (url.toLowerCase().indexOf("weibo.com") >= 0) {
            if (result.size() == 0) {
                try {
                    String actualUrl = url;
                    String userAgentWeixin = "Mozilla/5.0 (iPhone; CPU iPhone OS 6_0 like Mac OS X) AppleWebKit/536.26 (KHTML, like Gecko) Version/6.0 Mobile/10A5376e Safari/8536.25";
                    // Paths of the form /p/230444<id>, and /tv/v/ links that carry a fid, are
                    // rewritten to the show page for fid 1034:<id>, so /p/230444abc becomes
                    // show?fid=1034:abc.
                    if (url.contains("/p/230444")) {
                        Pattern p = Pattern.compile("230444([0-9a-z]+)");
                        Matcher m = p.matcher(url);
                        if (m != null && m.find() && m.groupCount() > 0) {
                            actualUrl = "http://video.weibo.com/show?fid=1034:" + m.group(1);
                        }
                    } else if (url.contains("/tv/v/") && url.contains("fid=")) {
                        Pattern p = Pattern.compile("1034:([0-9a-z]+)");
                        Matcher m = p.matcher(url);
                        if (m != null && m.find() && m.groupCount() > 0) {
                            actualUrl = "http://video.weibo.com/show?fid=1034:" + m.group(1);
                        }
                    } else if (url.contains("/tv/v/") && !url.contains("fid=")) {
                        // /tv/v/ links without a fid need the visitor cookie to fetch the desktop
                        // page, whose objectid parameter supplies the fid; if any step fails,
                        // actualUrl stays the original URL.
                        SubCookie sub = requestSubCookie();
                        if (sub != null && !Utility.stringIsEmpty(sub.sub) && !Utility.stringIsEmpty(sub.subp)) {
                            String cookie = "SUB=" + sub.sub + "; SUBP=" + sub.subp + ";";
                            HashMap headers = new HashMap();
                            headers.put("Cookie", cookie);
                            userAgent = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36";
                            String source = getHttpHelper().fetchString(url, userAgent, headers, null, "utf-8", false);
                            Pattern p = Pattern.compile("objectid=([^&]+)");
                            Matcher m = p.matcher(source);
                            if (m != null && m.find() && m.groupCount() > 0) {
                                actualUrl = "http://video.weibo.com/show?fid=" + m.group(1);
                            }
                        }
                    }
                    String source = getHttpHelper().fetchString(actualUrl, userAgentWeixin, null, null, "utf-8", false);
                    Pattern p = Pattern.compile("video src[\\s]*=[\\s]*['\"]*([^'\"]+)['\"]*");
                    Matcher m = p.matcher(source);
                    if (m != null && m.find() && m.groupCount() > 0) {
                        String videoUrl = m.group(1);
                        if (!Utility.stringIsEmpty(videoUrl) && videoUrl.startsWith("http://")) {
                            result.put(VideoDefinition.VideoDefinition_SD, videoUrl);
                        }
                    }
                } catch (ParserException e) {
                    lastError = e;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            if (result.size() == 0) {
                try {
                    // parseWeiboPage catches its own errors, so only failures before its try
                    // block, such as a fid without ':', reach these handlers.
                    parseWeiboPage(url, result);
                } catch (ParserException e) {
                    lastError = e;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        // On success, the options and the URL map are stored under the request URI, with 30 passed
        // to putParseUrls for the map; caching failures are printed and do not change the returned
        // map.
        if (result.size() != 0) {
            try {
			    options.put("decodeType", "2");
                VideoParserBase.putCache(uri.toString(), options);
                cache.putParseUrls(uri.toString(), result, 30);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            // When nothing was found, a cached earlier result for the URI is returned; otherwise
            // the last recorded ParserException is thrown, or a code-6 error when no strategy
            // raised one.
            result = cache.parseVideoInfo(uri);
            if (result == null || result.size() == 0) {
                if (lastError != null) {
                    throw lastError;
                } else {
                    throw new ParserException(6, "result is zero");
                }
            }
        }

		return result;
	}
}
