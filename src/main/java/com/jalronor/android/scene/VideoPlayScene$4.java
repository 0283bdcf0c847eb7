/*
 * Runnable that calls the scene's loadSources only when hasPendingLoad reports that no load is
 * pending.
 */
package com.jalronor.android.scene;

final class VideoPlayScene$4 implements Runnable {
	final VideoPlayScene scene;
	VideoPlayScene$4(VideoPlayScene phs) {
		this.scene = phs;
	}

	@Override
    public final void run() {
		if (!this.scene.hasPendingLoad()) {
			this.scene.loadSources();
		}

	}
}
