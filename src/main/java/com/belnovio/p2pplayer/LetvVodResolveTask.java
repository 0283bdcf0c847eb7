/*
 * Worker body for LetvVodResolver: it runs resolveUrl and records stats; a thrown error sets an
 * error marker but does not record stats.
 */
package com.belnovio.p2pplayer;

final class LetvVodResolveTask implements Runnable {
    final LetvVodResolver owner;
    final String url;

    LetvVodResolveTask(LetvVodResolver s, String url) {
        owner = s;
        this.url = url;
    }

    @Override
    public final void run() {
        try {
            owner.resolveUrl(url);
            owner.recordStats();
        } catch (Throwable e) {
            owner.resolvedUrl = "error://Throwable";
        }
    }
}
