package com.belnovio.p2pplayer;

import android.text.TextUtils;

final class GxtvResolveTask implements Runnable {
    final GxtvStreamResolver owner;
    final String url;

    GxtvResolveTask(GxtvStreamResolver owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public final void run() {
        String htmlStr = null;
        if (TextUtils.isEmpty(this.url)) {
            this.owner.publish("error://url=null");
        } else {
            // Assumes stats is non-null, though recordStats allows null.
            this.owner.stats.startTime = System.currentTimeMillis() / 1000;
            this.owner.refererUrl = this.url.substring("gxtv://".length());
            htmlStr = HttpHelper.getContent2(this.owner.refererUrl, null, true);
            String fluent = P2pUtils.extractGroup(htmlStr, "var Video_Fluent = \"(.*?)\";");
            String wsSecret = P2pUtils.extractGroup(htmlStr, "var WsSecret = \"(.*?)\";");
            String wsTime = P2pUtils.extractGroup(htmlStr, "var WsTime = \"(.*?)\";");
            // Refetches once if any of the three values is empty; a second miss is not retried.
            if (!(!TextUtils.isEmpty(fluent) && !TextUtils.isEmpty(wsSecret)) || TextUtils.isEmpty(wsTime)) {
                htmlStr = HttpHelper.getContent2(this.owner.refererUrl, null, true);
                fluent = P2pUtils.extractGroup(htmlStr, "var Video_Fluent = \"(.*?)\";");
                wsSecret = P2pUtils.extractGroup(htmlStr, "var WsSecret = \"(.*?)\";");
                wsTime = P2pUtils.extractGroup(htmlStr, "var WsTime = \"(.*?)\";");
            }
            if ((TextUtils.isEmpty(fluent) || TextUtils.isEmpty(wsSecret)) ? true : TextUtils.isEmpty(wsTime)) {
                this.owner.publish("error://htmlStr");
            } else {
                // For fluent 1, secret s and time t this gives
                // .../nn_live1.flv?wsSecret=s&wsTime=t.
                this.owner.publish(String.format("http://zb.gxtv.cn/live/nn_live%s.flv?wsSecret=%s&wsTime=%s", new Object[]{fluent, wsSecret, wsTime}));
            }
        }
        this.owner.recordStats();
    }
}
