package com.jalronor.android.service;

import com.jalronor.android.activity.PlayerActivity;
import com.jalronor.android.view.player.PlayerManager;

/**
 * Closes the player and finishes the player activity, each only if it is still open.
 */
final class ExternalService$1$15 implements Runnable { 
	final ExternalService$1 stub;

	ExternalService$1$15(ExternalService$1 stub) {
		this.stub = stub;
	}

	@Override
	public final void run() {
		if ((PlayerManager.getInstance() != null) && (! PlayerManager.getInstance().isReleased())) {
			PlayerManager.getInstance().release();
		}
		if ((PlayerActivity.getInstance() != null) && (! PlayerActivity.getInstance().isFinishing())) {
			PlayerActivity.getInstance().finish();
		}
	}
}
