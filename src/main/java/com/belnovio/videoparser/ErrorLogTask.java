/*
 * Carries one error log's URL and headers into a thread; run sends them through
 * ParserLogger.sendLogRequest and ignores both its result and any exception.
 */
package com.belnovio.videoparser;

import java.util.Map;

final class ErrorLogTask implements Runnable {
    
    final StringBuilder url;
    final Map headers;
    
    ErrorLogTask(StringBuilder url, Map headers) {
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
