package com.belnovio.p2pplayer;

/**
 * Runnable that resolves one URL off the calling thread through the static
 * GdphoneResolver.resolveUrl.
 */
final class UrlResolveTask implements Runnable {
    final GdphoneResolver resolver;
    final String url;

    UrlResolveTask(GdphoneResolver resolver, String url) {
        this.resolver = resolver;
        this.url = url;
    }

    /**
     * Runs on whatever thread starts this task and blocks it while the resolve call is in
     * progress.
     */
    @Override
    public final void run() {
        GdphoneResolver.resolveUrl(resolver, url);
    }
}
