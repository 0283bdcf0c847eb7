/*
 * Opens a web video playlist in the activity's player manager and starts playback of its current
 * item, reporting a WillPlay session event first; the activity finishes when no current item
 * exists.
 */
package com.jalronor.android.activity;

import com.belnovio.android.session.SessionEvent;
import com.belnovio.android.session.SessionEventType;
import com.jalronor.android.StatReporter;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.WebVideoPlayList;

final class PlaylistPlayer implements Runnable {

	final WebVideoPlayList playList;
	final PlayerActivity activity;
	
	PlaylistPlayer(PlayerActivity activity, WebVideoPlayList playList) { this.activity = activity; this.playList = playList; }
	@Override
	public final void run() {
		// Returns without touching the player manager when the activity is destroyed or lacks the
		// controller that open needs.
		if (this.activity.isActivityDestroyed() == true || this.activity.playerController == null) return;
		// The list must be opened before getCurrentItem, which reads the list's current item.
		this.activity.playerManager.open(this.playList, this.activity.playerController);
		final PlayItem item = this.activity.playerManager.getCurrentItem();
		if (item == null) {
			// nothing playable in the list, close the player
			this.activity.finish();
		}
		else {
			// The event is recorded before startPlayer runs, tagged as a VOD playlist play with
			// both the item and its list.
			StatReporter.onSessionEvent(item.getSessionId(), SessionEvent.WillPlay,
					SessionEventType.Play_VodPlayList, item, this.playList);
			this.activity.playerManager.startPlayer();
		}
	}
}
