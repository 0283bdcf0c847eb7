/*
 * Forwards a plain SurfaceView's surface lifecycle to the attached player through OnSurfaceChange:
 * creation reports the holder with size 0 by 0, changes report the real size, and destruction
 * reports a null holder before releasing the surface on API 14 and later. detachPlayer stops all
 * forwarding, so the player gets no further calls.
 */
package com.belnovio.android.player;

import android.content.Context;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public final class VideoSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback {

	public VideoSurfaceView(Context context, BasePlayer player) {
		super(context);
		holder = getHolder();
		holder.addCallback(this);
		this.player = player;
	}

	private BasePlayer			player;

	public SurfaceHolder		holder;

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if (player != null) {
			player.OnSurfaceChange(holder, width, height);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (player != null) {
			player.OnSurfaceChange(holder, 0, 0);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (player != null) {
			player.OnSurfaceChange(null, 0, 0);
		}
		if (holder != null) {
			Surface surface = holder.getSurface();
			if (surface != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				surface.release();
		}
	}

	public void detachPlayer() {
		player = null;
	}

}
