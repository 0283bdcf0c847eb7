package com.db.android.api.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.MediaController;

/**
 * Stand-in for the ad SDK's video view: a SurfaceView that plays one URI with the platform
 * MediaPlayer, in the states its listeners (VideoSurfaceCallback, VideoErrorListener,
 * VideoBufferingListener) read and set: -1 error, 0 idle, 1 preparing, 2 prepared, 3 playing.
 */
public class DBVideoView extends SurfaceView {
	final String TAG = "DBVideoView";
	MediaPlayer mediaPlayer;
	MediaController mediaController;
	MediaPlayer.OnErrorListener mOnErrorListener;
	SurfaceHolder surfaceHolder;
	int currentState;
	int targetState;
	int currentBufferPercentage;
	int surfaceWidth;
	int surfaceHeight;
	int videoWidth;
	int videoHeight;
	int seekWhenPrepared;
	int savedPosition;
	private Uri uri;

	public DBVideoView(Context context) {
		this(context, null);
	}

	public DBVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(new VideoSurfaceCallback(this));
	}

	public void setVideoURI(Uri uri) {
		this.uri = uri;
		seekWhenPrepared = 0;
		openVideo();
	}

	public void setMediaController(MediaController controller) {
		mediaController = controller;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	void openVideo() {
		if (uri == null || surfaceHolder == null) {
			return;
		}
		release(false);
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnErrorListener(new VideoErrorListener(this));
			mediaPlayer.setOnBufferingUpdateListener(new VideoBufferingListener(this));
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					currentState = 2;
					videoWidth = mp.getVideoWidth();
					videoHeight = mp.getVideoHeight();
					if (seekWhenPrepared != 0) {
						seekTo(seekWhenPrepared);
					}
					if (targetState == 3) {
						start();
					}
				}
			});
			currentBufferPercentage = 0;
			mediaPlayer.setDataSource(getContext(), uri);
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.prepareAsync();
			currentState = 1;
		} catch (Exception e) {
			Log.w(TAG, "Unable to open content: " + uri, e);
			currentState = -1;
			targetState = -1;
		}
	}

	private boolean isInPlaybackState() {
		return mediaPlayer != null && currentState != -1 && currentState != 0 && currentState != 1;
	}

	public void start() {
		if (isInPlaybackState()) {
			mediaPlayer.start();
			currentState = 3;
		}
		targetState = 3;
	}

	public void seekTo(int msec) {
		if (isInPlaybackState()) {
			mediaPlayer.seekTo(msec);
			seekWhenPrepared = 0;
		} else {
			seekWhenPrepared = msec;
		}
	}

	public int getCurrentPosition() {
		return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
	}

	void release(boolean clearTargetState) {
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			currentState = 0;
			if (clearTargetState) {
				targetState = 0;
			}
		}
	}
}
