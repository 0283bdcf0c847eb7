package com.jalronor.android.activity;

import com.cyledor.cocosplay.tiny.callback.CocosPlayDemoGameEndedListener;

/**
 * The game hall's CocosPlayDemoGameEndedListener: registered with the game SDK once the SDK is initialized, for
 * the activity that created it (the SDK stand-in declares no callbacks on it).
 */
final class GameHallDemoEndedListener implements CocosPlayDemoGameEndedListener {
	private final GameHallActivity activity;

	GameHallDemoEndedListener(GameHallActivity activity) {
		this.activity = activity;
	}
}
