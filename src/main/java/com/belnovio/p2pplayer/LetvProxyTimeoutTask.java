package com.belnovio.p2pplayer;

import android.text.TextUtils;

import java.util.TimerTask;

final class LetvProxyTimeoutTask extends TimerTask {
    final LetvVodResolver service;
    
    LetvProxyTimeoutTask(LetvVodResolver fallbackplayer) {
        super();
        service = fallbackplayer;
    }

    @Override
    public final void run() {
        // Leaves a result already set by a probe in place; only an empty result becomes the
        // timeout error.
        if(TextUtils.isEmpty(service.resolvedUrl)) {
            service.resolvedUrl = "error://M3u8HttpTimeOut";
            service.recordStats();
        }
    }
}
