/*
 * Runnable that hands one URL to HebtvResolver.resolve, so the resolve runs on whichever thread
 * executes it.
 */
package com.belnovio.p2pplayer;

final class HebtvResolveTask implements Runnable {

    final HebtvResolver owner;
    final String url;

    HebtvResolveTask(HebtvResolver owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public final void run() {
        owner.resolve(url);
    }
}
