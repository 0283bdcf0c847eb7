/*
 * Video view for the native player path. It uses a normal surface type and passes position and
 * size to YoukuMediaPlayer.SetVideoView, while the system sizing call does nothing here.
 */
package com.youku.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.youku.jni.YoukuMediaPlayer;
import com.youku.player.base.logger.LG;

public final class YoukuVideoView extends VideoView {

    private static final String TAG = "YoukuVideoView";
    
	public YoukuVideoView(Context context) {
		super(context);
		init(context);
	}
	
	public YoukuVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public YoukuVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		mSurfaceHolder = getHolder();
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
	}

	@Override
	public final void setYoukuSurfaceViewSize(int x, int y, int w, int h) {
		LG.d(TAG, "setYoukuSurfaceViewSize start.");
		// Position and size go to the native player through a static call, not to this view's own
		// layout.
		YoukuMediaPlayer.SetVideoView(x, y, w, h);
		LG.d(TAG, "setYoukuSurfaceViewSize end.");
	}

	@Override
	public final void setSystemSurfaceViewSize(int w, int h) {
		
	}
	
}
