/*
 * Abstract SurfaceView base for the player's video views. Subclasses set mSurfaceHolder in their
 * own init and supply the two sizing methods. The video-size-change and frame-render listener
 * hooks do nothing by default.
 */
package com.youku.player.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.youku.player.player.BasePlayer;

public abstract class VideoView extends SurfaceView implements BasePlayer.OnRenderVideoFrameLisener, BasePlayer.OnVideoSizeChangedListener {

	/**
	 * Stays null until a subclass's init sets it from getHolder().
	 */
	public SurfaceHolder mSurfaceHolder;
	
	/**
	 * When true, onWindowVisibilityChanged and onDetachedFromWindow skip the SurfaceView handling,
	 * so window hiding or detaching is not passed on to the surface; defaults to false.
	 */
	private boolean mIgnoreDestroy = false;
	
	public VideoView(Context context) {
		super(context);
	}
	
	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public SurfaceHolder getSurfaceHolder() {
		return mSurfaceHolder;
	}
	
	public abstract void setYoukuSurfaceViewSize(int x, int y, int w, int h);
	public abstract void setSystemSurfaceViewSize(int w, int h);

	@Override
	public void onVideoSizeChanged(@SuppressWarnings("rawtypes") BasePlayer mp, int width, int height) {
	}

	@Override
	public void onRenderVideoFrame(Bitmap bitmap, Rect rect) {
	}
	
	public void setIgnoreDestroy(boolean ignoreDestroy) {
		mIgnoreDestroy = ignoreDestroy;
	}
	
	public boolean getIgnoreDestroy() {
		return mIgnoreDestroy;
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		if (!mIgnoreDestroy) {
			super.onWindowVisibilityChanged(visibility);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		if (!mIgnoreDestroy) {
			super.onDetachedFromWindow();
		}
	}
	
}
