/*
 * Plays a segmented playlist as a chain of MediaPlayer instances, one per segment URL. The
 * constructor starts parsing the M3UPlaylist on a background thread and creates the video surface.
 * Creating the surface calls Play, which waits for the parse, prepares the first segment
 * synchronously and starts it. Play then builds a "cache" player for the next segment on a worker
 * thread. onCompletion swaps that cache player in, keeps the finished one as oldPlayer until the
 * next swap, and builds another cache player. Close, Seek and onError tear down all three players,
 * and worker threads assign cachePlayer concurrently with the main looper.
 */
package com.belnovio.android.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.belnovio.android.util.Utility;

import java.io.IOException;
import java.util.Map;

public final class SegPlayer extends BasePlayer implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback,
		M3UPlaylist.ParseListener {

	/**
	 * 0 means idle or stopped, 2 playing and 3 paused. GetPlayerState returns it, and Play ignores
	 * calls while it is 2.
	 */
	private int playState;

	private String url;
	private Map<String, String> httpHeaders;
	/**
	 * Position passed to segmentSource.seek once the playlist is parsed, in the same units Seek
	 * uses.
	 */
	private int startPos;
	/**
	 * Total playlist length in milliseconds, taken from getTotalDurationMs in onParsed; stays 0
	 * until then.
	 */
	private int duration;
	/**
	 * Set only by onParsed after the optional start seek, so Play never starts before that seek is
	 * applied.
	 */
	private boolean m3u8Ready;
	private boolean paused;
	/**
	 * 1 while the first segment is being prepared, 2 once it started, 3 when paused, and 0 after
	 * Close or Seek. Play returns at once for 1 and 2, so a repeated call cannot build a second
	 * first player.
	 */
	private int playStep;
	private SurfaceHolder surfaceHolder;
	private Context context;
	private M3UPlaylist segmentSource;
	/**
	 * Set by onPrepared on the cache player and cleared when onCompletion swaps it in or Seek
	 * drops it; onCompletion polls it.
	 */
	private boolean nextPrepared;
	/**
	 * One-second waits so far for the cache player after a segment completed; at most 30.
	 */
	private int nextWaits;
	/**
	 * Half-second waits so far for the playlist to be parsed before the first segment; at most 30.
	 */
	private int parseWaits;
	/**
	 * Player whose segment is on screen now.
	 */
	private MediaPlayer currentPlayer;
	/**
	 * Next segment's player, prepared asynchronously and written from a worker thread; it is null
	 * until createCachePlayer returns.
	 */
	private MediaPlayer cachePlayer;
	/**
	 * Finished player, kept one swap longer and released when the following segment completes.
	 */
	private MediaPlayer oldPlayer;

	public SegPlayer(Context context, BasePlaySource source,
			OnPlayerEventListener playerEventListener, int startPos) {
		super(context, source, playerEventListener);
		url = null;
		httpHeaders = null;
		this.startPos = 0;
		duration = 0;
		m3u8Ready = false;
		paused = false;
		playStep = 0;
		playState = 0;
		surfaceHolder = null;
		this.context = null;
		segmentSource = null;
		nextPrepared = false;
		currentPlayer = null;
		cachePlayer = null;
		oldPlayer = null;

		if (Utility.DEBUG) {
			sendEvent("notify_playerlog", null, "SegPlayer created");
		}
		Utility.LogD("SegPlayer", "create segplayer");
		this.context = context;
		url = source.url;
		httpHeaders = source.getHttpHeader();
		this.startPos = startPos;
		segmentSource = new M3UPlaylist(url);
		segmentSource.setListener(this);
		// Parsing runs off the calling thread; the playlist reports back through onParsed,
		// registered as the listener just above.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				segmentSource.doParse();
			}
		});
		thread.start();
		VideoSurfaceView videosurface = new VideoSurfaceView(context, this);
		if (videosurface.holder != null) {
			_videosurface = videosurface;
			videosurface.holder.setType(3);
			videosurface.holder.addCallback(this);
			Display display = ((WindowManager) Utility.getContext()
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			DisplayMetrics displaymetrics = new DisplayMetrics();
			display.getMetrics(displaymetrics);
			int widthPixels = displaymetrics.widthPixels;
			int heightPixels = displaymetrics.heightPixels;
			// The holder format is changed only on displays of at least 1920x1080 running Ice
			// Cream Sandwich or later.
			if (widthPixels >= 1920 && heightPixels >= 1080
					&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				videosurface.holder.setFormat(2);
			}
		}
		// The listener receives the surface even when its holder was null and _videosurface was
		// not assigned.
		if (_playerEventListener != null) {
			_playerEventListener.onCreateSurfaceView(_videosurface);
		}
	}

	/**
	 * Keeps the holder for setDisplay and starts playback only when idle, so a surface recreated
	 * during playback does not restart the stream.
	 */
	public final void surfaceCreated(SurfaceHolder holder) {
		Utility.LogD("SegPlayer", "Get Surface View");
		surfaceHolder = holder;
		if (playState == 0) {
			Play();
		}
	}

	public final void surfaceChanged(SurfaceHolder holder, int format, int w,
			int h) {
	}

	public final void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * Only cache players register this class as prepared listener, because the first player is
	 * prepared synchronously. The flag therefore means the next segment is ready.
	 */
	public final void onParsed() {
		if (segmentSource != null && segmentSource.isParsed()) {
			Utility.LogD("SegPlayer", "get m3u8 ok");
			duration = segmentSource.getTotalDurationMs();
			// Seeking the playlist here makes the first nextUrl in Play begin at the requested
			// start position.
			if (startPos > 0) {
				segmentSource.seek(startPos);
			}
			m3u8Ready = true;
		}
	}

	public final void onPrepared(MediaPlayer mp) {
		Utility.LogD("SegPlayer", "next player is prepared");
		nextPrepared = true;
	}

	public final void onCompletion(final MediaPlayer mp) {
		// wait up to 30 seconds for the cache player to be prepared: its onPrepared comes on this
		// looper, so the completion is looked at again each second instead of sleeping here, for
		// as long as this segment's player is still the current one
		if (cachePlayer != null && !nextPrepared && nextWaits < 30) {
			nextWaits++;
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (!_isClosed && mp == currentPlayer) {
						onCompletion(mp);
					}
				}
			}, 1000L);
			return;
		}
		// Resets the counter so each later segment gets its own full 30 waits.
		nextWaits = 0;
		try {
			mp.reset();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			mp.setDisplay(null);
			// The finished player becomes oldPlayer instead of being released at once. The
			// previous oldPlayer is released now, one swap later.
			MediaPlayer playerMedia = currentPlayer;
			if (cachePlayer != null) {
				if (oldPlayer != null) {
					Utility.LogD("SegPlayer", "release old player");
					releasePlayer(oldPlayer);
				}
				oldPlayer = playerMedia;
				if (nextPrepared) {
					Utility.LogD("SegPlayer", "start next player");
					currentPlayer = cachePlayer;
					currentPlayer.setDisplay(surfaceHolder);
					currentPlayer.start();
					nextPrepared = false;
					try {
						// The next cache player is built on a worker thread because
						// createCachePlayer may loop through several playlist URLs.
						Thread thread = new Thread(new Runnable() {
							public void run() {
								Utility.LogD("SegPlayer", "init cache player");
								cachePlayer = createCachePlayer();
							}
						});
						thread.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Thirty one-second waits passed without the cache player being prepared, so
					// playback stops.
					Utility.LogD("SegPlayer",
							"cache player not prepared, stop play");
					playState = 0;
					Close();
				}
			} else {
				// With no cache player, the completion is reported as the end of the media, with
				// the total duration in arg2.
				Utility.LogD("SegPlayer", "no cache player, stop play");
				playState = 0;
				Message message = new Message();
				message.arg1 = PlayerConst.EVENT_MEDIA_END;
				message.arg2 = duration;
				sendEvent(PlayerConst.NOTIFY_PLAYEVENT, null, message);
				Close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops the player only if it is playing, then releases it; exceptions are logged and
	 * swallowed so callers continue their teardown.
	 */
	private void releasePlayer(MediaPlayer mp) {
		try {
			if (Utility.DEBUG) {
				sendEvent("notify_playerlog", null,
						"SystemPlayer releaseSystemPlayer");
			}
			Utility.LogD("SegPlayer", "release mediaplayer");
			try {
				if (mp != null) {
					if (mp.isPlaying()) {
						mp.stop();
					}
					mp.release();
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private MediaPlayer createCachePlayer() {
		MediaPlayer player = null;
		try {
			while (true) {
				while (true) {
					String s = segmentSource.nextUrl();
					if (s != null && s.startsWith("http://")) {
						Utility.LogD("SegPlayer",
								(new StringBuilder()).append(
										"init player with url : ").append(s)
										.toString());
						player = new MediaPlayer();
						player.setAudioStreamType(3);
						player.setOnPreparedListener(this);
						player.setOnCompletionListener(this);
						try {
							player.setDataSource(s);
							player.prepareAsync();
							break;
						} catch (IOException ex) {
							ex.printStackTrace();
							releasePlayer(player);
							player = null;
							break;
						} catch (IllegalArgumentException ex) {
							ex.printStackTrace();
							releasePlayer(player);
							player = null;
							break;
						} catch (Exception ex) {
							ex.printStackTrace();
							releasePlayer(player);
							player = null;
							break;
						}
					}
					if (segmentSource.isEnded()) {
						Utility.LogD("SegPlayer", "m3u8 play over");
						return player;
					}
					Utility.LogD("SegPlayer", "mediaplayer init err, tryu next");
				}
				if (player != null) {
					return player;
				}
				Utility.LogD("SegPlayer", "init err, try next");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return player;

	}

	public final void Play() {
		try {
			Utility.LogD("SegPlayer", "SegPlayer Play!");
			if (Utility.DEBUG) {
				sendEvent("notify_playerlog", null, "SegPlayer Play");
			}
			// The guard also lets the resume branch run, because Pause leaves playStep at 3.
			if (playState != 2 && playStep != 1 && playStep != 2) {
				if (!m3u8Ready && segmentSource.isLoading()) {
					// wait up to 15 seconds for the playlist to be parsed: Play is looked at again each
					// half second from this looper instead of sleeping here
					if (parseWaits < 30) {
						parseWaits++;
						new Handler().postDelayed(new Runnable() {
							public void run() {
								if (!_isClosed) {
									Play();
								}
							}
						}, 500L);
						return;
					}
				}
				// A new first player is built only when the playlist is parsed, not ended and not
				// paused. After the 30 half-second waits (15 s) without a parse, control falls to
				// the "other err" branch and closes.
				if (m3u8Ready && segmentSource.isParsed()
						&& !segmentSource.isEnded() && !paused) {
					if (surfaceHolder != null) {
						if (surfaceHolder != null) {
							try {
								String s = null;
								// Marked before preparing, so Play calls that arrive meanwhile
								// stop at the guard.
								playStep = 1;
								currentPlayer = new MediaPlayer();
								if (currentPlayer == null) {
									return;
								}
								currentPlayer.setAudioStreamType(3);
								currentPlayer.setDisplay(surfaceHolder);
								currentPlayer.setOnCompletionListener(this);
								try {
									do {
										s = segmentSource.nextUrl();
										if (s == null || !s.startsWith("http://")) {
											if (segmentSource.isEnded()) {
												playState = 0;
												Utility.LogD("SegPlayer",
														"m3u8 err, stop");
												releasePlayer(currentPlayer);
												return;
											}
											Utility.LogD("SegPlayer",
													"init first err, try next");
											continue;
										}
										Utility.LogD("SegPlayer", "start play");
										break;
									} while (true);
								} catch (Exception exception) {
									exception.printStackTrace();
									return;
								}
								try {
									Utility.LogD("SegPlayer",
											(new StringBuilder()).append(
													"init player with url : ").append(s)
													.toString());
									currentPlayer.setDataSource(s);
									// The first segment is prepared synchronously on the calling
									// thread; only later segments use prepareAsync.
									currentPlayer.prepare();
									currentPlayer.start();
									playStep = 2;
									if (_playerEventListener != null) {
										_playerEventListener.onSetVideoAspect(_self);
										_playerEventListener.onPlayerPlay(_self, url);
									}
									playState = 2;
									try {
										Thread thread = new Thread(new Runnable() {
											public void run() {
												Utility.LogD("SegPlayer",
														"init cache player");
												cachePlayer = createCachePlayer();
											}
										});
										thread.start();
									} catch (Exception e) {
										e.printStackTrace();
									}
									return;
								} catch (Exception exception) {
									exception.printStackTrace();
									releasePlayer(currentPlayer);
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							Utility.LogD("SegPlayer", "init first err, try next");
							playState = 0;
							Close();
						}
					}
				} else if (playState == 3 && paused) {
					if (currentPlayer != null) {
						Utility.LogD("SegPlayer", "continue play");
						currentPlayer.start();
						paused = false;
						playState = 2;
					}
				} else {
					Utility.LogD("SegPlayer", "other err, stop");
					playState = 0;
					if (surfaceHolder != null) {
						Close();
						return;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pauses only from the playing state and only if the player is really playing. It sets state 3
	 * and paused so Play takes the resume branch.
	 */
	public final void Pause() {
		if (playState == 2) {
			Utility.LogD("SegPlayer", "segplayer pause");
			if (Utility.DEBUG) {
				sendEvent("notify_playerlog", null, "SegPlayer Pause");
			}
			if (currentPlayer != null && currentPlayer.isPlaying()) {
				currentPlayer.pause();
				paused = true;
				playState = 3;
				playStep = 3;
			}
		}
	}

	/**
	 * Each player is stopped and released in its own try, so one failing release does not keep the
	 * others alive. All three fields are cleared afterwards.
	 */
	private void releaseAll() {
		try {
			try {
				if (currentPlayer != null) {
					if (currentPlayer.isPlaying()) {
						currentPlayer.stop();
					}
					currentPlayer.release();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (oldPlayer != null) {
					if (oldPlayer.isPlaying()) {
						oldPlayer.stop();
					}
					oldPlayer.release();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (cachePlayer != null) {
					if (cachePlayer.isPlaying()) {
						cachePlayer.stop();
					}
					cachePlayer.release();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			currentPlayer = null;
			oldPlayer = null;
			cachePlayer = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void Close() {
		try {
			playStep = 0;
			Utility.LogD("SegPlayer", "Close segplayer");
			if (Utility.DEBUG) {
				sendEvent("notify_playerlog", null, "SegPlayer Close");
			}
			// The stop event is sent before the players are released. Release runs on a separate
			// thread, so playState becomes 0 only after that thread finishes.
			super.Close();
			Message message = new Message();
			message.arg1 = PlayerConst.EVENT_MEDIA_STOP;
			sendEvent(PlayerConst.NOTIFY_PLAYEVENT, null, message);
			Thread _close_thread = new Thread(new Runnable() {
				public void run() {
					try {
						releaseAll();
						playState = 0;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			_close_thread.start();
			if (_videosurface != null) {
				// 关闭播放窗口
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
						&& _videosurface instanceof VideoGLSurfaceView) {
					((VideoGLSurfaceView) _videosurface).release();
				} else if (_videosurface instanceof VideoSurfaceView) {
					((VideoSurfaceView) _videosurface).detachPlayer();
				}
				_videosurface = null;
			}
			// Clearing the holder means a later Play cannot build a player until a new surface
			// arrives.
			surfaceHolder = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
	}

	public final boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}

	/**
	 * Any error closes the whole player. Returning true tells MediaPlayer the error was handled,
	 * so it does not also call onCompletion.
	 */
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		Utility.LogD("SegPlayer", "######## onError called");
		Close();
		return true;
	}

	/**
	 * Moves the playlist position first, then discards every player and resets state so Play's
	 * guard passes and its start path reads the URL at the new position. nextPrepared is cleared
	 * so a flag from the discarded cache player cannot trigger a swap. The surface holder is kept,
	 * so Play can start at once.
	 */
	public final void Seek(int spos) {
		try {
			Utility.LogD("SegPlayer", "seek to");
			segmentSource.seek(spos);
			if (currentPlayer != null && currentPlayer.isPlaying()) {
				currentPlayer.stop();
			}
			releaseAll();
			playState = 0;
			playStep = 0;
			nextPrepared = false;
			Utility.LogD("SegPlayer", "seek and restart");
			Message msg = new Message();
			msg.arg1 = PlayerConst.EVENT_MEDIA_SEEKCHANGE;
			msg.arg2 = 0;
			sendEvent(PlayerConst.NOTIFY_PLAYEVENT, null, msg);
			Play();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds the player's position to the playlist's getStartTime value. For example, 20000 plus
	 * 3500 gives 23500. When no player is playing or paused, only the start time is returned.
	 */
	public final int GetPos() {
		if (currentPlayer != null && (currentPlayer.isPlaying() || paused)) {
			return (int) segmentSource.getStartTime()
					+ currentPlayer.getCurrentPosition();
		} else {
			return (int) segmentSource.getStartTime();
		}
	}

	public final int GetDuration() {
		return duration;
	}

	public final int GetPlayerType() {
		return 6;
	}

	public final int GetPlayerState() {
		return playState;
	}

	public final boolean isMusic() {
		return false;
	}

	public final String getMInfo() {
		return null;
	}

	public final String getMState() {
		return null;
	}
}
