/*
 * Resolves a matching rtmp live-stream URL into a playable URL plus rtmp page and swf headers,
 * doing the network work on a background thread. startParse clears the old result and starts a
 * GdtvResolveTask worker. Results enter through publish, which keeps them only while the calling
 * thread is still the current worker, so a parse replaced by a newer startParse or ended by
 * endParse cannot overwrite state. hasResult and getParsedUrl read resolvedUrl, and getHeaders
 * reads pageUrl and swfUrl.
 */
package com.belnovio.p2pplayer;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class GdtvStreamResolver extends BaseParser {
    String resolvedUrl = null;
    private Thread worker = null;
    String pageUrl = null;
    String swfUrl = null;

    final void recordStats() {
        if (this.stats != null) {
            this.stats.finishTime = System.currentTimeMillis() / 1000;
            this.stats.resultUrl = this.resolvedUrl;
            this.stats.sourceType = "_gdtv_m3u8";
            this.stats.parserName = GdtvStreamResolver.class.getSimpleName();
        }
    }

    private void resolve(String url) {
        String htmlStr = null;
        if (TextUtils.isEmpty(url)) {
            this.resolvedUrl = "error://url=null";
            recordStats();
            return;
        }
        this.stats.startTime = System.currentTimeMillis() / 1000;
        String strGroup = url.substring(url.indexOf("id=") + 3);
        if (TextUtils.isEmpty(strGroup)) {
            this.resolvedUrl = "error://url=null";
            recordStats();
            return;
        }
        // The text after "id=" selects the page, so an input ending in "id=123" fetches
        // .../ItemId/123/.
        this.pageUrl = String.format("http://v.gdtv.cn/option/com_content/ItemId/%s/", new Object[]{strGroup});
        htmlStr = HttpHelper.getContent2(this.pageUrl, null, true);
        if (TextUtils.isEmpty(htmlStr)) {
            this.resolvedUrl = "error://htmlStr=null";
            recordStats();
            return;
        }
        this.swfUrl = P2pUtils.extractGroup(htmlStr, "var playerPath = \"(.*?)\";");
        // cut off the query string ('?')
        int index = url.indexOf(63);
        if (index < 0) {
            index = url.length();
        }
        this.resolvedUrl = url.substring(0, index);
        recordStats();
    }

    @Override
    public final boolean canParse(String url) {
        return !TextUtils.isEmpty(url) && url.contains("rtmp://v2.gdtv.cn:1935") && url.contains("host=gdtv");
    }

    @Override
    public final String getParsedUrl(String url) {
        return this.resolvedUrl;
    }

    @Override
    public final boolean hasResult(String url) {
        return this.resolvedUrl != null;
    }

    @Override
    public final synchronized void startParse(String url) {
        super.startParse(url);
        this.resolvedUrl = null;
        this.pageUrl = null;
        this.swfUrl = null;
        (worker = new Thread(new GdtvResolveTask(this, url))).start();
    }

    @Override
    public final synchronized void endParse(String url) {
        super.endParse(url);
        // Once worker is cleared, a still-running task's later publish no longer matches it and is
        // dropped.
        worker = null;
        this.resolvedUrl = null;
    }

    /**
     * Stores a worker's result and swf url only while that worker's parse is the current one.
     */
    final synchronized void publish(String url, String swf) {
        if (worker == Thread.currentThread()) {
            resolvedUrl = url;
            swfUrl = swf;
        }
    }

    @Override
    public final Map getHeaders(String url) {
        // Each header is added only when its value is set, so the map is empty until a page has
        // been fetched.
        Map headers = new HashMap();
        if (!TextUtils.isEmpty(this.pageUrl)) {
            headers.put("rtmp_pageurl", this.pageUrl);
        }
        if (!TextUtils.isEmpty(this.swfUrl)) {
            headers.put("rtmp_swfurl", this.swfUrl);
        }
        return headers;
    }
}
