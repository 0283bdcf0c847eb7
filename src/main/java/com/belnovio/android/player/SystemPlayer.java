/*
 * Wraps one MediaPlayer shown on a SurfaceView. The player is created and prepared asynchronously
 * when the surface is first created, and start calls made before preparation are held until
 * onPrepared. Completion and size changes go to the VodPlayer instance's handler as messages 1001
 * and 1003. Errors and failed setup release the player and post EVENT_RESTART_SWPLAYER through
 * ObserverManager.
 */
package com.belnovio.android.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.belnovio.android.util.ObserverManager;

import java.io.IOException;

public final class SystemPlayer implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {
	private MediaPlayer player;
	public SurfaceView surfaceView;
	private String dataSource;
	public boolean prepared;
	/**
	 * Set by start while not yet prepared; onPrepared then starts playback.
	 */
	private boolean pendingPlay;

	/**
	 * The first surface creates and prepares the player. A later surface, after surfaceDestroyed,
	 * only reattaches the display to the existing player.
	 */
	public final void surfaceCreated(SurfaceHolder holder) {
		if (player == null) {
			try {
				player = new MediaPlayer();
				player.setScreenOnWhilePlaying(true);
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.setDisplay(surfaceView.getHolder());
				player.setOnCompletionListener(this);
				player.setOnErrorListener(this);
				player.setDataSource(dataSource);
				player.setOnPreparedListener(this);
				player.setOnVideoSizeChangedListener(this);
				player.setOnInfoListener(this);
				player.setOnSeekCompleteListener(this);
				player.prepareAsync();
			} catch (IOException e) {
				if (player != null) {
					player.release();
					player = null;
				}
				Message message = new Message();
				message.arg1 = PlayerConst.EVENT_RESTART_SWPLAYER;
				ObserverManager.getInstance().notify(PlayerConst.NOTIFY_PLAYEVENT,
						null, message);
			}
		} else {
			player.setDisplay(holder);
		}
	}

	public final void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	/**
	 * Keeps the player but detaches its display, so a recreated surface is reattached in
	 * surfaceCreated.
	 */
	public final void surfaceDestroyed(SurfaceHolder holder) {
		if (player != null)
			player.setDisplay(null);
		surfaceView = null;
	}

	public final boolean onError(MediaPlayer mp, int what, int extra) {
		Log.d("SegmentPlayer", "######## onError called");
		// Notifies only while a player exists, so a second error after release sends no second
		// restart.
		if (player != null) {
			player.release();
			player = null;
			Message message = new Message();
			message.arg1 = PlayerConst.EVENT_RESTART_SWPLAYER;
			ObserverManager.getInstance().notify(PlayerConst.NOTIFY_PLAYEVENT, null,
					message);
		}
		return true;
	}

	public final void onSeekComplete(MediaPlayer mp) {
	}

	public final void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		// The fixed size is applied only for positive dimensions; the handler message is sent even
		// for zero.
		if (surfaceView != null && width > 0 && height > 0) {
			surfaceView.getHolder().setFixedSize(width, height);
		}
		VodPlayer mediaplayer = VodPlayer.getInstance();
		if (mediaplayer != null) {
			Message msg = mediaplayer.handler.obtainMessage();
			msg.arg1 = width;
			msg.arg2 = height;
			msg.what = 1003;
			mediaplayer.handler.sendMessage(msg);
		}
	}

	public final void onCompletion(MediaPlayer mp) {
		VodPlayer mediaplayer = VodPlayer.getInstance();
		if (mediaplayer != null) {
			mediaplayer.handler.sendEmptyMessage(1001);
		}
	}

	public final void onPrepared(MediaPlayer mp) {
		prepared = true;
		if (pendingPlay) {
			start();
		}
	}

	public final boolean onInfo(MediaPlayer mp, int what, int extra) {
		return true;
	}

	public final void seekTo(int pos) {
		if (player != null)
			player.seekTo(pos);
	}

	public final int getPosition() {
		int position = 0;
		if (player != null)
			position = player.getCurrentPosition();
		return position;
	}

	/**
	 * Before onPrepared fires, only the pending flag is set.
	 */
	public final void start() {
		if (prepared) {
			if (player != null) {
				player.start();
			}
		} else {
			pendingPlay = true;
		}
	}

	/**
	 * surfaceView is cleared only when a player existed.
	 */
	public final void release() {
		if (player != null) {
			player.release();
			player = null;
			surfaceView = null;
		}
	}

	public final void pause() {
		if (player != null)
			player.pause();
	}
}
