package com.ixraren.player;

import android.content.Context;
import android.graphics.Rect;
import android.os.RemoteException;

import com.ixraren.player.core.PlayInfo;
import com.ixraren.player.core.PlayInfo.TrackInfo;
import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.core.PlayPackage.Quality;
import com.ixraren.player.core.PlayPackage.VisitMethod;
import com.ixraren.player.core.PlayPackage.ZoomMode;
import com.ixraren.player.core.PlayProgram;
import com.ixraren.player.core.PlayStatus;
import com.ixraren.player.core.PlayStatus.PackageState;
import com.ixraren.player.core.PlayStatus.ProgramState;
import com.ixraren.player.core.PlayStatus.ProgramStatus;
import com.ixraren.player.core.PropConfigurableKey;
import com.ixraren.player.core.PropKey;
import com.ixraren.player.core.PropValue;
import com.ixraren.player.debug.Dumpper;
import com.ixraren.player.debug.Log;
import com.ixraren.player.provider.PlayProvider;
import com.ixraren.player.provider.SinglePlayProvider;

public abstract class BasePlayer extends PlayTaskBox {

	private static final String TAG = "BasePlayer";

	/**
	 * The task currently being played. It is set only after play(provider, playParam) succeeds,
	 * cleared by remove(), and read by getUrl.
	 */
	private IPlayTask mTask;

	/**
	 * The player that play(task) returned for mTask. Every control, status, config and info call
	 * goes through it, and each returns false, null or its default while it is null.
	 */
	private ITaskPlayer mPlayer;

	public BasePlayer(Context context) {
		super(context);
	}
	
	/**
	 * Lets a subclass start with a task and player already paired, so the getters and controls
	 * work before any play call.
	 */
	protected BasePlayer(Context context, IPlayTask task, ITaskPlayer player) {
		super(context);
		mTask = task;
		mPlayer = player;
	}

	public boolean play(String url) {

		return play(url, null);
	}

	/**
	 * create(url) first tries to build a provider for the URL. When it returns null, the URL is
	 * wrapped in a SinglePlayProvider instead.
	 */
	public boolean play(String url, PlayPackage playParam) {
		Log.d(TAG, "play url=" + url);
		PlayProvider provider = create(url);
		if (provider != null) {
			return play(provider, playParam);
		}
		return play(new SinglePlayProvider(url), playParam);
	}

	public boolean play(PlayProgram program) {
		return play(program, null);
	}

	public boolean play(PlayProgram program, PlayPackage playParam) {
		Log.d(TAG, "play playProgram");
		return play(new SinglePlayProvider(program), playParam);
	}

	public boolean play(PlayPackage playPackage) {
		return play(playPackage, null);
	}

	public boolean play(PlayPackage playPackage, PlayPackage playParam) {
		Log.d(TAG, "play playPackage");
		return play(new SinglePlayProvider(playPackage), playParam);
	}

	protected abstract boolean remove(IPlayTask task);

	public boolean play(PlayProvider provider) {
		return play(provider, null);
	}

	/**
	 * A new task is built from the provider and playParam. If play(task) gives no player, the old
	 * task and player stay in place and false is returned, so the current playback is replaced
	 * only when the new one starts.
	 */
	public boolean play(PlayProvider provider, PlayPackage playParam) {
		Log.d(TAG, "play playProvider");
		IPlayTask task = create(provider, playParam);
		// notifyTaskSwitch runs before the new task is played, so it is called even when starting
		// playback then fails.
		notifyTaskSwitch(provider);
		ITaskPlayer player = play(task);
		if (player == null) {
			return false;
		}
		// The previous task is removed only after the new player exists. On the first play mTask
		// is still null, and that null is what remove receives.
		remove(mTask);
		mTask = task;
		mPlayer = player;
		return true;
	}

	/**
	 * Subclasses start the task and return its player, or return null to report that it could not
	 * be played.
	 */
	protected abstract ITaskPlayer play(IPlayTask task);

	/**
	 * Like the other remote calls in this class, a RemoteException is logged and turned into false
	 * instead of being thrown to the caller.
	 */
	public boolean seekTo(int index, int position) {
		if (mPlayer != null) {
			try {
				return mPlayer.seekTo(index, position);
			} catch (RemoteException e) {
				Log.w(TAG, "seekTo", e);
			}
		}
		return false;
	}

	public boolean clearError(int reserverdState) {
		if (mPlayer != null) {
			try {
				return mPlayer.clearError(reserverdState);
			} catch (RemoteException e) {
				Log.w(TAG, "clearError", e);
			}
		}
		return false;
	}
	
	/**
	 * Both state checks fetch a fresh status from the player each time, so they return false when
	 * there is no player or the remote call fails.
	 */
	public boolean isPlaying() {
		PlayStatus status = getStatus();
		return status != null && PackageState.PLAYING == status.getPackageState();
	}
	
	public boolean isPause() {
		PlayStatus status = getStatus();
		return status != null && PackageState.PAUSED == status.getPackageState();
	}

	public PlayStatus getStatus() {
		if (mPlayer != null) {
			try {
				return mPlayer.getStatus();
			} catch (RemoteException e) {
				Log.w(TAG, "getStatus", e);
			}
		}
		return null;
	}

	public boolean setQuality(Quality quality) {
		return setConfig(PlayPackage.PROP_QUALITY, quality);
	}

	public boolean setVisitMethod(VisitMethod visitMethod) {
		return setConfig(PlayPackage.PROP_VISIT_METHOD, visitMethod);
	}

	public boolean setZoomMode(ZoomMode zoomMode) {
		return setConfig(PlayPackage.PROP_ZOOM_MODE, zoomMode);
	}

	public boolean setVolume(float volume) {
		// Builds a one-element volume array. getVolume reads back only element 0, so after the
		// two-channel overload it reports the left volume.
		float[] volumes = new float[] { volume };
		return setConfig(PlayPackage.PROP_VOLUME, volumes);
	}

	public boolean setVolume(float volumeLeft, float volumeRight) {
		float[] volumes = new float[] { volumeLeft, volumeRight };
		return setConfig(PlayPackage.PROP_VOLUME, volumes);
	}

	public ProgramStatus getProgramStatus() {
		PlayStatus status = getStatus();
		return status == null ? null : status.getProgramStatus();
	}

	/**
	 * A value of -1 for index, position or buffer percent means no program status was available,
	 * not a real value.
	 */
	public int getCurrentIndex() {
		ProgramStatus programStatus = getProgramStatus();
		return programStatus == null ? -1 : programStatus.getIndex();
	}

	public int getCurrentPosition() {
		ProgramStatus programStatus = getProgramStatus();
		return programStatus == null ? -1 : programStatus.getPosition();
	}

	public int getBufferPercent() {
		ProgramStatus programStatus = getProgramStatus();
		return programStatus == null ? -1 : programStatus.getBufferPercent();
	}

	public float getVolume() {
		float[] volumes = getConfig(PlayPackage.PROP_VOLUME, new float[] { 1 });
		// An empty array falls back to 1, the same value used when no volume is configured at all.
		return volumes.length != 0 ? volumes[0] : 1;
	}

	public float[] getVolumes() {
		return getConfig(PlayPackage.PROP_VOLUME, new float[] { 1 });
	}

	public Quality getQuality() {
		return getConfig(PlayPackage.PROP_QUALITY, Quality.HD);
	}

	public ZoomMode getZoomMode() {
		return getConfig(PlayPackage.PROP_ZOOM_MODE, ZoomMode.FULL);
	}

	public VisitMethod getVisitMethod() {
		return getConfig(PlayPackage.PROP_VISIT_METHOD, VisitMethod.SEQUENCE);
	}

	public String[] getCaps() {
		return getInfo(PlayInfo.PROP_CAPS, new String[0]);
	}

	public int getDuration() {
		// The -1 defaults here mark the value as unknown. For example, getDuration returns -1
		// while there is no player.
		return getInfo(PlayInfo.PROP_DURATION, -1);
	}

	public int getVideoWidth() {
		return getInfo(PlayInfo.PROP_VIDEO_WIDTH, -1);
	}

	public int getVideoHeight() {
		return getInfo(PlayInfo.PROP_VIDEO_HEIGHT, -1);
	}

	public int getUrlSelect() {
		return getInfo(PlayInfo.PROP_URL_SELECT, -1);
	}

	/**
	 * With no default given, getTrackInfo, getRectangle and getErrorMessage return null when the
	 * player has no such value.
	 */
	public TrackInfo[] getTrackInfo() {
		return getInfo(PlayInfo.PROP_TRACKS);
	}

	public int getAudioTrack() {
		return getInfo(PlayInfo.PROP_AUDIO_TRACK, -1);
	}

	public int getTextTrack() {
		return getInfo(PlayInfo.PROP_TEXT_TRACK, -1);
	}

	public Rect getRectangle() {
		return getInfo(PlayInfo.PROP_RECTANGLE);
	}

	public String getError() {
		return getInfo(PlayInfo.PROP_ERROR, null);
	}

	public int getErrorID() {
		return getInfo(PlayInfo.PROP_ERROR_ID, 0);
	}

	public ProgramState getErrorState() {
		return getInfo(PlayInfo.PROP_ERROR_STATE, null);
	}

	public String getErrorClass() {
		return getInfo(PlayInfo.PROP_ERROR_CLASS, null);
	}

	public int getErrorExtra() {
		return getInfo(PlayInfo.PROP_ERROR_EXTRA, 0);
	}

	public String getErrorMessage() {
		return getInfo(PlayInfo.PROP_ERROR_MESSAGE);
	}

	public boolean pause() {
		if (mPlayer != null) {
			try {
				return mPlayer.pause();
			} catch (RemoteException e) {
				Log.w(TAG, "pause", e);
			}
		}
		return false;
	}

	public boolean resume() {
		if (mPlayer != null) {
			try {
				return mPlayer.resume();
			} catch (RemoteException e) {
				Log.w(TAG, "resume", e);
			}
		}
		return false;
	}

	public boolean toggle() {
		if (mPlayer != null) {
			try {
				return mPlayer.toggle();
			} catch (RemoteException e) {
				Log.w(TAG, "toggle", e);
			}
		}
		return false;
	}

	public String getUrl() {
		String url = null;
		// mTask is copied into a local, so the null check and the remote call use the same
		// reference.
		IPlayTask task = mTask;
		if (task != null) {
			try {
				url = task.getUrl();
			} catch (RemoteException e) {
				Log.w(TAG, "getUrl", e);
			}
		}
		return url;
	}

	public <E> boolean setConfig(PropConfigurableKey<E> key, E value) {
		assert mPlayer != null;
		ITaskPlayer player = mPlayer;
		try {
			if (player != null) {
				// The key is sent by name. A null value is passed as null instead of being wrapped
				// in a PropValue.
				return mPlayer.setConfig(key.getName(), value == null ? null : new PropValue(value));
			}
		} catch (RemoteException e) {
			Log.w(TAG, "setPlayerConfig", e);
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	public <E> E getConfig(PropConfigurableKey<E> key) {
		E value = null;
		assert mPlayer != null;
		if (mPlayer != null) {
			try {
				PropValue propValue = mPlayer.getConfig(key.getName());
				// The remote value is unwrapped and cast to E without a check. A value of a
				// different type only fails later, where the caller uses it as E.
				value = propValue != null ? (E) propValue.getPropValue() : null;
			} catch (RemoteException e) {
				Log.w(TAG, "getPlayerConfig", e);
			}
		}
		return value;
	}

	/**
	 * Returns dflt whenever the lookup yields null, which covers a missing player, a
	 * RemoteException and an unset key alike. For example, with no player getQuality returns
	 * Quality.HD.
	 */
	public <E> E getConfig(PropConfigurableKey<E> key, E dflt) {
		E val = getConfig(key);
		return val != null ? val : dflt;
	}

	/**
	 * Writes into the player's info properties instead of its config, with the same null handling
	 * and false-on-failure result as setConfig.
	 */
	public <E> boolean setInfo(PropConfigurableKey<E> key, E value) {
		ITaskPlayer player = mPlayer;
		try {
			if (player != null) {
				return mPlayer.setInfo(key.getName(), value == null ? null : new PropValue(value));
			}
		} catch (RemoteException e) {
			Log.w(TAG, "setPlayerConfig", e);
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	public <E> E getInfo(PropKey<E> key) {
		E value = null;
		if (mPlayer != null) {
			try {
				PropValue propValue = mPlayer.getInfo(key.getName());
				value = propValue != null ? (E) propValue.getPropValue() : null;
			} catch (RemoteException e) {
				Log.w(TAG, "getPlayerConfig", e);
			}
		}
		return value;
	}

	/**
	 * Used by most info getters. It substitutes dflt for null, so a missing value and a failed
	 * call both give the default.
	 */
	public <E> E getInfo(PropKey<E> key, E dflt) {
		E val = getInfo(key);
		return val != null ? val : dflt;
	}

	/**
	 * Both fields are cleared only when the subclass's remove reports success. Otherwise the task
	 * and player are kept, and later calls still go to them.
	 */
	public boolean remove() {
		if (remove(mTask)) {
			mTask = null;
			mPlayer = null;
			return true;
		}
		return false;
	}
	
	@Override
	public void dump(Dumpper dumpper) {
		super.dump(dumpper);
		dumpper.dump("mTask", mTask);
		dumpper.dump("mPlayer", mPlayer);
	}
}
