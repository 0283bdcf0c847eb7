package com.belnovio.p2pplayer;

/**
 * Runnable that resolves one URL off the calling thread through
 * GdphonePlayer.resolveUrl.
 */
final class UrlResolveTask implements Runnable {
    final GdphonePlayer resolver;
    final String url;

    UrlResolveTask(GdphonePlayer resolver, String url) {
        this.resolver = resolver;
        this.url = url;
    }

    /**
     * Runs on whatever thread starts this task and blocks it while the resolve call is in
     * progress.
     */
    @Override
    public final void run() {
        resolver.resolveUrl(url);
    }
}
