package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.util.HashMap;

public final class PageLinkParser extends VideoParserBase {
    /**
     * Returns an empty map when no candidate is found; any Throwable, including ParserExceptions
     * from fetching or from the delegate, is rethrown as a ParserException with code 8 and only
     * the original message.
     */
    private HashMap extractVideoMap(String url) {
        HashMap result = new HashMap();
        Uri vuri = null;
        try {
            if (url.contains("?url=")) {
                String vurl = RegexUtil.matchGroups("url=([^&]+)", url)[1];
                if (!Utility.stringIsEmpty(vurl)) {
                    VideoParserBase vp = new DefaultVideoParser()
                            .getParserByUrl(Uri.parse(vurl));
                    if (vp != null) {
                        vuri = Uri.parse(vurl);
                    }
                }
            }
            if (vuri == null) {
                String html = getHttpHelper().fetchUrl(
                        url);
                if (!Utility.stringIsEmpty(html)) {
                    int posIndex = html.indexOf("class=\"clearfix\"");
                    // The test is > 0 rather than >= 0, so a marker at the very start of the page
                    // counts as absent.
                    if (posIndex > 0) {
                        String midHtml = html.substring(posIndex, html.length());
                        // Each iteration takes the first href in the remaining text and then cuts
                        // the text to just after the first occurrence of that link. The loop ends
                        // on an accepted link, when no href is left, or when the link text is
                        // found only at index 0 or not at all.
                        do {
                            String vurl = RegexUtil.matchGroups(
                                    "href=['\"]?([^'\"]+)['\"]?", midHtml)[1];
                            if (!Utility.stringIsEmpty(vurl)) {
                                if (vurl.startsWith("http://")) {
                                    VideoParserBase vp = new DefaultVideoParser()
                                            .getParserByUrl(Uri.parse(vurl));
                                    if (vp != null) {
                                        vuri = Uri.parse(vurl);
                                        break;
                                    }
                                }
                                posIndex = midHtml.indexOf(vurl);
                                if (posIndex > 0)
                                    midHtml = midHtml.substring(
                                            posIndex + vurl.length(),
                                            midHtml.length());
                                else
                                    break;
                            } else
                                break;
                        } while (true);
                    }
                    if (vuri == null) {
                        // The second pass starts at a video-start comment marker, or at an
                        // alternative marker when that one is absent.
                        posIndex = html.indexOf("<!-- vedio start -->");
                        if (posIndex < 0) {
                            posIndex = html.indexOf("");
                        }
                        if (posIndex > 0) {
                            String midHtml = html.substring(posIndex,
                                    html.length());
                            do {
                                String vurl = RegexUtil.matchGroups(
                                        "href=['\"]?([^'\"]+)['\"]?", midHtml)[1];
                                if (!Utility.stringIsEmpty(vurl)) {
                                    // Only links carrying "?url=" count in this pass, and the
                                    // candidate is the inner value after url=, up to a quote or
                                    // '&'.
                                    if (vurl.startsWith("http://")
                                            && vurl.startsWith("")
                                            && vurl.contains("?url=")) {
                                        vurl = RegexUtil.matchGroups(
                                                "url=([^'\"&]+)", vurl)[1];
                                        if (!Utility.stringIsEmpty(vurl)) {
                                            if (vurl.startsWith("http://")) {
                                                VideoParserBase vp = new DefaultVideoParser()
                                                        .getParserByUrl(Uri
                                                                .parse(vurl));
                                                if (vp != null) {
                                                    vuri = Uri.parse(vurl);
                                                    break;
                                                }
                                            }
                                        } else
                                            break;
                                    }
                                    // After extraction vurl holds the inner target, so the cut
                                    // point comes from searching for that text, which sits inside
                                    // the original link.
                                    posIndex = midHtml.indexOf(vurl);
                                    if (posIndex > 0)
                                        midHtml = midHtml.substring(posIndex
                                                        + vurl.length(),
                                                midHtml.length());
                                    else
                                        break;
                                } else
                                    break;
                            } while (true);
                        }
                    }
                    if (vuri == null) {
                        posIndex = html.indexOf("class=\"detailinfo\"");
                        if (posIndex > 0) {
                            String midHtml = html.substring(posIndex,
                                    html.length());
                            do {
                                String vurl = RegexUtil.matchGroups(
                                        "href=['\"]?([^'\"]+)['\"]?", midHtml)[1];
                                if (!Utility.stringIsEmpty(vurl)) {
                                    if (vurl.startsWith("http://")) {
                                        VideoParserBase vp = new DefaultVideoParser()
                                                .getParserByUrl(Uri.parse(vurl));
                                        if (vp != null) {
                                            vuri = Uri.parse(vurl);
                                            break;
                                        }
                                    }
                                    posIndex = midHtml.indexOf(vurl);
                                    if (posIndex > 0)
                                        midHtml = midHtml.substring(
                                                posIndex + vurl.length(),
                                                midHtml.length());
                                    else
                                        break;
                                } else
                                    break;
                            } while (true);
                        }
                    }
                    // As a last resort, the whole page is scanned from the top. Shortening html is
                    // harmless here because nothing reads the full page afterwards.
                    if (vuri == null) {
                        do {
                            String vurl = RegexUtil.matchGroups(
                                    "href=['\"]?([^'\"]+)['\"]?", html)[1];
                            if (!Utility.stringIsEmpty(vurl)) {
                                if (vurl.startsWith("http://")) {
                                    VideoParserBase vp = new DefaultVideoParser()
                                            .getParserByUrl(Uri.parse(vurl));
                                    if (vp != null) {
                                        vuri = Uri.parse(vurl);
                                        break;
                                    }
                                }
                                posIndex = html.indexOf(vurl);
                                if (posIndex > 0)
                                    html = html.substring(
                                            posIndex + vurl.length(),
                                            html.length());
                                else
                                    break;
                            } else
                                break;
                        } while (true);
                    }
                }
            }
            if (vuri != null) {
                // The chosen link is fetched with a desktop browser user agent, and extractParam
                // must find a non-empty pageurl in the response before delegating. An empty value
                // raises the 404-style exception, which the catch below rewraps with the same code
                // and message.
                String glresult = extractParam("pageurl", getHttpHelper().fetchString(vuri.toString(), "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36",
                        null, null, "UTF-8", false));
                if (glresult.equals("")){
                    throw new ParserException(8,
                            "page 404 error");
                }
                DefaultVideoParser v = new DefaultVideoParser();
                VideoParserBase p = v.getParserByUrl(vuri);
                if (p != null) {
                    result = p.parseVideoInfo(vuri);
                }
            }
        } catch (Throwable e) {
            // The stack trace and the original exception type are dropped; only the message is
            // carried forward.
            throw new ParserException(8, e.getMessage());
        }
        return result;
    }

    @Override
    public final boolean accepts(Uri uri) {
        if (uri.getHost().toLowerCase().indexOf("") >= 0) {
            return true;
        }
        return false;
    }

    /**
     * A ParserException from extraction is held and rethrown only when the map is empty; a null or
     * empty map with no exception becomes code 8 with the URI as its message.
     */
    @Override
    public final HashMap parseVideoInfo(Uri uri) {
        HashMap vdurlMap = new HashMap();
        ParserException ex = null;
        String url = uri.toString();
        try {
            vdurlMap = extractVideoMap(url);
        } catch (ParserException e) {
            ex = e;
        }
        if (vdurlMap == null || vdurlMap.size() == 0) {
            if (ex != null)
                throw ex;
            throw new ParserException(8, uri.toString());
        }
        return vdurlMap;
    }
}
