/*
 * Runnable that hands one URL to HenantvResolver.resolve, so the resolve runs on whichever thread
 * executes it.
 */
package com.belnovio.p2pplayer;

final class HenantvResolveTask implements Runnable {

    final HenantvResolver owner;
    final String url;

    HenantvResolveTask(HenantvResolver owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public final void run() {
        owner.resolve(url);
    }
}
