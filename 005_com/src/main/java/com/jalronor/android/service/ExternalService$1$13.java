package com.jalronor.android.service;

import com.jalronor.android.view.player.PlayerController;
import com.jalronor.android.view.player.PlayerHost;
import com.jalronor.android.view.player.PlayerManager;

/**
 * Maps an external display-mode index onto the player's mode values.
 */
final class ExternalService$1$13 implements Runnable { 
	final ExternalService$1 stub;
	final int index;

	ExternalService$1$13(ExternalService$1 stub, int index) {
		this.stub = stub;
		this.index = index;
	}

	@Override
	public final void run() {
		PlayerManager playerManager = PlayerManager.getInstance();
		if ((playerManager != null) && (! playerManager.isReleased())) {
			PlayerHost playerHost = playerManager.getStatusListener();
			if ((playerHost != null) && ((playerHost instanceof PlayerController))) {
				// Index 0 maps to mode 0 and index 1 to mode 1; any other index is ignored.
				int[] displayModes = {0, 1};
				if ((index >= 0) && (index < displayModes.length)) {
					int displayMode = displayModes[index];
					((PlayerController)playerHost).sendCommand(1015, Integer.valueOf(displayMode));
				}
			}
		}
	}
}
