package com.jalronor.android.activity;

import com.cyledor.cocosplay.tiny.callback.CocosPlayGameExitListener;

/**
 * The game hall's CocosPlayGameExitListener: registered with the game SDK once the SDK is initialized, for
 * the activity that created it (the SDK stand-in declares no callbacks on it).
 */
final class GameHallExitListener implements CocosPlayGameExitListener {
	private final GameHallActivity activity;

	GameHallExitListener(GameHallActivity activity) {
		this.activity = activity;
	}
}
