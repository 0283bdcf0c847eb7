package com.belnovio.p2pplayer;

import android.text.TextUtils;

import java.util.TimerTask;

final class LetvTimeoutTask extends TimerTask {
    final LetvParser parser;

    LetvTimeoutTask(LetvParser parser) {
        this.parser = parser;
    }

    @Override
    public final void run() {
        // An empty string also counts as no result.
        if(TextUtils.isEmpty(LetvParser.resultUrl)) {
            LetvParser.resultUrl = "error://M3u8HttpTimeOut";
            if(parser.stats != null) {
                parser.stats.parseType = "letv_proxy";
                parser.stats.endTime = System.currentTimeMillis() / 1000L;
                parser.stats.parsedUrl = LetvParser.resultUrl;
                parser.stats.parserName = LetvParser.class.getSimpleName();
            }
        }
    }
}
