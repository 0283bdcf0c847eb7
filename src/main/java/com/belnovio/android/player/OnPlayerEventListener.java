/*
 * Callbacks a player sends its host: view creation, play, pause, close, errors and aspect
 * resizing.
 */
package com.belnovio.android.player;

import android.view.SurfaceView;
import android.view.View;

public interface OnPlayerEventListener {
	void onCreatePlayView(View mPlaywrapper);
	void onCreateSurfaceView(SurfaceView _videosurface);
	void onPlayerPlay(BasePlayer mPlayer, String url);
	void onPlayerPause();
	void onPlayerClose();
	void onPlayerError(int errorCode);
	void onSetVideoAspect(BasePlayer mPlayer);
}
