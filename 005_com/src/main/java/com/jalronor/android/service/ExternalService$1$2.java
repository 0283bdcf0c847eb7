package com.jalronor.android.service;

import com.belnovio.android.util.ObserverManager;
import com.jalronor.android.view.player.PlayerController;
import com.jalronor.android.view.player.PlayerHost;
import com.jalronor.android.view.player.PlayerManager;

/**
 * Seeks to an absolute position given in seconds, but only while a prepared player is open.
 */
final class ExternalService$1$2 implements Runnable {
	final ExternalService$1 stub;
	final int seconds;

	ExternalService$1$2(ExternalService$1 stub, int seconds) {
		this.stub = stub;
		this.seconds = seconds;
	}

	@Override
	public final void run() {
		PlayerManager playerManager = PlayerManager.getInstance();
		if ((playerManager != null) && (! playerManager.isReleased()) && (playerManager.hasPlayer())) {
			PlayerHost playerHost = playerManager.getStatusListener();
			if ((playerHost != null) && ((playerHost instanceof PlayerController))) {
				// A seconds value above about 2,147,483 makes this int multiplication overflow.
				int newPosition = seconds * 1000;
				int duration = ((PlayerController)playerHost).getDuration();
				// keep the seek target at least 10 seconds before the end
				if (newPosition > duration - 10000) {
					// For example, with a 60000 ms duration, a request for 55 s is clamped to
					// 50000 ms.
					newPosition = duration - 10000;
				}
				// A clip shorter than 10 s makes the upper clamp negative, so the position is
				// pulled back to 0.
				if (newPosition < 0) {
					newPosition = 0;
				}
				((PlayerController)playerHost).sendCommand(1035, null);
				((PlayerController)playerHost).seekTo(newPosition);
				((PlayerController)playerHost).togglePlayPause();
				// Observers get the clamped position, not the position that was requested.
				ObserverManager.getInstance().notify("notify_player_setprogress", null, Integer.valueOf(newPosition));
			}
		}
	}
}
