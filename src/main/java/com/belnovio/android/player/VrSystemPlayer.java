/*
 * Plays a video through the platform MediaPlayer into a texture that a renderer reads, and relays
 * player callbacks to a native player. startVrPlay creates the texture and, on the UI thread, a
 * MediaPlayer. loadUri then sets the surface, listeners and data source and starts asynchronous
 * preparation. onPrepared records the duration and calls PlayOnReady, which starts playback and
 * schedules a single seek to the start position. Each callback on the current player goes through
 * onMediaEvent to the native MediaPlayerEvent once a native player id is set. Close releases the
 * MediaPlayer off the UI thread and frees the texture.
 */
package com.belnovio.android.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Message;
import android.webkit.CookieManager;

import com.belnovio.android.util.Utility;

import java.util.HashMap;
import java.util.Map;

public class VrSystemPlayer extends BasePlayer implements
				MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
				MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
				MediaPlayer.OnVideoSizeChangedListener{

	private MediaPlayer _mediaplayer = null;
	/**
	 * Start position in milliseconds, applied once by the delayed seek in Play.
	 */
	private int _startpos = 0;
	/**
	 * Duration in milliseconds from getDuration, filled in onPrepared. For live streams it stays
	 * 0, which also blocks the start seek.
	 */
	private int _duration = 0;
	VideoTextureHolder _surfaceView = null;
	/**
	 * 0 is closed, 1 is play requested before prepare, 2 is playing and 3 is paused, as set by
	 * Play, Pause and Close.
	 */
	private int _mediaPlayerState = 0;
	private boolean _readytoplay = false;
	private boolean _seekonstart = true;
	/**
	 * Set when Pause arrives before the player is prepared, so Play pauses right after starting.
	 */
	private boolean _paused = false;
	private boolean _media_paused = false;
	private boolean _requesttoplay = false;
	/**
	 * Stays true until onPrepared or onError. While true, Pause skips MediaPlayer.pause and the
	 * background release skips stop.
	 */
	private boolean _bIsPreparing = true;
	/**
	 * Static, so it is shared by all instances. It is true while a background release is running.
	 */
	private static boolean _bIsStopping = false;
	private String _videofile;
	/**
	 * Zero disables event forwarding in onMediaEvent.
	 */
	private int _mJNIPlayer = 0;
	private Map<String, String> _httpHeader;

	public VrSystemPlayer(Context context, BasePlaySource playsrc,
			OnPlayerEventListener listener) {
		super(context, playsrc, listener);
		_paused = false;
		_videofile = playsrc == null ? null : playsrc.url;
		_httpHeader = playsrc == null ? null : playsrc.getHttpHeader();
	}

	public VrSystemPlayer(Context context, BasePlaySource playsrc,
			OnPlayerEventListener listener, MessagePasser eventPasser) {
		super(context, playsrc, listener);
		_paused = false;
		_videofile = playsrc == null ? null : playsrc.url;
		_httpHeader = playsrc == null ? null : playsrc.getHttpHeader();
	}

	/**
	 * Takes the start position in seconds and stores milliseconds, so 1.5 becomes 1500. The
	 * texture is created on the calling thread before the UI-thread task runs, because loadUri
	 * reads its surface.
	 */
	public void startVrPlay(double startPos) {
		_surfaceView = new VideoTextureHolder();
		_surfaceView.createTexture();
		_startpos = (int) (startPos * 1000);
		Utility.runInUIThread(new Runnable() {
			@Override
			public void run() {
				if (_mediaplayer == null) {
					_mediaplayer = new MediaPlayer();
				}
				loadUri(_httpHeader);
			}
		});
	}

	public void releaseSurfaceView() {
		if (this._surfaceView != null) {
			this._surfaceView.release();
		}
		this._surfaceView = null;
	}

	public void playVrPlay() {
		if (_mediaplayer != null) {
			_mediaplayer.start();
		}
	}

	public void pauseVrPlay() {
		if (_mediaplayer != null) {
			_mediaplayer.pause();
		}
	}

	public void stopVrPlay() {
		if (_mediaplayer != null) {
			_mediaplayer.stop();
		}
	}

	/**
	 * Frees the texture at once and closes on the UI thread. Close calls releaseSurfaceView again,
	 * which does nothing once the field is null.
	 */
	public void closeVrPlay() {
		releaseSurfaceView();
		Utility.runInUIThread(new Runnable() {
			@Override
			public void run() {
				Close();
			}
		});
	}

	/**
	 * Returns 0 when no texture exists, whether before start or after release or an error.
	 */
	public int getVrPlayTexId() {
		return _surfaceView != null ? _surfaceView.getTextureId() : 0;
	}

	public void drawVrPlay(){
		if (_surfaceView != null) {
			_surfaceView.updateFrame();
		}
	}

	public void setJNIPlayer(int player){
		this._mJNIPlayer = player;
	}

	public void setVolume(double volume) {
	}

	public double getVolume() {
		return 0;
	}

	public int getVrWidth(){
		return _videoWidth;
	}

	public int getVrHeight(){
		return _videoHeight;
	}

	/**
	 * Sends nothing until setJNIPlayer has stored a nonzero id. In debug builds it also sends a
	 * log line.
	 */
	private void onMediaEvent(String event, int what, int extra) {
		if (_mJNIPlayer != 0) {
			if (Utility.DEBUG) {
				sendEvent("notify_playerlog", null, "SystemPlayer Event"+ event + "what(" + what + "), extra(" + extra + ")");
			}
			MediaPlayerEvent(_mJNIPlayer, event, what, extra);
		}
	}

	/**
	 * Cookies for the URL and the caller's headers are merged into one map. If the map is
	 * non-empty and the platform is older than API 14, the method returns without setting a data
	 * source or preparing. Any exception is reported to native code as an unknown error.
	 */
	private void loadUri(Map<String, String> httpHeader) {
		if (_mediaplayer == null) {
			return;
		}
		try {

			if (this._surfaceView.surface != null) {
				_mediaplayer.setSurface(this._surfaceView.surface);
			}
			_mediaplayer.setScreenOnWhilePlaying(true);
			_mediaplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			_mediaplayer.setOnErrorListener(this);
			_mediaplayer.setOnCompletionListener(this);
			_mediaplayer.setOnVideoSizeChangedListener(this);
			_mediaplayer.setOnPreparedListener(this);
			_mediaplayer.setOnSeekCompleteListener(this);
			_mediaplayer.setOnInfoListener(this);
			_mediaplayer.setOnBufferingUpdateListener(this);
			String strCookie = null;
			try {
				strCookie = CookieManager.getInstance().getCookie(
						_videofile);
			} catch (java.lang.UnsatisfiedLinkError e) {

			}catch (Exception e) {

			}
			Uri videosource = Uri.parse(_videofile);
			Map<String,String> perfectHeader = new HashMap<String,String>();
			// The cookie is added only when it is non-empty. A failure to read cookies, including
			// a missing native library, just leaves it null.
			if (strCookie != null && strCookie.length() > 0
					&& android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				perfectHeader.put("Cookie", strCookie);
			}
			if(httpHeader != null && httpHeader.size() > 0) {
				// Added after the cookie, so a "Cookie" entry in the caller's headers replaces the
				// one taken from the cookie store.
				perfectHeader.putAll(httpHeader);
			}
			if (perfectHeader.size() > 0) {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					_mediaplayer.setDataSource(Utility.getContext(), videosource,
							perfectHeader);
				}else{
					return;
				}
			} else {
				_mediaplayer.setDataSource(_videofile);
			}
			// Set before prepareAsync so that Pause and release treat the player as preparing
			// until onPrepared or onError clears it.
			_bIsPreparing = true;
			_mediaplayer.prepareAsync();
		} catch (Exception e) {
			Utility.LogD("VrSystemPlayer", e.getMessage());
			onMediaEvent("onError", MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	@Override
	public void Play() {
		Utility.LogD("Trace", "VrSystemPlayer Play");
		if (Utility.DEBUG) {
			sendEvent("notify_playerlog", null, "VrSystemPlayer Play");
		}

		// Before prepare, the request is only recorded as state 1 and any earlier pause request is
		// cleared. PlayOnReady calls Play again once the player is prepared.
		if (_readytoplay) {
			if (_mediaPlayerState == 2)
				return;

			if (_mediaplayer != null) {
				// The base Play runs only once the video size is known. Otherwise
				// onVideoSizeChanged reports the play later, when it sees state 2.
				if (_videoWidth > 0 && _videoHeight > 0) {
					super.Play();
				}
				_mediaplayer.start();
				Utility.postInUIThread(new Runnable() {

					@Override
					public void run() {
						// Runs 300 ms after start and only once, because _seekonstart is cleared.
						// It needs a positive start position and duration, so a start of 0 or a
						// live stream never seeks.
						if (_seekonstart && _startpos > 0 && _duration > 0) {
							_seekonstart = false;
							Seek(_startpos);
						}
					}
				}, 300);
			}
			_mediaPlayerState = 2;

			// A pause requested before prepare is applied right after starting, and the listener
			// is told the player paused.
			if (_paused) {
				Pause();
				if (_playerEventListener != null) {
					_playerEventListener.onPlayerPause();
				}
				_paused = false;
				_media_paused = true;
			} else if (_media_paused) {
				_media_paused = false;
			}

		} else {
			_requesttoplay = true;
			_paused = false;
			_mediaPlayerState = 1;
		}

	}

	@Override
	public void Pause() {
		super.Pause();
		Utility.LogD("Trace", "VrSystemPlayer Pause");
		if (Utility.DEBUG) {
			sendEvent("notify_playerlog", null, "VrSystemPlayer Pause");
		}
		// An actual pause happens only while playing. An IllegalStateException returns before the
		// state changes, so the state stays 2. Before prepare, the request is kept in _paused for
		// Play.
		if (_mediaPlayerState == 2) {
			if (_mediaplayer != null && !_bIsPreparing) {
				try {
					_mediaplayer.pause();
				} catch (Exception e) {
					if (e instanceof IllegalStateException)
						return;
				}
			}
			_media_paused = true;
			_mediaPlayerState = 3;
		} else if (!_readytoplay) {
			_paused = true;
		}
	}

	@Override
	public void Close() {
		super.Close();
		Utility.LogD("Trace", "VrSystemPlayer Close");
		if (Utility.DEBUG) {
			sendEvent("notify_playerlog", null, "VrSystemPlayer Close");
		}
		// The stop event is sent on every call, even when the player was already closed.
		Message msg = new Message();
		msg.arg1 = PlayerConst.EVENT_MEDIA_STOP;
		sendEvent(PlayerConst.NOTIFY_PLAYEVENT, null, msg);
		if (_mediaPlayerState == 0 && _mediaplayer == null)
			return;
		if (_mediaplayer != null) {
			releaseSystemPlayer();
		}
		_mediaPlayerState = 0;
		releaseSurfaceView();
	}

	/**
	 * Copies the preparing flag and the player into finals, then clears the field at once. Later
	 * callbacks from the old player then fail their mp == _mediaplayer checks. Stop is skipped
	 * while preparing, and reset and release run in the background with their errors ignored.
	 */
	@SuppressWarnings("all")
	public void releaseSystemPlayer() {
		Utility.LogD("Trace", "VrSystemPlayer releaseSystemPlayer");
		if (Utility.DEBUG) {
			sendEvent("notify_playerlog", null, "VrSystemPlayer releaseSystemPlayer");
		}
		if (_mediaplayer != null) {
			final boolean it = _bIsPreparing;
			final MediaPlayer mix = _mediaplayer;
			_bIsStopping = true;
			Utility.runInBackgroundAsync(new Runnable() {
				public void run() {
					try {
						if (!it)
							mix.stop();
					} catch (IllegalStateException ex) {
						ex.printStackTrace();
					}
					try {
						mix.reset();
						mix.release();
					} catch (IllegalArgumentException ex) {
					} catch (IllegalStateException ex) {
					} catch (Exception ex) {
					}
					_bIsStopping = false;
				}
			});
		}
		_mediaplayer = null;
	}

	@Override
	public void Seek(int pos) {
		if (_mediaplayer != null) {
			try {
				_mediaplayer.seekTo(pos);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * A zero offset does nothing. A backward seek is refused when pos < 5, and a forward seek when
	 * pos > _duration - 5. Otherwise it seeks to pos + offMS with no clamping: pos 10000 and offMS
	 * -3000 seek to 7000, and pos 2000 and offMS -5000 pass -3000.
	 */
	public void SeekOff(int offMS) {
		if (_mediaplayer != null) {
			int pos = 0;
			try {
				pos = _mediaplayer.getCurrentPosition();
			} catch (Exception e) {
			}
			if (offMS == 0)
				return;
			if (offMS < 0 && pos < 5.0)
				return;
			if (offMS > 0 && pos > _duration - 5.0)
				return;
			try {
				_mediaplayer.seekTo(pos + offMS);
			} catch (Exception e) {

			}
		}
	}

	@Override
	public int GetPos() {
		int pos = 0;
		try {
			pos = _mediaplayer.getCurrentPosition();
		} catch (Exception e) {
		}
		return pos;
	}

	@Override
	public int GetDuration() {
		return _duration;
	}

	@Override
	public int GetPlayerType() {
		return 0;
	}

	@Override
	public int GetPlayerState() {
		return 0;
	}

	@Override
	public boolean isMusic() {
		return false;
	}

	@Override
	public String getMInfo() {
		return null;
	}

	@Override
	public String getMState() {
		return null;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Utility.LogD("Trace", "VrSystemPlayer onCompletion");
		if (Utility.DEBUG) {
			sendEvent("notify_playerlog", null, "VrSystemPlayer onCompletion");
		}

		// Events from a player that has already been released are ignored. arg2 carries the
		// duration in milliseconds, or 0 if it cannot be read.
		if (mp == _mediaplayer) {
			float duration = 0;
			try {
				duration = mp.getDuration();
			} catch (Exception e) {
			}
			Message msg = new Message();
			msg.arg1 = PlayerConst.EVENT_MEDIA_END;
			msg.arg2 = (int) duration;
			sendEvent(PlayerConst.NOTIFY_PLAYEVENT, null, msg);
			onMediaEvent("onCompletion", 0, 0);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Utility.LogD("Trace", "VrSystemPlayer onError");
		Utility.LogD("VrSystemPlayer", "onError called, error happend what: " + what + " extra:" + extra);
		if (Utility.DEBUG) {
			sendEvent("notify_playerlog", null, "VrSystemPlayer onError " + " what: " + what + " extra:" + extra);
		}

		// Clears the preparing flag so later pause and stop calls are not skipped, and frees the
		// texture before telling native code.
		if (mp == _mediaplayer) {
			_bIsPreparing = false;
			if (_surfaceView != null) {
				releaseSurfaceView();
			}
			onMediaEvent("onError", what, extra);
		}
		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion.
		return true;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		// Forwarded without checking which player sent it.
		onMediaEvent("onSeekComplete", 0, 0);
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Only buffering start, buffering end and code 704 are forwarded. Returning false leaves
		// the info unhandled.
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START
				|| what == MediaPlayer.MEDIA_INFO_BUFFERING_END
				|| what == 704)
			onMediaEvent("onInfo", what, extra);
		return false;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Utility.LogD("Trace", "VrSystemPlayer onVideoSizeChanged");
		if (Utility.DEBUG) {
			sendEvent("notify_playerlog", null, "VrSystemPlayer onVideoSizeChanged");
		}

		if (mp == _mediaplayer) {
			_videoWidth = width;
			_videoHeight = height;
			if (_videoWidth > 0 && _videoHeight > 0) {
				if (_playerEventListener != null) {
					_playerEventListener.onSetVideoAspect(this);
				}

				// Fires onPlayerPlay only when the size arrives while already playing (state 2),
				// which covers a Play that skipped the base Play because the size was unknown.
				if (_playerEventListener != null && _self != null && _playSource != null && _mediaPlayerState == 2) {
					_playerEventListener.onPlayerPlay(_self, _playSource.url);
				}

			}
			onMediaEvent("onVideoSizeChanged", width, height);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Utility.LogD("Trace", "VrSystemPlayer onPrepared");
		if (Utility.DEBUG) {
			sendEvent("notify_playerlog", null, "VrSystemPlayer onPrepared");
		}

		// Stale callbacks from a released player, or arriving after release, are dropped.
		if (mp != _mediaplayer)
			return;
		if (_mediaplayer == null)
			return;
		_bIsPreparing = false;

		try {
			_mediaplayer.getVideoWidth();
			_mediaplayer.getVideoHeight();
			if (!this._isLiveStream) {
				_duration = _mediaplayer.getDuration();
			}
		} catch (Exception e) {
			_mediaplayer.getVideoWidth();
			_mediaplayer.getVideoHeight();
			_duration = _mediaplayer.getDuration();
		}

		PlayOnReady();
		onMediaEvent("onPrepared", 0, 0);
	}

	private void PlayOnReady() {
		Utility.LogD("Trace", "VrSystemPlayer PlayOnReady");
		if (Utility.DEBUG) {
			sendEvent("notify_playerlog", null, "VrSystemPlayer PlayOnReady");
		}

		// Both flags are set before the check, so every successful prepare ends in Play. A pause
		// requested earlier is then applied by Play right after starting.
		_readytoplay = true;
		_requesttoplay = true;
		if (_requesttoplay)
			Play();
	}
	// forwards media player events to the native player
	public native void MediaPlayerEvent(int mediaPlayer, String event, int what, int extra);
}
