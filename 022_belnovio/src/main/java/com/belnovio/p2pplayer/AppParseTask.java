package com.belnovio.p2pplayer;

/**
 * Runs AppParser.resolveUrl on its own thread, so startParse returns at once. A failure still sets
 * resultUrl to an error.
 */
final class AppParseTask implements Runnable {

    final AppParser parser;
    final String url;

    AppParseTask(AppParser parser1, String url1)
    {
        super();
        parser = parser1;
        url = url1;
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
