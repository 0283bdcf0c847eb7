package com.belnovio.p2pplayer;

final class ProxyStartTask implements Runnable {
    final ProxyUrlSource source;
    final String url;

    ProxyStartTask(ProxyUrlSource proxyUrlSource, String videoUrl) {
        this.source = proxyUrlSource;
        this.url = videoUrl;
    }

    @Override
    public final void run() {
        try {
            // recordStats runs only after a successful resolve; a throw leaves the stats
            // unfinished.
            this.source.resolveUrl(this.url);
            this.source.recordStats();
        } catch (Throwable e) {
            // Setting an error url makes hasResult true, so callers waiting on it still finish.
            this.source.publish("error://Throwable");
        }
    }
}
