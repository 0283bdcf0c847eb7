/*
 * Runnable that installs a loaded play list on the scene and then prepares its start item.
 */
package com.jalronor.android.scene;

import com.jalronor.android.model.WebVideoPlayList;

final class VideoPlayScene$11 implements Runnable {
	final VideoPlayScene scene;
	final WebVideoPlayList playList;
	VideoPlayScene$11(VideoPlayScene phs, WebVideoPlayList webVideoPlayList) {
		this.scene = phs;
		this.playList = webVideoPlayList;
	}

	@Override
    public final void run() {
		// A null list is still stored, clearing any earlier list, while startItem keeps its
		// previous value.
		this.scene.webVideoPlayList = this.playList;
		if (this.scene.webVideoPlayList != null) {
			this.scene.startItem = this.scene.webVideoPlayList.getStartItem();
		}
		// Preparing is skipped once the scene has been released.
		if (!this.scene.released) {
			this.scene.prepareStartItem();
		}

	}
}
