/*
 * Holds the playback state shared by the two concrete players and drives a one-second polling
 * timer. CreatePlayer picks the system or native subclass. Start records the source, builds a
 * MediaEventMonitor, starts the timer and then hands off to the subclass's StartAsync. The timer
 * calls the subclass's onTimer on its own thread every second until Close or stopTimer cancels it.
 */
package com.evvidor.paidsdk.player;

import android.content.Context;
import android.view.SurfaceHolder;

import com.evvidor.paidsdk.model.VideoDecodeType;
import com.evvidor.paidsdk.model.VideoDefinitionType;

import java.util.Timer;
import java.util.TimerTask;

public abstract class CIBNBasePlayer {
	protected MediaSource _mSource = null; //待播片源
	protected OnPlayerEventInnerListener _mPlayerEventListener = null;
	protected Context _mContext = null;
	protected int _videoWidth = 0;
	protected double _videoSAR = 1.0f;
	protected int _videoHeight = 0;
	protected MediaEventMonitor _mMediaEventMonitor = null;
	protected boolean _mNeedCheckMediaInfo = false;//是否需要检测媒体信息
	/**
	 * Duration in milliseconds; 0 means not yet known, which GetDuration in the native player
	 * treats as a signal to read it again.
	 */
	protected int _duration = 0;
	protected VideoDecodeType _dec_type = VideoDecodeType.SystemDecode;
	protected VideoDefinitionType _video_def = VideoDefinitionType.VideoDefinition_None;
	/**
	 * Timer and task are created lazily by startTimer and set back to null by stopTimer, so each
	 * start after a stop gets fresh objects.
	 */
	protected Timer _mTimer = null;
	protected TimerTask _mTimerTask = null;

	/**
	 * A null flag throws NullPointerException when it is unboxed in the test below.
	 */
	public static CIBNBasePlayer CreatePlayer(Context context,
			Boolean bSystemPlayer,
			OnPlayerEventInnerListener playerEventListener)
	{
		if (bSystemPlayer)
		{
			return new CIBNSystemPlayer(context, playerEventListener);
		}
		else
		{
			return new CIBNNativePlayer(context, playerEventListener);
		}
	}

	public CIBNBasePlayer(Context context,
			OnPlayerEventInnerListener playerEventListener)
	{
		_mPlayerEventListener = playerEventListener;
		_mContext = context;
	}

	/**
	 * Resetting _duration makes GetDuration read the new source's length. The async open starts
	 * before the media-info check, and onMediaStart is only sent here when the source already has
	 * its video info; otherwise onTimer sends it later.
	 */
	public void Start(MediaSource source)
	{
		_duration = 0;
		_mSource = source;
		_mMediaEventMonitor = new MediaEventMonitor(_mSource, _dec_type);
		startTimer();
		StartAsync();
		if (_mSource.videoInfoStatus == 0) {
			_mNeedCheckMediaInfo = true;
		} else {
			_mMediaEventMonitor.onMediaStart();
			_mNeedCheckMediaInfo = false;
		}
	}

	/**
	 * The first tick fires after 1000 ms, then every 1000 ms. A TimerTask can be scheduled only
	 * once, so a second call without stopTimer in between would throw IllegalStateException.
	 */
	protected void startTimer()
	{
		if (_mTimer == null)
		{
			_mTimer = new Timer();
		}
		if (_mTimerTask == null)
		{
			_mTimerTask = new TimerTask() {
				@Override
				public void run() {
					onTimer();
				}
			};

		}

		if (_mTimer != null && _mTimerTask != null)
		{
			_mTimer.schedule(_mTimerTask, 1000, 1000);
		}
	}

	/**
	 * Both objects are cancelled and cleared so that the next startTimer builds new ones instead
	 * of rescheduling a cancelled task.
	 */
	protected void stopTimer()
	{
		if (_mTimer != null)
		{
			_mTimer.purge();
			_mTimer.cancel();

		}
		_mTimer = null;

		if (_mTimerTask != null)
		{
			_mTimerTask.cancel();

		}
		_mTimerTask = null;

	}

	public void Close()
	{
		stopTimer();
	}

	/**
	 * True only when a source is set and its Url equals sUrl exactly.
	 */
	public boolean checkPlayUrl(String sUrl)
	{
		if ( _mSource != null && _mSource.Url().equals(sUrl)){
			return true;
		}
		return false;
	}

	/**
	 * The base player has no native handle, so it matches none; the native player overrides this.
	 */
	public boolean checkPlayHandle(int mJniPlayer)
	{
		return false;
	}

	public void sendEvent(String event_name, Object event_obj1, Object event_obj2)
	{
	}

	public VideoDecodeType GetDecodeType()
	{
		return _dec_type;
	}

	public VideoDefinitionType GetCurrentDefinition()
	{
		return _video_def;
	}

	protected abstract void StartAsync();
	public abstract void Seek(int position);

	public abstract void Play();

	public abstract void Pause();

	public abstract void Stop();

	public abstract boolean isPlaying();
	public abstract int GetDuration();
	public abstract int GetPos();
	public abstract void onTimer();

	public abstract void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height);

	public abstract void onSurfaceCreated(SurfaceHolder holder);

	public abstract void onSurfaceDestroyed(SurfaceHolder holder);
}
