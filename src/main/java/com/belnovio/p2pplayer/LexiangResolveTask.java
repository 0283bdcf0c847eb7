/*
 * Worker body for LexiangUrlResolver: it runs resolveUrl and records stats, or publishes an error
 * marker if anything throws; publish ignores it once this worker is no longer current.
 */
package com.belnovio.p2pplayer;

final class LexiangResolveTask implements Runnable {
    final LexiangUrlResolver owner;
    final String url;

    LexiangResolveTask(LexiangUrlResolver resolver, String s) {
        owner = resolver;
        url = s;
    }

    @Override
    public final void run() {
        try {
            owner.resolveUrl(url);
            owner.recordStats();
        } catch (Throwable e) {
            owner.publish("error://Throwable");
        }
    }
}
