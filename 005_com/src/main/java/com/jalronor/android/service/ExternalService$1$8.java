package com.jalronor.android.service;

import com.jalronor.android.model.PlayList;
import com.jalronor.android.model.PlayListProvider;
import com.jalronor.android.model.WebVideoPlayList;
import com.jalronor.android.view.player.PlayerController;
import com.jalronor.android.view.player.PlayerHost;
import com.jalronor.android.view.player.PlayerManager;

/**
 * Jumps to the given playlist entry; lists with one entry or fewer are ignored.
 */
final class ExternalService$1$8 implements Runnable {
	final ExternalService$1 stub;
	final int index;

	ExternalService$1$8(ExternalService$1 stub, int index) {
		this.stub = stub;
		this.index = index;
	}

	@Override
	public final void run() {
		PlayerManager playerManager = PlayerManager.getInstance();
		if ((playerManager != null) && (! playerManager.isReleased())) {
			PlayListProvider playListProvider = playerManager.getPlayList();
			if ((playListProvider != null) && (playListProvider.getPlayCount() > 1)) {
				PlayerHost playerHost = playerManager.getStatusListener();
				// Only a negative index is rejected here; the upper bound is left to the command's
				// receiver.
				if ((playerHost != null) && ((playerHost instanceof PlayerController)) && (index >= 0)) {
					if ((playListProvider instanceof PlayList)) {
						// Only the PlayList path resets the live category; a WebVideoPlayList is sent
						// command 1041 without a reset.
						playerManager.resetLiveCategory();
						((PlayerController)playerHost).sendCommand(1012, Integer.valueOf(index));
					}
					else if ((playListProvider instanceof WebVideoPlayList)) {
						((PlayerController)playerHost).sendCommand(1041, Integer.valueOf(index));
					}
				}
			}
		}
	}
}
