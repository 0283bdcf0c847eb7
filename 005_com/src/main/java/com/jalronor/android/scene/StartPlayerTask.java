package com.jalronor.android.scene;

import com.jalronor.android.TransferLauncher;

final class StartPlayerTask implements Runnable {
	final IndexScene scene;

	StartPlayerTask(IndexScene scene) {
		this.scene = scene;
	}

	@Override
	public final void run() {
		// Launches unconditionally, so the scene must still hold an activity and a start target
		// when this runs.
		TransferLauncher.launch(scene.activity, scene.startTarget, "start", null);
		scene.onStartLaunched();
	}
}
