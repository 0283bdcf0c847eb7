package com.ixraren.wallpaperplayer.widget.videoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixraren.wallpaperplayer.media.MediaProgramPlayerPool;
import com.ixraren.wallpaperplayer.view.SurfaceViewWrapper;

/**
 * A view the player shows video in: it holds a SurfaceViewWrapper that fills it and hands that
 * display to the media player pool as it is made (the pool keys it by this view's context, the
 * activity, and drops it when the activity is destroyed), so a play started in the activity's
 * onCreate finds it.
 */
public class BaseVideoView extends FrameLayout {
	private SurfaceViewWrapper mSurfaceView;

	public BaseVideoView(Context context) {
		super(context);
		init();
	}

	public BaseVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BaseVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		mSurfaceView = new SurfaceViewWrapper(getContext());
		addView(mSurfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		MediaProgramPlayerPool.getInstance(getContext()).insertDisplay(mSurfaceView);
	}

	public SurfaceViewWrapper getSurfaceView() {
		return mSurfaceView;
	}

}
