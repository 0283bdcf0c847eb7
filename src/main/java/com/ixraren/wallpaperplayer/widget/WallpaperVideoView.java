/*
 * Video view that hands its lifecycle, focus and key input to the shared MainViewController. It
 * registers with the controller when attached or made visible, and unregisters when detached or
 * hidden, so attachVideoView may run twice for one showing.
 */
package com.ixraren.wallpaperplayer.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.ixraren.player.debug.Log;
import com.ixraren.wallpaperplayer.view.MainViewController;
import com.ixraren.wallpaperplayer.widget.videoview.BaseVideoView;

public class WallpaperVideoView extends BaseVideoView {

	private static final String TAG = "WallpaperVideoView";

    private MainViewController mMainViewController;

	public WallpaperVideoView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public WallpaperVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WallpaperVideoView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
        // Only set here, so the view must be inflated from layout before it is attached or its
        // visibility changes.
        mMainViewController = MainViewController.getInstance(getContext());
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mMainViewController.attachVideoView(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mMainViewController.detachVideoView(this);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility == View.VISIBLE) {
			mMainViewController.attachVideoView(this);
		} else {
			mMainViewController.detachVideoView(this);
		}
	}

	@Override
	public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
		Log.d(TAG, "requestFocus");
        boolean hasFocus = mMainViewController.requestFocus();
		// The controller gets the first say; the superclass is asked only when the controller
		// declines.
		return hasFocus || super.requestFocus(direction, previouslyFocusedRect);
	}

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
       // Every key event goes to the controller and its answer is returned; BaseVideoView's own
       // dispatch is never called.
       return mMainViewController.dispatchKeyEvent(event);
    }
}
