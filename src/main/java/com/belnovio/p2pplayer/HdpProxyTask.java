package com.belnovio.p2pplayer;

final class HdpProxyTask implements Runnable {

    final HdpProxyResolver owner;
    final String url;

    HdpProxyTask(HdpProxyResolver owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public final void run() {
        // Any Throwable still sets resultUrl, so a caller polling isActive is never left waiting
        // forever.
        try {
            // strip the "moli-proxy-hdp://" prefix
            owner.resolve(url.substring(17));
            owner.recordStats();
        } catch (Throwable e) {
            owner.publish("error://Throwable");
        }
    }
}
