package com.jalronor.android.service;

import com.belnovio.android.util.ObserverManager;
import com.jalronor.android.view.player.PlayerController;
import com.jalronor.android.view.player.PlayerHost;
import com.jalronor.android.view.player.PlayerManager;

/**
 * Seeks relative to the current position by a signed number of seconds, but only while a prepared
 * player is open.
 */
final class ExternalService$1$3 implements Runnable {
	final ExternalService$1 stub;
	final int seconds;

	ExternalService$1$3(ExternalService$1 stub, int seconds) {
		this.stub = stub;
		this.seconds = seconds;
	}

	@Override
	public final void run() {
		PlayerManager playerManager = PlayerManager.getInstance();
		if ((playerManager != null) && (! playerManager.isReleased()) && (playerManager.hasPlayer())) {
			PlayerHost playerHost = playerManager.getStatusListener();
			if ((playerHost != null) && ((playerHost instanceof PlayerController))) {
				int cp = ((PlayerController)playerHost).getCurrentPosition();
				// For example, -15 from 20000 ms gives 5000 ms, and -30 from the same position
				// goes negative and is clamped to 0.
				int newPosition = seconds * 1000 + cp;
				int duration = ((PlayerController)playerHost).getDuration();
				// keep the seek target at least 10 seconds before the end
				if (newPosition > duration - 10000) {
					// Forward seeks stop 10 s before the end; for example, +30 at 50000 ms in a
					// 70000 ms clip lands at 60000 ms.
					newPosition = duration - 10000;
				}
				if (newPosition < 0) {
					newPosition = 0;
				}
				((PlayerController)playerHost).sendCommand(1035, null);
				((PlayerController)playerHost).seekTo(newPosition);
				((PlayerController)playerHost).togglePlayPause();
				// Observers get the final clamped position.
				ObserverManager.getInstance().notify("notify_player_setprogress", null, Integer.valueOf(newPosition));
			}
		}
	}
}
