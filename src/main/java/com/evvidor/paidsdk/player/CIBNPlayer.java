/*
 * Wraps one playback backend made by CIBNBasePlayer.CreatePlayer and forwards each control call to
 * it, giving 0 or false when there is none. The facade registers itself as the backend's inner
 * listener, so backend events come back through the on* methods and reach the outer listener with
 * this facade as the sender. It keeps the last started source and whether Play was asked for, so
 * that when a system-decode backend reports an error it can close that backend, build a native one
 * and resume at the saved position. After that swap, events still arriving from the old backend no
 * longer match _mPlayer and are dropped.
 */
package com.evvidor.paidsdk.player;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evvidor.paidsdk.model.VideoDecodeType;

/**
 * Public facade that wraps a backend and forwards its callbacks, dropping any that come from a
 * player it has already replaced.
 */
public class CIBNPlayer implements OnPlayerEventInnerListener {

	private Context _mContext = null;

	/**
	 * The current backend; onPlayerError is the only place that replaces it, and every callback
	 * compares the sender to it by identity.
	 */
	private CIBNBasePlayer _mPlayer = null;

	private OnPlayerEventListener _mPlayerListener = null;
	private boolean _mIsNeedPlay = false;
    private boolean _mErrorRetry = false;
	/**
	 * Kept for the native restart after a system-decode error, which overwrites its offset with
	 * the resume position before starting it again.
	 */
	private MediaSource _mSource = null;

	public CIBNPlayer(Context context, OnPlayerEventListener onPlayerEventListener){
		_mContext = context;
		_mPlayerListener = onPlayerEventListener;
		// Passing true gives the same backend as any mode other than 2 in the three-argument
		// constructor.
		_mPlayer = CIBNBasePlayer.CreatePlayer(_mContext, true, this);
	}
	public CIBNPlayer(Context context, OnPlayerEventListener onPlayerEventListener, int mode){
		_mContext = context;
		_mPlayerListener = onPlayerEventListener;
		// Mode 2 picks the native backend; any other value uses the system player.
		_mPlayer = CIBNBasePlayer.CreatePlayer(_mContext, mode != 2, this);
	}
	public void Start(MediaSource source)
	{
		// A null source, or no backend, leaves both the backend and the stored source unchanged.
		if (_mPlayer != null && source != null)
		{
			_mPlayer.Start(source);
			// Stored after the backend has started, so the restart path reuses this same source
			// object.
			_mSource = source;
		}
	}

	public void Seek(int position)
	{
		if (_mPlayer != null)
		{
			_mPlayer.Seek(position);
		}
	}

	public void Play()
	{
		// Remembered so that a fallback to native after an error resumes playback.
		_mIsNeedPlay = true;
		if (_mPlayer != null)
		{
			_mPlayer.Play();
		}
	}

	public void Pause()
	{
		if (_mPlayer != null)
		{
			_mPlayer.Pause();
		}
	}

	public void Stop()
	{
		if (_mPlayer != null)
		{
			_mPlayer.Stop();
		}
	}


	public void Close()
	{
		if (_mPlayer != null)
		{
			_mPlayer.Close();
		}
	}

	public boolean isPlaying()
	{
		if (_mPlayer != null)
		{
			return _mPlayer.isPlaying();
		}
		// With no backend, the facade reports not playing rather than throwing.
		return false;
	}

	public int GetDuration()
	{
		if (_mPlayer != null)
		{
			return _mPlayer.GetDuration();
		} else {
			return 0;
		}
	}

	public int GetPos()
	{
		if (_mPlayer != null)
		{
			return _mPlayer.GetPos();
		} else {
			return 0;
		}
	}


	/**
	 * Each callback checks the sender is the current backend, so late events from a closed player
	 * are dropped.
	 */
	@Override
	public void onPrepared(CIBNBasePlayer player) {
		if (_mPlayer == player) {
			if (_mPlayerListener != null)
			{
				_mPlayerListener.onPrepared(CIBNPlayer.this);
			}
		}
	}


	@Override
	public void onSeekComplete(CIBNBasePlayer player) {
		if (_mPlayer == player) {
			if (_mPlayerListener != null)
			{
				_mPlayerListener.onSeekComplete(CIBNPlayer.this);
			}
		}
	}


	@Override
	public void onPlayerError(CIBNBasePlayer player, int errorCode, String extra)
	{
		if(_mPlayer == player)
		{
            // A system-decode error is not passed on: the current position is kept and playback
            // restarts on the native backend. Native errors go to the listener.
            if(VideoDecodeType.SystemDecode == player.GetDecodeType())
            {
                _mErrorRetry = true;
                // Example: an offset of 5000 and a GetPos of 12000 resume at 12000; a GetPos of 0
                // keeps 5000.
                int sk = 0;
                if(_mSource != null)
                {
                    sk = _mSource.Offset();
                }
                if(_mPlayer != null)
                {
                    // A nonzero live position overrides the source offset; GetPos is read before Close
                    // frees the player.
                    int pos = _mPlayer.GetPos();
                    if(pos > 0)
                    {
                        sk = pos;
                    }
                    _mPlayer.Close();
                }
                _mPlayer = null;
                // The new backend gets this facade as its listener, and it is assigned to _mPlayer
                // before Start, so its own events pass the identity check from the first one.
                _mPlayer = CIBNBasePlayer.CreatePlayer(_mContext, false, this);
                if(_mSource != null)
                {
                    _mSource.setOffset(sk);
                    // Start runs only when a source exists; without one, the new backend is built
                    // but never started.
                    _mPlayer.Start(_mSource);
                }

                if(_mIsNeedPlay)
                {
                    _mPlayer.Play();
                    // Cleared after one use, so later errors will not resume again unless Play is
                    // called again.
                    _mIsNeedPlay = false;
                }

                _mErrorRetry = false;
            } else {

                // Native-decode errors have no further fallback, so they are the only errors the
                // outer listener sees.
                if (_mPlayerListener != null)
                {
                    _mPlayerListener.onPlayerError(CIBNPlayer.this, errorCode, extra);
                }
            }
		}
	}


	@Override
	public void onBuffering(CIBNBasePlayer player, int percent) {
		if (_mPlayer == player) {
			if (_mPlayerListener != null)
			{
				_mPlayerListener.onBuffering(CIBNPlayer.this, percent);
			}
		}
	}


	@Override
	public void onPlayStateChanged(CIBNBasePlayer player, int state) {
		if (_mPlayer == player) {
			if (_mPlayerListener != null)
			{
				_mPlayerListener.onPlayStateChanged(CIBNPlayer.this, state);
			}
		}
	}


	@Override
	public void onPositionChanged(CIBNBasePlayer player, int position) {
		if (_mPlayer == player) {

		}
	}


	@Override
	public void onVideoSizeChanged(CIBNBasePlayer player, int width, int height) {
		if (_mPlayer == player) {
			if (_mPlayerListener != null)
			{
				_mPlayerListener.onVideoSizeChanged(CIBNPlayer.this, width, height);
			}
		}
	}


	@Override
	public void onCompletion(CIBNBasePlayer player) {
		if (_mPlayer == player) {
			if (_mPlayerListener != null)
			{
				_mPlayerListener.onCompletion(CIBNPlayer.this);
			}
		}
	}

    @Override
    public void onSurfaceViewCreated(CIBNBasePlayer player, SurfaceView surfaceView) {
        if (_mPlayer == player) {
            if (_mPlayerListener != null)
            {
                _mPlayerListener.onSurfaceViewCreated(CIBNPlayer.this, surfaceView);
            }
        }
    }
    @Override
    public void onSurfaceChanged(CIBNBasePlayer player, SurfaceHolder holder, int format, int width, int height) {
        if (_mPlayer == player) {
            if (_mPlayerListener != null)
            {
                // The surface callbacks pass only the holder and sizes, without the facade as
                // sender, unlike the other forwarded events.
                _mPlayerListener.onSurfaceChanged(holder, format, width, height);
            }
        }
    }

    @Override
    public void onSurfaceCreated(CIBNBasePlayer player, SurfaceHolder holder) {
        if (_mPlayer == player) {
            if (_mPlayerListener != null)
            {
                _mPlayerListener.onSurfaceCreated(holder);
            }
        }
    }

    @Override
    public void onSurfaceDestroyed(CIBNBasePlayer player, SurfaceHolder holder) {
        if (_mPlayer == player) {
            if (_mPlayerListener != null)
            {
                _mPlayerListener.onSurfaceDestroyed(holder);
            }
        }
    }
}
