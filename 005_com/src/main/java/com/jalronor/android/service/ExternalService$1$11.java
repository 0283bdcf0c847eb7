package com.jalronor.android.service;

import com.belnovio.android.model.VideoDefinition;
import com.jalronor.android.model.ParsePlayItem;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.WebVideoPlayItem;
import com.jalronor.android.view.player.PlayerController;
import com.jalronor.android.view.player.PlayerHost;
import com.jalronor.android.view.player.PlayerManager;

import java.util.ArrayList;

/**
 * Switches the current item to the video definition at the given position in its definition list.
 */
final class ExternalService$1$11 implements Runnable { 
	final ExternalService$1 stub;
	final int index;

	ExternalService$1$11(ExternalService$1 stub, int index) {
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
					// Only web video and parse play items carry a definition list; for other item
					// types no command is sent.
					ArrayList<VideoDefinition> videoDefinitionArray = null;
					if ((playItem instanceof WebVideoPlayItem)) {
						videoDefinitionArray = ((WebVideoPlayItem) playItem).getVideoDefinitionArray();
					} else if ((playItem instanceof ParsePlayItem)) {
						videoDefinitionArray = ((ParsePlayItem) playItem).getVideoDefinitionArray();
					}
					// The index must fall inside the list, otherwise nothing happens; for example,
					// index 3 with three definitions is dropped.
					if ((index >= 0) && (videoDefinitionArray != null) && (index < videoDefinitionArray.size())) {
						VideoDefinition videoDefinition = videoDefinitionArray.get(index);
						((PlayerController)playerHost).sendCommand(1038, videoDefinition);
					}
				}
			}
		}
	}
}
