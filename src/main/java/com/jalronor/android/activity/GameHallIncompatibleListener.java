package com.jalronor.android.activity;

import com.cyledor.cocosplay.tiny.callback.CocosPlayIncompatibleListener;

/**
 * The game hall's CocosPlayIncompatibleListener: registered with the game SDK once the SDK is initialized, for
 * the activity that created it (the SDK stand-in declares no callbacks on it).
 */
final class GameHallIncompatibleListener implements CocosPlayIncompatibleListener {
	private final GameHallActivity activity;

	GameHallIncompatibleListener(GameHallActivity activity) {
		this.activity = activity;
	}
}
