/*
 * Finds a trailer video URL for a page on a matching host in two steps. It first scrapes the 200
 * characters after a trailer-cover marker for an href containing ".mp4". If that fails, it takes
 * the numeric trailer id from the page URL and resolves an API URL with Referer and custom
 * headers. SD and HD always get the same URL, and when nothing is found the last ParserException
 * caught is rethrown, or a new one with code 6.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.util.HashMap;

public final class DoubanVideoParser extends VideoParser2 {

    /**
     * Kept on the instance and filled only when the API step succeeds, so values persist across
     * parse calls on the same parser.
     */
    protected HashMap params;

    public DoubanVideoParser() {
        params = new HashMap();
    }

    @Override
    public final boolean accepts(Uri uri) {
        String host = uri.getHost().toLowerCase();
        return host.indexOf("douban.com") >= 0;
    }

    @Override
    public final HashMap parse(Uri uri) {
        HashMap result = new HashMap();
        String url = uri.toString();
        ParserException parserexception = null;
        try {
            String content = getHttpClient().fetch(url, "Mozilla/5.0 (Linux; Android 4.4.2; Nexus 4 Build/KOT49H) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/34.0.1847.114 Mobile Safari/537.36", null, null, "utf-8", false);
            // A null page or fewer than 200 characters after the marker makes these lines throw;
            // the Throwable catch turns that into falling through to the id step.
            int playerIndex = content.indexOf("trailer-cover");
            if (playerIndex > 0) {
                String videoUrl = RegexUtil.match("href=[\"]?([^\"]+)", content.substring(playerIndex, playerIndex + 200))[1];
                if (!Utility.stringIsEmpty(videoUrl) && videoUrl.contains(".mp4")) {
                    result.put(VideoDefinition.VideoDefinition_SD, videoUrl);
                    result.put(VideoDefinition.VideoDefinition_HD, videoUrl);
                }
            }
        } catch (ParserException e) {
            parserexception = e;
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (result.size() == 0) {
            try {
                DoubanVideoRequest videoinforequest = new DoubanVideoRequest(this);
                // For a page path containing "trailer/12345/" the captured id is "12345".
                String vid = RegexUtil.match("trailer/([\\d]+)/", url)[1];
                if (!Utility.stringIsEmpty(vid)) {
                    videoinforequest.videoId = vid;
                    videoinforequest.referer = url;
                }
                if (!Utility.stringIsEmpty(videoinforequest.videoId)) {
                    if (!Utility.stringIsEmpty(videoinforequest.videoId)) {
                        String apiUrl = String.format("https://movie.douban.com/trailer/video_url?tid=%s", videoinforequest.videoId);
                        if (!Utility.stringIsEmpty(apiUrl)) {
                            HashMap headers = new HashMap();
                            headers.put("referer", videoinforequest.referer);
                            headers.put("x-requested-with", "ShockwaveFlash/21.0.0.213");
                            headers.put("user-agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36");
                            String videoUrl = resolveUrl(apiUrl, headers);
                            if (!Utility.stringIsEmpty(videoUrl)) {
                                result.put(VideoDefinition.VideoDefinition_SD, videoUrl);
                                result.put(VideoDefinition.VideoDefinition_HD, videoUrl);
                            }
                        }
                    }
                    // decodeType "2" and the page URL's parameters are recorded only when the API
                    // step produced a URL, not for a URL scraped from the page.
                    if (result.size() > 0) {
                        params.put("decodeType", "2");
                        putUrlParams(uri.toString(), params);
                    }
                }
            } catch (ParserException e) {
                // This assignment overwrites any ParserException kept from the scraping step, so
                // the later one is rethrown.
                parserexception = e;
                e.printStackTrace();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        if (result.size() == 0)
            if (parserexception != null)
                throw parserexception;
            else
                throw new ParserException(6, "result is zero");
        return result;
    }
}
