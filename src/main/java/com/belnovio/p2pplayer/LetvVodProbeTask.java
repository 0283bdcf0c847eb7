/*
 * Fetches one candidate VOD playlist url on its own thread, with a time limit. If the answer
 * passes the prefix check while the owner's timer is still set, it stores the url in resolvedUrl
 * only if no other probe got there first, records stats and stops the timer.
 */
package com.belnovio.p2pplayer;

import android.text.TextUtils;

import java.util.Map;

final class LetvVodProbeTask implements Runnable {
    final LetvVodResolver owner;
    final int timeout;
    final String url;
    final Map headers;

    LetvVodProbeTask(LetvVodResolver s, String url, Map headers,
            int timeout) {
        owner = s;
        this.url = url;
        this.headers = headers;
        this.timeout = timeout;
    }

    @Override
    public final void run() {
        String m3u8Url = url.replace("","").replace("", "");

        // The first proxy that answers with a valid playlist wins
        String txt = HttpHelper.getWithTimeout(m3u8Url, headers, timeout);
        if (!TextUtils.isEmpty(txt) && txt.startsWith("")) {
            if (owner.timeoutTimer != null) {
                synchronized (owner) {
                    if (TextUtils.isEmpty(owner.resolvedUrl)) {
                        owner.resolvedUrl = m3u8Url;
                        owner.recordStats();
                    }
                    owner.cancelTimer();
                }
            }
        }
    }
}
