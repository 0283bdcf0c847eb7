/*
 * Resolves a gdtv RTMP URL on a background thread by fetching the channel's page, pulling the
 * player path from it and keeping the URL up to its query string. startParse clears the three
 * fields and starts the worker, resolve fills them and records stats, and callers then read
 * getRedirectUrl and getHeaders, which return whatever the fields hold at that moment.
 */
package com.belnovio.p2pplayer;

import android.text.TextUtils;
import android.text.format.DateUtils;

import java.util.HashMap;
import java.util.Map;

public class GdtvResolver extends ParseStatsTracker {
    String resultUrl = null, pageUrl = null, playerPath = null;

    final void clearStats() {
        if (stats != null) {
            stats.endTime = System.currentTimeMillis() / DateUtils.SECOND_IN_MILLIS;
            stats.resultUrl = resultUrl;
            stats.tag = "_gdtv_m3u8";
            stats.resolverName = GdtvResolver.class.getSimpleName();
        }
    }

    void resolve(String url) {
        String htmlStr, tempStr;
        int tempInt;
        if (TextUtils.isEmpty(url)) {
            resultUrl = "error://url=null";
            clearStats();
        } else {
            stats.startTime = System.currentTimeMillis() / DateUtils.SECOND_IN_MILLIS;
            // Takes everything after the first "id=", so for ...&id=123 this is "123"; without
            // "id=", indexOf gives -1 and the substring starts at index 2.
            tempStr = url.substring(url.indexOf("id=") + 3);
            if (TextUtils.isEmpty(tempStr)) {
                resultUrl = "error://url=null";
                clearStats();
            } else {
                pageUrl = String.format("http://v.gdtv.cn/option/com_content/ItemId/%s/", tempStr);
                htmlStr = HttpHelper.getContent2(pageUrl, null, true);
                if (TextUtils.isEmpty(htmlStr)) {
                    resultUrl = "error://htmlStr=null";
                    clearStats();
                } else {
                    playerPath = ParserUtil.extractRegexGroup(htmlStr, "var playerPath = \"(.*?)\";");
                    tempInt = url.indexOf('?');
                    if (tempInt < 0) tempInt = url.length();
                    resultUrl = url.substring(0, tempInt);
                    clearStats();
                }
            }
        }
    }

    @Override
    public final boolean isActive() {
        return resultUrl != null;
    }

    @Override
    public final boolean isValidUrl(String url) {
        if (!TextUtils.isEmpty(url)
                && url.contains("rtmp://v2.gdtv.cn:1935")
                && url.contains("host=gdtv")) {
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
        // Only non-empty values are added, so the map lacks a key while resolve is still running
        // or when no player path matched.
        Map headers = new HashMap();
        if (!TextUtils.isEmpty(pageUrl))
            headers.put("rtmp_pageurl", pageUrl);
        if (!TextUtils.isEmpty(playerPath))
            headers.put("rtmp_swfurl", playerPath);
        return headers;
    }

    @Override
    public final void startParse(String url) {
        super.startParse(url);
        resultUrl = null;
        pageUrl = null;
        playerPath = null;
        new Thread(new GdtvResolveTask(this, url)).start();
    }

    @Override
    public final void endParse(String url) {
        super.endParse(url);
        resultUrl = null;
    }
}
