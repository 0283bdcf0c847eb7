package com.jalronor.android.activity;

import com.belnovio.android.tracking.TrackDetail;
import com.belnovio.android.tracking.TrackEvent;
import com.jalronor.android.StatHelper;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.WebVideoPlayList;

/**
 * Runs on the activity handler with the fetched playlist, which may be null, and either starts
 * playback or closes the activity.
 */
final class PlayerActivity$2 implements Runnable
{
	PlayerActivity$2(PlayerActivity activity, WebVideoPlayList list)
	{
		this.playerActivity = activity;
		this.playList = list;
	}

	public final void run() {
		if(this.playerActivity.isActivityDestroyed())
			return;
		// The manager is set to null in onDestroy; this covers a post that arrives late.
		if(this.playerActivity.playerManager == null)
			return;
		this.playerActivity.playerManager.open(playList, this.playerActivity.playerController);
		PlayItem item = this.playerActivity.playerManager.getRequestedItem();
		// No current item, from a null or empty playlist, ends the activity just as an empty play
		// item does in onCreate.
		if(item == null) this.playerActivity.finish();
		else{
			StatHelper.sessionEvent(item.getSessionId(), TrackEvent.WillPlay, TrackDetail.Play_VodPlayList, item, playList);
			this.playerActivity.playerManager.startPlayer();
		}
	}
	
	private PlayerActivity playerActivity;
	private WebVideoPlayList playList;
}
