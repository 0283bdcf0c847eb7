/*
 * Surface view for the system player path that can also steer a VR video texture. init takes the
 * holder as a push-buffer surface and builds a RemoteControlTracker whose key events move the
 * VideoTexture made by createVideoTexture. The orientation, reset, drift and reset-state calls all
 * go straight to that tracker, which exists from construction on.
 */
package com.youku.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.youku.player.base.logger.LG;
import com.youku.player.utils.SystemInfo;
import com.youku.player.vr.RemoteControlTracker;
import com.youku.player.vr.VideoTexture;

public final class SystemVideoView extends VideoView {

    private static final String TAG = "SystemVideoView";
	private VideoMediaController mMediaController;
	private RemoteControlTracker remoteControlTracker;
	private VideoTexture mVideoTexture;
	private Context context;

    public SystemVideoView(Context context) {
        super(context);
		init(context);
    }
    
    public SystemVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public SystemVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
    	// The context must be stored before initRemoteControlTracker runs, because the tracker and
    	// its textures are built from this field.
    	this.context = context;
        mSurfaceHolder = getHolder();
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        initRemoteControlTracker();
    }

	public final void setMediaController(VideoMediaController controller) {
        mMediaController = controller;
    }

	@Override
	public final void setYoukuSurfaceViewSize(int x, int y, int w, int h) {
	}

	@Override
	public final void setSystemSurfaceViewSize(int w, int h) {
		// The buffer size is fixed only when a holder exists and the device model string is
		// non-empty; otherwise the surface keeps its default sizing.
		if (mSurfaceHolder != null && !"".equals(SystemInfo.getDeviceModel())) {
			mSurfaceHolder.setFixedSize(w, h);
		}
	}
	
	/**
	 * Replaces any earlier texture, so tracker events go only to the latest one.
	 */
	public final VideoTexture createVideoTexture(Surface surface) {
		mVideoTexture = new VideoTexture(surface, context);
		return mVideoTexture;
	}
	
	private void initRemoteControlTracker() {
		remoteControlTracker = new RemoteControlTracker(context, new RemoteControlTracker.KeyEventListener() {
			
			@Override
			public void onKeyEvent(float mYaw, float mPitch) {
				LG.d(TAG, "initRemoteControlTracker onKeyEvent ");
				// Yaw and pitch events that arrive before createVideoTexture has run are logged
				// and then dropped.
				if (mVideoTexture != null) {
					mVideoTexture.setYawPitchOffset(mYaw, mPitch);
				}
			}
		});
	}

	public final void changeVideoOrientation(int key, float value) {
		remoteControlTracker.startKeyEvent(key, value);
	}
	
	public final void changeVideoOrientationByDegree(int key, float degree) {
		remoteControlTracker.rotate(key, degree);
	}
	
	public final void resetVrVideoPositioin() {
		remoteControlTracker.reset();
	}
	
	public final boolean isVrReseted() {
		return remoteControlTracker.isReseted();
	}
	
	public final void setVrVideoDrift(float percentage) {
		remoteControlTracker.setVrVideoDrift(percentage);
	}
}
