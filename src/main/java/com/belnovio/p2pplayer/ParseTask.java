/*
 * Resolves one URL on the executing thread and then records stats; any Throwable from either step
 * is published through the resolver as an error marker instead of being thrown.
 */
package com.belnovio.p2pplayer;

final class ParseTask implements Runnable {
    final AppVodResolver parser;
    final String url;

    ParseTask(AppVodResolver appvodobj, String url) {
        this.parser = appvodobj;
        this.url = url;
    }

    @Override
    public final void run() {
        try {
            this.parser.resolveUrl(this.url);
            this.parser.recordStats();
        } catch (Throwable th) {
            this.parser.publish("error://Throwable");
        }
    }
}
