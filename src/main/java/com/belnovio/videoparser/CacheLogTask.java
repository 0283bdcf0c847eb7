/*
 * Sends one cache-access log on its own thread; run reads the URL builder only when it starts, so
 * appending must finish before start, and any failure is swallowed.
 */
package com.belnovio.videoparser;

import java.util.Map;

final class CacheLogTask implements Runnable {
    
    final RemoteCacheParser parser;
    final StringBuilder url;
    final Map headers;
    
    CacheLogTask(RemoteCacheParser parser, StringBuilder url, Map headers) {
        this.parser = parser;
        this.url = url;
        this.headers = headers;
    }

    @Override
    public final void run() {
        try {
            ParserLogger.sendLogRequest(this.url.toString(), headers);
        } catch (Exception ex) {
            
        }
    }

}
