package com.belnovio.p2pplayer;

import android.text.TextUtils;

import java.util.TimerTask;

final class LetvProxyTimeoutTask extends TimerTask {
    final FallbackPlayer service;
    
    LetvProxyTimeoutTask(FallbackPlayer fallbackplayer) {
        super();
        service = fallbackplayer;
    }

    @Override
    public final void run() {
        // Leaves a result already set by a probe in place; only an empty result becomes the
        // timeout error.
        if(TextUtils.isEmpty(service.resultUrl)) {
            service.resultUrl = "error://M3u8HttpTimeOut";
            FallbackPlayer.updateStats(service);
        }
    }
}
