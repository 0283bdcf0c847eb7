/*
 * Timer task: if no probe has set the shared static result by the deadline, it stores a timeout
 * error marker and records stats.
 */
package com.belnovio.p2pplayer;

import android.text.TextUtils;

import java.util.TimerTask;

final class LetvTimeoutTask extends TimerTask {
    final LetvM3u8Resolver owner;

    LetvTimeoutTask(LetvM3u8Resolver resolver) {
        super();
        owner = resolver;
    }

    @Override
    public final void run() {
        if (TextUtils.isEmpty(LetvM3u8Resolver.result)) {
            LetvM3u8Resolver.result = "error://M3u8HttpTimeOut";
            owner.resetStats();
        }
    }
}
