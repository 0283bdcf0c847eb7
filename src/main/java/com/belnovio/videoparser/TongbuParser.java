/*
 * Resolves a video page into a map from definition to URL in two passes. The first pass uses the
 * mobile host, where the page's player src leads to a second page that holds the url. The fallback
 * pass uses the desktop host, where the url sits after the page's inline player variable. A direct
 * .m3u8 URL is stored as HD2, and any other URL goes to whatever parser DefaultVideoParser picks
 * for it. The static lastM3u8Url carries the last m3u8 hit into the Referer header cached for
 * flagged devices.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.util.HashMap;

public final class TongbuParser extends VideoParserBase {
    /**
     * Passed to DeviceModelChecker.isBlockedModel; play headers are cached only when that returns
     * true.
     */
    private static final String[] magicBoxTags = new String[]{"MagicBox"};
    /**
     * Being static, it outlives one call and is shared by all instances. If the current call finds
     * no m3u8, the Referer below uses whatever an earlier call left, or empty.
     */
    private static String lastM3u8Url = "";
    /**
     * Holds the httpHeader and decodeType entries that are cached with putCache for flagged
     * devices.
     */
    protected HashMap extraParams;

    public TongbuParser() {
        this.extraParams = new HashMap();
    }

    @Override
    public final boolean accepts(Uri uri) {
        // A plain substring test on the host, with no lowercasing.
        return uri.getHost().indexOf("tongbu.tv") >= 0 ? true : false;
    }

    @Override
    public final HashMap parseVideoInfo(Uri uri) {
        HashMap result = new HashMap();
        ParserException parserException;
        String pageUrl = uri.toString();
        if (result.size() == 0) {
            // first try the mobile site, whose page links to a separate player page
            try {
                if (pageUrl.startsWith("http://www.tongbu.tv")) {
                    pageUrl = pageUrl.replace("www.tongbu.tv", "m.tongbu.tv");
                }
                if (Utility.stringIsEmpty(pageUrl)) {
                    throw new ParserException(6, "pageUrl is null");
                }
                HashMap found = new HashMap();
                HashMap headers = new HashMap();
                // The first Referer is the URL cut at its first hyphen, with .html added when the
                // cut part lacks it: /v/123-1-2.html gives /v/123.html. A URL without a hyphen is
                // used whole.
                String pageBase = pageUrl.substring(0, pageUrl.indexOf("-") >= 0 ? pageUrl.indexOf("-") : pageUrl.length());
                String referer;
                if (!pageBase.contains("html")) {
                    referer = pageBase + ".html";
                } else {
                    referer = pageBase;
                }
                headers.put("Referer", referer);
                String html = getHttpHelper().fetchString(pageUrl, "Mozilla/5.0 (iPad; CPU OS 9_1 like Mac OS X) AppleWebKit/601.1 (KHTML, like Gecko) CriOS/58.0.3029.110 Mobile/13B143 Safari/601.1.46", headers, null, "utf-8", false);
                if (!Utility.stringIsEmpty(html)) {
                    // The player src is searched only from the marker onward, so a src attribute
                    // earlier in the page is not picked up.
                    int index = html.indexOf("zanpiancms_player");
                    if (index > 0) {
                        // Matches src followed by : or = with an optional space on each side and a
                        // double quote, so src="p.php?id=9" gives p.php?id=9.
                        String playerUrl = RegexUtil.matchGroups("src[\\s]?[:=][\\s]?[\"]([^\"]+)", html.substring(index))[1];
                        if (!Utility.stringIsEmpty(playerUrl)) {
                            // The player page is requested with the mobile page URL as Referer,
                            // replacing the cut-down one.
                            headers.put("Referer", pageUrl);
                            String playerHtml = getHttpHelper().fetchString(playerUrl, "Mozilla/5.0 (iPad; CPU OS 9_1 like Mac OS X) AppleWebKit/601.1 (KHTML, like Gecko) CriOS/58.0.3029.110 Mobile/13B143 Safari/601.1.46", headers, null, "utf-8", false);
                            if (!Utility.stringIsEmpty(playerHtml)) {
                                // Matches a JSON-style "url":"..." pair, and the escaped \/
                                // sequences are turned back into plain slashes.
                                String foundUrl = RegexUtil.matchGroups("url[\"][:][\"]([^\"]+)", playerHtml)[1];
                                if (!Utility.stringIsEmpty(foundUrl)) {
                                    String videoUrl = foundUrl.replace("\\/", "/");
                                    // Only an http URL containing .m3u8 is kept directly under
                                    // HD2. Anything else, non-http URLs included, goes to the
                                    // parser chosen by DefaultVideoParser, and without such a
                                    // parser this pass yields an empty map.
                                    if (videoUrl.startsWith("http") && videoUrl.contains(".m3u8")) {
                                        lastM3u8Url = "http://play.tongbu.tv/m3u8.php?id=" + videoUrl;
                                        found.put(VideoDefinition.VideoDefinition_HD2, videoUrl);
                                        result = found;
                                    } else {
                                        Uri videoUri = Uri.parse(videoUrl);
                                        VideoParserBase parserByUrl = new DefaultVideoParser().getParserByUrl(Uri.parse(videoUrl));
                                        if (parserByUrl != null) {
                                            result = parserByUrl.parseVideoInfo(videoUri);
                                        } else {
                                            result = found;
                                        }
                                    }
                                } else {
                                    result = found;
                                }
                            } else {
                                result = found;
                            }
                        } else {
                            result = found;
                        }
                    } else {
                        result = found;
                    }
                } else {
                    result = found;
                }
                // This is reached only without an exception, so an empty result later ends in
                // "result is zero" unless the desktop pass throws.
                parserException = null;
            } catch (Throwable th) {
                parserException = new ParserException(6, th.getMessage());
            }
        } else {
            parserException = null;
        }
        // The result is null only when a delegated parser returned null.
        if (result == null || result.size() == 0) {
            // fall back to the desktop site
            if (pageUrl.startsWith("http://m.tongbu.tv")) {
                pageUrl = pageUrl.replace("m.tongbu.tv", "www.tongbu.tv");
            }
            try {
                if (Utility.stringIsEmpty(pageUrl)) {
                    throw new ParserException(6, "pageUrl is null");
                }
                HashMap found = new HashMap();
                // The desktop pass uses the default fetch with no custom headers and reads the url
                // right after the var zanpiancms_player declaration, with no second page.
                String html = getHttpHelper().fetchUrl(pageUrl);
                if (!Utility.stringIsEmpty(html)) {
                    int index = html.indexOf("var zanpiancms_player");
                    if (index > 0) {
                        String foundUrl = RegexUtil.matchGroups("url[\"][:][\"]([^\"]+)", html.substring(index))[1];
                        if (!Utility.stringIsEmpty(foundUrl)) {
                            String videoUrl = foundUrl.replace("\\/", "/");
                            if (videoUrl.startsWith("http") && videoUrl.contains(".m3u8")) {
                                lastM3u8Url = "http://play.tongbu.tv/m3u8.php?id=" + videoUrl;
                                found.put(VideoDefinition.VideoDefinition_HD2, videoUrl);
                            } else {
                                Uri videoUri = Uri.parse(videoUrl);
                                VideoParserBase parserByUrl = new DefaultVideoParser().getParserByUrl(Uri.parse(videoUrl));
                                if (parserByUrl != null) {
                                    found = parserByUrl.parseVideoInfo(videoUri);
                                }
                            }
                        }
                    }
                }
                result = found;
            } catch (Throwable th) {
                // A desktop failure replaces any exception from the mobile pass, so the exception
                // thrown comes from the later pass.
                parserException = new ParserException(6, th.getMessage());
            }
        }
        // A non-empty result from either pass is returned, and on flagged devices play headers are
        // first cached under the original URI.
        if (result != null && result.size() != 0) {
            if (DeviceModelChecker.isBlockedModel(magicBoxTags)) {
                HashMap playHeaders = new HashMap();
                playHeaders.put("Referer", lastM3u8Url);
                playHeaders.put("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36");
                String headerJson = toJsonString(playHeaders);
                this.extraParams.put("httpHeader", headerJson);
                this.extraParams.put("decodeType", "2");
                putCache(uri.toString(), this.extraParams);
            }
            return result;
        }
        if (parserException != null) {
            throw parserException;
        }
        throw new ParserException(6, "result is zero");
    }
}
