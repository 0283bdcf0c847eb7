/*
 * Shows the live overlay only when the current scene type is 0. After a 100 ms delay on the main
 * handler, it tells the scene the overlay is shown and refreshes it.
 */
package com.jalronor.android.scene;

import com.belnovio.android.util.Utility;

final class ShowLiveOverlayTask implements Runnable {
	final IndexScene scene;

	ShowLiveOverlayTask(IndexScene scene) {
		this.scene = scene;
	}

	@Override
	public final void run() {
		if (SceneManager.instance.GetSceneType() == 0 && scene.activity != null) {
			scene.activity.ShowLiveOverlay();
			Utility.LogD("IndexRes", "ShowLiveOverlay");
			// If the scene is paused or has no main handler, the overlay stays visible but the
			// scene is never told.
			if (scene.activity != null && scene.activity.MainHandler != null && !scene.paused)
				scene.activity.MainHandler.postDelayed(new Runnable() {
					@Override
					public final void run() {
						scene.onLiveOverlayShown();
						scene.updateLiveOverlay();
					}
				}, 100L);
		}
	}
}
