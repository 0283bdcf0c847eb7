/*
 * Turns a lexiang link into a signed play url on a worker thread. startParse clears the result and
 * starts a LexiangResolveTask, remembering its thread in worker. Every result goes through
 * publish, which stores it only when the caller is that thread, so an older worker finishing after
 * a new start or an endParse cannot overwrite the current answer. The inner url is signed with the
 * city IP and the server time.
 */
package com.belnovio.p2pplayer;

import android.text.TextUtils;

import com.urlsign.UrlSigner;

public class LexiangUrlResolver extends ParseStatsTracker {
    // Resolved play url, or an "error://" marker
    String resolvedUrl = null;
    private Thread worker = null;

    void resolveUrl(String data) {
        if (TextUtils.isEmpty(data)) {
            publish("error://url=null");
        } else {
            data = data.substring(10);// lexiang://

            String ip = ParserUtil.getCityIp();
            if (TextUtils.isEmpty(ip)) {
                publish("error://ip=null");
            } else {
                long delta = HttpHelper.getServerTime();
                publish(UrlSigner.sign(data.replace("", "").replace("sora=7",
                        "sora=3"), "", ip, delta));
            }
        }
    }

    void recordStats() {
        if (stats != null) {
            stats.endTime = System.currentTimeMillis() / 1000L;
            stats.resultUrl = resolvedUrl;
            stats.tag = "";
            stats.parserName = LexiangUrlResolver.class.getSimpleName();
        }
    }

    @Override
    public final boolean isValidUrl(String url) {
        return !TextUtils.isEmpty(url) && url.contains("lexiang://http://");
    }

    @Override
    public final String getRedirectUrl(String url) {
        return this.resolvedUrl;
    }

    @Override
    public final boolean isActive() {
        return this.resolvedUrl != null;
    }

    @Override
    public final synchronized void startParse(String url) {
        super.startParse(url);
        resolvedUrl = null;
        stats.startTime = System.currentTimeMillis();
        (worker = new Thread(new LexiangResolveTask(this, url))).start();
    }

    @Override
    public final synchronized void endParse(String url) {
        super.endParse(url);
        worker = null;
        resolvedUrl = null;
    }

    /**
     * Stores a worker's result only while that worker's parse is the current one.
     */
    final synchronized void publish(String url) {
        if (worker == Thread.currentThread()) {
            resolvedUrl = url;
        }
    }
}
