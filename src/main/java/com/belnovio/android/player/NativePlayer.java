/*
 * Wraps a native media engine behind the BasePlayer interface: it opens a URL, drives play, pause,
 * seek and close, and exposes tracks, rate, captures and stream info. Each constructor starts a
 * background thread that either hands the source to a P2P plugin, whose ready callback later opens
 * the resolved URL, or opens it directly. A successful open yields a nonzero mediaHandle that
 * every later call passes back to the native library. It also creates the video surface on the UI
 * thread and arms a one-shot traffic timer that picks a video track from the measured download
 * speed. Two paths exist, the Media* calls and the pl* loader calls, chosen once by usePlLoader;
 * stateLock serializes opening against Close, and closeLock serializes teardown.
 */
package com.belnovio.android.player;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.webkit.CookieManager;

import com.belnovio.android.common.BaseContentProvider;
import com.belnovio.android.plugin.IP2PPlayerReadyCallback;
import com.belnovio.android.plugin.P2PPlayerPluginManager;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.util.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NativePlayer extends BasePlayer implements IP2PPlayerReadyCallback {
	/**
	 * Native handle of the open media; 0 means nothing is open, and nearly every method returns a
	 * default when it is 0.
	 */
	int mediaHandle = 0;
	/**
	 * Handle pushed in by SetPreloadingHandle while a native open is still running; closeMedia
	 * aborts it when no mediaHandle exists yet.
	 */
	private int preloadHandle = 0;
	/**
	 * Set to 2 by Play, 3 by Pause and 0 by Close, and returned by GetPlayerState.
	 */
	private int playerState = 0;
	private boolean pendingPause = false;
	private boolean paused = false;
	private boolean usePlLoader = false;
	/**
	 * True only while openMedia is inside its native open call; closeMedia reads it to decide
	 * whether to wait for preloadHandle.
	 */
	private boolean opening = false;
	/**
	 * Converted to seconds for the native open, so 15000 becomes 15.0.
	 */
	private int startPos = 0; // milliseconds
	
	private Timer spareTimer=null;
	private TimerTask spareTimerTask=null;
	private int counter=0;
	
	private Context context = null;
	private String url = null;
	private String sourceExtra = null;
	private String sourceName = null;
	private String options = null;
	
	/**
	 * Guards closeMedia so two teardowns of the same handle cannot interleave.
	 */
	private Object closeLock = new Object();
	/**
	 * Held by openMedia for the whole open and by Close for its final cleanup, so Close sees
	 * either no handle or a finished one.
	 */
	private Object stateLock = new Object();
	
	/**
	 * Gates every call on the shared AudioTrack; it is false only when options is exactly the
	 * audio-disable JSON string.
	 */
	private boolean audioEnabled = false;
	
	private Timer trafficTimer = null;
	private TimerTask trafficTimerTask = null;
	Anchor3JNILib nativeLib;
	/**
	 * Extra request headers sent with the open; replaced in the P2P callback only when the
	 * resolved source carries a non-empty map.
	 */
	private Map<String, String> httpHeaders;
	
	/**
	 * The open runs off the calling thread, so the player has no handle when the constructor
	 * returns; callers learn of it through the listener's surface callback.
	 */
	public NativePlayer(Context context, BasePlaySource source, String sourceName, int startPos, boolean usePlLoader, String sourceExtra, boolean isLiveStream, String options, OnPlayerEventListener playerEventListener) {
		super(context, source, playerEventListener);
		Utility.LogD("Trace", "NativePlayer create");
		if (Utility.DEBUG) {
		    this.sendEvent("notify_playerlog", null, "NativePlayer create");
		}
		long time = System.currentTimeMillis();
		this.startPos = startPos;
		this.nativeLib = Anchor3JNILib.getInstance();
		this.nativeLib.add(this);
		this.usePlLoader = usePlLoader;
		this._isLiveStream = isLiveStream;
		this.context = context;
		this.url = null == source ? null : source.url;
		this.httpHeaders = null == source ? null : source.getHttpHeader();
		this.sourceName = sourceName;
		this.sourceExtra = sourceExtra;
		this.options = options;
		// On the P2P path, opening waits for P2PPlayerReadyCallbackWithBasePlaySource; otherwise
		// any handle left over is closed before the direct open.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
	            P2PPlayerPluginManager p2pPlugin = PluginFactory.single().getP2PPlugin();
	            if (p2pPlugin != null && p2pPlugin.isP2PPlaySource(_playSource)) {
	                p2pPlugin.setPreparedCallback(NativePlayer.this);
	                p2pPlugin.prepareP2PPlayer(_playSource);

	                Message msg = new Message();
	                msg.arg1 = PlayerConst.EVENT_MEDIA_STARTP2PPARSE;
	                sendEvent(PlayerConst.NOTIFY_PLAYEVENT, null, msg);

	            } else {
	            	NativePlayer.this.closeMedia();
	        		NativePlayer.this.openMedia(context, url, sourceName, startPos, sourceExtra, httpHeaders);
	            }
			}
		}).start();
		
		Utility.LogD("Debug", "mediaopen = " + (System.currentTimeMillis() - time));
	}
	
	/**
	 * Same as the other constructor, but events also go through the given MessagePasser, which is
	 * stored before the open thread starts.
	 */
	public NativePlayer(Context context, BasePlaySource source, String sourceName, int startPos, boolean usePlLoader, String sourceExtra, boolean isLiveStream, String options, OnPlayerEventListener playerEventListener, MessagePasser eventPasser) {
		super(context, source, playerEventListener, eventPasser);
		Utility.LogD("Trace", "NativePlayer create");
		if (Utility.DEBUG) {
		    this.sendEvent("notify_playerlog", null, "NativePlayer create");
		}
		long time = System.currentTimeMillis();
		this.startPos = startPos;
		this.nativeLib = Anchor3JNILib.getInstance();
		this.nativeLib.add(this);
		this.usePlLoader = usePlLoader;
		this._isLiveStream = isLiveStream;
		this.context = context;
		this.url = null == source ? null : source.url;
		this.httpHeaders = null == source ? null : source.getHttpHeader();
		this.sourceName = sourceName;
		this.sourceExtra = sourceExtra;
		this.options = options;
		// Assigned before the thread starts so events sent by the open already use this passer.
		this._passer = eventPasser;
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
	            P2PPlayerPluginManager p2pPlugin = PluginFactory.single().getP2PPlugin();
	            if (p2pPlugin != null && p2pPlugin.isP2PPlaySource(_playSource)) {
	                p2pPlugin.setPreparedCallback(NativePlayer.this);
	                p2pPlugin.prepareP2PPlayer(_playSource);

	                Message msg = new Message();
	                msg.arg1 = PlayerConst.EVENT_MEDIA_STARTP2PPARSE;
	                sendEvent(PlayerConst.NOTIFY_PLAYEVENT, null, msg);

	            } else {
	            	NativePlayer.this.closeMedia();
	        		NativePlayer.this.openMedia(context, url, sourceName, startPos, sourceExtra, httpHeaders);
	            }
			}
		}).start();
		
		Utility.LogD("Debug", "mediaopen = " + (System.currentTimeMillis() - time));
	}
	
	/**
	 * The measured download speed (KB/s) from the traffic timer task.
	 */
	static void updateNetworkSpeed(NativePlayer player, int speed) {
		// Runs on the caller's thread; the track switch it may cause resizes the surface later
		// through handler.
		player.adjustVideoClarity(speed);
	}

	// Picks the highest-bitrate video track that the measured download speed (KB/s) can sustain.
	private void adjustVideoClarity(int speed) {
		// With no open handle the bytes stay null, no tracks are parsed, and the loop below finds
		// nothing to select.
		byte[] bytes;
		if (nativeLib != null && mediaHandle != 0) {
			bytes = nativeLib.GetVideoSourcesBitrate(mediaHandle);
		} else {
			bytes = null;
		}
		String json;
		try {
			// A large bitrate report that cannot be decoded into a String is dropped, and that
			// pass picks no track.
			json = bytes != null ? new String(bytes, 0, bytes.length) : null;
		} catch (OutOfMemoryError e) {
			json = null;
			System.gc();
		}
		// Keyed by track index, so two entries with the same index keep only the last; an entry
		// without an index key lands under 0.
		HashMap<Integer, VideoTrackInfo> tracks = new HashMap<Integer, VideoTrackInfo>();
		try {
			// Any exception while parsing ends the loop and leaves the map with whatever entries
			// were added before it.
			JSONObject object = (JSONObject) Utility.parseJSONObject(json);
			if (object.has("videoinfos")) {
				JSONArray videoInfos = object.getJSONArray("videoinfos");
				int length = videoInfos.length();
				for (int i = 0; i < length; i++) {
					VideoTrackInfo info = new VideoTrackInfo();
					JSONObject item = (JSONObject) videoInfos.get(i);
					if (item.has("index")) {
						info.index = Integer.valueOf(item.getString("index"));
					}
					if (item.has("bitrate")) {
						info.bitrate = Integer.valueOf(item.getString("bitrate"));
					}
					if (item.has("h")) {
						info.height = Integer.valueOf(item.getString("h"));
					}
					if (item.has("w")) {
						info.width = Integer.valueOf(item.getString("w"));
					}
					tracks.put(info.index, info);
				}
			}
		} catch (Exception e) {
		}
		// With exactly one track there is nothing to switch to; with none the loop below does
		// nothing.
		if (tracks.size() != 1) {
			List<Map.Entry<Integer, VideoTrackInfo>> entries = new ArrayList<Map.Entry<Integer, VideoTrackInfo>>(tracks.entrySet());
			// Sorted by bitrate, highest first, so the first track that passes the speed test is
			// the best one the link can carry.
			Collections.sort(entries, new Comparator<Map.Entry<Integer, VideoTrackInfo>>() {
				@Override
				public int compare(Map.Entry<Integer, VideoTrackInfo> left, Map.Entry<Integer, VideoTrackInfo> right) {
					return Integer.valueOf(right.getValue().bitrate).compareTo(left.getValue().bitrate);
				}
			});
			int trackIndex = -1;
			for (int i = 0; i < entries.size(); i++) {
				VideoTrackInfo info = entries.get(i).getValue();
				// The bitrate in bits per second is turned into KB/s and given 50% headroom; for
				// 2000000 bps that is 250000 / 1024.0 * 1.5 ≈ 366.2, so a speed of 400 KB/s
				// selects the track and 300 does not.
				if (speed > info.bitrate / 8 / 1024.0 * 1.5) {
					trackIndex = entries.get(i).getKey().intValue();
					// Recorded for videoSizeChecker, which applies them to the surface once the
					// decoder reports the new size.
					updateWidth = info.width;
					updateHeight = info.height;
					break;
				}
			}
			if (trackIndex >= 0) {
				if (nativeLib != null && mediaHandle != 0) {
					nativeLib.SetVideoTrack(mediaHandle, trackIndex);
				}
				Utility.LogD("NativePlayerbr", "adjustVideoClarity SetVideoTrack index :" + trackIndex);
				// Removed first so repeated switches leave only one pending size check.
				handler.removeCallbacks(videoSizeChecker);
				handler.postDelayed(videoSizeChecker, 100L);
			}
		}
	}
	
	@Override
	public void P2PPlayerReadyCallbackWithBasePlaySource(BasePlaySource source) {
	    if (null != source && !TextUtils.isEmpty(source.url) && !source.url.startsWith("error://")) {
    	    this.url = source.url;
            if (this.url != null) {
                this.closeMedia();
                Map<String, String> headers = source.getHttpHeader();
                // An empty header map from the resolved source keeps the headers captured at
                // construction.
                if (null != headers && headers.size() > 0) {
                    this.httpHeaders = headers;
                }
                this.openMedia(context, this.url, this.sourceName, this.startPos, this.sourceExtra, this.httpHeaders);
            }
        } else {
            Message msg = new Message();
            msg.arg1 = PlayerConst.EVENT_MEDIA_ERROR;
            // arg2 of 2 marks this error as coming from the P2P preparation step; msg.obj carries
            // the source's errorMessage when one exists.
            msg.arg2 = 2;
            if (null != source) {
                String errorMsg = source.getExtraValue("errorMessage");
                if (!TextUtils.isEmpty(errorMsg)) {
                    msg.obj = errorMsg;
                }
            }
            sendEvent(PlayerConst.NOTIFY_PLAYEVENT, null, msg);
        } 
		
	}
	
	private void openMedia(Context context, String uri, String title, int startPos, String prefer, Map<String, String> httpHeaders) {
		Utility.LogD("Trace", "NativePlayer loadUri");
		if (Utility.DEBUG) {
		    this.sendEvent("notify_playerlog", null, "NativePlayer loadUri");
		}
		synchronized (this.stateLock) {
			// Returns without opening after Close has cleared context, when a handle is already
			// open, while another open with a preload handle is under way, or without a URL or
			// native library.
			if (null == this.context || mediaHandle != 0 || (opening && preloadHandle != 0) || null == uri || null == nativeLib) {
				return;
			}
			// Set inside stateLock, so closeMedia running elsewhere knows to wait for a preload
			// handle rather than assume nothing is open.
			opening = true;
			if (!usePlLoader) {
				String cookie = "";
				if (null != uri && (uri.toLowerCase().startsWith("http://") || uri.toLowerCase().startsWith("rtmp://"))) {
					cookie = null;
					try {
						CookieManager manager = CookieManager.getInstance();
						cookie = manager.getCookie(uri);
					} catch (Exception e) {
					}
					if (cookie != null && cookie.length() > 0) {
						cookie = "Cookie: " + cookie + "\r\n";
					} else {
						cookie = "";
					}
				}
				if (null == title) {
					title = "";
				}
				if (null == prefer) {
					prefer = "";
				}
				if (null == cookie) {
					cookie = "";
				}
				// Every header becomes a "Name: value\r\n" line appended after the cookie line, so
				// a Referer header and a cookie give "Cookie: …\r\nReferer: …\r\n".
				if (null != httpHeaders && httpHeaders.size()>0) {
					String headerStr = "";
					for (Map.Entry<String, String> entry : httpHeaders.entrySet()) {
						String headerValue = String.format("%s: %s\r\n", entry.getKey(), entry.getValue());
						headerStr += headerValue;
					}
					cookie += headerStr;
				}
				this._real_videofile = uri;
				try {
					if (options != null && options.length() > 0) {
						// The comparison is an exact string match, so the same JSON with other
						// spacing or key order still enables audio.
						if (options.equals("{\"audio_enable\":\"disable\"}")) {
							audioEnabled = false;
						} else {
							audioEnabled = true;
						}
						// startPos is in milliseconds and the native call takes seconds, hence the
						// division by 1000.0.
						mediaHandle = nativeLib.MediaOpen3(uri, startPos / 1000.0, title, prefer, cookie, 1, nativeLib.SDKVersion, options);
					} else {
						audioEnabled = true;
						mediaHandle = nativeLib.MediaOpen2(uri, startPos / 1000.0, title, prefer, cookie, 1, nativeLib.SDKVersion);
					}
				} catch (Throwable e) {
					// A missing native library is loaded once and the open retried through
					// MediaOpen2 without options; any other failure leaves mediaHandle at 0.
					if (e instanceof UnsatisfiedLinkError) {
						if (BaseContentProvider.Default != null) {
							BaseContentProvider.Default.loadPlayerLibrary();
							mediaHandle = nativeLib.MediaOpen2(uri, startPos / 1000.0, title, prefer, cookie, 1, nativeLib.SDKVersion);
						}
					}
				}
			} else {
				if (BaseContentProvider.Default != null) {
					int cacheManager = BaseContentProvider.Default.getCacheManager();
					// Passes 0 when Utility.checkNetwork reports true and 1 otherwise.
					int networkType = Utility.checkNetwork() ? 0 : 1;
					mediaHandle = nativeLib.plOpen(cacheManager, uri, startPos / 1000.0, networkType, nativeLib.SDKVersion);
				}
			}
			// Cleared before the success check, so closeMedia no longer waits on preloadHandle
			// once this open has returned.
			opening = false;
			if (mediaHandle != 0) {
				// Drops a timer and task left from an earlier open; a cancelled java.util.Timer
				// cannot schedule again, so a fresh one is created below.
				stopTraffic();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					if (null == trafficTimer) {
						trafficTimer = new Timer();
					}
					// Bytes received since boot, sampled now so the task can take the difference
					// five seconds later.
					final double currentTotal = (double) TrafficStats.getTotalRxBytes() / 1024.0;
					if (null == trafficTimerTask) {
						trafficTimerTask = new TimerTask() {
							@Override
							public void run() {
								// average download speed in KB/s over the five seconds since opening
								double received = (double) TrafficStats.getTotalRxBytes() / 1024.0 - currentTotal;
								adjustVideoClarity((int) (received / 5));
							}
						};
					}
					if (trafficTimer != null && trafficTimerTask != null) {
						// Runs once, five seconds after the open; speed is not measured again
						// until the next open.
						trafficTimer.schedule(trafficTimerTask, 5000);
					}
				}
				// The first video size comes from whichever native path opened the media and sizes
				// the surface created next.
				if (!usePlLoader) {
					this._videoWidth = nativeLib.MediaGetVideoWidth(mediaHandle);
					this._videoHeight = nativeLib.MediaGetVideoHeight(mediaHandle);
					this._videoSAR = nativeLib.MediaGetVideoSAR(mediaHandle);
				} else {
					this._videoWidth = nativeLib.plGetVideoWidth(mediaHandle);
					this._videoHeight = nativeLib.plGetVideoHeight(mediaHandle);
					this._videoSAR = nativeLib.plGetSampleAspect(mediaHandle);
				}
					// Surface views must be built on the UI thread; the listener receives the view
					// and then the aspect of this player.
					Utility.runInUIThread(new Runnable() {
						public void run() {
							_videosurface = new VideoSurfaceView(context, NativePlayer.this);
							((VideoSurfaceView)_videosurface).holder.setFixedSize(_videoWidth, _videoHeight);
							if (_playerEventListener != null) {
								_playerEventListener.onCreateSurfaceView(_videosurface);
								_playerEventListener.onSetVideoAspect(NativePlayer.this);
							}
						}
					});
			} else {
					// On a failed open any old surface is detached and the listener is handed
					// null, so it can remove its view.
					Utility.runInUIThread(new Runnable() {
						public void run() {
							if (_videosurface != null)
							{
									((VideoSurfaceView)_videosurface).detachPlayer();
								_videosurface = null;
							}
							if (_playerEventListener != null) {
								_playerEventListener.onCreateSurfaceView(_videosurface);
							}
						}
					});
			}
		}
	}
	
	private void stopTraffic() {
		// handler may be null here when this runs while the object is still being set up.
		if (null != handler) {
			handler.removeCallbacks(videoSizeChecker);
		}
		if(null != trafficTimer) {
			trafficTimer.purge();
			trafficTimer.cancel();			
		}
		
		// Nulled so the next open makes a new Timer and TimerTask.
		trafficTimer = null;
		if(null != trafficTimerTask) {
			trafficTimerTask.cancel();
			
		}
		trafficTimerTask = null;
	}

	@Override
	public void Play() {
		// Ignored until an open has produced a handle, so a Play before the background open
		// finishes has no effect and state stays unchanged.
		if (mediaHandle != 0) {
			super.Play();
			Utility.LogD("Trace", "NativePlayer Play");
			if (Utility.DEBUG) {
			    this.sendEvent("notify_playerlog", null, "NativePlayer Play");
			}
			if (nativeLib != null) {
				Utility.LogD("NativePlayer", "--- player play");
				if (mediaHandle != 0) {
					if (!usePlLoader) {
						// Step mode is cleared before playing because Pause turns it on for the
						// Media path.
						nativeLib.MediaSetStepMode(mediaHandle, 0);
						nativeLib.MediaPlay(mediaHandle);
					} else {
						nativeLib.plPlay(mediaHandle);
					}
				}
				// The AudioTrack lives on the shared native library object and is started only
				// when this player opened with audio enabled.
				if (nativeLib.mAudioTrack != null && audioEnabled) {
					try {
						nativeLib.mAudioTrack.play();
					} catch (IllegalStateException e) {
					}
				}
				// A pause requested before playback starts is applied right after play and
				// reported to the listener; otherwise a resume after a pause issues the native
				// play again.
				if (this.pendingPause) {
					this.Pause();
					if (this._playerEventListener != null) {
						this._playerEventListener.onPlayerPause();
					}
					this.pendingPause = false;
					this.paused = true;
				} else if (this.paused) {
					this.paused = false;
					if (mediaHandle != 0 && nativeLib != null) {
						if (!usePlLoader) {
							nativeLib.MediaSetStepMode(mediaHandle, 0);
							nativeLib.MediaPlay(mediaHandle);
						} else {
							nativeLib.plPlay(mediaHandle);
						}
					}
				}
			}
			// Reaches 2 only when a handle exists; Play on an unopened player leaves the state as
			// it was.
			playerState = 2;
		}
	}

	@Override
	public void Pause() {
		super.Pause();
		Utility.LogD("Trace", "NativePlayer Pause");
		if (Utility.DEBUG) {
		    this.sendEvent("notify_playerlog", null, "NativePlayer Pause");
		}
		if (nativeLib != null) {
			if (mediaHandle != 0) {
				if (!usePlLoader) {
					nativeLib.MediaPause(mediaHandle);
					// Turns step mode on after pausing, so later Step calls can advance frame by
					// frame; Play turns it off again.
					nativeLib.MediaSetStepMode(mediaHandle, 1);
				} else {
					nativeLib.plPause(mediaHandle);
				}
			}
			if (nativeLib.mAudioTrack != null && audioEnabled) {
				try
				{
					nativeLib.mAudioTrack.pause();
				} catch (Exception e) {}
			}
		}
		// Pause marks the player paused even with no open handle, which makes
		// newReconnectLiveSource do nothing.
		paused = true;
		this.playerState = 3;
	}

	@Override
	public void SetPreloadingHandle(int preHandle) {
		// Only stored; closeMedia and check read it, and closeMedia aborts it through MediaAbort
		// on the Media path.
		preloadHandle = preHandle;
		Utility.LogD("NativePlayer", "--- set preHandle");
	}
	
	private void closeMedia() {
		Utility.LogD("Trace", "NativePlayer close");
		if (Utility.DEBUG) {
		    this.sendEvent("notify_playerlog", null, "NativePlayer close");
		}
		// Traffic sampling is stopped first so the timer task cannot switch tracks on a handle
		// that is being closed.
		synchronized (closeLock) {
			stopTraffic();
			if (nativeLib != null) {
				if (mediaHandle != 0) {
					if (!usePlLoader) {
						nativeLib.MediaClose(mediaHandle);
					} else {
						Utility.LogD("Debug", "plClose start");
						nativeLib.plClose(mediaHandle);
						Utility.LogD("Debug", "plClose end");
					}
					// Zeroed right after the native close so every other method sees the player as
					// closed.
					mediaHandle = 0;
					Utility.LogD("NativePlayer", "--- player close");
				} else if (this.opening) {
					// wait up to about one second for the preloading handle
					int i = 0;
					// Polls every 10 ms and gives up after 100 tries, about one second, if the
					// native open never reports a preload handle.
					while (this.preloadHandle == 0) {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (++i >= 100) {
							break;
						}
					}
					// On the pl loader path the preload handle is only forgotten, not aborted.
					if (this.preloadHandle != 0) {
						Utility.LogD("NativePlayer", "--- close with preHandle");
						if (!usePlLoader) {
							nativeLib.MediaAbort(this.preloadHandle);
						}
						this.preloadHandle = 0;
					}
					Utility.LogD("NativePlayer", "--- player close");
				}
				// Stops, flushes and releases the shared AudioTrack; nulling it keeps a later
				// player from using a released track.
				if (nativeLib.mAudioTrack != null && audioEnabled) {
					Utility.LogD("NativePlayer", "--- player close AudioTrack");
					try
					{
						nativeLib.mAudioTrack.stop();
						nativeLib.mAudioTrack.flush();
						nativeLib.mAudioTrack.release();
					} catch (IllegalStateException e)
					{}
					nativeLib.mAudioTrack = null;
				}
			}
		}
	}
	
	@Override
	public void Close() {		
		super.Close();
		Utility.LogD("Trace", "NativePlayer Close");
		if (Utility.DEBUG) {
		    this.sendEvent("notify_playerlog", null, "NativePlayer Close");
		}
		// The stop event is sent before teardown, while the listener and passer are still in use.
		Message msg=new Message();
		msg.arg1=PlayerConst.EVENT_MEDIA_STOP;
		this.sendEvent(PlayerConst.NOTIFY_PLAYEVENT, null,msg);
		// Removed from the native library's registry before closing, so no callbacks reach this
		// player during teardown.
		nativeLib.remove(this);
		closeMedia();
		// Waits here for any open still holding stateLock, then closes the handle that open
		// produced.
		synchronized (this.stateLock) {
			// An open that was still in progress above has finished by now; release what it opened.
			if (mediaHandle != 0) {
				closeMedia();
			}
			playerState = 0;
			if (_videosurface != null)
			{
				((VideoSurfaceView)_videosurface).detachPlayer();
				_videosurface = null;
			}
			// A null context makes any later openMedia return at its guard, so a pending P2P
			// callback or reconnect cannot reopen a closed player.
			this.context = null;
		}
		Utility.LogD("Trace", "NativePlayer Close Over");
	}

	@Override
	public int GetPos() {
		int ret = 0;
		if (nativeLib == null || mediaHandle == 0) {
			return 0;
		}
		if (!usePlLoader) {
			// Native positions are seconds; multiplying by 1000 and truncating gives milliseconds,
			// so 12.3456 becomes 12345.
			ret = (int) (nativeLib.MediaGetPos(mediaHandle) * 1000.0);
		} else {
			ret = (int) (nativeLib.plGetPos(mediaHandle) * 1000.0);
		}
		return ret;
	}

	@Override
	public int GetDuration() {
		int ret = 0;
		if (nativeLib == null || mediaHandle == 0) {
			return 0;
		}
		if (!usePlLoader) {
			ret = (int) (nativeLib.MediaGetDuration(mediaHandle) * 1000.0);
		} else {
			ret = (int) (nativeLib.plGetDuration(mediaHandle) * 1000.0);
		}
		return ret;
	}

	@Override
	public void Seek(int pos) {		
		// Targets of 1000 ms or less become 1000, so a seek to 0 lands at one second.
		pos = pos <= 1000 ? 1000 : pos;
		if (nativeLib == null || mediaHandle == 0) {
			return;
		}
		if (!usePlLoader) {
			if (!this._isLiveStream) {
				int duration = (int) (nativeLib.MediaGetDuration(mediaHandle) * 1000.0);
				int currentPos = (int) (nativeLib.MediaGetPos(mediaHandle) * 1000.0);
				// A forward seek past the end of on-demand media is pulled back ten seconds; for
				// duration 60000, position 30000 and target 59998, the seek goes to 50000.
				if (duration > 0 && currentPos > 5 && pos > currentPos && pos > duration - 5) {
					pos = duration - 10000;
				}
			}
			Utility.LogD("Nativeplayer", String.format("native player 0 seek pos %f", pos / 1000.));
			nativeLib.MediaSeek(mediaHandle, pos / 1000.);
		} else {
			Utility.LogD("Nativeplayer", String.format("native player 1 seek pos %f", pos / 1000.));
			nativeLib.plSeek(mediaHandle, pos / 1000.);
		}
	}

	@Override
	public int GetPlayerType() {
		return 2;
	}

	@Override
	public void OnSurfaceChange(SurfaceHolder holder, int width, int height) {
		Utility.LogD("Trace", "NativePlayer OnSurfaceChange");
		if (Utility.DEBUG) {
		    this.sendEvent("notify_playerlog", null, "NativePlayer OnSurfaceChange");
		}
		if (nativeLib == null || mediaHandle == 0) {
			return;
		}
		if (!usePlLoader) {
			// A null holder detaches the output with zero size; otherwise the new surface and its
			// size go to the native side.
			if (null != holder) {
				nativeLib.SetSurface(mediaHandle, holder.getSurface(), width, height);
			} else {
				nativeLib.SetSurface(mediaHandle, null, 0, 0);
			}
		} else {
			if (null != holder) {
				nativeLib.plSetSurface(mediaHandle, holder.getSurface());
			} else {
				nativeLib.plSetSurface(mediaHandle, null);
			}
		}
	}
	
	@Override
	public int Capture() {
		if(nativeLib == null || mediaHandle == 0)
			return 0;
		if (!usePlLoader) {
			// Returns a capture handle for the CaptureBits, CaptureWidth, CaptureHeight,
			// CaptureSAR and CaptureClose calls, or 0 when nothing is open.
			return nativeLib.MediaCapture(mediaHandle);
		} else {
			return nativeLib.plCapture(mediaHandle);
		}
	}
	
	@Override
	public byte[] CaptureBits(int handle) {
		// Handles of 0 or below are treated as no capture and return null, 0 or 1.0 without
		// calling native code.
		if(nativeLib == null || handle <= 0)
			return null;
		return nativeLib.CaptureBits(handle);
	}
	
	@Override
	public int CaptureWidth(int handle) {
		if(nativeLib == null || handle <= 0)
			return 0;
		return nativeLib.CaptureWidth(handle);
	}
	@Override
	public int CaptureHeight(int handle) {
		if(nativeLib == null || handle <= 0)
			return 0;
		return nativeLib.CaptureHeight(handle);
	}
	@Override
	public double CaptureSAR(int handle) {
		if(nativeLib == null || handle <= 0)
			return 1.0;
		return nativeLib.CaptureSAR(handle);
	}
	@Override
	public void CaptureClose(int handle) {
		if(nativeLib == null || handle <= 0)
			return;
		nativeLib.CaptureClose(handle);
	}

	// Polls the decoded video size after a track switch and resizes the surface once it changes.
	Runnable videoSizeChecker = new Runnable() {
		public void run() {
			if (nativeLib != null)
			{
					int current_vw = 0;
					int current_vh = 0;
					current_vw = nativeLib.MediaGetVideoWidth(mediaHandle);
					current_vh = nativeLib.MediaGetVideoHeight(mediaHandle);
					Utility.LogD("NativePlayerbr", "current Width: " + current_vw + " Height: " + current_vh);
					Utility.LogD("NativePlayerbr", "update Width: " + updateWidth + " Height: " + updateHeight);
					// Keeps polling every 100 ms while either reported dimension is non-positive
					// or either equals the size already in use.
					if (current_vw <= 0
							|| current_vh <= 0
							|| _videoWidth == current_vw || current_vh == _videoHeight) {
						handler.postDelayed(this, 100);
					} else {
						// Applies the size stored by adjustVideoClarity on the UI thread, then
						// cancels any further polls.
						Utility.runInUIThread(new Runnable() {
							public void run() {
								if (updateWidth > 0 && updateHeight > 0 && updateWidth != _videoWidth && updateHeight !=_videoHeight && null != _videosurface) {
									_videoWidth = updateWidth;
									_videoHeight = updateHeight;
									((VideoSurfaceView)_videosurface).holder.setFixedSize(_videoWidth, _videoHeight);
									if (_playerEventListener != null) {
										_playerEventListener.onSetVideoAspect(NativePlayer.this);
									}
								}
								handler.removeCallbacks(videoSizeChecker);
							}
						});
					}
			}
		}
	};

	/**
	 * Created when the object is built, so it posts to the Looper of the thread that constructs
	 * the player.
	 */
	final Handler handler = new Handler();
	/**
	 * Width and height of the track chosen by adjustVideoClarity; 0 until a track has been
	 * selected.
	 */
	int updateWidth = 0;
	int updateHeight = 0;

	@Override
	public boolean check(int preHandle, String location) {
		// Matches on either handle first; a zero handle never matches, so an empty location then
		// decides the result.
		if (preHandle != 0 && (preHandle == mediaHandle || preHandle == preloadHandle)) {
			return true;
		}
		if (Utility.stringIsEmpty(location)) {
			return false;
		}
		// Also matches the URL actually opened, which can differ from the source URL after P2P
		// resolution.
		if (location.equals(url) || location.equals(_real_videofile)) {
			return true;
		}
		return false;
	}

	@Override
	public int getMediaHandle() {
		return mediaHandle;
	}
	
	@Override
	public int GetPlayerState() {
		return playerState;
	}

	@Override
	public float GetRate() {
		// Rate, audio, subtitle, seek-preview and step features exist only on the Media path; with
		// the pl loader they return defaults or do nothing.
		if (nativeLib == null || mediaHandle == 0 || usePlLoader) {
			return 1.0f;
		}
		return nativeLib.MediaGetRate(mediaHandle);
	}
	
	@Override
	public void SetRate(float rate) {
		if (nativeLib == null || mediaHandle == 0 || usePlLoader) {
			return;
		}
		nativeLib.MediaSetRate(mediaHandle, rate);
	}
	
	@Override
	public int GetAudioTrack() {
		int result = 0;
		if (nativeLib == null || mediaHandle == 0 || usePlLoader) {
			return result;
		}
		result = nativeLib.GetAudioTrack(mediaHandle);
		return result;
	}
	
	@Override
	public byte[] GetAudioTracks() {
		byte[] result = null;
		if (nativeLib == null || mediaHandle == 0 || usePlLoader) {
			return result;
		}
		result = nativeLib.GetAudioTracks(mediaHandle);
		return result;
	}
	
	@Override
	public void SetAudioTrack(int audioTrack) {
		if (nativeLib == null || mediaHandle == 0 || usePlLoader) {
			return;
		}
		nativeLib.SetAudioTrack(mediaHandle, audioTrack);
	}
	
	@Override
	public boolean IsSupportMethod(String method) {
		// Only these two method names are reported as supported; a null name throws
		// NullPointerException.
		if (method.equals("GetAudioStereo") || method.equals("SetAudioStereo")) {
			return true;
		}
		return false;
	}
	
	@Override
	public int GetAudioStereo() {
		int result = 0;
		if (nativeLib == null || mediaHandle == 0 || usePlLoader) {
			return result;
		}
		// Any Throwable from the native call, including a missing native method, is swallowed and
		// yields 0.
		try {
			result = nativeLib.GetAudioStereo(mediaHandle);
		} catch (Throwable t) {
			
		}
		return result;
	}
	
	@Override
	public void SetAudioStereo(int stero) {
		if (nativeLib == null || mediaHandle == 0 || usePlLoader) {
			return;
		}
		try {
			nativeLib.SetAudioStereo(mediaHandle, stero);
		} catch (Throwable t) {
			
		}
	}
	
	@Override
	public byte[] GetSubtitleTracks() {
		byte[] result = null;
		if (nativeLib == null || mediaHandle == 0 || usePlLoader) {
			return result;
		}
		result = nativeLib.GetSubtitleTracks(mediaHandle);
		return result;
	}
	
	@Override
	public int GetSubtitleTrack() {
		int result = 0;
		if (nativeLib == null || mediaHandle == 0 || usePlLoader) {
			return result;
		}
		result = nativeLib.GetSubtitleTrack(mediaHandle);
		return result;
	}
	
	@Override
	public void SetSubtitleTrack(int subTrack) {
		if (nativeLib == null || mediaHandle == 0 || usePlLoader) {
			return;
		}
		nativeLib.SetSubtitleTrack(mediaHandle, subTrack);
	}
	
	@Override
	public void setNetwork(boolean network) {
		// The only setting that applies to the pl loader path alone.
		if (nativeLib == null || mediaHandle == 0 || !usePlLoader) {
			return;
		}
		// true allows network use and passes 0; false passes 1.
		nativeLib.plSetNetworkRestrict(mediaHandle, network ? 0 : 1);
	}
	
	@Override
	public void setSeekMode(boolean mode) {
		if (nativeLib == null || mediaHandle == 0 || usePlLoader) {
			return;
		}
		Utility.LogD("Debug", "setStepMode: " + mode);
		nativeLib.MediaSetSeekMode(mediaHandle, mode ? 1 : 0);
	}
	
	@Override
	public void SeekPreview(boolean mode, int s) {
		if (nativeLib == null || mediaHandle == 0 || usePlLoader) {
			return;
		}
		Utility.LogD("Debug", "SeekPreview: " + mode);
		// The preview position is given in milliseconds and passed in seconds.
		nativeLib.MediaSeekPreview(mediaHandle, mode ? 1 : 0, s / 1000.);
	}
	
	@Override
	public void setStepMode(boolean mode) {
		if (nativeLib == null || mediaHandle == 0 || usePlLoader) {
			return;
		}
		Utility.LogD("Debug", "setStepMode: " + mode);
		nativeLib.MediaSetStepMode(mediaHandle, mode ? 1 : 0);
	}
	
	@Override
	public void Step(boolean fw) {
		if (nativeLib == null || mediaHandle == 0 || usePlLoader) {
			return;
		}
		Utility.LogD("Debug", "Step: " + fw);
		nativeLib.MediaStep(mediaHandle, fw ? 1 : 0);
	}
	
	@Override
	public boolean isMusic() {
		// True only for media opened on the Media path that the native side reports as having no
		// video.
		return nativeLib != null && mediaHandle != 0 && !usePlLoader && nativeLib.MediaHasVideo(mediaHandle) == 0;
	}
	
	@Override
	public String getMInfo() {
		String result = null;
		if (nativeLib == null || mediaHandle == 0 || usePlLoader) {
			return result;
		}
		byte[] bytes = nativeLib.getMInfo(mediaHandle);
		// The native info comes back as bytes and is turned into a String by
		// Utility.bytesToString.
		result = Utility.bytesToString(bytes);
		return result;
	}
	
	@Override
	public String getMState() {
		String result = null;
		if (nativeLib == null || mediaHandle == 0 || usePlLoader) {
			return result;
		}
		byte[] bytes = nativeLib.getMState(mediaHandle);
		result = Utility.bytesToString(bytes);
		return result;
	}
	
	@Override
	public void setBufferingThreshhold(int threshhold) {
		// Values outside 1 to 100 are ignored without any change.
		if (threshhold <= 0 || threshhold > 100) {
			return;
		}
		// Capped at 20% of the 10 MB buffer, so 15 gives 10485760 * 15 / 100 = 1572864 bytes and
		// anything above 20 gives 2097152; the product stays within int range.
		threshhold = threshhold > 20 ? 20 : threshhold;
		if (nativeLib == null || mediaHandle == 0) {
			return;
		}
		// percentage of a 10 MB buffer
		nativeLib.setBufferSize(mediaHandle, 10485760 * threshhold / 100);
	}

	@Override
	public String getMFormat() {
		String result = null;
		if (nativeLib == null || mediaHandle == 0 || usePlLoader) {
			return result;
		}
		byte[] bytes = nativeLib.getMFormat(mediaHandle);
		result = Utility.bytesToString(bytes);
		return result;
	}
	
	@Override
	public void newReconnectLiveSource() {
		Utility.LogD("Trace", "NativePlayer newReconnectLiveSource");
		if (Utility.DEBUG) {
		    this.sendEvent("notify_playerlog", null, "NativePlayer newReconnectLiveSource");
		}
		// Skipped while paused, so a paused stream is not reopened.
		if (null == nativeLib || paused) {
			return;
		}
		new Thread(new Runnable() {
			
			@Override
			public void run() {
		        // The position is read before closing, so the reopen resumes where playback was; a
		        // position of 0 or less restarts at 0.
		        int pos = GetPos();
		        NativePlayer.this.closeMedia();
		        NativePlayer.this.openMedia(NativePlayer.this.context, NativePlayer.this.url, NativePlayer.this.sourceName, pos <= 0 ? 0 : pos, NativePlayer.this.sourceExtra, NativePlayer.this.httpHeaders);				
			}
		}).start();
	}
    
    /**
     * Fields stay 0 when the bitrate report leaves out their key.
     */
    final class VideoTrackInfo
    {
    	int height;
    	int width;
    	int bitrate;
    	int index;
    	
    }
    
}
