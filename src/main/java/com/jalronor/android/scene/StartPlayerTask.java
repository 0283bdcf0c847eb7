/*
 * Opens the scene's start target under the "start" label without null checks, then reports the
 * launch to the scene.
 */
package com.jalronor.android.scene;

import com.jalronor.android.TileNavigator;

final class StartPlayerTask implements Runnable {
	final IndexScene scene;

	StartPlayerTask(IndexScene scene) {
		this.scene = scene;
	}

	@Override
	public final void run() {
		TileNavigator.openTransfer(scene.activity, scene.startTarget, "start", null);
		scene.onStartLaunched();
	}
}
