package com.belnovio.p2pplayer;

import android.text.TextUtils;
import android.text.format.DateUtils;

import java.util.HashMap;
import java.util.Map;

public class GxtvResolver extends ParseStatsTracker {
    /**
     * resultUrl doubles as the completion flag: null means no result yet.
     */
    String resultUrl = null, pageUrl = null;

    final void clearStats() {
        if (stats != null) {
            stats.endTime = System.currentTimeMillis() / DateUtils.SECOND_IN_MILLIS;
            stats.resultUrl = resultUrl;
            stats.tag = "_gxtv_m3u8";
            stats.resolverName = GxtvResolver.class.getSimpleName();
        }
    }

    void resolve(String url) {
        String htmlStr, video_Fluent, ws_Secret, ws_Time;
        if (TextUtils.isEmpty(url)) {
            resultUrl = "error://url=null";
            clearStats();
        } else {
            stats.startTime = System.currentTimeMillis() / DateUtils.SECOND_IN_MILLIS;
            pageUrl = url.substring(7);
            htmlStr = HttpHelper.getContent2(pageUrl, null, true);
            video_Fluent = ParserUtil.extractRegexGroup(htmlStr, "var Video_Fluent = \"(.*?)\";");
            ws_Secret = ParserUtil.extractRegexGroup(htmlStr, "var WsSecret = \"(.*?)\";");
            ws_Time = ParserUtil.extractRegexGroup(htmlStr, "var WsTime = \"(.*?)\";");
            // A missing value triggers exactly one more fetch. A second miss yields an error
            // marker instead of a partial URL.
            if (TextUtils.isEmpty(video_Fluent) || TextUtils.isEmpty(ws_Secret) || TextUtils.isEmpty(ws_Time)) {
                htmlStr = HttpHelper.getContent2(pageUrl, null, true);
                video_Fluent = ParserUtil.extractRegexGroup(htmlStr, "var Video_Fluent = \"(.*?)\";");
                ws_Secret = ParserUtil.extractRegexGroup(htmlStr, "var WsSecret = \"(.*?)\";");
                ws_Time = ParserUtil.extractRegexGroup(htmlStr, "var WsTime = \"(.*?)\";");
            }
            if (TextUtils.isEmpty(video_Fluent) || TextUtils.isEmpty(ws_Secret) || TextUtils.isEmpty(ws_Time)) {
                resultUrl = "error://htmlStr";
            } else {
                // All three values are known to be non-empty here, so the URL carries no empty
                // wsSecret or wsTime.
                resultUrl = String.format("http://zb.gxtv.cn/live/nn_live%s.flv?wsSecret=%s&wsTime=%s", video_Fluent, ws_Secret, ws_Time);
            }
            // Stats are recorded once for both branches, so they hold either the built URL or the
            // error marker.
            clearStats();
        }
    }

    @Override
    public final boolean isActive() {
        return resultUrl != null;
    }

    @Override
    public final boolean isValidUrl(String url) {
        if (!TextUtils.isEmpty(url)
                && url.contains("gxtv://http://")) {
            return true;
        } else
            return false;
    }

    @Override
    public final String getRedirectUrl(String url) {
        return resultUrl;
    }

    @Override
    public final Map getHeaders(String url) {
        // Capacity 1 fits the single Referer entry.
        Map headers = new HashMap(1);
        if (!TextUtils.isEmpty(pageUrl))
            headers.put("Referer", pageUrl);

        return headers;
    }

    /**
     * pageUrl is reset as well, so a stale Referer from the last page is never sent while the new
     * parse runs.
     */
    @Override
    public final void startParse(String url) {
        super.startParse(url);
        pageUrl = null;
        resultUrl = null;
        new Thread(new GxtvResolveTask(this, url)).start();
    }

    @Override
    public final void endParse(String url) {
        super.endParse(url);
        // pageUrl is kept, so getHeaders still returns the Referer after the parse ends.
        resultUrl = null;
    }
}
