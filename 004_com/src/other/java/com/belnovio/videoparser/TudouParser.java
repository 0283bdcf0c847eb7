/*
 * Turns a video page URL into a map of stream URLs and stores playback headers and ad info in the
 * parser's extras. parseVideoUrls drives the work. loadVideoInfo finds the video id and builds a
 * referer URL, kept in VideoInfo6.cookie, and loadPageInfo scrapes the icode, iid and oid values
 * that the ad lookup uses. Stream sources are then tried one after another while the map is still
 * empty, ending with a remote cache of earlier results. A failing stage is remembered rather than
 * thrown, so the last failure surfaces only when every source comes up empty. loadVideoInfo also
 * writes the inherited currentPageUrl each time it runs.
 */
package com.belnovio.videoparser;

import android.net.Uri;
import android.os.Build;

import com.jalronor.android.ads.manager.AdManager;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.MD5Util;
import com.belnovio.android.util.Utility;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Relies on YoukuParser or its ancestors for currentPageUrl, extras, putCache, mapToJson and the
 * stream-collecting helpers, and overrides host matching, cache keys, video-id lookup and stream
 * parsing.
 */
public final class TudouParser extends YoukuParser {

    /**
     * parseVideoUrls tries these codes in array order and stops at the first one that adds any
     * stream, so their order sets which one is preferred.
     */
    public static final String definitionCodes[] = {
        "0503", "0502", "0505", "050f"
    };

    @Override
    public final boolean canHandle(Uri uri) {
        String normalizedHost = uri.getHost().toLowerCase();
        // This is a substring test, so any subdomain passes. A host that also contains "acfun" is
        // refused even when it contains the tudou.com text.
        return normalizedHost.indexOf("tudou.com") >= 0 && !normalizedHost.contains("acfun") ? true : false;
    }

    @Override
    public final String buildCacheKey(String pageUrl) {
        // Hashing the full page URL gives one fixed-length key per URL, and the prefix and suffix
        // set these keys apart from other kinds of cache key.
        return "tudouparser_" + MD5Util.getMD5String(pageUrl) + "_info";
    }

    /**
     * Fills a ParseContext2 by reusing its fields: title holds the input URL, pageUrl the icode
     * value, playUrl the iid value and coverUrl the oid value. Only an empty input URL throws; a
     * failed fetch just leaves every pattern without a match.
     */
    private ParseContext2 loadPageInfo(String pageUrl) {
        if (Utility.stringIsEmpty(pageUrl)) {
            throw new ParserException(5, "pageurl is empty");
        }

        ParseContext2 ctx = new ParseContext2(this);
        // The input URL is kept in title so that extractVideoId can parse it when the page carries
        // no icode.
        ctx.title = pageUrl;

        // This starts as empty rather than null so that a failed fetch still gives the matchers a
        // valid input; Pattern.matcher throws on null.
        String html = "";
        try {
            html = this.getHttpHelper().fetchUrl(pageUrl);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // The value may be quoted or unquoted. For icode: 'abc123', group 1 is abc123.
        Pattern p = Pattern.compile("icode[\\s]*:[\\s]*['\"]?([^'\"]+)['\"]?");
        Matcher m = p.matcher(html);
        if (m != null && m.find() && m.groupCount() > 0) {
            ctx.pageUrl = m.group(1);
        }

        // The id is taken from the URL itself only when the page has no icode.
        if (Utility.stringIsEmpty(ctx.pageUrl)) {
            extractVideoId(ctx);
        }

        // This captures the run of non-whitespace after the colon, so iid: 12345 gives 12345.
        p = Pattern.compile("iid[\\s]*:[\\s]*(\\S+)");
        m = p.matcher(html);
        if (m != null && m.find() && m.groupCount() > 0) {
            ctx.playUrl = m.group(1);
        }

        // The getData lookup runs only when the page gave no iid but there is an id to send as
        // icode; result.vid then becomes playUrl. Any failure is logged and ignored, so the ad
        // lookup can still use whatever was found.
        if (Utility.stringIsEmpty(ctx.playUrl) && !Utility.stringIsEmpty(ctx.pageUrl)) {
            try {
                String url = "http://dataapi.youku.com/getData?num=200001&icode=" + ctx.pageUrl;
                String json = this.getHttpHelper().fetchUrl(url);
                if (!Utility.stringIsEmpty(json)) {
                    JSONObject obj = new JSONObject(json);
                    JSONObject result = obj.optJSONObject("result");
                    if (result != null) {
                        ctx.playUrl = result.optString("vid");
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // oid is read the same way and is later passed as the second argument to the first ad URL
        // builder.
        p = Pattern.compile("oid[\\s]*:[\\s]*(\\S+)");
        m = p.matcher(html);
        if (m != null && m.find() && m.groupCount() > 0) {
            ctx.coverUrl = m.group(1);
        }

        return ctx;
    }

    /**
     * Derives an id from the URL held in ctx.title. For albumplay or listplay URLs it takes group
     * 1 of ([^.]+) on the last path segment. For programs URLs it takes the last path segment
     * before any query and keeps it only if it is exactly 11 characters:
     * .../programs/view/abcdefghijk?x=1 gives abcdefghijk. Any other URL leaves pageUrl unchanged.
     */
    private static void extractVideoId(ParseContext2 ctx) {
        if (ctx.title.contains("albumplay") || ctx.title.contains("listplay")) {
            String[] segments = ctx.title.split("/");
            if (segments != null && segments.length > 0) {
                String lastSegment = segments[segments.length - 1];
                String[] parts = RegexUtil.matchGroups("([^\\.]+)", lastSegment);
                ctx.pageUrl = parts[1];
            }
        } else {
            if (ctx.title.contains("programs")) {
                String[] queryParts = ctx.title.split("\\?");
                if (queryParts != null && queryParts.length > 0) {
                    String[] pathParts = queryParts[0].split("/");
                    if (pathParts != null && pathParts.length > 0) {
                        String lastPart = pathParts[pathParts.length - 1];
                        if (!Utility.stringIsEmpty(lastPart) && lastPart.length() == 11) {
                            ctx.pageUrl = lastPart;
                        }
                    }
                }
            }
        }
    }

    /**
     * Produces a VideoInfo6 with the video id and the v_show referer URL stored in its cookie
     * field. There are three routes, in order: the input URL when it already has the /v/<id>.html
     * form on the video subdomain, the URL after following redirects when it lands on that form,
     * and finally scraping vcode or youkuCode from the fetched page. Each route sets
     * currentPageUrl first.
     */
    @Override
    public final VideoInfo6 loadVideoInfo(String pageUrl) {
        if (Utility.stringIsEmpty(pageUrl)) {
            throw new ParserException(5, "pageurl is empty");
        }

        VideoInfo6 videoInfo = new VideoInfo6(this);
        // If this direct form yields no id, the code does not return here but goes on to the
        // redirect route.
        if (pageUrl.startsWith("http://video.tudou.com")) {
            currentPageUrl = pageUrl;
            // The lazy +? stops at the first .html, so /v/abc123.html gives abc123.
            String[] groups = RegexUtil.matchGroups("/v/([\\S]+?).html", pageUrl);
            videoInfo.videoId = groups[1];
            if (!Utility.stringIsEmpty(videoInfo.videoId)) {
                videoInfo.cookie = "http://v.youku.com/v_show/id_" + videoInfo.videoId + ".html";
                return videoInfo;
            }
        }

        String resolvedUrl = BaseVideoParser.resolveRedirect(pageUrl, null);
        // A protocol-relative target such as //host/path gets http: in front so that the prefix
        // test below can match it.
        if (resolvedUrl.startsWith("//")) {
            resolvedUrl = "http:" + resolvedUrl;
        }
        // Unlike the direct check above, a redirected URL in this form returns even without an id,
        // and the page is then not scraped.
        if (resolvedUrl.startsWith("http://video.tudou.com")) {
            currentPageUrl = resolvedUrl;
            String[] groups = RegexUtil.matchGroups("/v/([\\S]+?).html", resolvedUrl);
            videoInfo.videoId = groups[1];
            if (!Utility.stringIsEmpty(videoInfo.videoId)) {
                videoInfo.cookie = "http://v.youku.com/v_show/id_" + videoInfo.videoId + ".html";
            }
            return videoInfo;
        }

        // currentPageUrl is set back to the original URL, not the redirect target, before
        // scraping.
        currentPageUrl = pageUrl;
        String pageContent = "";
        try {
            // Only ParserException is caught here. On that failure pageContent stays empty,
            // neither pattern matches and videoId stays unset.
            pageContent = this.getHttpHelper().fetchUrl(pageUrl);
        } catch (ParserException e) {
            e.printStackTrace();
        }

        Pattern vcodePattern = Pattern.compile("vcode[\\s]*:[\\s]*['\"]?([^'\"]+)['\"]?");
        Pattern youkuCodePattern = Pattern.compile("youkuCode[\\s]*:[\\s]*['\"]?([^'\"]+)['\"]?");
        Matcher vcodeMatcher = vcodePattern.matcher(pageContent);
        Matcher youkuCodeMatcher = youkuCodePattern.matcher(pageContent);

        // vcode takes priority, and youkuCode is tried only when no vcode entry exists at all. A
        // vcode entry that trims to empty leaves videoId unset and youkuCode is not tried.
        if (vcodeMatcher != null && vcodeMatcher.find() && vcodeMatcher.groupCount() > 0) {
            String vcode = vcodeMatcher.group(1).trim();
            if (!Utility.stringIsEmpty(vcode)) {
                videoInfo.videoId = vcode;
            }
        } else if (youkuCodeMatcher != null && youkuCodeMatcher.find() && youkuCodeMatcher.groupCount() > 0) {
            String code = youkuCodeMatcher.group(1).trim();
            if (!Utility.stringIsEmpty(code)) {
                videoInfo.videoId = code;
            }
        }

        // The cookie field carries the referer URL, which is later sent as the Referer header and
        // used as the putCache key.
        if (!Utility.stringIsEmpty(videoInfo.videoId)) {
            videoInfo.cookie = "http://v.youku.com/v_show/id_" + videoInfo.videoId + ".html";
        }

        return videoInfo;
    }

    /**
     * Builds a map whose values are stream URLs by trying each source only while the map is still
     * empty. Exceptions are kept in lastException and rethrown only if every source, the remote
     * cache included, gives nothing.
     */
    @Override
    public final HashMap parseVideoUrls(Uri uri) {
        ParserException lastException = null;
        HashMap streams = new HashMap();
        String pageUrl = uri.toString();

        // On the CIBN path only CibnPlayParser is used. A non-empty map returns at once, and any
        // failure, an empty map included, is rethrown as a ParserException with code 6 or 65535,
        // so the later sources are skipped. Without a video id the code continues to the general
        // chain.
        if (DefaultVideoParser.isCIBN() || pageUrl.contains("cp=cibn")) {
            VideoInfo6 videoInfo = null;
            try {
                videoInfo = loadVideoInfo(pageUrl);
            } catch (ParserException e) {
                e.printStackTrace();
                lastException = e;
            }

            if (videoInfo != null && !Utility.stringIsEmpty(videoInfo.videoId)) {
                try {
                    CibnPlayParser parser = new CibnPlayParser();
                    streams = parser.getVideoUrls(videoInfo);

                    if (streams != null && streams.size() > 0) {
                        return streams;
                    }
                    throw new ParserException(6, "result is zero");
                } catch (ParserException e) {
                    e.printStackTrace();
                    throw new ParserException(6, e.getMessage());
                } catch (Throwable e) {
                    e.printStackTrace();
                    throw new ParserException(65535, e.getMessage());
                }
            }
        }

        // tudouContext is used only by the ad lookup at the end. loadPageInfo throws on an empty
        // URL, which ends the call before any source is tried.
        ParseContext2 tudouContext = loadPageInfo(pageUrl);
        VideoInfo6 videoInfo = this.loadVideoInfo(pageUrl);

        if (streams.size() == 0) {
            try {
                // An exception from any code ends the loop, so the remaining codes are not tried.
                for (int idx = 0; idx < definitionCodes.length; idx++) {
                    String code = definitionCodes[idx];
                    collectStreamsByCode(videoInfo, code, streams);
                    if (streams.size() > 0) break;
                }
            } catch (ParserException e) {
                lastException = e;
                e.printStackTrace();
            } catch (Throwable e) {
                lastException = new ParserException(6, e.getMessage());
                e.printStackTrace();
            }
        }

        if (streams.size() == 0) {
            try {
                // Failures in collectDefinitions are only logged and do not stop the chain.
                String[] definitionList = {"0401", "0402", "0501", "0502", "0503", "0505", "0506", "0507", "0103010202", "02010101", "02020102"};
                collectDefinitions(videoInfo, definitionList);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // When an id was found the fresh info is saved under pageUrl. Otherwise
            // loadCachedVideoInfo(pageUrl) replaces videoInfo, and that info then feeds
            // loadStreamsInto and every later stage.
            if (videoInfo != null && !Utility.stringIsEmpty(videoInfo.videoId)) {
                saveVideoInfo(pageUrl, videoInfo);
            } else {
                videoInfo = loadCachedVideoInfo(pageUrl);
            }

            try {
                loadStreamsInto(videoInfo, streams);
            } catch (ParserException e) {
                lastException = e;
                e.printStackTrace();
            } catch (Throwable e) {
                lastException = new ParserException(6, e.getMessage());
                e.printStackTrace();
            }
        }

        // This call replaces the map instead of adding to it and may return null; the checks below
        // treat null as empty.
        if (streams.size() == 0) {
            try {
                CibnPlayParser parser = new CibnPlayParser();
                streams = parser.getVideoUrls(videoInfo);
            } catch (ParserException e) {
                lastException = e;
                e.printStackTrace();
            } catch (Throwable e) {
                lastException = new ParserException(6, e.getMessage());
                e.printStackTrace();
            }
        }

        if (streams == null || streams.size() == 0) {
            try {
                // The stored referer URL is preferred. If it is missing it is rebuilt from the
                // video id, and when there is neither, StreamFiller is not called.
                if (!Utility.stringIsEmpty(videoInfo.cookie)) {
                    StreamFiller filler = new StreamFiller();
                    filler.fillStreams(videoInfo.cookie, videoInfo, streams);
                } else if (!Utility.stringIsEmpty(videoInfo.videoId)) {
                    videoInfo.cookie = "http://v.youku.com/v_show/id_" + videoInfo.videoId + ".html";
                    StreamFiller filler = new StreamFiller();
                    filler.fillStreams(videoInfo.cookie, videoInfo, streams);
                }
            } catch (ParserException e) {
                lastException = e;
                e.printStackTrace();
            } catch (Throwable e) {
                lastException = new ParserException(6, e.getMessage());
                e.printStackTrace();
            }
        }

        RemoteCacheParser cache = new RemoteCacheParser();
        if (streams == null || streams.size() == 0) {
            // If every source fails, streams from earlier runs are served from RemoteCacheParser. Entries
            // that fail removeInvalidUrls are dropped first.
            streams = cache.parseVideoInfo(uri);
            removeInvalidUrls(streams);
        } else {
            // On success the player is told to send these headers, with the referer URL from
            // loadVideoInfo, and decodeType 2. The extras are cached under that referer URL and
            // the streams under the page URL with a lifetime argument of 3600.
            HashMap headerParams = new HashMap();
            headerParams.put("User-Agent", "youku-tudou");
            headerParams.put("Referer", videoInfo.cookie);
            String headerJson = mapToJson(headerParams);
            this.extras.put("httpHeader", headerJson);
            this.extras.put("decodeType", "2");
            putCache(videoInfo.cookie, this.extras);
            cache.putParseUrls(uri.toString(), streams, 3600);
        }

        // lastException is overwritten by each failing stage, so the error thrown comes from the
        // latest failing source, not the first.
        if (streams == null || streams.size() <= 0) {
            if (lastException != null) {
                throw lastException;
            }
            throw new ParserException(6, "result is zero");
        }

        try {
            // The loop ends at the first stream URL under the vr host prefix. Extras are cached
            // for it only when Build.MODEL contains the string tested below.
            for (Object item : streams.entrySet()) {
                String url = (String) ((Map.Entry) item).getValue();
                if (url.startsWith("http://vr.tudou.com")) {
                    if (Build.MODEL.contains("Global_Edition_S800")) {
                        this.extras.put("decodeType", "2");
                        BaseVideoParser.setUserAgent(pageUrl);
                        putCache(BaseVideoParser.getUserAgent(), this.extras);
                    }
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            // The ad lookup is skipped on the CIBN path, when videoInfo.ready is set, and during
            // auto-play of the next item. Any failure inside is logged, so the streams are still
            // returned.
            if (!DefaultVideoParser.isCIBN() && !pageUrl.contains("cp=cibn") && !videoInfo.ready && !isAutoPlayNext()) {
                // adJson starts empty, so the first ad source always runs, and each later source
                // runs only while no ad info has been parsed.
                String adJson = "";

                if (Utility.stringIsEmpty(adJson)) {
                    String adXmlUrl = "";
                    // The video id is preferred, with the page's iid (playUrl) as the fallback.
                    // The scraped oid is passed as the second argument in either case.
                    if (videoInfo != null && !Utility.stringIsEmpty(videoInfo.videoId)) {
                        AdManager.getInstance();
                        adXmlUrl = AdManager.buildAdUrl(videoInfo.videoId, tudouContext.coverUrl, pageUrl);
                    } else if (tudouContext != null && !Utility.stringIsEmpty(tudouContext.playUrl)) {
                        AdManager.getInstance();
                        adXmlUrl = AdManager.buildAdUrl(tudouContext.playUrl, tudouContext.coverUrl, pageUrl);
                    }

                    if (!Utility.stringIsEmpty(adXmlUrl)) {
                        HashMap adRequestHeaders = new HashMap();
                        adRequestHeaders.put("Referer", pageUrl);
                        String adXmlContent = this.getHttpHelper().fetchString(adXmlUrl, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", adRequestHeaders, null, "utf-8", false);
                        if (!Utility.stringIsEmpty(adXmlContent)) {
                            JSONObject adObj = new JSONObject(adXmlContent);
                            AdManager.getInstance();
                            adJson = AdManager.parseAdInfo(adObj);
                            if (!Utility.stringIsEmpty(adJson)) {
                                // Parsed ad info goes into extras, which are cached under the key
                                // that getUserAgent returns after setUserAgent(pageUrl).
                                this.extras.put("adinfo", adJson);
                                BaseVideoParser.setUserAgent(pageUrl);
                                putCache(BaseVideoParser.getUserAgent(), this.extras);
                            }
                        }
                    }
                }

                if (Utility.stringIsEmpty(adJson)) {
                    String adXmlUrl = "";
                    if (videoInfo != null && !Utility.stringIsEmpty(videoInfo.videoId)) {
                        AdManager.getInstance();
                        // The second ad source builds its URL from videoInfo.site and
                        // videoInfo.position, falling back to videoInfo.referer when there is no
                        // video id.
                        adXmlUrl = AdManager.buildSiteAdUrl(videoInfo.videoId, videoInfo.site, videoInfo.position);
                    } else if (videoInfo != null && !Utility.stringIsEmpty(videoInfo.referer)) {
                        AdManager.getInstance();
                        adXmlUrl = AdManager.buildSiteAdUrl(videoInfo.referer, videoInfo.site, videoInfo.position);
                    }

                    HashMap adRequestHeaders = new HashMap();
                    adRequestHeaders.put("Referer", pageUrl);
                    String adXmlContent = this.getHttpHelper().fetchString(adXmlUrl, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", adRequestHeaders, null, "utf-8", false);
                    if (!Utility.stringIsEmpty(adXmlContent)) {
                        JSONObject adObj = new JSONObject(adXmlContent);
                        AdManager.getInstance();
                        adJson = AdManager.parseAdInfo(adObj);
                        if (!Utility.stringIsEmpty(adJson)) {
                            this.extras.put("adinfo", adJson);
                            BaseVideoParser.setUserAgent(pageUrl);
                            putCache(BaseVideoParser.getUserAgent(), this.extras);
                        }
                    }
                }

                // The last ad source needs a video id and sends a fixed test cookie, with a user
                // agent built from YoukuParser2.userAgentPrefix, the OS release and the device
                // model.
                if (Utility.stringIsEmpty(adJson) && videoInfo != null && !Utility.stringIsEmpty(videoInfo.videoId)) {
                    AdManager.getInstance();
                    String adUrl = AdManager.buildDoubleClickAdUrl(videoInfo.videoId);
                    if (!Utility.stringIsEmpty(adUrl)) {
                        String userAgent = YoukuParser2.userAgentPrefix + Build.VERSION.RELEASE + ";" + Build.MODEL;
                        HashMap headers = new HashMap();
                        headers.put("Cookie", "test_cookie=CheckForPermission; Domain=.doubleclick.net;");
                        String adXmlContent = this.getHttpHelper().fetchString(adUrl, userAgent, headers, null, "utf-8", false);

                        if (!Utility.stringIsEmpty(adXmlContent)) {
                            JSONObject adObj = new JSONObject(adXmlContent);
                            AdManager.getInstance();
                            String adInfo = AdManager.parseAdInfo(adObj);
                            if (!Utility.stringIsEmpty(adInfo)) {
                                this.extras.put("adinfo", adInfo);
                                BaseVideoParser.setUserAgent(pageUrl);
                                putCache(BaseVideoParser.getUserAgent(), this.extras);
                            }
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
