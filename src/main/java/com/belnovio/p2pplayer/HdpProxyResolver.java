package com.belnovio.p2pplayer;

import android.text.TextUtils;
import android.text.format.DateUtils;

import org.json.JSONObject;

public final class HdpProxyResolver extends ParseStatsTracker {

    String resultUrl = null;
    private Thread worker = null;

    void recordStats() {
        if (stats != null) {
            stats.endTime = System.currentTimeMillis() / DateUtils.SECOND_IN_MILLIS;
            stats.resultUrl = resultUrl;
            stats.tag = "_hdp_proxy";
            stats.resolverName = "AniuParser";
        }
    }

    void resolve(String url) {
        if (TextUtils.isEmpty(url)) {
            publish("error://url=null");
        } else {
            // Fetches once more on an empty reply; if both are empty the error is published, but
            // parsing still runs, throws and is caught, and the error is kept.
            String htmlStr = HttpHelper.getContent2(url, null, false);
            if (TextUtils.isEmpty(htmlStr)) {
                htmlStr = HttpHelper.getContent2(url, null, false);
                if (TextUtils.isEmpty(htmlStr))
                    publish("error://htmlStr=null");
            }
            try {
                JSONObject json = new JSONObject(htmlStr);
                publish(json.getString("url"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            publish(TextUtils.isEmpty(resultUrl) ? "error://proxy=null" : resultUrl);
        }
    }

    @Override
    public final boolean isActive() {
        return resultUrl != null;
    }

    @Override
    public final boolean isValidUrl(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith("moli-proxy-hdp://");
    }

    @Override
    public final String getRedirectUrl(String url) {
        return resultUrl;
    }

    @Override
    public final synchronized void startParse(String url) {
        super.startParse(url);
        resultUrl = null;
        // Bad input sets the error directly and starts no worker.
        if (TextUtils.isEmpty(url) || !url.startsWith("moli-proxy-hdp://")) {
            resultUrl = "error://url=null";
        } else {
            stats.startTime = System.currentTimeMillis();
            (worker = new Thread(new HdpProxyTask(this, url))).start();
        }
    }

    @Override
    public final synchronized void endParse(String url) {
        super.endParse(url);
        worker = null;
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
