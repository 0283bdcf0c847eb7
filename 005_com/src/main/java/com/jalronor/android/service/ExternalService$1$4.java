package com.jalronor.android.service;

import com.jalronor.android.view.player.PlayerController;
import com.jalronor.android.view.player.PlayerHost;
import com.jalronor.android.view.player.PlayerManager;

/**
 * Sends command 1000 to the player, but only when it is open and prepared.
 */
final class ExternalService$1$4 implements Runnable { 
	final ExternalService$1 stub;

	ExternalService$1$4(ExternalService$1 stub) {
		this.stub = stub;
	}

	@Override
	public final void run() {
		PlayerManager playerManager = PlayerManager.getInstance();
		if ((playerManager != null) && (! playerManager.isReleased()) && (playerManager.hasPlayer())) {
			PlayerHost playerHost = playerManager.getStatusListener();
			if ((playerHost != null) && ((playerHost instanceof PlayerController))) {
				((PlayerController)playerHost).sendCommand(1000, null);
			}
		}
	}
}
