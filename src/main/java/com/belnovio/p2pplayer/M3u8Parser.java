/*
 * Fetches the load-balancer JSON for a signed live request and returns the candidate m3u8 urls
 * from its location entries. Each failure yields a one-element list holding an error marker: an
 * empty url, no stream id, an empty answer, or an answer without an http location or the stream's
 * path. Callers therefore read size one as either a single url or a failure.
 */
package com.belnovio.p2pplayer;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class M3u8Parser {
    public static List fetchPlaylist(String url) {
        List proxyList = new ArrayList();
        if (TextUtils.isEmpty(url)) {
            proxyList.add("error://Url=null");
        } else {
            // The lazy group stops at the first "&", so a stream_id that is the last parameter is
            // not found and the request fails.
            String strm = ParserUtil.extractRegexGroup(url,
                    "stream_id=(.*?)&");
            if (TextUtils.isEmpty(strm)) {
                proxyList.add("error://stream_id=null");
            } else {
                Map headers = new HashMap(2);
                headers.put("User-Agent", "SuperNode Downloader/1.0.5");
                headers.put("Connection", "close");
                String txt = HttpHelper.getContent2(url, headers, true);
                if (TextUtils.isEmpty(txt)) {
                    proxyList.add("error://Url=null");
                } else {
                    // Collect every "location" entry of the JSON answer
                    txt = txt.replace("\\", "");
                    txt = txt.replace(" ", "");
                    if (!txt.contains("\"location\":\"http:")
                            || !txt.contains("" + strm + "/desc.m3u8")) {
                        proxyList.add("error://M3U8UrlError");
                    } else {
                        proxyList = ParserUtil.findAllGroups(txt,
                                "\"location\":\"(.*?)\"");
                        if (proxyList == null || proxyList.size() <= 0) {
                            proxyList.add("error://M3U8UrlError");
                        }
                    }
                }
            }
        }
        return proxyList;
    }
}
