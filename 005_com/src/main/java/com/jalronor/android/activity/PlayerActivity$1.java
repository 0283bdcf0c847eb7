package com.jalronor.android.activity;

import com.jalronor.android.WebDataApi;
import com.jalronor.android.config.AppSettings;

/**
 * Background task started from onCreate when a positive playlistId is given; it requests the
 * topic's playlist.
 */
final class PlayerActivity$1 implements Runnable {
		
	PlayerActivity$1(PlayerActivity activity, int id) {
		this.playerActivity = activity;
		this.playlistId = id;
	}
	
	public final void run() {
		// Skips the request if the activity is already gone by the time this runs.
		if (this.playerActivity.isActivityDestroyed())
			return;
		WebDataApi.requestWebVideoPlayList(AppSettings.buildTopicVideoUrl(this.playlistId),
				new PlayerActivity$1$1(this), Integer.valueOf(this.playlistId));
	}
	
	final PlayerActivity playerActivity;
	final int playlistId;
}
