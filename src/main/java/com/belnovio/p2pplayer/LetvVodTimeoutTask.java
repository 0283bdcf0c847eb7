/*
 * Timer task: if no probe has filled the owner's resolvedUrl by the deadline, it sets a timeout
 * error marker and records stats.
 */
package com.belnovio.p2pplayer;

import android.text.TextUtils;

import java.util.TimerTask;

final class LetvVodTimeoutTask extends TimerTask {
    final LetvVodResolver owner;

    LetvVodTimeoutTask(LetvVodResolver resolver) {
        super();
        owner = resolver;
    }

    @Override
    public final void run() {
        if (TextUtils.isEmpty(owner.resolvedUrl)) {
            owner.resolvedUrl = "error://M3u8HttpTimeOut";
            owner.recordStats();
        }
    }
}
