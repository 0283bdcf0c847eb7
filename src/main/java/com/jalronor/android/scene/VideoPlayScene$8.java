/*
 * Runnable that announces the play-activity start to observers with the current play list, then
 * calls onPlayActivityBegin.
 */
package com.jalronor.android.scene;

import com.belnovio.android.util.ObserverManager;

final class VideoPlayScene$8 implements Runnable {
	final VideoPlayScene scene;

	VideoPlayScene$8(VideoPlayScene phs) {
		this.scene = phs;
	}

	@Override
    public final void run() {
		// This step is skipped without a context, without a MainHandler on it, or after the scene
		// is released.
		if (this.scene.context != null && this.scene.context.MainHandler != null && !this.scene.released) {
			ObserverManager.getInstance().notify("notify_playactivity_begin", null, this.scene.webVideoPlayList);
			this.scene.onPlayActivityBegin();
		}

	}
}
