/*
 * Worker body for LetvM3u8Resolver: it stamps the start time in seconds, runs resolveUrl, turns
 * any thrown error into an error marker in the shared result, then records stats.
 */
package com.belnovio.p2pplayer;

final class LetvResolveTask implements Runnable {
    final LetvM3u8Resolver owner;
    final String url;

    LetvResolveTask(LetvM3u8Resolver resolver, String s) {
        owner = resolver;
        url = s;
    }

    @Override
    public final void run() {
        try {
            owner.stats.startTime = System.currentTimeMillis() / 1000L;
            owner.resolveUrl(url);
        } catch (Throwable e) {
            LetvM3u8Resolver.result = "error://Throwable";
        }
        owner.resetStats();
    }
}
