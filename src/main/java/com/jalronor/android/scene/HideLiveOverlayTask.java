/*
 * Tears down a scene's live overlay when its activity exists: it stops the overlay unless a manual
 * update is in progress, tells the scene, clears its shown flag, then queues the actual hide onto
 * the GL thread.
 */
package com.jalronor.android.scene;

import com.belnovio.android.util.Utility;
import com.jalronor.android.LibUpdater;

final class HideLiveOverlayTask implements Runnable {
	final IndexScene scene;

    HideLiveOverlayTask(IndexScene scene) {
		this.scene = scene;
	}

	@Override
	public final void run() {
		if (scene.activity != null) {
            if (!LibUpdater.isManualUpdate()) {
                scene.activity.StopLiveOverlay(scene.liveOverlayStopValue);
            }
			scene.onLiveOverlayStopped();
			scene.liveOverlayShown = false;
			scene.activity.runOnGLThread(new Runnable() {
				@Override
				public final void run() {
					scene.activity.HideLiveOverlay();
				}
			});
			Utility.LogD("IndexRes", "HideLiveOverlay");
		}
	}
}
