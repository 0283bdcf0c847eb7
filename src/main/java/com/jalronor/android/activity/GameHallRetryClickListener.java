package com.jalronor.android.activity;

import android.view.View;

import com.cyledor.cocosplay.tiny.CocosPlayTiny;

/**
 * Retry button of the game hall: asks the SDK for the whole game list again.
 */
final class GameHallRetryClickListener implements View.OnClickListener {
	private final GameHallActivity activity;

	GameHallRetryClickListener(GameHallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (!activity.sdkInitialized || activity.isActivityDestroyed())
			return;
		activity.showLoading();
		CocosPlayTiny.requestGameInfoList(0, Integer.MAX_VALUE, activity);
	}
}
