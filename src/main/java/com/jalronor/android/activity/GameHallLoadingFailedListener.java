package com.jalronor.android.activity;

import com.cyledor.cocosplay.tiny.callback.CocosPlayLoadingGameFailedListener;

/**
 * The game hall's CocosPlayLoadingGameFailedListener: registered with the game SDK once the SDK is initialized, for
 * the activity that created it (the SDK stand-in declares no callbacks on it).
 */
final class GameHallLoadingFailedListener implements CocosPlayLoadingGameFailedListener {
	private final GameHallActivity activity;

	GameHallLoadingFailedListener(GameHallActivity activity) {
		this.activity = activity;
	}
}
