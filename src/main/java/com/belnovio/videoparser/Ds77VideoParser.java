/*
 * Resolves a playable stream URL for a page on the accepted hosts through a chain of fetches.
 * parsePageInfo reads the line and episode indexes from the page URL and finds the player page.
 * parseVideoInfo then reads that page's episode list to get a source id and type. An id that is
 * itself an http(s) URL goes to the parser DefaultVideoParser picks; otherwise a type-specific
 * endpoint is built, its post parameters are scraped and posted, and the answer gives the final
 * URL. Failures are caught and printed, and the map built so far is returned.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.util.Utility;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Ds77VideoParser extends VideoParserBase {
    /**
     * The line and episode indexes come from the URL, and playUrl from the page's player link.
     * Anything thrown inside, from a missing match to a failed fetch, is caught, so fields not yet
     * filled keep their defaults; an empty playUrl is how parseVideoInfo detects failure.
     */
    private Ds77ParseInfo parsePageInfo(String url) {
            Ds77ParseInfo info = new Ds77ParseInfo(this);
            try {
                    info.url = url;
                    // Index 1 of the returned groups is the captured digits; the '-digits.html'
                    // pattern below pins the episode index to the run just before the extension,
                    // so a URL ending in '-5.html' gives episode 5.
                    String[] lineArr = RegexUtil.matchGroups("-([\\d]+)", url);
                    String lineIndex = lineArr[1];
                    info.lineIndex = Integer.parseInt(lineIndex);
                    String[] episodeArr = RegexUtil.matchGroups("-([\\d]+)\\.html", url);
                    String episodeIndex = episodeArr[1];
                    info.episodeIndex = Integer.parseInt(episodeIndex);
                    
                    WebSourceFetcher httpFetcher = this.getHttpHelper();
                    String content = httpFetcher.fetchString(url,
                                    "Mozilla/5.0 (iPad; CPU OS 7_1_1 like Mac OS X) AppleWebKit/537.51.2 (KHTML, like Gecko) Version/7.0 Mobile/11D201 Safari/9537.53",
                                    null, null, "utf-8", false);
                    if (!Utility.stringIsEmpty(content)) {
                            // Only the text after the first 'playvideo' is searched, so any src
                            // attribute earlier in the page is skipped; a hit at index 0 counts as
                            // not found and leaves playUrl empty.
                            int offset = content.indexOf("playvideo");
                            if (offset > 0) {
                                    String suffix = content.substring(offset, content.length());
                                    // The value runs up to the next single or double quote,
                                    // whether or not the attribute is quoted; it is taken as a
                                    // path and appended to the fixed site prefix below.
                                    String playVideoUrl = RegexUtil.matchGroups("src[\\s]?[=][\\s]?['\"]?([^'\"]+)", suffix)[1];
                                    if (!Utility.stringIsEmpty(playVideoUrl)) {
                                            info.playUrl = "http://m.77ds.vip" + playVideoUrl;
                                    }
                            }
                    }
            } catch (Throwable e) {
                    e.printStackTrace();
            }
            return info;
    }

    /**
     * Matches a double-quoted key, then ':' or '=' with at most one whitespace character on each
     * side, then a double-quoted value; for content '"md5": "ab12"' and key md5 it returns ab12.
     * The key goes into the pattern unescaped, so it is read as regex syntax. No match gives an
     * empty string.
     */
    private static String extractValue(String key, String content) {
            String result = "";
            String regex = String.format("[\"]{1}%s[\"]{1}[\\s]?[:=]{1}[\\s]?[\"]{1}([^\"]+)[\"]{1}", key);
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(content);
            if (m != null && m.find() && m.groupCount() > 0) {
                    result = m.group(1);
            }
            return result;
    }

    @Override
    public boolean accepts(Uri uri) {
            String host = uri.getHost();
            if (host.indexOf("77ds.net") >= 0 || host.indexOf("77ds.vip") >= 0) {
                    return true;
            }
            return false;
    }

    @Override
    public HashMap parseVideoInfo(Uri uri) {
            HashMap streams = new HashMap();
            String pageUrl = uri.toString();
            String userAgent = "Mozilla/5.0 (iPad; CPU OS 7_1_1 like Mac OS X) AppleWebKit/537.51.2 (KHTML, like Gecko) Version/7.0 Mobile/11D201 Safari/9537.53";
            String contentEncoding = "utf-8";

            // Nothing further is fetched without a player-page URL; the index checks only reject
            // negatives, and parsePageInfo leaves unparsed indexes at zero.
            Ds77ParseInfo parseInfo = parsePageInfo(pageUrl);
            if (parseInfo == null || parseInfo.lineIndex < 0 || parseInfo.episodeIndex < 0
                            || Utility.stringIsEmpty(parseInfo.playUrl)) {
                    return streams;
            }

            try {
                    WebSourceFetcher httpFetcher = this.getHttpHelper();
                    String content = httpFetcher.fetchString(parseInfo.playUrl, userAgent, null, null, contentEncoding,
                                    false);
                    if (!Utility.stringIsEmpty(content)) {
                            // The episode list is the text between 'VideoListJson=' and the first
                            // ',urlinfo=' after it, parsed as a JSON array indexed first by line;
                            // any failure is caught by the inner handler and leaves id empty.
                            String fileListDataText = RegexUtil.matchGroups("VideoListJson=(.*?),urlinfo=", content)[1];
                            try {
                                    JSONArray jsonArray = new JSONArray(fileListDataText);
                                    
                                    if (jsonArray.length() > 0) {
                                            // 解析线路
                                            JSONArray lineArray = jsonArray.optJSONArray(parseInfo.lineIndex);
                                            if (lineArray != null && lineArray.length() > 0) {
                                                    // 解析集数
                                                    JSONArray episodeArray = lineArray.optJSONArray(1);
                                                    if (episodeArray != null && episodeArray.length() > 0) {
                                                            String episodeText = episodeArray.optString(parseInfo.episodeIndex);
                                                            if (!Utility.stringIsEmpty(episodeText)) {
                                                                    // Each episode entry is 'name$id$type', so
                                                                    // 'ep1$abc$kuai' gives id abc and type kuai; any
                                                                    // other part count returns the empty map at once.
                                                                    String[] components = episodeText.split("\\$");
                                                                    if (components == null || components.length != 3) {
                                                                            return streams;
                                                                    }
                                                                    parseInfo.id = components[1];
                                                                    parseInfo.type = components[2];
                                                            }
                                                    }
                                            }
                                    }
                            } catch (Throwable e) {
                                    e.printStackTrace();
                            }
                    }
            } catch (Throwable e) {
                    e.printStackTrace();
            }

            if (Utility.stringIsEmpty(parseInfo.id)) {
                    return streams;
            }

            // id 本身是链接时交给对应的解析器
            try {
                    // An id that is already an http(s) URL goes to the parser
                    // DefaultVideoParser.getParserByUrl picks for it; a non-empty result is
                    // returned below, otherwise the type mapping is tried.
                    if (parseInfo.id.startsWith("http://") || parseInfo.id.startsWith("https://")) {
                            Uri newUri = Uri.parse(parseInfo.id);
                            if (newUri != null) {
                                    DefaultVideoParser parser = new DefaultVideoParser();
                                    VideoParserBase realParser = parser.getParserByUrl(newUri);
                                    if (realParser != null) {
                                            streams = realParser.parseVideoInfo(newUri);
                                    }
                            }
                    }
            } catch (Throwable e) {
                    e.printStackTrace();
            }

            if (streams != null && streams.size() > 0) {
                    return streams;
            }

            // 按类型拼出解析地址
            String videoId = parseInfo.id;
            String videoIdType = parseInfo.type;
            String parseUrl = "";
            // Maps the source type to an endpoint that takes the id; wangpan and kuai share one
            // endpoint, as do ykyun and acfun. An unknown type leaves parseUrl empty, which skips
            // both requests and returns the map as it is.
            if (videoIdType.equals("wangpan")) {
                    parseUrl = "http://kuai.xunlei.com/d/" + videoId;
            } else if (videoIdType.equals("kuai")) {
                    parseUrl = "http://kuai.xunlei.com/d/" + videoId;
            } else if (videoIdType.equals("bdpan")) {
                    parseUrl = "http://pan.baidu.com/s/" + videoId;
            } else if (videoIdType.equals("360yun")) {
                    parseUrl = "http://yunpan.cn/" + videoId;
            } else if (videoIdType.equals("tudou")) {
                    parseUrl = "http://vip.niubaitu.com:778/tudouyun.php?id=" + videoId;
            } else if (videoIdType.equals("qqlive")) {
                    parseUrl = "http://vip.niubaitu.com:778/qqvip.php?id=" + videoId;
            } else if (videoIdType.equals("youku")) {
                    parseUrl = "https://api.niubaitu.com/youkuvip.php?id=" + videoId;
            } else if (videoIdType.equals("ykyun")) {
                    parseUrl = "https://api.niubaitu.com/acfun58.php?id=" + videoId;
            } else if (videoIdType.equals("sohu")) {
                    parseUrl = "http://vip.niubaitu.com:778/sohu.php?id=" + videoId;
            } else if (videoIdType.equals("yun")) {
                    parseUrl = "http://go.niubaitu.com/index.php?type=" + videoId;
            }
            else if (videoIdType.equals("letv")) {
                    parseUrl = "http://vip.niubaitu.com:778/letv.php?id=" + videoId;
            } else if (videoIdType.equals("wl")) {
                    parseUrl = "http://m.77ds.vip/js/play/56.html?pid=" + videoId;
	    } else if (videoIdType.equals("qiyi")) {
		    parseUrl = "http://vip.niubaitu.com:778/iqiyi.php?id=" + videoId;
	    } else if (videoIdType.equals("pptv")) {
		    parseUrl = "http://vip.niubaitu.com:778/pptvyun.php?id=" + videoId;
	    } else if (videoIdType.equals("jjvod")) {
		    parseUrl = "http://m.77ds.vip/js/play/jjvod.html?pid=" + videoId;
	    } else if (videoIdType.equals("hunantv")) {
		    parseUrl = "http://vip.niubaitu.com:778/sj.php?url=" + videoId;
	    } else if (videoIdType.equals("bilibili")) {
		    parseUrl = "http://vip.niubaitu.com:778/bilibili.php?id=" + videoId;
	    } else if (videoIdType.equals("acfun")) {
		    parseUrl = "https://api.niubaitu.com/acfun58.php?id=" + videoId;

            }

            try {
                    if (!Utility.stringIsEmpty(parseUrl)) {
                            HashMap<String, String> headerMap = new HashMap<String, String>();
                            // The first request sends the source page as Referer; it is swapped
                            // for parseUrl before the post below.
                            headerMap.put("Referer", parseInfo.url);

                            WebSourceFetcher httpFetcher = this.getHttpHelper();
                            String content = httpFetcher.fetchString(parseUrl, userAgent, headerMap, null,
                                            contentEncoding, false);

                            if (!Utility.stringIsEmpty(content)) {
                                    // 从页面取出 post 参数与地址，再请求真实播放地址
                                    String id = extractValue("id", content);
                                    String type = extractValue("type", content);
                                    String siteuser = extractValue("siteuser", content);
                                    String md5 = extractValue("md5", content);
                                    String[] regx = RegexUtil.matchGroups("\\.post\\([\"]?([^\"]+)", content);
                                    String resultUrl = regx[1];

                                    String schema = parseUrl.split("/")[0];
                                    String host = parseUrl.split("/")[2];

                                    resultUrl = schema + "//" + host + "/" + resultUrl;

                                    // Form-style key=value pairs joined with '&', built from the
                                    // scraped values as they are and sent as bytes in the platform
                                    // default charset.
                                    String postData = "id=" + id + "&type=" + type + "&siteuser=" + siteuser
                                                    + "&md5=" + md5;
                                    headerMap.put("Referer", parseUrl);
                                    content = this.getHttpHelper().fetchString(resultUrl, userAgent, headerMap,
                                                    postData.getBytes(), contentEncoding, false);
                                    if (!Utility.stringIsEmpty(content)) {
                                            JSONObject json = new JSONObject(content);
                                            String videoUrl = json.optString("url");
                                            if (!Utility.stringIsEmpty(videoUrl) && videoUrl.startsWith("http://")) {
                                                    streams.put(VideoDefinition.VideoDefinition_HD2, videoUrl);
                                            }
                                            
                                    }
                            }
                    }
            } catch (Throwable e) {
                    e.printStackTrace();
            }

            return streams;
    }
}
