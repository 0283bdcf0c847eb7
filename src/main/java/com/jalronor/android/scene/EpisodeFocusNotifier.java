/*
 * Runnable that, unless the scene lacks an activity or is paused, passes its stored episode index
 * to the scene manager's focus handler.
 */
package com.jalronor.android.scene;

final class EpisodeFocusNotifier implements Runnable {
	final WebVideoInfoScene scene;
	final int index;
	
	EpisodeFocusNotifier(WebVideoInfoScene wvis, int wparam)
	{
		scene = wvis;
		index = wparam;
	}

 public final void run() {
        if (scene.activity == null || scene.paused)
          return;
        SceneManager.instance.episodeFocusChanged(index);
    }
}
