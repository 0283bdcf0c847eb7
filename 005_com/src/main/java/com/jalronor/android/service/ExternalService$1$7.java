package com.jalronor.android.service;

import com.jalronor.android.view.player.OverlayPlayerController;
import com.jalronor.android.view.player.PlayerController;
import com.jalronor.android.view.player.PlayerHost;
import com.jalronor.android.view.player.PlayerManager;

/**
 * Retries playback with argument 2; an overlay host instead receives isSourceValid(2).
 */
final class ExternalService$1$7 implements Runnable {
	final ExternalService$1 stub;

	ExternalService$1$7(ExternalService$1 stub) {
		this.stub = stub;
	}

	@Override
	public final void run() {
		PlayerManager playerManager = PlayerManager.getInstance();
		if ((playerManager != null) && (! playerManager.isReleased())) {
			PlayerHost playerHost = playerManager.getStatusListener();
			if (playerHost != null) {
				if ((playerHost instanceof PlayerController)) {
					// A live channel goes back to the all-channels list before the retry, only on the
					// PlayerController path.
					playerManager.resetLiveCategory();
					((PlayerController)playerHost).retryPlay(2);
				} else if ((playerHost instanceof OverlayPlayerController)) {
					((OverlayPlayerController)playerHost).isSourceValid(2);
				}
			}
		}
	}
}
