/*
 * Wraps the platform MediaPlayer as a BasePlayer that draws into either a GL surface view (VR
 * sources on API 14+) or a plain SurfaceView. surfaceCreated creates the MediaPlayer. It then
 * either asks the P2P plugin to resolve the source, which continues in
 * P2PPlayerReadyCallbackWithBasePlaySource, or runs loadUri in the background. loadUri sets the
 * data source and calls prepareAsync. onPrepared marks the player ready, starts the load-timeout
 * timer or announces the first frame, replays a pending Play and opens subtitles through
 * Anchor3JNILib. Progress goes out as PlayerConst events through sendEvent. Errors end in
 * handlePlayError, which releases the player and the surface. The static releasing and retryCount
 * fields are shared by every instance, so a new surface waits while any earlier player is still
 * being released in the background.
 */
package com.belnovio.android.player;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.webkit.CookieManager;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.plugin.IP2PPlayerReadyCallback;
import com.belnovio.android.plugin.P2PPlayerPluginManager;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.util.Utility;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every MediaPlayer callback below first checks mp == mediaPlayer, so callbacks from a player
 * already handed to releasePlayer are ignored.
 */
public final class DirectPlayer extends BasePlayer implements
	MediaPlayer.OnBufferingUpdateListener,
	MediaPlayer.OnCompletionListener,
	MediaPlayer.OnErrorListener,
	MediaPlayer.OnInfoListener,
	MediaPlayer.OnPreparedListener,
	MediaPlayer.OnSeekCompleteListener, 
	MediaPlayer.OnVideoSizeChangedListener,
	SurfaceHolder.Callback,
	IP2PPlayerReadyCallback {
	/**
	 * On API 14 and later playSource.isVR() is read without a null check, so a null source throws
	 * there even though url and headers are guarded. The listener receives the new view before the
	 * optional surfaceCreated(null) call, and that call creates the MediaPlayer at once.
	 */
	public DirectPlayer(final Context context, final BasePlaySource playSource, final String subtitlePath,
			final int position, boolean preparePause, boolean attachSurface, int timeoutMode, String subtitleEncoding,
			boolean live, OnPlayerEventListener playerEventListener) {
		super(context, playSource, playerEventListener);
		Utility.LogD("Trace", "SystemPlayer created");
		Utility.LogD("poweroff", "system position:" + position);
		if (Utility.DEBUG) {
			sendEvent("notify_playerlog", null, "SystemPlayer created");
		}
		this.anchorLib = Anchor3JNILib.getInstance();
		this.anchorLib.add(this);
		this._videoSAR = 1.0;
		this.pausePending = preparePause;
		this.subtitlePath = subtitlePath;
		this.url = playSource == null ? null : playSource.url;
		this.httpHeaders = playSource == null ? null : playSource.getHttpHeader();
		this.startPosition = position;
		this.timeoutMode = timeoutMode;
		// Only onPrepared's timeoutMode > 0 test decides whether the load timer runs; this flag is
		// just a copy for timeoutMode 0.
		this.noTimeout = (timeoutMode == 0);
		this.subtitleEncoding = subtitleEncoding;
		this._isLiveStream = live;
		// Lets the background load in surfaceCreated start even when no SurfaceHolder has arrived
		// yet, as with the surfaceCreated(null) call below.
		this.playWhenReady = attachSurface;
		retryCount = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && playSource.isVR()) {
			_videosurface = new VideoGLSurfaceView(context, this, playSource.getStereoType());
		} else {
			_videosurface = new VideoSurfaceView(context, this);
			final VideoSurfaceView videoSurface = (VideoSurfaceView) _videosurface;
			if (videoSurface.holder != null) {
				// The callback registration makes the view's holder drive surfaceCreated and
				// surfaceDestroyed on this player.
				videoSurface.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
				videoSurface.holder.addCallback(this);
				Display display = ((WindowManager) Utility.getContext().getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay();
				DisplayMetrics dm = new DisplayMetrics();
				display.getMetrics(dm);
				int nativeScreenWidth = dm.widthPixels;
				int nativeScreenHeight = dm.heightPixels;
				// Only displays of at least 1920x1080 on API 14+ switch the surface to RGBX_8888;
				// smaller screens keep the holder's default format.
				if (nativeScreenWidth >= 1920 && nativeScreenHeight >= 1080 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					videoSurface.holder.setFormat(PixelFormat.RGBX_8888);
				}
			}
		}

		if (_playerEventListener != null)
			this._playerEventListener.onCreateSurfaceView(this._videosurface);

		if (attachSurface) {
			this.surfaceCreated(null);
		}
		this.deviceType = detectDeviceType();
		// These four device types report bufferingEvent as true from the start; for appMoliSeries
		// it only becomes true on the first buffering-start info in onInfo.
		if (deviceType == DeviceType.appMiBOX_mini || deviceType == DeviceType.appXiaoMiBoxSeries || deviceType == DeviceType.appXiaoMiTV2 || deviceType == DeviceType.appXiaoMiTV) {
			bufferingEvent = true;
		}
		// Stays true until onPrepared, so onError can tell a failure during preparation (reason 1)
		// from a later one.
		preparing = true;
	}
	
	/**
	 * Same setup as the first constructor, except the MessagePasser goes to the base class and
	 * into _passer; changes to either constructor must be made in both.
	 */
	public DirectPlayer(final Context context, final BasePlaySource playSource, final String subtitlePath,
			final int position, boolean preparePause, boolean attachSurface, int timeoutMode, String subtitleEncoding,
			boolean live, OnPlayerEventListener playerEventListener, MessagePasser passer) {
		super(context, playSource, playerEventListener, passer);
		Utility.LogD("Trace", "SystemPlayer created");
		Utility.LogD("poweroff", "system position:" + position);
		if (Utility.DEBUG) {
			sendEvent("notify_playerlog", null, "SystemPlayer created");
		}
		this.anchorLib = Anchor3JNILib.getInstance();
		this.anchorLib.add(this);
		this._videoSAR = 1.0;
		this.pausePending = preparePause;
		this.subtitlePath = subtitlePath;
		this.url = playSource == null ? null : playSource.url;
		this.httpHeaders = playSource == null ? null : playSource.getHttpHeader();
		this.startPosition = position;
		this.timeoutMode = timeoutMode;
		this.noTimeout = (timeoutMode == 0);
		this.subtitleEncoding = subtitleEncoding;
		this._isLiveStream = live;
		this.playWhenReady = attachSurface;
		this._passer = passer;
		retryCount = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && playSource.isVR()) {
			_videosurface = new VideoGLSurfaceView(context, this, playSource.getStereoType());
		} else {
			_videosurface = new VideoSurfaceView(context, this);
			final VideoSurfaceView videoSurface = (VideoSurfaceView) _videosurface;
			if (videoSurface.holder != null) {
				videoSurface.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
				videoSurface.holder.addCallback(this);
				Display display = ((WindowManager) Utility.getContext().getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay();
				DisplayMetrics dm = new DisplayMetrics();
				display.getMetrics(dm);
				int nativeScreenWidth = dm.widthPixels;
				int nativeScreenHeight = dm.heightPixels;
				if (nativeScreenWidth >= 1920 && nativeScreenHeight >= 1080 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					videoSurface.holder.setFormat(PixelFormat.RGBX_8888);
				}
			}
		}

		if (_playerEventListener != null)
			this._playerEventListener.onCreateSurfaceView(this._videosurface);

		if (attachSurface) {
			this.surfaceCreated(null);
		}
		this.deviceType = detectDeviceType();
		if (deviceType == DeviceType.appMiBOX_mini || deviceType == DeviceType.appXiaoMiBoxSeries || deviceType == DeviceType.appXiaoMiTV2 || deviceType == DeviceType.appXiaoMiTV) {
			bufferingEvent = true;
		}
		preparing = true;
	}

	/**
	 * True only while a background release is still running after more than 10 retries of
	 * surfaceCreated, which are 100 ms apart, so after roughly 1.1 s of waiting.
	 */
	public static boolean isStuckReleasing() {
		return releasing && retryCount > 10;
	}

	@Override
	public void Play() {
		Utility.LogD("Trace", "SystemPlayer Play");
		if (Utility.DEBUG) {
			sendEvent("notify_playerlog", null, "SystemPlayer Play");
		}
		// Before onPrepared only the request is recorded: playPending makes onPrepared call Play
		// again, and state 1 marks it as requested.
		if (ready) {
			if (playState == 2) {
				return;
			}
			if (mediaPlayer != null) {
				// The base Play runs only once the video size is known, or when the timeout mode
				// is off; mediaPlayer.start runs either way.
				if ((_videoWidth > 0 && _videoHeight > 0) || timeoutMode <= 0) {
					super.Play();
				}
				mediaPlayer.start();
				// After 300 ms the start position is sought once; clearing seekOnStart keeps later
				// Play calls from seeking again. It needs duration > 0, and onPrepared's normal
				// path leaves duration at 0 for live streams.
				Utility.postInUIThread(new Runnable() {
					public void run() {
						if (seekOnStart && startPosition > 0 && duration > 0) {
							seekOnStart = false;
							Seek(startPosition);
						}
					}
				}, 300);
			}
			// State must be 2 before the pending pause, because Pause only acts in state 2 and
			// moves it to 3.
			playState = 2;
			if (pausePending) {
				Pause();
				if (_playerEventListener != null)
					_playerEventListener.onPlayerPause();
				pausePending = false;
				paused = true;
			} else if (paused) {
				paused = false;
				if (subtitleHandle != 0 && anchorLib != null) {
					anchorLib.MediaPlay(subtitleHandle);
				}
			}
		} else {
			playPending = true;
			playState = 1;
		}
	}

	@Override
	public void Pause() {
		super.Pause();
		Utility.LogD("Trace", "SystemPlayer Pause");
		if (Utility.DEBUG) {
			sendEvent("notify_playerlog", null, "SystemPlayer Pause");
		}
		if (playState == 2) {
			// idle is true until onPrepared or onError, so an unprepared player is never paused.
			if (mediaPlayer != null && !idle) {
				try {
					mediaPlayer.pause();
				} catch (Exception e) {
					if (e instanceof IllegalStateException)
						return;
				}
			}
			if (subtitleHandle != 0 && anchorLib != null) {
				anchorLib.MediaPause(subtitleHandle);
			}
			paused = true;
			playState = 3;
		}
	}

	/**
	 * Shared by all instances: releasePlayer sets it before the background release and that task
	 * clears it, and surfaceCreated waits while it is set.
	 */
	private static boolean releasing = false;
	/**
	 * Counts the 100 ms retries of surfaceCreated; it is reset by each constructor, by a
	 * successful surfaceCreated and at the end of a background release.
	 */
	private static int retryCount = 0;
	
	/**
	 * Chosen from Build.MODEL by detectDeviceType; it decides buffering-event support,
	 * buffer-percent polling and whether a buffering threshold is set. appMoliSeries is the
	 * fallback for every model that matches no prefix.
	 */
	public enum DeviceType {
		appXiaoMiBoxSeries,
		appXiaoMiTV,
		appXiaoMiTV2,
		appMiBOX_mini,
		appMoliSeries
	}

	@Override
	public void Close() {
		super.Close();
		Utility.LogD("Trace", "SystemPlayer Close");
		if (Utility.DEBUG) {
			sendEvent("notify_playerlog", null, "SystemPlayer Close");
		}
		// Event 301 is sent and the subtitle registration removed even when nothing ever played.
		// The cleanup below is skipped only for state 0 when no player, subtitle or surface exists.
		Message msg = new Message();
		msg.arg1 = PlayerConst.EVENT_MEDIA_STOP;
		sendEvent(PlayerConst.NOTIFY_PLAYEVENT, null, msg);
		anchorLib.remove(this);
		if (playState == 0 && mediaPlayer == null && subtitleHandle == 0 && _videosurface == null) {
			return;
		}
		Utility.LogD("Trace", "SystemPlayer stopLoadTimer");
		// The timers are stopped before the player is released so that no tick runs against a
		// player that is going away.
		if (bufferTimer != null) {
			bufferTimer.purge();
			bufferTimer.cancel();
		}
		bufferTimer = null;
		if (bufferTimerTask != null) {
			bufferTimerTask.cancel();
		}
		bufferTimerTask = null;
		if (subtitleHandle != 0 && anchorLib != null) {
			anchorLib.MediaClose(subtitleHandle);
			subtitleHandle = 0;
		}
		if (handler != null) {
			// Drops pending bufferPoller runs, which otherwise repost themselves every 100 ms.
			handler.removeCallbacksAndMessages(null);
		}
		if (mediaPlayer != null) {
			releasePlayer();
		}
		playState = 0;
		stopTimer();
		// The GL view is released and a plain view only detached; dropping the reference makes
		// later calls find no surface.
		if (_videosurface != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && _videosurface instanceof VideoGLSurfaceView) {
				VideoGLSurfaceView v = (VideoGLSurfaceView) _videosurface;
				v.release();
			} else if (_videosurface instanceof VideoSurfaceView) {
				VideoSurfaceView v = (VideoSurfaceView) _videosurface;
				v.detachPlayer();
			}
			_videosurface = null;
		}
		surfaceHolder = null;
	}

	/**
	 * The player and its idle flag are captured before the field is cleared, so the background
	 * task works on the old instance while surfaceCreated can already build a new one. stop is
	 * only called once onPrepared or onError has cleared idle.
	 */
	private void releasePlayer() {
		Utility.LogD("Trace", "SystemPlayer releaseSystemPlayer");
		if (Utility.DEBUG) {
			sendEvent("notify_playerlog", null, "SystemPlayer releaseSystemPlayer");
		}
		if (mediaPlayer != null) {
			final boolean idl = idle;
			final MediaPlayer player = mediaPlayer;
			releasing = true;
			Utility.runInBackgroundAsync(new Runnable() {

				@Override
				public void run() {
					// Stop and release player's resources on a non-UI thread
					try {
						if (!idl) {
							player.stop();
						}
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
					try {
						player.reset();
						player.release();
					} catch (IllegalStateException e) {
					} catch (IllegalArgumentException e) {
					} catch (Exception e) {
					}

					// Clearing these lets a surfaceCreated that is waiting on its 100 ms retries
					// go ahead.
					releasing = false;
					retryCount = 0;
				}

			});
		}
		// Cleared at once on the caller's thread, so the old player's late callbacks fail the mp
		// == mediaPlayer checks.
		mediaPlayer = null;
	}

	/**
	 * Holds the subtitle library; the constructors register this player with add and Close removes
	 * it again.
	 */
	private Anchor3JNILib anchorLib;

	@Override
	public int GetPos() {
		boolean seek = false;
		int pos = 0;
		try {
			pos = mediaPlayer.getCurrentPosition();
			if (subtitleHandle != 0 && anchorLib != null) {
				if (seekCompleted) {
					seekCompleted = false;
					seek = true;
				}
				anchorLib.SetSubtitleClock(subtitleHandle, pos / 1000.0, seek);

			}
		} catch (Exception e) {

		}
		return pos;
	}

	@Override
	public int GetDuration() {
		// Cached by onPrepared in ms; it stays 0 before preparation and, on the normal path, for
		// live streams.
		return duration;
	}

	@Override
	public void Seek(int progress) {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.seekTo(progress);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public int GetPlayerType() {
		// 3 for the GL surface view, 1 for everything else, including after the surface has been
		// dropped.
		if (_videosurface != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && _videosurface instanceof VideoGLSurfaceView) {
			return 3;
		}
		return 1;
	}

	@Override
	public boolean hasBufferingEvent() {
		return bufferingEvent;
	}

	/**
	 * Created in surfaceCreated and set to null by releasePlayer, so every use has to allow for
	 * null.
	 */
	MediaPlayer mediaPlayer = null;

	int startPosition = 0;
	int duration = 0;
	private boolean ready = false;
	private boolean playPending = false;
	boolean seekOnStart = true;
	/**
	 * Set by onSeekComplete and consumed by the next GetPos.
	 */
	private boolean seekCompleted = false;
	private boolean pausePending = false;
	private boolean paused = false;
	private boolean buffering = false;
	/**
	 * An onError whose extra equals this code is reported with this code as the reason instead of
	 * 0 or 1.
	 */
	private int ioErrorCode = MediaPlayer.MEDIA_ERROR_IO;
	boolean firstFramePending = true;

	/**
	 * True from construction and again after setDataSource until onPrepared or onError; it keeps
	 * stop and pause away from an unprepared player.
	 */
	private boolean idle = true;

	// 0 idle, 1 play requested before ready, 2 playing, 3 paused
	private int playState = 0;
	private boolean bufferingEvent = false;
	/**
	 * 0 means no subtitle is open; otherwise it is the handle returned by MediaOpenSubtitle.
	 */
	private int subtitleHandle = 0;
	String subtitlePath = "";
	int timeoutMode = 1;
	boolean noTimeout = false;
	private Timer loadTimer = null;
	private TimerTask loadTimerTask;
	/**
	 * Reset to 0 by stopTimer and when the load timer starts; onDurationKnown pushes it past
	 * loadTimeoutTicks.
	 */
	int loadElapsed = 0;
	int loadTimeoutTicks = 30;
	private Timer bufferTimer = null;
	private TimerTask bufferTimerTask = null;

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}

	/**
	 * Does nothing unless both a holder and a player exist; the display metrics are only logged.
	 */
	private void setDisplay(SurfaceHolder surfaceHolder) {
		Utility.LogD("Trace", "SystemPlayer setDisplay");
		if (surfaceHolder != null && mediaPlayer != null) {
			Display display = ((WindowManager) Utility.getContext().getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
			Utility.LogD("SystemPlayer", "Display w:" + dm.widthPixels + " h:" + dm.heightPixels + " SDK_INT:"
					+ Build.VERSION.SDK_INT);
			mediaPlayer.setDisplay(surfaceHolder);
		}
	}

	private void setSurface(Surface surface) {
		if (mediaPlayer != null && surface != null) {
			mediaPlayer.setSurface(surface);
		}
	}

	/**
	 * Created with the looper of the thread that constructs the player, so bufferPoller runs on
	 * that thread, and construction needs a looper thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * Runs on a background thread from surfaceCreated, or on the plugin's thread from the P2P
	 * callback. The output surface and all listeners are set before the data source, and
	 * prepareAsync comes last, so onPrepared or onError always finds them in place.
	 */
	private void loadUri(SurfaceHolder holder, Map<String, String> headers) {
		Utility.LogD("Trace", "SystemPlayer loadUri");
		if (Utility.DEBUG) {
			sendEvent("notify_playerlog", null, "SystemPlayer loadUri");
		}
		if (mediaPlayer != null) {
			// Re-arms onCompletion so EVENT_MEDIA_END can be sent once for this load.
			completed = false;

			try {
				if (_videosurface != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && _videosurface instanceof VideoGLSurfaceView) {
					VideoGLSurfaceView v = (VideoGLSurfaceView) _videosurface;
					setSurface(v.surface);
				} else if (holder != null) {
					setDisplay(holder);
				}
				mediaPlayer.setScreenOnWhilePlaying(true);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setOnErrorListener(this);
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setOnVideoSizeChangedListener(this);
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setOnSeekCompleteListener(this);
				mediaPlayer.setOnInfoListener(this);
				mediaPlayer.setOnBufferingUpdateListener(this);
				setBufferingThreshhold(BaseSetting.getConfigInt("config_systemplayer_buffer", 10));
				String cookie = null;
				// A failing cookie lookup leaves the cookie null and loading goes on.
				try {
					cookie = CookieManager.getInstance().getCookie(url);
				} catch (UnsatisfiedLinkError e) {
				} catch (Exception ex) {
				}
				_real_videofile = url;
				// For the two model patterns checked here on API 14+, the caller's headers are
				// used when non-empty, and otherwise the fixed header pair; a non-empty cookie is
				// added in either case.
				if ((Build.MODEL.startsWith("MiTV") || Build.MODEL.equals("mibox_icntv")) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					Uri uri = Uri.parse(url);
					Map<String, String> hm = new HashMap<String, String>();
					if (headers != null && headers.size() > 0) {
						hm.putAll(headers);
					} else {
						hm.put("User-Agent",
								"AppleCoreMedia/1.0.0.9A405 (iPad; U; CPU OS 5_0_1 like Mac OS X; zh_cn)");
						hm.put("X-Playback-Session-Id", "E4499E08-FCC-680C-2C9A-EA882A44B43E");
					}
					if (cookie != null && cookie.length() > 0) {
						hm.put("Cookie", cookie);
					}
					Context context = Utility.getContext();
					mediaPlayer.setDataSource(context, uri, hm);
				} else {
					Uri uri = Uri.parse(url);
					Map<String, String> hm = new HashMap<String, String>();
					// Caller headers are put after the cookie, so a caller-supplied Cookie header
					// replaces the one from the cookie store.
					if (cookie != null && cookie.length() > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						hm.put("Cookie", cookie);
					}
					if (headers != null && headers.size() > 0) {
						hm.putAll(headers);
					}
					if (hm.size() > 0) {
						// The header-taking setDataSource exists only from API 14, so below that
						// any header, cookie included, fails the load with reason 0.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							handlePlayError(0);
							return;
						}
						Context context = Utility.getContext();
						mediaPlayer.setDataSource(context, uri, hm);
					} else {
						mediaPlayer.setDataSource(url);
					}
				}
				// The player now has a source but is not prepared, so a release in this state
				// skips stop.
				idle = true;

				Message msg = new Message();
				msg.arg1 = PlayerConst.EVENT_MEDIA_BEFORELOAD;
				msg.arg2 = 0;
				sendEvent(PlayerConst.NOTIFY_PLAYEVENT, null, msg);
				mediaPlayer.prepareAsync();
			} catch (Exception e) {
				Utility.LogD("SystemPlayer", e.getMessage());
				Utility.LogD("SystemPlayer", "set video source error, try sw decoder.");
				// Any setup failure is reported with reason 0, and handlePlayError also releases
				// the player.
				handlePlayError(0);
			}
		}
	}

	/**
	 * The holder from the surfaceCreated call that created the player; it is null when the player
	 * was created through attachSurface.
	 */
	private SurfaceHolder surfaceHolder = null;
	private boolean playWhenReady = false;
	private String url;
	/**
	 * May be replaced by the P2P callback, but only with a non-empty map.
	 */
	private Map<String, String> httpHeaders;
	String subtitleEncoding;

	@Override
	public void OnSurfaceCreate(SurfaceHolder holder) {
		this.surfaceCreated(holder);
	}

	/**
	 * True after a non-null holder arrives and false after surfaceDestroyed; the plain-view
	 * reattach path requires it.
	 */
	private boolean surfaceReady;

	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		Utility.LogD("Trace", "SystemPlayer surfaceCreated");
		if (Utility.DEBUG) {
			sendEvent("notify_playerlog", null, "SystemPlayer surfaceCreated");
		}
		if (_isClosed)
			return;
		if (releasing) {
			if (retryCount > 10) {// stuck in releasing state
				// After more than 10 retries the listener gets error 0 once and retrying stops.
				if (_playerEventListener != null)
					_playerEventListener.onPlayerError(0);
			} else {
				Utility.postInUIThread(new Runnable() {

					@Override
					public void run() {
						retryCount++;
						surfaceCreated(holder);
					}

				}, 100);
			}
			return;
		}
		retryCount = 0;
		if (holder != null) {
			surfaceReady = true;
		}
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			surfaceHolder = holder;

			// For P2P sources the plugin resolves the address asynchronously and loading continues
			// in P2PPlayerReadyCallbackWithBasePlaySource.
			P2PPlayerPluginManager pm = PluginFactory.single().getP2PPlugin();
			if (pm != null && pm.isP2PPlaySource(_playSource)) {
				pm.setPreparedCallback(this);
				pm.prepareP2PPlayer(_playSource);
				Message msg = new Message();
				msg.arg1 = PlayerConst.EVENT_MEDIA_STARTP2PPARSE;
				sendEvent(PlayerConst.NOTIFY_PLAYEVENT, null, msg);
			} else {
				Utility.runInBackground(new Runnable() {
					public void run() {
						// Reads surfaceHolder and playWhenReady when the task runs, not when it
						// was posted.
						if (url != null && (surfaceHolder != null || playWhenReady)) {
							loadUri(surfaceHolder, httpHeaders);
						}
					}
				});
			}
		} else {
			if (_videosurface != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && _videosurface instanceof VideoGLSurfaceView) {
				VideoGLSurfaceView v = (VideoGLSurfaceView) _videosurface;
				setSurface(v.surface);
			} else if (_videosurface != null && (_videosurface instanceof VideoSurfaceView)) {
				final VideoSurfaceView videoSurface = (VideoSurfaceView) _videosurface;
				// A plain view is reattached only with its own holder while surfaceReady is true,
				// so a stale or foreign holder is ignored.
				if (holder != null && videoSurface.holder != null && holder == videoSurface.holder && surfaceReady) {
					try {
						setDisplay(holder);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				try {
					setDisplay(holder);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public void P2PPlayerReadyCallbackWithBasePlaySource(BasePlaySource source) {
		if (source == null || TextUtils.isEmpty(source.url) || source.url.startsWith("error://")) {
			Message msg = new Message();
			msg.arg1 = PlayerConst.EVENT_MEDIA_ERROR;
			msg.arg2 = 2;
			if (source != null) {
				String errorMessage = source.getExtraValue("errorMessage");
				if (!TextUtils.isEmpty(errorMessage)) {
					msg.obj = errorMessage;
				}
			}
			sendEvent(PlayerConst.NOTIFY_PLAYEVENT, null, msg);
			return;
		}
		url = source.url;
		Map<String, String> headers = source.getHttpHeader();
		if (headers != null && headers.size() > 0) {
			httpHeaders = headers;
		}
		// Unlike the non-P2P path, this path loads only when a holder exists; playWhenReady is not
		// checked.
		if (url != null && surfaceHolder != null) {
			loadUri(surfaceHolder, httpHeaders);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Utility.LogD("Trace", "SystemPlayer surfaceDestroyed");
		if (Utility.DEBUG) {
			sendEvent("notify_playerlog", null, "SystemPlayer surfaceDestroyed");
		}
		// Only the flag changes; the player keeps running and is not detached from the surface.
		surfaceReady = false;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Utility.LogD("Trace", "SystemPlayer onVideoSizeChanged");
		if (Utility.DEBUG) {
			sendEvent("notify_playerlog", null, "SystemPlayer onVideoSizeChanged");
		}
		if (mp == mediaPlayer) {
			_videoWidth = width;
			_videoHeight = height;
			// Zero sizes are stored but trigger nothing. For 1280x720 the plain view's buffer is
			// fixed to 1280x720, or the GL view gets an aspect of about 1.778; both happen only
			// when a listener exists.
			if (_videoWidth > 0 && _videoHeight > 0) {
				if (_playerEventListener != null) {
					if (this._videosurface != null && this._videosurface instanceof VideoSurfaceView
							&& ((VideoSurfaceView) this._videosurface).holder != null) {
						((VideoSurfaceView) this._videosurface).holder.setFixedSize(_videoWidth, _videoHeight);
					} else if (this._videosurface != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
							&& this._videosurface instanceof VideoGLSurfaceView) {
						VoutGLSurfaceWrap.getInstance().setVideoAspect((float) _videoWidth / (float) _videoHeight);
					}
				}
				if (_playerEventListener != null)
					_playerEventListener.onSetVideoAspect(this);
				// A size change while playing announces onPlayerPlay to the listener again.
				if (_playerEventListener != null && _self != null && _playSource != null
						&& playState == 2)
					_playerEventListener.onPlayerPlay(_self, _playSource.url);
			}
		}
	}

	/**
	 * The first frame was announced (event 317); it is announced once.
	 */
	static void notifyFirstFrameReady(DirectPlayer player) {
		player.firstFramePending = false;
	}

	/**
	 * The start position is sought once, like the seek that Play schedules.
	 */
	static void prepareSeekOnStart(DirectPlayer player) {
		player.seekOnStart = false;
	}

	/**
	 * Size and duration are known: the load check is over, so the ticks left until stopTimer runs
	 * on the UI thread do nothing.
	 */
	static void onDurationKnown(DirectPlayer player) {
		player.loadElapsed = player.loadTimeoutTicks + 1;
	}

	final void stopTimer() {
		Utility.LogD("Trace", "SystemPlayer stopTimer");
		if (Utility.DEBUG) {
			sendEvent("notify_playerlog", null, "SystemPlayer stopTimer");
		}
		// Also called by Close and handlePlayError; after it a new load timer can be created in
		// onPrepared.
		loadElapsed = 0;
		if (loadTimer != null) {
			loadTimer.purge();
			loadTimer.cancel();
		}
		loadTimer = null;
		if (loadTimerTask != null) {
			loadTimerTask.cancel();
		}
		loadTimerTask = null;
	}

	private boolean preparing = true;

	@Override
	public void onPrepared(MediaPlayer mp) {
		Utility.LogD("Trace", "SystemPlayer onPrepared");
		if (Utility.DEBUG) {
			sendEvent("notify_playerlog", null, "SystemPlayer onPrepared");
		}
		if (mp == mediaPlayer) {
			// Cleared before anything else, so a release from here on calls stop before reset.
			idle = false;
			if (mediaPlayer != null) {
				this.preparing = false;
				int videoWidth = 0;
				int videoHeight = 0;
				try {
					videoWidth = mediaPlayer.getVideoWidth();
					videoHeight = mediaPlayer.getVideoHeight();
					if (!_isLiveStream)
						duration = mediaPlayer.getDuration();
				} catch (Exception e) {
					videoWidth = mediaPlayer.getVideoWidth();
					videoHeight = mediaPlayer.getVideoHeight();
					duration = mediaPlayer.getDuration();
				}
				// Audio-only media is detected only when both dimensions are 0 or less.
				boolean noVideo = videoWidth <= 0 && videoHeight <= 0;

				// The load timer runs only with a timeout mode set and either no video yet or, for
				// non-live media, no known duration. Otherwise the first frame is announced right
				// away, once.
				if (timeoutMode > 0 && (noVideo || (!_isLiveStream && duration <= 0))) {
					Utility.LogD("Trace", "SystemPlayer starTimer");
					if (Utility.DEBUG) {
						sendEvent("notify_playerlog", null, "SystemPlayer starTimer");
					}
					loadElapsed = 0;
					// A config of 15 gives 10 s, so 20 ticks; a config of 5 or less falls back to
					// 5 s, so 10 ticks.
					int timeout = (BaseSetting.getConfigInt("config_loading_timeout", 15) - 5);
					if (timeout <= 0) {
						timeout = 5;
					}
					// number of 500ms ticks until the load timeout
					loadTimeoutTicks = timeout * 1000 / 500;
					if (loadTimer == null) {
						loadTimer = new Timer();
					}
					if (loadTimerTask == null) {
						loadTimerTask = new DurationCheckTask(this);
					}
					// An existing timer and task are reused, and any failure to schedule them is
					// swallowed.
					if (loadTimer != null && loadTimerTask != null)
						try {
							loadTimer.schedule(loadTimerTask, 500, 500);
						} catch (Exception e) {
						}
				} else if (firstFramePending) {

					Message msg = new Message();
					msg.arg1 = PlayerConst.EVENT_MEDIA_FIRSTFRAME;
					msg.arg2 = 0;
					sendEvent(PlayerConst.NOTIFY_PLAYEVENT, null, msg);
					firstFramePending = false;

				}
				Utility.LogD("Trace", "SystemPlayer PlayOnReady");
				if (Utility.DEBUG) {
					sendEvent("notify_playerlog", null, "SystemPlayer PlayOnReady");
				}
				// ready is set before the replayed Play, so Play takes its ready branch instead of
				// recording another pending request.
				ready = true;
				if (playPending) {
					Play();
				}

				// The subtitle is opened after playback starts and begins at startPosition.
				if (this.anchorLib != null && subtitlePath != null && subtitlePath.length() > 0) {
					subtitleHandle = anchorLib.MediaOpenSubtitle(subtitlePath, subtitleEncoding, this.startPosition,
							anchorLib.SDKVersion);
				}
			}
		}
	}

	private boolean completed = false;

	@Override
	public void onCompletion(MediaPlayer mp) {
		Utility.LogD("Trace", "SystemPlayer onCompletion");
		if (Utility.DEBUG) {
			sendEvent("notify_playerlog", null, "SystemPlayer onCompletion");
		}
		if (mp == mediaPlayer) {
			// Sent once per load; arg2 is the duration in ms, or 0 if getDuration throws.
			if (!completed) {
				completed = true;
				float position = 0;
				try {
					position = mp.getDuration();
				} catch (Exception e) {
				}
				Message msg = new Message();
				msg.arg1 = PlayerConst.EVENT_MEDIA_END;
				msg.arg2 = (int) position;
				sendEvent(PlayerConst.NOTIFY_PLAYEVENT, null, msg);
			}
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Utility.LogD("Trace", "SystemPlayer onError");
		Utility.LogD("SystemPlayer", "onError called, error happend what: " + what + " extra:" + extra);
		if (Utility.DEBUG) {
			sendEvent("notify_playerlog", null, "SystemPlayer onError " + " what: " + what + " extra:" + extra);
		}
		if (mp == mediaPlayer) {
			idle = false;
			// Reason: the IO error code when extra matches it, otherwise 1 while still preparing
			// and 0 after. For example, a prepare failing with an extra of -1004 reports -1004.
			int reason = 0;
			if (preparing) {
				reason = 1;
			}
			handlePlayError(extra == ioErrorCode ? this.ioErrorCode : reason);
		}
		// Returning true handles the error, so MediaPlayer does not go on to call onCompletion.
		return true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (mp == mediaPlayer) {
			if (buffering) {

			}
		}
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		Utility.LogD("Trace", "SystemPlayer onInfo");
		if (Utility.DEBUG) {
			sendEvent("notify_playerlog", null, "SystemPlayer onInfo " + "what(" + what + "), extra(" + extra + ")");
		}
		if (mp == mediaPlayer) {
			Log.v("Systemplayer", "######## onInfo called, what(" + what + "), extra(" + extra + ")");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
				bufferingEvent = true;
				buffering = true;
				Utility.LogD("Systemplayer", "handleStartBuffering()");
				if (Utility.DEBUG) {
					sendEvent("notify_playerlog", null, "SystemPlayer handleStartBuffering");
				}
				reportedBufferPercent = 0;
				bufferPercent = 0;

				Message msg = new Message();
				msg.arg1 = PlayerConst.EVENT_MEDIA_BUFFERINGCHANGED;
				msg.arg2 = -1;
				sendEvent(PlayerConst.NOTIFY_PLAYEVENT, null, msg);
				handler.removeCallbacks(bufferPoller);
				handler.post(bufferPoller);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
				buffering = false;
				Utility.LogD("Systemplayer", "handleEndBuffering()");
				if (Utility.DEBUG) {
					sendEvent("notify_playerlog", null, "SystemPlayer handleEndBuffering");
				}
				Message msg = new Message();
				msg.arg1 = PlayerConst.EVENT_MEDIA_BUFFERINGCHANGED;
				msg.arg2 = 100;
				Utility.LogD("SystemPlayer", "handleEndBuffering buffer percent: " + bufferPercent);
				sendEvent(PlayerConst.NOTIFY_PLAYEVENT, null, msg);
				handler.removeCallbacks(bufferPoller);

			} else if (what == 704 && (this.deviceType == DeviceType.appXiaoMiTV2 || deviceType == DeviceType.appMiBOX_mini || deviceType == DeviceType.appXiaoMiBoxSeries || deviceType == DeviceType.appXiaoMiTV) ) {
				bufferPercent = extra;
			}
		}
		// Every info code is marked handled, including ones not matched here.
		return true;
	}

	/**
	 * Runs on the handler's thread while buffering. The first two device types read their buffered
	 * percent through a reflected parameter, and a positive value replaces bufferPercent.
	 * appMoliSeries only sends -1 once and does not repost, so those devices get no percent
	 * updates.
	 */
	private final Runnable bufferPoller = new Runnable() {
		@Override
		public void run() {

			switch (deviceType) {
			case appXiaoMiBoxSeries:
			case appXiaoMiTV: {
				// poll MiTV buffered percent
				int bufferedPercent = 0;
				if (mediaPlayer != null) {
					String paramName = null;
					if (deviceType == DeviceType.appXiaoMiBoxSeries) {
						paramName = "KEY_PARAMETER_AML_PLAYER_GET_BUFFERINGED_PERCENT";
					} else if (deviceType == DeviceType.appXiaoMiTV) {
						paramName = "KEY_PARAMETER_PLAYER_GET_BUFFERINGED_PERCENT";
					}
					// With no parameter classes, invokeMethod finds the method by name among the
					// declared methods.
					Object per = invokeMethod("getIntParameter", new Object[] { getFieldValue(paramName) }, null);
					if (per != null) {
						bufferedPercent = ((Integer) per).intValue();
					}
				}
				if (bufferedPercent > 0) {
					bufferPercent = bufferedPercent;
				}
			}
				// falls through to report the percent
			default: {
				// report buffering percent
				if (reportedBufferPercent < bufferPercent) {
					reportedBufferPercent = bufferPercent;
					Message msg = new Message();
					msg.arg1 = PlayerConst.EVENT_MEDIA_BUFFERINGCHANGED;
					msg.arg2 = reportedBufferPercent;
					Utility.LogD("SystemPlayer", "buffer percent: " + bufferPercent);
					sendEvent(PlayerConst.NOTIFY_PLAYEVENT, null, msg);
				}
				// poll again after 100ms
				handler.postDelayed(bufferPoller, 100);
			}
				break;

			case appMoliSeries: {
				Message msg = new Message();
				msg.arg1 = PlayerConst.EVENT_MEDIA_BUFFERINGCHANGED;
				msg.arg2 = -1;
				sendEvent(PlayerConst.NOTIFY_PLAYEVENT, null, msg);
			}
				break;
			}
		}
	};

	/**
	 * Matches the lower-cased model prefix, testing the longer box prefix first. A model that is
	 * only the four-letter TV prefix maps to appXiaoMiTV, anything longer to appXiaoMiTV2, and
	 * every other model to appMoliSeries.
	 */
	private static DeviceType detectDeviceType() {
		String mode = Build.MODEL.toLowerCase();
		if (mode.startsWith("mibox")) {
			if (mode.startsWith("mibox_mini")) {
				return DeviceType.appMiBOX_mini;
			} else
				return DeviceType.appXiaoMiBoxSeries;
		} else if (mode.startsWith("mitv")) {
			if (mode.length() > 4) {
				return DeviceType.appXiaoMiTV2;
			} else
				return DeviceType.appXiaoMiTV;
		}

		return DeviceType.appMoliSeries;
	}

	private DeviceType deviceType = detectDeviceType();

	private int pendingCount = 0;

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		if (mp == mediaPlayer) {
			// Consumed by the next GetPos, which then asks the subtitle library to resync.
			seekCompleted = true;
			Message msg = new Message();
			msg.arg1 = PlayerConst.EVENT_MEDIA_SEEKCHANGE;
			msg.arg2 = 0;
			sendEvent(PlayerConst.NOTIFY_PLAYEVENT, null, msg);
		}
	}

	private int bufferPercent = 0;
	/**
	 * The highest percent already sent in the current buffering episode; buffering start resets it
	 * to 0.
	 */
	private int reportedBufferPercent = 0;

	@Override
	public int GetPlayerState() {
		return playState;
	}

	@Override
	public void newReconnectLiveSource() {
		Utility.LogD("Trace", "SystemPlayer newReconnectLiveSource");
		if (Utility.DEBUG) {
			sendEvent("notify_playerlog", null, "SystemPlayer newReconnectLiveSource");
		}
		if (_isLiveStream && url != null) {
			boolean previewPaused = this.paused;
			try {
				if (!previewPaused) {
					mediaPlayer.reset();
					if ((Build.MODEL.startsWith("MiTV") || Build.MODEL.equals("mibox_icntv"))
							&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						Uri uri = Uri.parse(url);
						Map<String, String> hm = new HashMap<String, String>();
						hm.put("User-Agent",
								"AppleCoreMedia/1.0.0.9A405 (iPad; U; CPU OS 5_0_1 like Mac OS X; zh_cn)");
						hm.put("X-Playback-Session-Id", "E4499E08-FCC-680C-2C9A-EA882A44B43E");
						Context context = Utility.getContext();
						mediaPlayer.setDataSource(context, uri, hm);
					} else {
						mediaPlayer.setDataSource(url);
					}
					mediaPlayer.prepareAsync();
				}
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * Reason is 0 for setup failures, 1 for failures during preparation, or the IO error code. The
	 * listener is told only when a player still existed, so a second error after a release stays
	 * silent. The surface is torn down either way, and playState is left unchanged.
	 */
	private void handlePlayError(int reason) {
		Utility.LogD("Trace", "SystemPlayer systemPlayError " + String.valueOf(reason));
		if (Utility.DEBUG) {
			sendEvent("notify_playerlog", null, "SystemPlayer systemPlayError reason="
					+ String.valueOf(reason));
		}
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		if (mediaPlayer != null) {
			releasePlayer();
			if (_playerEventListener != null) {
				_playerEventListener.onPlayerError(reason);
			}
		}
		stopTimer();
		if (_videosurface != null) {
			if (_videosurface instanceof VideoSurfaceView) {
				VideoSurfaceView v = (VideoSurfaceView) _videosurface;
				v.detachPlayer();
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && _videosurface instanceof VideoGLSurfaceView) {
				VideoGLSurfaceView v = (VideoGLSurfaceView) _videosurface;
				v.release();
			}
			_videosurface = null;
		}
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
	public void setBufferingThreshhold(int threshhold) {
		if (mediaPlayer != null) {
			switch (this.deviceType) {
			case appXiaoMiBoxSeries:
			case appXiaoMiTV2:
			case appMiBOX_mini:
			case appMoliSeries:
				break;
			case appXiaoMiTV:
				invokeMethod("setParameter",
						new Object[] {
								getFieldValue("KEY_PARAMETER_PLAYER_GETSET_VIDEOBUFFERING_THRESHOLD_MIDDLE"),
								threshhold }, new Class[] { int.class, int.class });
				break;

			default:

				invokeMethod("setParameter", new Object[] { getFieldValue(null), threshhold }, new Class[] {
						int.class, int.class });
				break;
			}
		}
		Utility.LogD("SystemPlayer", "TV buffer threshhold:" + threshhold);
	}

	/**
	 * With explicit parameter types it uses getMethod. Otherwise it takes the parameter types of
	 * the last declared method with that name, which getMethod then finds only if it is public.
	 * Any failure, a null player included, is logged and returns null.
	 */
	private Object invokeMethod(String methodName, Object[] params, Class[] paramClasses) {
		Method setParamter = null;
		try {
			Class c = mediaPlayer.getClass();
			if (paramClasses != null)
				setParamter = c.getMethod(methodName, paramClasses);
			else {
				Method[] methods = c.getDeclaredMethods();
				Class[] mClassParam = null;
				for (int i = 0; i < methods.length; i++) {
					if (methods[i].getName().equals(methodName)) {
						mClassParam = methods[i].getParameterTypes();
					}
				}
				setParamter = c.getMethod(methodName, mClassParam);
			}
			setParamter.setAccessible(true);

			return setParamter.invoke(mediaPlayer, params);
		} catch (Exception ex) {
			Utility.LogD("SystemPlayer", ex.toString());
		}

		return null;
	}

	/**
	 * Reads a public field of the player's class and returns null on any failure.
	 * mediaPlayer.getClass() is outside the try, so callers must ensure a player exists, as both
	 * current callers do.
	 */
	private Object getFieldValue(String fieldName) {
		Object ret = null;
		Class c = mediaPlayer.getClass();
		Field fieldr = null;
		try {
			fieldr = c.getField(fieldName);
			fieldr.setAccessible(true);
			ret = fieldr.get(mediaPlayer);
		} catch (NoSuchFieldException e) {
			Utility.LogD("SystemPlayer", e.toString());
		} catch (Exception ex) {
			Utility.LogD("SystemPlayer", ex.toString());
		}

		return ret;
	}

	@Override
	public String getMFormat() {
		return null;
	}

	@Override
	public boolean check(int handle, String pathOrUrl) {
		return handle != 0 && handle == subtitleHandle
				|| !Utility.stringIsEmpty(pathOrUrl)
				&& (pathOrUrl.equals(url) || pathOrUrl.equals(_real_videofile));
	}
}
