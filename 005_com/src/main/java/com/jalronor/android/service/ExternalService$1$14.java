package com.jalronor.android.service;

import com.jalronor.android.view.player.PlayerController;
import com.jalronor.android.view.player.PlayerHost;
import com.jalronor.android.view.player.PlayerManager;

/**
 * Maps an external subtitle display index onto the player's values, which are in a different
 * order.
 */
final class ExternalService$1$14 implements Runnable { 
	final ExternalService$1 stub;
	final int index;

	ExternalService$1$14(ExternalService$1 stub, int index) {
		this.stub = stub;
		this.index = index;
	}

	@Override
	public final void run() {
		PlayerManager playerManager = PlayerManager.getInstance();
		if ((playerManager != null) && (! playerManager.isReleased())) {
			PlayerHost playerHost = playerManager.getStatusListener();
			if ((playerHost != null) && ((playerHost instanceof PlayerController))) {
				// Index 0 sends 1, index 1 sends 3, and index 2 sends 2, so the index is not the
				// value sent.
				int[] subDisplayModes = {1, 3, 2};
				if ((index >= 0) && (index < subDisplayModes.length)) {
					int subDisplayMode = subDisplayModes[index];
					((PlayerController)playerHost).sendCommand(1009, Integer.valueOf(subDisplayMode));
				}
			}
		}
	}
}
