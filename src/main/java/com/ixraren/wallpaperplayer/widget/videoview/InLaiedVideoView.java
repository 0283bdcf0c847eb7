package com.ixraren.wallpaperplayer.widget.videoview;

import android.content.Context;
import android.util.AttributeSet;

import com.ixraren.player.PlayStatusChangeListener;
import com.ixraren.player.core.PlayInfo;
import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.core.PlayStatus;
import com.ixraren.player.util.WorkThreadPool;
import com.ixraren.wallpaperplayer.database.PlayHistoryManager;
import com.ixraren.wallpaperplayer.media.MediaProgramPlayerPool;
import com.ixraren.wallpaperplayer.player.InLaiedPlayer;
import com.ixraren.wallpaperplayer.player.TaskPlayer;

/**
 * A video view with its own in-process player (InLaiedPlayer, getPlayInlayer): what the player
 * plays is shown in this view. One listener (setLaiedListener) hears the play's status, events,
 * program switches and when its package is ready.
 */
public class InLaiedVideoView extends BaseVideoView {

	public interface LaiedPlayerListener extends PlayStatusChangeListener {
		void onEvent(int event, int extra);

		void onPackageReady(PlayPackage playPackage);

		void onPlaySwitched(PlayInfo oldPlayInfo, PlayInfo newPlayInfo);
	}

	private InLaiedPlayer mPlayer;
	private LaiedPlayerListener mListener;

	/**
	 * Prepares what in-process players need before the first view exists: the play history of
	 * the app (before the players' classes load it), the player thread pool and the media player
	 * pool of the app.
	 */
	public static void initPlayerManager(Context context) {
		PlayHistoryManager.getInstance(context.getApplicationContext());
		WorkThreadPool.getInstance("WallpaperPlayerThreadPool", 3, 6);
		MediaProgramPlayerPool.getInstance(context.getApplicationContext());
	}

	public InLaiedVideoView(Context context) {
		super(context);
		init();
	}

	public InLaiedVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public InLaiedVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		mPlayer = new InLaiedPlayer(getContext(), new TaskPlayer.PlayListener() {
			@Override
			public void onPlaySwitched(PlayInfo oldInfo, PlayInfo newInfo) {
				LaiedPlayerListener l = mListener;
				if (l != null) {
					l.onPlaySwitched(oldInfo, newInfo);
				}
			}

			@Override
			public void onEvent(int what, int extra) {
				LaiedPlayerListener l = mListener;
				if (l != null) {
					l.onEvent(what, extra);
				}
			}

			@Override
			public void onStatusChange(PlayStatus status) {
			}

			@Override
			public void onPackageReady(PlayPackage pack) {
				LaiedPlayerListener l = mListener;
				if (l != null) {
					l.onPackageReady(pack);
				}
			}

			@Override
			public void onSpotTask(TaskPlayer oldPlayer, TaskPlayer newPlayer) {
			}
		});
	}

	public InLaiedPlayer getPlayInlayer() {
		return mPlayer;
	}

	public void setLaiedListener(LaiedPlayerListener listener) {
		setLaiedListener(listener, 0);
	}

	/**
	 * Replaces the listener; flags are those of PlayTaskBox.addPlayStatusChangeListener (e.g.
	 * FLAG_CURRENT_PROVIDER to follow the provider being played).
	 */
	public void setLaiedListener(LaiedPlayerListener listener, int flags) {
		if (mListener != null) {
			mPlayer.removePlayStatusChangeListener(mListener);
		}
		mListener = listener;
		if (listener != null) {
			mPlayer.addPlayStatusChangeListener(listener, flags);
		}
	}

	/** Stops the player and drops the listener. */
	public void destory() {
		setLaiedListener(null);
		if (mPlayer.isPlaying() || mPlayer.isPause()) {
			mPlayer.remove();
		}
	}
}
