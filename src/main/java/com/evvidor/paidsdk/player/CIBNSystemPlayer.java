/*
 * Wraps Android's MediaPlayer behind the base player's control API. StartAsync builds a
 * VoutSurfaceView on the UI thread, and only when that view reports its surface created does
 * loadUri create the MediaPlayer, attach this object as every listener and start asynchronous
 * preparation. Play calls made before onPrepared are remembered and replayed once preparation
 * ends. If width, height or duration are unknown at prepare time, a one-second Timer polls them,
 * and the first usable reading, or the poll limit, triggers a one-time seek to the source offset.
 * Stop, Close, errors and completion all end in systemPlayRelease, which releases the MediaPlayer
 * and destroys the surface view.
 */
package com.evvidor.paidsdk.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.SurfaceHolder;

import com.evvidor.paidsdk.model.ProgramInfo;
import com.evvidor.paidsdk.model.ProgramInfoList;
import com.evvidor.paidsdk.model.VideoDecodeType;
import com.evvidor.paidsdk.util.StringUtils;
import com.evvidor.paidsdk.util.ThreadUtility;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class CIBNSystemPlayer extends CIBNBasePlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener
{
	private VoutSurfaceView _videosurface = null;
	private MediaPlayer _mediaplayer = null;

	/**
	 * Set on a buffering-start info event and cleared on buffering-end; nothing shown here reads
	 * it.
	 */
	private boolean _media_buffering = false;
	/**
	 * True once systemPlayRelease has released the player, which keeps a second release from
	 * running and makes Pause a no-op; Play clears it after start().
	 */
	private boolean _isStop = false;
	private boolean _isCompletion = false;
	private boolean _isPrepared = false;
	/**
	 * Records a Play call made before preparation finished, so onPrepared can call Play again.
	 */
	private boolean _isRequestPlay = false;
    /**
     * Stays true until the start-offset seek is issued; the post-Play task and both duration-timer
     * paths check and clear it, so the offset seek happens at most once.
     */
    private boolean _seekonstart = true;
    /**
     * Set by Stop or Close and not cleared in this class, so later Stop, Close and onError calls
     * return without reporting or releasing again.
     */
    private boolean _isStoping = false;

	/**
	 * No MediaPlayer exists yet; it is created later from onSurfaceCreated through loadUri.
	 */
	public CIBNSystemPlayer(Context context, OnPlayerEventInnerListener listener)
	{
		super(context, listener);
		_mPlayerEventListener = listener;
		_dec_type = VideoDecodeType.SystemDecode;
	} 

	@Override
	protected void StartAsync()
	{
		// The view is built on the UI thread, and the listener receives it through
		// onSurfaceViewCreated.
		ThreadUtility.runInUIThread(new Runnable()
		{
			public void run()
			{
				_videosurface = new VoutSurfaceView(_mContext, CIBNSystemPlayer.this);
				if(_mPlayerEventListener != null)
				{
					_mPlayerEventListener.onSurfaceViewCreated(CIBNSystemPlayer.this, _videosurface);
				}
			}
		});
	} 
	
	@Override
	public void Start(MediaSource source)
	{
		super.Start(source);
	}
	
	@Override
	public void Seek(int iMS)
	{
		if (_mediaplayer == null)
			return;

		// The old position is read first so the monitor gets both ends of the jump; if reading
		// throws, -1 is reported.
		int iOldPos = -1;
		try
		{
			iOldPos = _mediaplayer.getCurrentPosition();
		}
		catch (Exception e)
		{

		}
		try
		{
			_mediaplayer.seekTo(iMS);
			if (_mMediaEventMonitor != null && _mediaplayer != null)
			{
				// Reached only when seekTo did not throw; seek failures are swallowed with no
				// report.
				_mMediaEventMonitor.onMediaSeek(iOldPos, iMS);
			}
		}
		catch (Exception e)
		{

		}
	} 
	
	@Override
	public void Play()
	{	
		// Before onPrepared the request is only stored; onPrepared calls Play again, so callers
		// may call Play right after Start.
		if (!_isPrepared)
		{
			_isRequestPlay = true;
			return;
		}

		if (_mediaplayer == null)
			return;
		try
		{
			if (!_mediaplayer.isPlaying())
			{
				_mediaplayer.start();
				_isStop = false;
				_isRequestPlay = false;

				// 300 ms after starting, seeks to the source offset if the duration is already
				// known, e.g. offset 60000 with duration 7200000 seeks to 60000; with duration
				// still 0 the duration timer does the seek instead.
				ThreadUtility.postInUIThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(_seekonstart && _mSource != null && _mSource.Offset() > 0 && _duration > 0) {
                            _seekonstart = false;
                            Seek(_mSource.Offset());
                        }
                    }
                }, 300);
				
				if (_mMediaEventMonitor != null && _mediaplayer != null)
				{
					int iPos = -1;
					try
					{
						iPos = _mediaplayer.getCurrentPosition();
					}
					catch (Exception e)
					{

					}
					_mMediaEventMonitor.onMediaPlay(iPos);
				}
			}
		}
		catch (Exception e)
		{

		}

	} 
	
	@Override
	public void Pause()
	{
		if (_mediaplayer == null)
			return;
		try
		{
			// Only a playing player that has not been released is paused; the monitor gets the
			// position at the pause, or -1 if it cannot be read.
			if (!_isStop && _mediaplayer.isPlaying())
			{
				_mediaplayer.pause();
				if (_mMediaEventMonitor != null && _mediaplayer != null)
				{
					int iPos = -1;
					try
					{
						iPos = _mediaplayer.getCurrentPosition();
					}
					catch (Exception e)
					{

					}
					_mMediaEventMonitor.onMediaPause(iPos);
				}
			}
		}
		catch (Exception e)
		{

		}
	} 
	
	public boolean isPlaying()
	{
		if(_mediaplayer != null)
		{
			try
			{
				return _mediaplayer.isPlaying();
			}
			catch (Exception e)
			{

			}
		}
		return false;
	} 

	public void Stop()
	{
		if(_isStoping)
			return;
		_isStoping = true;

		// _isCompletion tells the monitor whether playback ran to its natural end or was stopped
		// early.
		if (_mMediaEventMonitor != null && _mediaplayer != null)
		{
			int iPos = -1;
			try
			{
				iPos = _mediaplayer.getCurrentPosition();
			}
			catch (Exception e)
			{

			}
			_mMediaEventMonitor.onMediaEnd(iPos, _isCompletion);
		}
		systemPlayRelease();
	} // end of Stop

	/**
	 * A time-limited source caps the reported duration: duration 3600000 with IsTimeLimit true and
	 * limit 300000 returns 300000.
	 */
	public int GetDuration()
	{
		int iDuration = _duration;
		if (_mSource != null)
		{
			if (_mSource.GetTimeLimitLength() > 0 && _mSource.IsTimeLimit())
				iDuration = (int) _mSource.GetTimeLimitLength();
		}
		return iDuration;
	} 

	/**
	 * Returns -1 when there is no player or the position cannot be read.
	 */
	public int GetPos()
	{
		int iPos = -1;
		if (_mediaplayer != null)
		{
			try
			{
				iPos = _mediaplayer.getCurrentPosition();
			}
			catch (Exception e)
			{

			}
		}
		return iPos;
	} 

	public void Close()
	{
		// The base Close runs on every call; only the end report and release below are guarded by
		// _isStoping.
		super.Close();

		if(_isStoping)
			return;
	
		_isStoping = true;

		if (_mMediaEventMonitor != null && _mediaplayer != null)
		{
			int iPos = -1;
			try
			{
				iPos = _mediaplayer.getCurrentPosition();
			}
			catch (Exception e)
			{

			}
			_mMediaEventMonitor.onMediaEnd(iPos, _isCompletion);
		}
		systemPlayRelease();
	} // end of Close

	@Override
	public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		if (_mPlayerEventListener != null)
		{
			_mPlayerEventListener.onSurfaceChanged(this, holder, format, width, height);
		}
	} 
	
	@Override
	public void onSurfaceCreated(SurfaceHolder holder)
	{
		if(_mPlayerEventListener != null)
		{
			_mPlayerEventListener.onSurfaceCreated(this, holder);
		}
		// The first surface creation builds and prepares the player; a later one only reattaches
		// the display, and only for the current view's holder.
		if(_mediaplayer == null)
		{
			loadUri(holder);
		}
		else
		{
			if(holder != null)
			{
				if(_videosurface.holder != null && holder == _videosurface.holder)
				{
					try
					{
						_mediaplayer.setDisplay(holder);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	} 

	@Override
	public void onSurfaceDestroyed(SurfaceHolder holder)
	{
		if(_mPlayerEventListener != null)
		{
			_mPlayerEventListener.onSurfaceDestroyed(this, holder);
		}
	} 

	@SuppressLint("NewApi")
	private void loadUri(SurfaceHolder holder)
	{
		// Holders belonging to any other view are ignored, as are calls with no source.
		if(_mSource == null || holder != _videosurface.holder)
		{
			return;
		}
		if(_mContext == null) {
			return;
		}
		try
		{
			_mediaplayer = new MediaPlayer();
			_mediaplayer.setDisplay(holder);
			_mediaplayer.setOnPreparedListener(this);
			_mediaplayer.setOnErrorListener(this);
			_mediaplayer.setOnCompletionListener(this);
			_mediaplayer.setOnInfoListener(this);
			_mediaplayer.setOnSeekCompleteListener(this);
			_mediaplayer.setOnVideoSizeChangedListener(this);
			String strUrl = _mSource.Url();

			HashMap<String, String> headerDatas = _mSource.HttpHeaders();
			if (!StringUtils.isBlank(strUrl))
			{
				Uri uri = Uri.parse(strUrl);
				// Headers are passed only when present and on API 14 or later; otherwise the plain
				// two-argument data source is used.
				if (headerDatas != null && headerDatas.size() > 0 && android.os.Build.VERSION.SDK_INT >= 14)
				{

					_mediaplayer.setDataSource(_mContext, uri, headerDatas);
				}
				else
				{
					_mediaplayer.setDataSource(_mContext, uri);
				}
				// Reset before prepareAsync so Play calls made while preparing are queued rather
				// than started.
				_isPrepared = false;
				_mediaplayer.prepareAsync();
			}
		}
		catch (Exception e)
		{
			// systemPlayError acts only when the MediaPlayer was constructed, reporting error code
			// 0.
			systemPlayError(0);
		} // end of try
	} 

	/**
	 * Does nothing when no MediaPlayer exists; otherwise the monitor is told first, the player is
	 * released, and the listener is notified last with an empty message.
	 */
	private void systemPlayError(int error_code)
	{
		if (_mediaplayer != null)
		{
			if (_mMediaEventMonitor != null)
			{
				_mMediaEventMonitor.onPlayernError(error_code);
			}
			systemPlayRelease();
			if (_mPlayerEventListener != null)
			{
				_mPlayerEventListener.onPlayerError(this, error_code, "");
			} // end of if
		}// end of if
	} // end of systemPlayError

	private void systemPlayRelease()
	{
		// The duration timer is cancelled first so its polling task stops touching the player
		// being released.
		stopDurationTimer();
		// Skipped once _isStop is true, so the player and view are released only once.
		if (_mediaplayer != null && !_isStop)
		{
			try
			{
				if (_mediaplayer != null)
				{
					if (!_isStop)
					{
						try
						{
							_mediaplayer.stop();
						}
						catch (Exception e)
						{

						}
					}
				}
				if (_mediaplayer != null)
				{
					_mediaplayer.release();
					_mediaplayer = null;
				}
				if (_videosurface != null)
				{
					_videosurface.destory();
					_videosurface = null;
				}
				_isStop = true;
				_isPrepared = false;
			}
			catch (Exception e)
			{

			}
		}
	} 

	/**
	 * Returning true marks the error handled, so MediaPlayer does not follow it with onCompletion;
	 * errors from a stale player or after Stop/Close are only swallowed.
	 */
	public boolean onError(MediaPlayer player, int what, int extra)
	{
		if(_isStoping)
		{
			return true;
		}
		if (_mediaplayer != null && _mediaplayer == player)
		{
			// The extra value, not what, is passed on as the error code.
			systemPlayError(extra);
		}
		return true;
	} // end of onError

	
	private Timer _mDurationTimer = null;
	private TimerTask _mDurationTimerTask = null;
	/**
	 * Tick counter for the polling task; startDurationTimer resets it and sets the limit to 10.
	 */
	private int _timeDurationCount = 0;
	private int _timeDurationMaxCount = 30;

	private void stopDurationTimer()
	{
		if(_mDurationTimer != null)
		{
			_mDurationTimer.purge();
			_mDurationTimer.cancel();
		}
		_mDurationTimer = null;
		if(_mDurationTimerTask != null)
		{
			_mDurationTimerTask.cancel();
		}
		_mDurationTimerTask = null;
	}
	/**
	 * Polls once a second after a one-second delay. With nothing usable, ticks at counts 0 to 9
	 * just increment, count 10 posts the final stop-and-seek, and count 11 onward returns at once.
	 * A usable reading sets the count to 1000 so later ticks return before the UI task cancels the
	 * timer.
	 */
	private void startDurationTimer()
	{
		_timeDurationCount = 0;
		_timeDurationMaxCount = 10;
		
		if(_mDurationTimer == null)
		{
			_mDurationTimer = new Timer();
		}
		if(_mDurationTimerTask != null)
		{
			_mDurationTimerTask.cancel();
			_mDurationTimerTask = null;
		}
		if(_mDurationTimerTask == null)
		{
			_mDurationTimerTask = new TimerTask()
			{
				public void run()
				{
					if(_mediaplayer == null)
					{
						return;
					}
					if(_timeDurationCount >= (_timeDurationMaxCount+1))
					{
						return;
					}
					
					int iVideoWidth = 0;
					int iVideoHeight = 0;
					try
					{
						if(_mediaplayer != null)
						{
							iVideoWidth = _mediaplayer.getVideoWidth();
							iVideoHeight = _mediaplayer.getVideoHeight();
							_duration = _mediaplayer.getDuration();
						}
					}
					catch (Exception e)
					{
						_duration = 0;
						return;
					}
					if(iVideoWidth > 0 && iVideoHeight > 0 && _duration > 0)
					{
						ThreadUtility.runInUIThread(new Runnable()
						{
							public void run()
							{
								stopDurationTimer();
	                            if(_seekonstart && _mSource != null && _mSource.Offset() > 0 && _duration > 0) {
	                            	_seekonstart = false;
	                                Seek(_mSource.Offset());
	                            }
							}
						});
						_timeDurationCount = 1000;
					}
					else
					{
						if(_timeDurationCount == _timeDurationMaxCount)
						{
							ThreadUtility.runInUIThread(new Runnable()
							{
								public void run()
								{
									stopDurationTimer();
                                    if(_seekonstart && _mSource != null && _mSource.Offset() > 0 && _duration > 0) {
                                    	_seekonstart = false;
                                        Seek(_mSource.Offset());
                                    }
								}
							});
						}
						_timeDurationCount += 1;
					}
				}
			};
		}
		if(_mDurationTimer != null && _mDurationTimerTask != null)
		{
			_mDurationTimer.schedule(_mDurationTimerTask, 1000, 1000);
		}
	}

	public void onPrepared(MediaPlayer player)
	{
		if (_mediaplayer != null && player == _mediaplayer)
		{
			_isPrepared = true;
			_duration = _mediaplayer.getDuration();
			int iVideoWidth = _mediaplayer.getVideoWidth();
			int iVideoHeight = _mediaplayer.getVideoHeight();
			// A zero or negative width, height or duration at prepare time starts polling for real
			// values.
			if(iVideoWidth <= 0 || iVideoHeight <= 0 || _duration <= 0)
			{
				startDurationTimer();		
			}
			
			// The listener hears onPrepared before a queued Play is replayed.
			if (_mPlayerEventListener != null)
			{
				_mPlayerEventListener.onPrepared(this);
			}
			if (_isRequestPlay)
			{
				Play();
			}
		}
	} 

	public boolean onInfo(MediaPlayer player, int what, int extra)
	{
		boolean isProcess = false;
		// A null player returns false; events from a stale player are consumed with true.
		if(player == null) {
			return isProcess;
		}
		if(player != _mediaplayer) {
			return true;
		}
		
		int iBufferPos = 0;
		if (Build.VERSION.SDK_INT >= 9)
		{
			switch (what)
			{
				case MediaPlayer.MEDIA_INFO_BUFFERING_START:
					_media_buffering = true;
					break;

				case MediaPlayer.MEDIA_INFO_BUFFERING_END:
					_media_buffering = false;
					iBufferPos = 100;
					break;
			} // end of switch
		}

		// Buffering start and code 704 report 0, buffering end reports 100; the monitor also
		// receives the current position.
		if (Build.VERSION.SDK_INT >= 9 && (what == MediaPlayer.MEDIA_INFO_BUFFERING_START || what == 704 || what == MediaPlayer.MEDIA_INFO_BUFFERING_END))
		{
			if(_mPlayerEventListener != null)
			{
				_mPlayerEventListener.onBuffering(this, iBufferPos);
			}
			if( _mMediaEventMonitor != null) {
				try {
					int curPos = player.getCurrentPosition();
					_mMediaEventMonitor.onMediaBuffering(curPos, iBufferPos);
				} catch (Exception e) {
				}
			}
		}
		isProcess = true;
		return isProcess;
	} 

	public void onCompletion(MediaPlayer player)
	{
		if (_mediaplayer != null && player == _mediaplayer)
		{
			// Set before Stop so onMediaEnd reports that playback completed.
			_isCompletion = true;
			if (_mPlayerEventListener != null)
			{
				_mPlayerEventListener.onCompletion(this);
			}
			Stop();
		} // end of if
	} 

	public void onTimer()
	{
		if (_mediaplayer != null)
		{
			int iPos = -1;
			try
			{
				iPos = _mediaplayer.getCurrentPosition();
			}
			catch (Exception e)
			{

			}
			try
			{
				if (_mMediaEventMonitor != null && iPos >= 0)
				{
					_mMediaEventMonitor.onPositionChanged(iPos);
				}
				// Enforces the time limit: with limit 300000 and position 300250 playback stops
				// and completion is reported; _isCompletion stays false, so onMediaEnd gets false.
				if (_mSource != null && _mSource.IsTimeLimit() && iPos >= 0)
				{
					if (_mSource.GetTimeLimitLength() > 0 && _mSource.GetTimeLimitLength() <= iPos)
					{
						Stop();
						if (_mPlayerEventListener != null)
						{
							_mPlayerEventListener.onCompletion(this);
						}
						stopTimer();
					}
				}
			}
			catch (Exception e)
			{

			}

			// Once program info for the video id is available, its metadata is copied into the
			// source, status is set to 1, and onMediaStart fires; clearing the flag makes this
			// happen once.
			if (_mNeedCheckMediaInfo && _mSource != null && _mSource.videoId != null && _mSource.videoId.length() > 0)
			{
				ProgramInfo programInfo = ProgramInfoList.getInst().GetProgramInfo(_mSource.videoId);
				if (programInfo != null)
				{
					_mSource.videoDuration = programInfo.getVideoDuration();
					_mSource.videoUploadingTm = programInfo.getUploadTime();
					_mSource.videoName = programInfo.getName();
					_mSource.videoInfoStatus = 1;

					_mMediaEventMonitor.onMediaStart();
					_mNeedCheckMediaInfo = false;
				}
			}
		} // end of if
	} 

	public void onSeekComplete(MediaPlayer player)
	{
		// Forwarded only when the event comes from the current player.
		if (_mediaplayer != null && player == _mediaplayer)
		{
			if (_mPlayerEventListener != null)
			{
				_mPlayerEventListener.onSeekComplete(this);
			}
		} // end of if
	} 

	public void onVideoSizeChanged(MediaPlayer player, int width, int height)
	{
		if (_mediaplayer != null && player == _mediaplayer)
		{
			if (_mPlayerEventListener != null)
			{
				_mPlayerEventListener.onVideoSizeChanged(this, width, height);
			}
		} // end of if
	}
	
} // end of Class CIBNSystemPlayer
