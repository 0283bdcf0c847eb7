/*
 * Runs on the thread started by reset() and reports that playback stopped, doing nothing when no
 * application context is available.
 */
package com.belnovio.p2pplayer;

import android.content.Context;

import com.belnovio.android.util.Utility;

final class P2pReleaseTask implements Runnable {
	final P2pMediaSource mSource;
	
	P2pReleaseTask(P2pMediaSource source) {
		mSource = source;
	}
	
	@Override
	public final void run() {
		Context ctx = Utility.getContext();
		if (ctx != null)
			P2pReporter.reportPlayStop(ctx);
	}
}
