package com.jalronor.android.activity;

import com.cyledor.cocosplay.tiny.callback.CocosPlayDownloadInMobileNetworkListener;

/**
 * The game hall's CocosPlayDownloadInMobileNetworkListener: registered with the game SDK once the SDK is initialized, for
 * the activity that created it (the SDK stand-in declares no callbacks on it).
 */
final class GameHallMobileNetworkDownloadListener implements CocosPlayDownloadInMobileNetworkListener {
	private final GameHallActivity activity;

	GameHallMobileNetworkDownloadListener(GameHallActivity activity) {
		this.activity = activity;
	}
}
