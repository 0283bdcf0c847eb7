/*
 * Receives the reply to the play-list request started by VideoPlayScene$1 and forwards it to the
 * scene's onPlayListLoaded.
 */
package com.jalronor.android.scene;

import com.belnovio.android.net.util.AsyncRequest;
import com.jalronor.android.model.WebVideoPlayList;

final class VideoPlayScene$1$1 implements AsyncRequest {
	final VideoPlayScene$1 loader;

	VideoPlayScene$1$1(VideoPlayScene$1 vl) {
		this.loader = vl;
	}

	@Override
    public final void RequestComplete(Object sender, Object result) {
		// A reply that arrives after the scene is detached is dropped. A null result or a result
		// of another type is reported as null.
		if (!this.loader.scene.isDetached()) {
			if (result != null && (result instanceof WebVideoPlayList)) {
				WebVideoPlayList webList = (WebVideoPlayList) result;
				this.loader.scene.onPlayListLoaded(webList);
			} else {
				this.loader.scene.onPlayListLoaded(null);
			}
		}

	}

	@Override
    public final void RequestError(Object sender, int errorType, String errorString) {
		// On error the scene is given null without the detached check used on success.
		this.loader.scene.onPlayListLoaded(null);

	}
}
