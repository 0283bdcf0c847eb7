/*
 * UI-thread Runnable that starts playback of a WebVideoPlayItem if it has a video path, and
 * otherwise reports a parse failure. It acts only while that item is current and a hosting
 * Activity is not finishing.
 */
package com.jalronor.android.scene;

import android.app.Activity;

import com.belnovio.android.util.Utility;
import com.jalronor.android.model.WebVideoPlayItem;

final class VideoPlayScene$14 implements Runnable {
	final VideoPlayScene scene;
	final WebVideoPlayItem playItem;
	VideoPlayScene$14(VideoPlayScene phs, WebVideoPlayItem webVideoPlayItem) {
		this.scene = phs;
		this.playItem = webVideoPlayItem;
	}

	@Override
    public final void run() {
		if (this.scene.currentItem != null && (this.scene.context == null || !(this.scene.context instanceof Activity) || !this.scene.context.isFinishing()) && this.scene.currentItem == this.playItem) {
        	if (!Utility.stringIsEmpty(this.scene.currentItem.videoPath)) {
        		this.scene.startPlay();
        	} else {
        		this.scene.onUrlParseFailed();
        	}
        }

	}
}
