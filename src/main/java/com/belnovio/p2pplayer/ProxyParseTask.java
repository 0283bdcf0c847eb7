package com.belnovio.p2pplayer;

/**
 * Runs resolveUrl off the caller's thread. Any throw still sets resultUrl, so hasResult does not
 * stay false forever.
 */
final class ProxyParseTask implements Runnable {

    final ProxyParser parser;
    final String url;

    ProxyParseTask(ProxyParser parser, String url)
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
            // If resolveUrl throws, recordStats is skipped, so the stats keep no end time for this
            // parse.
            parser.publish("error://Throwable");
        } 
    }
}
