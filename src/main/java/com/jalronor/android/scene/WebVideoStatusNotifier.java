/*
 * Runnable holding an item index, status and progress; when run it hands them to the scene manager
 * unless the scene lacks an activity or is paused.
 */
package com.jalronor.android.scene;

final class WebVideoStatusNotifier implements Runnable {
	final WebVideoInfoScene scene;
	final int index;
	final int status;
	final int progress;
	
	WebVideoStatusNotifier(WebVideoInfoScene wvis, int wparam, int lparam, int x)
	{
		scene = wvis;
		index = wparam;
		status = lparam;
		progress = x;
	}

 public final void run() {
        if (scene.activity == null || scene.paused)
          return;
        SceneManager.instance.updatedWebVideoItemStatus(index, status, progress);
    }
}
