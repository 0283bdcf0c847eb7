/*
 * Turns a page on a matching host into a map from VideoDefinition to playable URL. parse fetches
 * the page, takes the first src inside the player div, and records it with the page URL in a
 * ParseState whose fields later serve as fetch targets and Referer headers. Branches keyed on that
 * src's prefix then try, in turn, scraping a video array, handing the inner URL to another parser
 * chosen by DefaultVideoParser, querying api endpoints by GET or POST, or reading definition
 * labels and rewriting a type parameter. Most branches run only while the map is still empty, and
 * a delegating branch returns the other parser's map directly. An empty map at the end becomes
 * ParserException code 6.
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
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicHeader;

public final class DjhuoVideoParser extends VideoParser2 {

    /**
     * Fetches state.parseUrl with the page URL as Referer and returns the value of the "url" key
     * found by extractValue; an empty body or a missing key both give "", which callers test with
     * stringIsEmpty.
     */
    private String fetchUrlParam(ParseState parseState) {
        String urlParam = "";
        HashMap headers = new HashMap();
        headers.put("Referer", parseState.pageUrl);
        String content = getHttpClient().fetch(parseState.parseUrl, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", headers, null, "utf-8", false);
        if (!Utility.stringIsEmpty(content) && !Utility.stringIsEmpty(urlParam = extractValue("url", content))) {
            return urlParam;
        }
        return "";
    }

    /**
     * Fetches requestUrl and looks for two markers. An "h5url" value becomes the return value,
     * appended unencoded to the parse endpoint; an "xmlurl" value triggers a second fetch whose
     * "deft->" list fills parseState.definitions. With neither value the return is "", which parse
     * turns into ParserException code 8.
     */
    private String loadDefinitions(String requestUrl, ParseState parseState) {
        String realUrl = "";
        HashMap headers = new HashMap();
        headers.put("Referer", parseState.pageUrl);
        String content = getHttpClient().fetch(requestUrl, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", headers, null, "utf-8", false);
        if (Utility.stringIsEmpty(content))
            return realUrl;
        if (content.contains("h5url")) {
            String h5Url = RegexUtil.match("h5url=['\"]?([^'\"]+)['\"]?", content)[1];
            if (!Utility.stringIsEmpty(h5Url)) {
                realUrl = (new StringBuilder("http://www.mjhuo.com/djhuoparse/parse.php?h5url=")).append(h5Url).toString();
            }
        }
        if (content.contains("xmlurl")) {
            String xmlUrl = RegexUtil.match("xmlurl=['\"]?([^'\"]+)['\"]?", content)[1];
            if (!Utility.stringIsEmpty(xmlUrl)) {
                String url = (new StringBuilder("http://www.mjhuo.com/djhuoparse/parse.php?xmlurl=")).append(xmlUrl).toString();
                String content2 = getHttpClient().fetch(url, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", headers, null, "utf-8", false);
                if (!Utility.stringIsEmpty(content2)) {
                    String defts = RegexUtil.match("deft->([^}]+)", content2)[1];
                    // A null capture gives an empty array, so no definitions are added;
                    // "X|720P|1080P" splits into three labels, of which the unknown "X" is skipped
                    // and the other two add 720P and 1080P in that order.
                    String vdspAry[] = defts == null ? new String[0] : defts.split("\\|");
                    for (int i = 0; i < vdspAry.length; i++) {
                        // Only five exact labels are recognised, three as escaped strings and two
                        // as literals; a repeated label adds its definition again, since the list
                        // is never deduplicated.
                        if (vdspAry[i].equals("\u6807\u6E05"))
                            parseState.definitions.add(VideoDefinition.VideoDefinition_SD);
                        else if (vdspAry[i].equals("\u9AD8\u6E05"))
                            parseState.definitions.add(VideoDefinition.VideoDefinition_HD);
                        else if (vdspAry[i].equals("\u8D85\u6E05"))
                            parseState.definitions.add(VideoDefinition.VideoDefinition_HD2);
                        else if (vdspAry[i].equals("720P"))
                            parseState.definitions.add(VideoDefinition.VideoDefinition_720P);
                        else if (vdspAry[i].equals("1080P"))
                            parseState.definitions.add(VideoDefinition.VideoDefinition_1080P);
                    }

                }
            }
        }
        return realUrl;
    }

    /**
     * Uses the fetched body itself as the stream URL. With no definitions it is stored as SD;
     * otherwise each listed definition rewrites the type= value of the body and stores the result
     * under that definition.
     */
    private void fillDefinitions(String h5Url, ParseState parseState, HashMap result) {
        HashMap headers = new HashMap();
        headers.put("Referer", parseState.parseUrl);
        String content = getHttpClient().fetch(h5Url, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", headers, null, "utf-8", false);
        if (Utility.stringIsEmpty(content))
            return;
        if (parseState == null || parseState.definitions.size() == 0) {
            result.put(VideoDefinition.VideoDefinition_SD, content);
        } else {
            // each replacement works on the url produced by the previous one
            for (VideoDefinition definition : (List<VideoDefinition>) parseState.definitions) {
                if (definition == VideoDefinition.VideoDefinition_SD) {
                    // For a body ending in "?type=mp4&k=1", this gives "?type=flv&k=1".
                    content = replaceTypeParam(content, "flv");
                    if (!Utility.stringIsEmpty(content))
                        result.put(definition, content);
                } else if (definition == VideoDefinition.VideoDefinition_HD) {
                    content = replaceTypeParam(content, "mp4");
                    if (!Utility.stringIsEmpty(content))
                        result.put(definition, content);
                } else if (definition == VideoDefinition.VideoDefinition_HD2) {
                    content = replaceTypeParam(content, "hd2");
                    if (!Utility.stringIsEmpty(content))
                        result.put(definition, content);
                } else if (definition == VideoDefinition.VideoDefinition_720P || definition == VideoDefinition.VideoDefinition_1080P) {
                    content = replaceTypeParam(content, "hd3");
                    if (!Utility.stringIsEmpty(content))
                        result.put(definition, content);
                }
            }
        }
    }

    /**
     * The key is inserted into the regex unescaped; the value runs up to the next quote or comma,
     * and one optional whitespace is allowed around ':' or '='. For key "url" and content
     * "url":"abc,def" the capture is "abc". No match returns "".
     */
    private static String extractValue(String key, String content) {
        Pattern pattern = Pattern.compile(String.format("['\"]?%s[\"']?[\\s]?[:=][\\s]?[\"']?([^\"',]+)[\"']?", key));
        Matcher matcher = pattern.matcher(content);
        if (matcher != null && matcher.find() && matcher.groupCount() > 0)
            return matcher.group(1);
        else
            return "";
    }

    /**
     * The token is a regex for split, and split drops trailing empty strings: "a< file>b< file>c"
     * gives three pieces and true, while "a< file>b< file>" gives two and false.
     */
    private static boolean hasMultipleOccurrences(String token, String str) {
        String tmp[] = str.split(token);
        return tmp.length > 2;
    }

    /**
     * String.replace swaps every occurrence of the captured text, not just the parameter, so
     * "?type=flv&b=1" with "mp4" becomes "?type=mp4&b=1". An empty capture leaves the URL
     * unchanged.
     */
    private static String replaceTypeParam(String url, String definitionName) {
        String arg = RegexUtil.match("type=([^&]+)", url)[1];
        return Utility.stringIsEmpty(arg) ? url : url.replace(arg, definitionName);
    }

    /**
     * A substring test, so any host containing the text, including subdomains, is accepted.
     */
    @Override
    public final boolean accepts(Uri uri) {
        String host = uri.getHost().toLowerCase();
        return host.indexOf("djhuo.com") >= 0;
    }

    /**
     * Each branch below tests the local parseUrl, which keeps its relative form, while fetches use
     * state.parseUrl.
     */
    @Override
    public final HashMap parse(Uri uri) {
        HashMap result = new HashMap();
        String url = uri.toString();
        ParseState state = new ParseState(this);
        state.pageUrl = url;
        // The first fetch sends no Referer; later requests use pageUrl or parseUrl as Referer.
        String html = getHttpClient().fetch(url, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", null, null, "utf-8", false);
        if (Utility.stringIsEmpty(html))
            throw new ParserException(8, "htmlsource is null");
        String parseUrl = "";
        // A marker at index 0 is treated as absent. The src search is limited to 500 characters
        // after the marker, clipped to the page end: a marker at 1200 in a 1500-character page
        // gives the window 1200 to 1500.
        int playerIndex = html.indexOf("<div class=\"player\" id=\"player\">");
        if (playerIndex > 0) {
            parseUrl = RegexUtil.match("src[\\s]*=[\\s]*['\"]?([^'\"]+)['\"]?", html.substring(playerIndex, Math.min(playerIndex + 500, html.length())))[1];
            if (Utility.stringIsEmpty(parseUrl))
                parseUrl = "";
        }
        if (Utility.stringIsEmpty(parseUrl))
            throw new ParserException(8, "parseurl is null");
        // Only the two relative prefixes get the site origin prepended; any other non-absolute src
        // is stored unchanged.
        if (!parseUrl.startsWith("http://"))
            if (parseUrl.startsWith("/ydisk/?url=") || parseUrl.startsWith("/youkuyun/?url="))
                state.parseUrl = (new StringBuilder("http://www.djhuo.com")).append(parseUrl).toString();
            else
                state.parseUrl = parseUrl;
        else
            state.parseUrl = parseUrl;
        // Takes the first entry of a "video = [" array and stores it as HD only. The
        // ParserException thrown for an empty response is caught by the same block, so failure
        // falls through to the final empty check.
        if (parseUrl.startsWith("http://jxapi.nepian.com/ykyun/?")) {
            try {
                String vrsource = getHttpClient().fetch(state.parseUrl, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", null, null, "utf-8", false);
                if (Utility.stringIsEmpty(vrsource))
                    throw new ParserException(8, "vrSource is null");
                String videoUrl = RegexUtil.find("video[\\s]?=[\\s]?\\[['\"]?([^'\"]+)", vrsource)[1];
                videoUrl = resolveUrl(videoUrl, null);
                result.put(VideoDefinition.VideoDefinition_HD, videoUrl);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        // Delegation comes first: an absolute inner URL without "vip" goes to the parser
        // DefaultVideoParser selects, and that parser's map is returned as is. A missing parser or
        // any failure is caught and printed, and the api steps below run instead.
        if (parseUrl.startsWith("/ydisk/?url=")) {
            if (result.size() == 0) {
                try {
                    String vrsource = RegexUtil.match("url=([^'\"]+)['\"]?", parseUrl)[1];
                    if (vrsource.startsWith("http://") && !vrsource.contains("vip")) {
                        Uri vrsourceUri = Uri.parse(vrsource);
                        VideoParser2 videoParser = (new DefaultVideoParser()).getParserByUrl(vrsourceUri);
                        if (videoParser == null)
                            throw new ParserException(7, (new StringBuilder("can not find parser for parsing ")).append(uri.toString()).toString());
                        return videoParser.parse(vrsourceUri);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            if (result.size() == 0) {
                String urlParam = fetchUrlParam(state);
                if (!Utility.stringIsEmpty(urlParam)) {
                    String apiUrl = (new StringBuilder("http://www.djhuo.com/ydisk/api.php?url=")).append(urlParam).toString();
                    HashMap headers = new HashMap();
                    headers.put("Referer", state.parseUrl);
                    String apiContent = getHttpClient().fetch(apiUrl, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", headers, null, "utf-8", false);
                    // Accepted only when the response does not hold a second "< file>" tag; SD and
                    // HD both get the single CDATA URL.
                    if (!Utility.stringIsEmpty(apiContent) && !hasMultipleOccurrences("< file>", apiContent)) {
                        String videoUrl = RegexUtil.match("< file><!\\[CDATA\\[(.*?)\\]\\]>", apiContent)[1];
                        if (videoUrl != null && videoUrl.startsWith("http://")) {
                            result.put(VideoDefinition.VideoDefinition_SD, videoUrl);
                            result.put(VideoDefinition.VideoDefinition_HD, videoUrl);
                        }
                    }
                    // POST fallback sending "url=<value>" with the parse URL as Referer; the
                    // returned "url" value is URL-decoded and kept only if it is absolute.
                    if (result.size() == 0) {
                        String postData = (new StringBuilder("url=")).append(urlParam).toString();
                        apiContent = HttpClient.post("http://www.djhuo.com/ydisk/api.php", postData, new BasicHeader("Referer", state.parseUrl));
                        if (!Utility.stringIsEmpty(apiContent)) {
                            String urlParam1 = extractValue("url", apiContent);
                            try {
                                urlParam1 = URLDecoder.decode(urlParam1, "utf-8");
                                if (urlParam1 != null && urlParam1.startsWith("http://")) {
                                    result.put(VideoDefinition.VideoDefinition_SD, urlParam1);
                                    result.put(VideoDefinition.VideoDefinition_HD, urlParam1);
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        // Same delegation as above; when no map is returned, only the POST api is tried, with no
        // GET step.
        if (parseUrl.startsWith("/youkuyun/?url=")) {
            try {
                String vrsource = RegexUtil.match("url=([^'\"]+)['\"]?", parseUrl)[1];
                if (vrsource.startsWith("http://") && !vrsource.contains("vip")) {
                    Uri vrsourceUri = Uri.parse(vrsource);
                    VideoParser2 videoParser = (new DefaultVideoParser()).getParserByUrl(vrsourceUri);
                    if (videoParser == null)
                        throw new ParserException(7, (new StringBuilder("can not find parser for parsing ")).append(uri.toString()).toString());
                    return videoParser.parse(vrsourceUri);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            if (result.size() == 0) {
                String urlParam = fetchUrlParam(state);
                if (!Utility.stringIsEmpty(urlParam)) {
                    String postData = (new StringBuilder("url=")).append(urlParam).toString();
                    String apiContent = HttpClient.post("http://www.djhuo.com/youkuyun/api.php", postData, new BasicHeader("Referer", state.parseUrl));
                    if (!Utility.stringIsEmpty(apiContent)) {
                        String urlParam1 = extractValue("url", apiContent);
                        try {
                            urlParam1 = URLDecoder.decode(urlParam1, "utf-8");
                            if (urlParam1 != null && urlParam1.startsWith("http://")) {
                                result.put(VideoDefinition.VideoDefinition_SD, urlParam1);
                                result.put(VideoDefinition.VideoDefinition_HD, urlParam1);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // Two attempts, each only while the map is empty. The first reads a "video=[" array and
        // resolves an absolute entry with the same Referer; when no absolute entry is found, the
        // "f" value is fetched as a document that must hold a single "< file>" CDATA URL.
        if (parseUrl.startsWith("http://az.djhuo.com/dapi/?id=")) {
            if (result.size() == 0) {
                HashMap headers = new HashMap();
                headers.put("Referer", state.pageUrl);
                String apiContent = getHttpClient().fetch(state.parseUrl, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", headers, null, "utf-8", false);
                if (!Utility.stringIsEmpty(apiContent)) {
                    String videoUrl = RegexUtil.find("video=\\[['\"]?([^'\"]+)", apiContent)[1];
                    if (!Utility.stringIsEmpty(videoUrl) && videoUrl.startsWith("http://")) {
                        videoUrl = resolveUrl(videoUrl, headers);
                        if (!Utility.stringIsEmpty(videoUrl) && videoUrl.startsWith("http://")) {
                            result.put(VideoDefinition.VideoDefinition_SD, videoUrl);
                            result.put(VideoDefinition.VideoDefinition_HD, videoUrl);
                        }
                    } else {
                        videoUrl = extractValue("f", apiContent);
                        HashMap headers2 = new HashMap();
                        headers2.put("Referer", state.parseUrl);
                        String apiContent2 = getHttpClient().fetch(videoUrl, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", headers2, null, "utf-8", false);
                        if (!Utility.stringIsEmpty(apiContent2)) {
                            if (!hasMultipleOccurrences("< file>", apiContent2)) {
                                videoUrl = RegexUtil.match("< file><!\\[CDATA\\[(.*?)\\]\\]>", apiContent2)[1];
                                if (videoUrl != null && videoUrl.startsWith("http://")) {
                                    result.put(VideoDefinition.VideoDefinition_SD, videoUrl);
                                    result.put(VideoDefinition.VideoDefinition_HD, videoUrl);
                                }
                            }
                        }
                    }
                }
            }
            // Refetches the same URL and looks for a "guhuo=" value to delegate.
            if (result.size() == 0) {
                HashMap headers = new HashMap();
                headers.put("Referer", state.pageUrl);
                String apiContent = getHttpClient().fetch(state.parseUrl, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", headers, null, "utf-8", false);
                // After this reset parseUrl is either "" or an absolute URL that returns or throws
                // below, so none of the later prefix checks match once this block runs.
                parseUrl = "";
                if (!Utility.stringIsEmpty(apiContent) && apiContent.contains("guhuo")) {
                    parseUrl = RegexUtil.match("guhuo=([^&'\"]+)", apiContent)[1];
                    if (Utility.stringIsEmpty(parseUrl))
                        parseUrl = "";
                }
                if (!parseUrl.startsWith("http://"))
                    parseUrl = "";
                if (parseUrl.startsWith("http://")) {
                    Uri vrsourceUri = Uri.parse(parseUrl);
                    VideoParser2 videoParser = (new DefaultVideoParser()).getParserByUrl(vrsourceUri);
                    if (videoParser == null)
                        throw new ParserException(7, (new StringBuilder("can not find parser for parsing ")).append(uri.toString()).toString());
                    return videoParser.parse(vrsourceUri);
                }
            }
        }
        // replace swaps every "index" in the URL, so ".../index.php?url=x" becomes
        // ".../api.php?url=x". A single "< file>" tag supplies the URL; otherwise the original
        // page is fetched and its video array read.
        if (parseUrl.startsWith("http://y.moease.org") && parseUrl.contains("url=") && result.size() == 0) {
            String apiUrl = parseUrl.replace("index", "api");
            HashMap headers = new HashMap();
            headers.put("Referer", state.parseUrl);
            String apiContent = getHttpClient().fetch(apiUrl, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", headers, null, "utf-8", false);
            if (!Utility.stringIsEmpty(apiContent))
                if (!hasMultipleOccurrences("< file>", apiContent)) {
                    String videoUrl = RegexUtil.match("< file><!\\[CDATA\\[(.*?)\\]\\]>", apiContent)[1];
                    if (videoUrl != null && videoUrl.startsWith("http://")) {
                        result.put(VideoDefinition.VideoDefinition_SD, videoUrl);
                        result.put(VideoDefinition.VideoDefinition_HD, videoUrl);
                    }
                } else {
                    String apiContent2 = getHttpClient().fetch(parseUrl, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", headers, null, "utf-8", false);
                    if (!Utility.stringIsEmpty(apiContent2)) {
                        String videoUrl2 = RegexUtil.find("video[\\s]?=[\\s]?\\[['\"]?([^'\"]+)", apiContent2)[1];
                        if (!Utility.stringIsEmpty(videoUrl2)) {
                            // "v.mp4->video/mp4" becomes "v.mp4".
                            if (videoUrl2.endsWith("->video/mp4"))
                                videoUrl2 = videoUrl2.replace("->video/mp4", "");
                            videoUrl2 = resolveUrl(videoUrl2, null);
                            result.put(VideoDefinition.VideoDefinition_SD, videoUrl2);
                            result.put(VideoDefinition.VideoDefinition_HD, videoUrl2);
                        }
                    }
                }
        }
        // loadDefinitions must run before fillDefinitions, because it both fills state.definitions
        // and supplies the URL fillDefinitions fetches.
        if (parseUrl.startsWith("http://www.mjhuo.com")) {
            String h5Url = loadDefinitions(parseUrl, state);
            if (Utility.stringIsEmpty(h5Url))
                throw new ParserException(8, "h5Url is null");
            fillDefinitions(h5Url, state, result);
            if (result.size() > 0 && parseUrl.contains("type=youkuyun") && parseUrl.contains("vid=") && ProxyConfig.isEnabled()) {
                // route youku partner playlists through the local proxy
                for (Map.Entry entry : (Set<Map.Entry>) result.entrySet()) {
                    VideoDefinition k = (VideoDefinition) entry.getKey();
                    String value = (String) entry.getValue();
                    // Each matching value is rewritten into the proxy scheme with the original
                    // URL-encoded, so "?a=1" appears as "%3Fa%3D1", followed by an m3u8 extension
                    // hint.
                    if (!Utility.stringIsEmpty(value) && value.startsWith("http://pl.youku.com/partner")) {
                        try {
                            value = "moliproxy://url=" + URLEncoder.encode(value, "UTF-8") + "&ext=m3u8";

                            // put on a key that already exists is not a structural change to a
                            // HashMap, so updating entries while iterating entrySet does not throw
                            // ConcurrentModificationException.
                            result.put(k, value);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }
        // Checked after every branch, so a parse URL with this prefix always ends in
        // ParserException code 6 whatever was collected.
        if (parseUrl.startsWith("http://bw5.dwstatic.com"))
            throw new ParserException(6, "403 Forbidden");
        if (result.size() == 0)
            throw new ParserException(6, "result is zero");
        else
            return result;
    }
}
