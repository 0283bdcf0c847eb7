/*
 * Timer task that reports to NativePlayer the device-wide kilobytes received since startKb,
 * divided by 5.
 */
package com.belnovio.android.player;

import android.net.TrafficStats;

import java.util.TimerTask;

final class NativePlayerTrafficTask extends TimerTask {
    final NativePlayer nativePlayer;
    final double startKb;

    NativePlayerTrafficTask(NativePlayer nativePlayer, double startKb) {
        this.nativePlayer = nativePlayer;
        this.startKb = startKb;
    }

    public final void run() {
        // Example: a startKb of 1000 with 1500 KB received so far gives (1500 - 1000) / 5 = 100.
        NativePlayer.updateNetworkSpeed(this.nativePlayer, (int) ((TrafficStats.getTotalRxBytes() / 1024.0d - this.startKb) / 5.0d));
    }
}
