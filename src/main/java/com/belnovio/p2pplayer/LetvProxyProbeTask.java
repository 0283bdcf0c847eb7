/*
 * Probes one LetvVodResolver candidate within the timeout, using the port-stripped address. If the
 * body starts with #EXTM3U while timeoutTimer is still set, the address is stored as resolvedUrl
 * under the resolver's lock.
 */
package com.belnovio.p2pplayer;

import android.text.TextUtils;

import java.util.Map;

final class LetvProxyProbeTask implements Runnable {
    final LetvVodResolver service;
    final Map probeHeaders;
    final int timeout;
    final String url;
    
    LetvProxyProbeTask(LetvVodResolver service, String url, Map probeHeaders, int timeout) {
        super();
          this.service = service;
        this.url = url;
        this.probeHeaders = probeHeaders;
        this.timeout = timeout;
    }

    @Override
    public final void run() {
          String s = url.replace(":443", "").replace(":8080", "");
        String result = HttpHelper.getWithTimeout(s, probeHeaders, timeout);
        if(!TextUtils.isEmpty(result) && result.startsWith("#EXTM3U") && service.timeoutTimer != null) {
            synchronized (service) {
                // Only the first valid reply is stored; every valid reply cancels the timer.
                if (TextUtils.isEmpty(service.resolvedUrl)) {
                    service.resolvedUrl = s;
                    service.recordStats();
                }
                service.cancelTimer();
            }
        }
    }
}
