/*
 * Passes a live item's id, index and type, fixed at construction, to the activity's
 * InitLiveOverlay, and does nothing when the scene has no activity.
 */
package com.jalronor.android.scene;

final class InitLiveOverlayTask implements Runnable {
	final IndexScene scene;
	final int liveId;
	final int liveIndex;
	final int liveType;

	InitLiveOverlayTask(IndexScene scene, int liveId, int liveIndex, int liveType) {
		this.scene = scene;
		this.liveId = liveId;
		this.liveIndex = liveIndex;
		this.liveType = liveType;
	}

	@Override
	public final void run() {
		if (scene.activity != null)
			scene.activity.InitLiveOverlay(this.liveId, this.liveIndex, this.liveType);
	}
}
