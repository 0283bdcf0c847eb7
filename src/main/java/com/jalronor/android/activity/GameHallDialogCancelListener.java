package com.jalronor.android.activity;

import android.view.View;

import com.cyledor.cocosplay.tiny.CocosPlayTiny;

/**
 * Cancel button of the game hall's download prompt: the game download stops.
 */
final class GameHallDialogCancelListener implements View.OnClickListener {
	private final GameHallActivity activity;

	GameHallDialogCancelListener(GameHallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.sdkInitialized)
			CocosPlayTiny.cancelGameDownload();
	}
}
