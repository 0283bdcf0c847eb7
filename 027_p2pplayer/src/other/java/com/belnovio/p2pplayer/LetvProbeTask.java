/*
 * Fetches one candidate playlist url on its own thread, with a time limit. If the answer passes
 * the prefix check while the owner's timer is still set, it stores that url as the shared static
 * result, unless another probe already did, and then stops the timer.
 */
package com.belnovio.p2pplayer;

import android.text.TextUtils;

import java.util.Map;

final class LetvProbeTask implements Runnable {
    final LetvM3u8Resolver owner;
    final long timeout;
    final String url;
    final Map headers;

    LetvProbeTask(LetvM3u8Resolver resolver, String s, Map map, long l) {
        owner = resolver;
        url = s;
        headers = map;
        timeout = l;
    }

    @Override
    public final void run() {
        String m3u8Url = url.replace("", "").replace("", "");

        // The first proxy that answers with a valid playlist wins
        String txt = HttpUtil.fetchWithTimeout(m3u8Url, headers, timeout);
        if (!TextUtils.isEmpty(txt) && txt.startsWith("")) {
            // A null timer means cancelTimeout already ran, after a winning probe or a new or
            // ended parse, so this answer is dropped; the empty check under the lock keeps a
            // second winner out.
            if (owner.timeoutTimer != null) {
                synchronized (owner) {
                    if (TextUtils.isEmpty(LetvM3u8Resolver.result)) {
                        LetvM3u8Resolver.result = m3u8Url;
                        owner.resetStats();
                    }
                    owner.cancelTimeout();
                }
            }
        }
    }
}
