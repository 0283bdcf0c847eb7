package com.belnovio.p2pplayer;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class GxtvStreamResolver extends BaseParser {
    String refererUrl = null;
    String resolvedUrl = null;
    private Thread worker = null;

    final void recordStats() {
        if (this.stats != null) {
            this.stats.finishTime = System.currentTimeMillis() / 1000;
            this.stats.resultUrl = this.resolvedUrl;
            this.stats.sourceType = "_gxtv_m3u8";
            this.stats.parserName = GxtvStreamResolver.class.getSimpleName();
        }
    }

    /**
     * Writes resolvedUrl directly rather than through publish, so no worker check applies here.
     */
    private void resolve(String url) {
        if (TextUtils.isEmpty(url)) {
            this.resolvedUrl = "error://url=null";
            recordStats();
            return;
        }
        this.stats.startTime = System.currentTimeMillis() / 1000;
        this.refererUrl = url.substring("gxtv://".length());
        String htmlStr = HttpHelper.getContent2(this.refererUrl, null, true);
        String fluent = P2pUtils.extractGroup(htmlStr, "var Video_Fluent = \"(.*?)\";");
        String wsSecret = P2pUtils.extractGroup(htmlStr, "var WsSecret = \"(.*?)\";");
        String wsTime = P2pUtils.extractGroup(htmlStr, "var WsTime = \"(.*?)\";");
        // If any of the three values is missing the page is fetched once more; there is no further
        // retry.
        if (!(!TextUtils.isEmpty(fluent) && !TextUtils.isEmpty(wsSecret)) || TextUtils.isEmpty(wsTime)) {
            htmlStr = HttpHelper.getContent2(this.refererUrl, null, true);
            fluent = P2pUtils.extractGroup(htmlStr, "var Video_Fluent = \"(.*?)\";");
            wsSecret = P2pUtils.extractGroup(htmlStr, "var WsSecret = \"(.*?)\";");
            wsTime = P2pUtils.extractGroup(htmlStr, "var WsTime = \"(.*?)\";");
        }
        if ((TextUtils.isEmpty(fluent) || TextUtils.isEmpty(wsSecret)) ? true : TextUtils.isEmpty(wsTime)) {
            this.resolvedUrl = "error://htmlStr";
        } else {
            this.resolvedUrl = String.format("http://zb.gxtv.cn/live/nn_live%s.flv?wsSecret=%s&wsTime=%s", new Object[]{fluent, wsSecret, wsTime});
        }
        recordStats();
    }

    @Override
    public final boolean canParse(String url) {
        return !TextUtils.isEmpty(url) && url.contains("gxtv://http://");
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
        this.refererUrl = null;
        this.resolvedUrl = null;
        // Returns at once; the result appears when the task sets resolvedUrl.
        (worker = new Thread(new GxtvResolveTask(this, url))).start();
    }

    @Override
    public final synchronized void endParse(String url) {
        super.endParse(url);
        // Clearing worker makes publish ignore the old task, and clearing resolvedUrl makes
        // hasResult false again.
        worker = null;
        this.resolvedUrl = null;
    }

    /**
     * Stores a worker's result only while that worker's parse is the current one.
     */
    final synchronized void publish(String url) {
        // A task from an earlier startParse no longer matches worker, so it cannot overwrite the
        // newer result.
        if (worker == Thread.currentThread()) {
            resolvedUrl = url;
        }
    }

    @Override
    public final Map getHeaders(String url) {
        // Holds at most the Referer entry.
        Map headers = new HashMap(1);
        // refererUrl is null until the task has set it, so the map is empty before then.
        if (!TextUtils.isEmpty(this.refererUrl)) {
            headers.put("Referer", this.refererUrl);
        }
        return headers;
    }
}
