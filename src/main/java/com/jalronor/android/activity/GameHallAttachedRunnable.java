package com.jalronor.android.activity;

import com.cyledor.cocosplay.tiny.CocosPlayTiny;

/**
 * Posted once the game hall is attached: fetches the game SDK, whose download listener is the activity.
 */
final class GameHallAttachedRunnable implements Runnable {
	private final GameHallActivity activity;

	GameHallAttachedRunnable(GameHallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.isActivityDestroyed())
			return;
		activity.showLoading();
		CocosPlayTiny.prepareCocosPlaySDK(activity);
	}
}
