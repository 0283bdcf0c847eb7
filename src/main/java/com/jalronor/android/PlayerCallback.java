/*
 * Callbacks a player uses to report readiness, progress and fullscreen changes.
 */
package com.jalronor.android;

public interface PlayerCallback {
	public void onReady();

	public void onProgress(int progress);

	public void onFullscreenChanged(boolean fullscreen);
}
