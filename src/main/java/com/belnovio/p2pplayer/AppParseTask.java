/*
 * Runs one parse of a url on a worker thread: it resolves the url, then records stats. If anything
 * is thrown, it publishes an error result and skips the stats.
 */
package com.belnovio.p2pplayer;

final class AppParseTask implements Runnable {

    final AppParser parser;
    final String url;

    AppParseTask(AppParser parser, String url)
    {
        super();
        this.parser = parser;
        this.url = url;
    }

    @Override
    public void run()
    {
        try {
            parser.resolveUrl(url);
            parser.recordStats();
        } catch (Throwable e) {
            parser.publish("error://Throwable");
        } 
    }
}
