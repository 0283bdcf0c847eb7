/*
 * Checks one candidate playlist address on its own thread. If the address answers with an #EXTM3U
 * body while the parse is still open, it becomes LetvParser's result and the deadline is
 * cancelled.
 */
package com.belnovio.p2pplayer;

import android.text.TextUtils;

import java.util.Map;

final class LetvProbeTask implements Runnable {
    final LetvParser parser;
    final Map headers;
    final long timeout;
    final String url;
    
    LetvProbeTask(LetvParser parser, String url, Map headers, long timeout) {
        
        super();
         this.parser = parser;
        this.url = url;
        this.headers = headers;
        this.timeout = timeout;
    }
    
    @Override
    public final void run() {
        String s = url.replace(":443", "").replace(":8080", "");
        String result = HttpHelper.getWithTimeout(s, headers, timeout);
        // only the first candidate that answers with a playlist is kept
        if(!TextUtils.isEmpty(result) && result.startsWith("#EXTM3U") && parser.timer != null) {
            synchronized(parser) {
                // Only the first winner is stored; a later valid reply just cancels the timer,
                // which is then already null.
                if(TextUtils.isEmpty(LetvParser.resultUrl)) {
                    LetvParser.resultUrl = s;
                    if(parser.stats != null) {
                        parser.stats.parseType = "letv_proxy";
                        parser.stats.endTime = System.currentTimeMillis() / 1000L;
                        parser.stats.parsedUrl = LetvParser.resultUrl;
                        parser.stats.parserName = LetvParser.class.getSimpleName();
                    }
                }
                parser.cancelTimer();
            }
        }
    }
}
