package com.jalronor.android.activity;

import com.cyledor.cocosplay.tiny.callback.CocosPlayAnalyseDownloadListener;

/**
 * The game hall's CocosPlayAnalyseDownloadListener: registered with the game SDK once the SDK is initialized, for
 * the activity that created it (the SDK stand-in declares no callbacks on it).
 */
final class GameHallAnalyseDownloadListener implements CocosPlayAnalyseDownloadListener {
	private final GameHallActivity activity;

	GameHallAnalyseDownloadListener(GameHallActivity activity) {
		this.activity = activity;
	}
}
