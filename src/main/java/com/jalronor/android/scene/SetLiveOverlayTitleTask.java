/*
 * Forwards a title to the activity's SetLiveOverlayTitle, skipping null or empty titles and any
 * scene without an activity.
 */
package com.jalronor.android.scene;

final class SetLiveOverlayTitleTask implements Runnable {
	final IndexScene scene;
	final String title;

    SetLiveOverlayTitleTask(IndexScene scene, String name) {
		this.scene = scene;
        this.title = name;
	}

    public final void run() {
		if (scene.activity != null && this.title != null && this.title.length() > 0) {
            scene.activity.SetLiveOverlayTitle(this.title);
		}
	}

}
