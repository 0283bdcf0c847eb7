package com.jalronor.android.activity;

import com.cyledor.cocosplay.tiny.callback.CocosPlayDownloadCancelListener;

/**
 * The game hall's CocosPlayDownloadCancelListener: registered with the game SDK once the SDK is initialized, for
 * the activity that created it (the SDK stand-in declares no callbacks on it).
 */
final class GameHallDownloadCancelListener implements CocosPlayDownloadCancelListener {
	private final GameHallActivity activity;

	GameHallDownloadCancelListener(GameHallActivity activity) {
		this.activity = activity;
	}
}
