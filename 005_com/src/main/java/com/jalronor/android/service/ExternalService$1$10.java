package com.jalronor.android.service;

import com.jalronor.android.model.ParsePlayItem;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.WebVideoPlayItem;
import com.jalronor.android.view.player.PlayerController;
import com.jalronor.android.view.player.PlayerHost;
import com.jalronor.android.view.player.PlayerManager;

import java.util.ArrayList;

/**
 * Switches the current item to the video site at the given position in its site list.
 */
final class ExternalService$1$10 implements Runnable {
	final ExternalService$1 stub;
	final int index;

	ExternalService$1$10(ExternalService$1 stub, int index) {
		this.stub = stub;
		this.index = index;
	}

	@Override
	public final void run() {
		PlayerManager playerManager = PlayerManager.getInstance();
		if ((playerManager != null) && (! playerManager.isReleased())) {
			PlayItem playItem = PlayerManager.getInstance().getCurrentItem();
			if (playItem != null) {
				PlayerHost playerHost = playerManager.getStatusListener();
				if ((playerHost != null) && ((playerHost instanceof PlayerController))) {
					// Only web video and parse play items carry a site list; any other item type
					// leaves this null and nothing is sent.
					ArrayList<String> siteNameArray = null;
					if ((playItem instanceof WebVideoPlayItem)) {
						siteNameArray = ((WebVideoPlayItem) playItem).getSiteNameArray();
					} else if ((playItem instanceof ParsePlayItem)) {
						siteNameArray = ((ParsePlayItem)playItem).getSiteNameArray();
					}
					// Negative or out-of-range indexes and a missing list are ignored silently
					// rather than thrown.
					if ((index >= 0) && (siteNameArray != null) && (index < siteNameArray.size())) {
						String str = siteNameArray.get(index);
						((PlayerController)playerHost).sendCommand(1039, str);
					}
				}
			}
		}
	}
}
