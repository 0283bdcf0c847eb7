package com.belnovio.p2pplayer;

import android.text.TextUtils;
import android.text.format.DateUtils;

import java.util.HashMap;
import java.util.Map;

public class HenantvResolver extends ParseStatsTracker {
    String resultUrl = null;
    private Thread worker = null;

    final void recordStats() {
        if (stats != null) {
            stats.endTime = System.currentTimeMillis() / DateUtils.SECOND_IN_MILLIS;
            stats.resultUrl = resultUrl;
            stats.tag = "_henantv_web";
            stats.resolverName = HenantvResolver.class.getSimpleName();
        }
    }

    /**
     * Empty input publishes an error marker instead.
     */
    void resolve(String url) {
        if (TextUtils.isEmpty(url)) {
            publish("error://url=null");
            recordStats();
        } else {
            publish(String.format("%s?%s", url.substring(10), String.valueOf(System.currentTimeMillis())));
            recordStats();
        }
    }

    @Override
    public final boolean isActive() {
        return resultUrl != null;
    }

    @Override
    public final boolean isValidUrl(String url) {
        if (!TextUtils.isEmpty(url)
                && url.contains("HENantv://http://")
        ) {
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
        // Sized for the two fixed headers.
        Map headers = new HashMap(2);
        headers.put("Referer", "http://www.hntv.tv/live.shtml");
        headers.put("X-Requested-With", "ShockwaveFlash/17.0.0.134");
        return headers;
    }

    @Override
    public final synchronized void startParse(String url) {
        super.startParse(url);
        if (resultUrl != null) {
            resultUrl = null;
        }
        (worker = new Thread(new HenantvResolveTask(this, url))).start();
    }

    @Override
    public final synchronized void endParse(String url) {
        super.endParse(url);
        worker = null;
        // After this, isActive is false and publish from the old worker is ignored.
        resultUrl = null;
    }

    /**
     * Stores a worker's result only while that worker's parse is the current one.
     */
    final synchronized void publish(String url) {
        if (worker == Thread.currentThread()) {
            resultUrl = url;
        }
    }
}
