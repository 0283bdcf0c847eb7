package com.jalronor.android.activity;

import com.belnovio.android.net.util.AsyncRequest;
import com.jalronor.android.model.WebVideoPlayList;

/**
 * Network callback for the playlist request; every result, success or failure, is passed to the UI
 * thread as a PlayerActivity$2.
 */
final class PlayerActivity$1$1 implements AsyncRequest {
	PlayerActivity$1$1(PlayerActivity$1 runnable) {
		this.backgroundTask = runnable;
	}

	@Override
	public final void RequestComplete(Object request, final Object result) {
		// Results that arrive after the activity is destroyed are dropped.
		if (this.backgroundTask.playerActivity.isActivityDestroyed())
			return;
		if (result != null && result instanceof WebVideoPlayList) {
			final WebVideoPlayList playList = (WebVideoPlayList) result;
			if(!this.backgroundTask.playerActivity.isActivityDestroyed() && this.backgroundTask.playerActivity.handler != null)
				this.backgroundTask.playerActivity.handler.post(new PlayerActivity$2(this.backgroundTask.playerActivity, playList));
		} else {
			// A result that is not a WebVideoPlayList is posted as null, so PlayerActivity$2 finds
			// no item and closes the activity.
			if(!this.backgroundTask.playerActivity.isActivityDestroyed() && this.backgroundTask.playerActivity.handler != null)
				this.backgroundTask.playerActivity.handler.post(new PlayerActivity$2(this.backgroundTask.playerActivity, null));
		}
	}

	@Override
	public final void RequestError(Object request, int code, String message) {
		// A failed request is handled like an empty result and leads to finish().
		if(!this.backgroundTask.playerActivity.isActivityDestroyed() && this.backgroundTask.playerActivity.handler != null)
			this.backgroundTask.playerActivity.handler.post(new PlayerActivity$2(this.backgroundTask.playerActivity, null));
	}
	
	private PlayerActivity$1 backgroundTask;
}
