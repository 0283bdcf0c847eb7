/*
 * Sends a parse-failure log built by ParserLogger.logFailure on a worker thread; the URL builder
 * is read only when run starts, and errors are dropped.
 */
package com.belnovio.videoparser;

import java.util.Map;

final class FailureLogTask implements Runnable {
    
    final ParserLogger logger;
    final StringBuilder url;
    final Map headers;
    
    FailureLogTask(ParserLogger logger, StringBuilder url, Map headers) {
        this.logger = logger;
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
