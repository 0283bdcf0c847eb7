package com.jalronor.android.activity;

import android.view.View;

import com.cyledor.cocosplay.tiny.CocosPlayTiny;

/**
 * Confirm button of the game hall's download prompt: game resources may then download over the
 * mobile network.
 */
final class GameHallDialogConfirmListener implements View.OnClickListener {
	private final GameHallActivity activity;

	GameHallDialogConfirmListener(GameHallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.sdkInitialized)
			CocosPlayTiny.setResourceAutoDownloadInMobileNetworkEnabled(true);
	}
}
