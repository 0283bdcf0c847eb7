/*
 * Drives one Android MediaPlayer, or an ImagePlayer for image programs, through a hierarchical
 * state machine that mirrors the platform player's lifecycle. Public calls such as play, stop,
 * seekTo and config only queue messages. Player callbacks from other threads also become messages
 * that carry the sending player, so every step runs in order on the machine's handler thread. A
 * play request waits in mPlayList, becomes mPlay when its message is handled, then passes through
 * Initializing, Initialized, Preparing and Prepared before settling in Started, Paused or Stopped.
 * The fields read by the public getters are guarded by this object's monitor, and status, events
 * and errors go back through the current MediaPlayInfo.
 */
package com.ixraren.wallpaperplayer.media;

import android.annotation.TargetApi;
import android.content.res.AssetFileDescriptor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.android.internal.util.State;
import com.android.internal.util.StateMachine;
import com.ixraren.player.core.PlayInfo;
import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.core.PlayProgram;
import com.ixraren.player.core.PlayStatus;
import com.ixraren.player.core.PropConfigurableKey;
import com.ixraren.player.core.PropKey;
import com.ixraren.player.debug.Dumpable;
import com.ixraren.player.debug.Dumpper;
import com.ixraren.player.debug.Log;
import com.ixraren.player.debug.PrefixPrintWriter;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class MediaProgramPlayer extends StateMachine implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnVideoSizeChangedListener, Dumpable {
	private static final String TAG = "MediaProgramPlayer";
	/**
	 * Delay in milliseconds between MSG_CHECK_READY polls that watch for the playback position to
	 * move after start.
	 */
	private static final int ELAPSE_READY_CHECK = 1000;
	/**
	 * A message still being handled more than this many milliseconds after its scheduled time
	 * makes isBlocked report true.
	 */
	private static final int ELAPSE_BLOCKED = 10000;
	public static final int MSG_CMD_PLAY = 1;
	public static final int MSG_CMD_STOP = 2;
	public static final int MSG_CMD_PAUSE = 3;
	public static final int MSG_CMD_RESUME = 4;
	public static final int MSG_CMD_SEEK = 5;
	public static final int MSG_CMD_CONFIG = 6;
	public static final int MSG_UPDATE_SURFACE = 7;
	public static final int MSG_PROGRAM_UPDATED = 8;
	public static final int MSG_CHECK_READY = 9;
	public static final int MSG_ON_PREPARED = 16;
	public static final int MSG_ON_TIMED_TEXT = 17;
	public static final int MSG_ON_VIDEO_SIZE_CHANGED = 18;
	public static final int MSG_ON_BUFFERING_UPDATE = 19;
	public static final int MSG_ON_SEEK_COMPLETE = 20;
	public static final int MSG_ON_COMPLETE = 21;
	public static final int MSG_ON_INFO = 22;
	public static final int MSG_ON_ERROR = 23;
	public static final int MSG_ON_TIMER = 24;
	/**
	 * The program currently owned by this machine, or null while idle; the getters on other
	 * threads read it under the monitor.
	 */
	MediaPlayInfo mPlay;
	private static List<PropKey<?>> sConfigKeys = new ArrayList<PropKey<?>>();
	private static MediaProgramPlayerPool sPlayerPool = MediaProgramPlayerPool.getInstance();
	/**
	 * Created lazily and kept for reuse across programs; freePlayer resets it rather than dropping
	 * it.
	 */
	private ExtendMediaPlayer mMediaPlayer = null;
	private ImagePlayer mImagePlayer = null;
	/**
	 * Callbacks whose message obj is not this instance are discarded by the Busy, Preparing and
	 * Prepared states.
	 */
	private ExtendMediaPlayer mRealPlayer;	// mMediaPlayer or mImagePlayer
	/**
	 * Remembers which display's surface holder was last handed to mMediaPlayer, so surface updates
	 * for another display can be told apart.
	 */
	MediaProgramPlayerPool.Display mPendingDisplay;	// display passed to mMediaPlayer
	private IdleState mIdleState = new IdleState();
	private BusyState mBusyState = new BusyState();
	private InitializingState mInitializingState = new InitializingState();
	private InitializedState mInitializedState = new InitializedState();
	private PreparingState mPreparingState = new PreparingState();
	private PreparedState mPreparedState = new PreparedState();
	private StartedState mStartedState = new StartedState();
	private PausedState mPausedState = new PausedState();
	private CompletedState mCompletedState = new CompletedState();
	private StoppedState mStoppedState = new StoppedState();
	private ErrorState mErrorState = new ErrorState();
	/**
	 * Queued play requests in the order their MSG_CMD_PLAY messages were sent; each handled play
	 * or switch removes the head entry.
	 */
	private List<MediaPlayInfo> mPlayList = new ArrayList<MediaPlayInfo>();
	/**
	 * A replacement program that waits for an asynchronous program update before the source switch
	 * happens; it stays at the head of mPlayList until then.
	 */
	MediaPlayInfo mSwitchPlay;
	
	static {
		// Only these keys are accepted by config; quality and URL selection are added only when
		// the platform player reports the source-switching capability.
		sConfigKeys.add(PlayPackage.PROP_VOLUME);
		sConfigKeys.add(PlayPackage.PROP_AUDIO_LANG);
		sConfigKeys.add(PlayPackage.PROP_TEXT_LANG);
		sConfigKeys.add(PlayInfo.PROP_AUDIO_TRACK);
		sConfigKeys.add(PlayInfo.PROP_TEXT_TRACK);
		sConfigKeys.add(PlayPackage.PROP_ZOOM_MODE);
		if (ExtendMediaPlayer.hasStaticCap("com.ixraren.player.SWITCH_SOURCE")) {
			sConfigKeys.add(PlayPackage.PROP_QUALITY);
			sConfigKeys.add(PlayInfo.PROP_URL_SELECT);
		}			
	}
	
	public MediaProgramPlayer() {
		// The parent given to addState receives every message its child returns false for, so Busy
		// sees all unhandled messages of the playing states and Initialized sees those of
		// Preparing and Prepared. Idle has no parent, so its unhandled messages reach
		// unhandledMessage.
		super(TAG);
		addState(mIdleState);
		addState(mBusyState);
		addState(mInitializingState, mBusyState);
		addState(mInitializedState, mBusyState);
		addState(mPreparingState, mInitializedState);
		addState(mPreparedState, mInitializedState);
		addState(mStartedState, mPreparedState);
		addState(mPausedState, mPreparedState);
		addState(mCompletedState, mPreparedState);
		addState(mStoppedState, mBusyState);
		addState(mErrorState, mBusyState);
		setInitialState(mIdleState);
		// From here the machine handles messages on its own looper thread, so every state callback
		// below runs on that thread.
		start();
	}
	
	void updateDisplay(MediaProgramPlayerPool.Display display) {
		Log.v(TAG, "updateDisplay");
		updateSurface(display);
	}

	/**
	 * Reports whether the message being handled right now has overrun ELAPSE_BLOCKED; messages
	 * aimed at other handlers and messages with a zero when are ignored. Example: when=50000 and
	 * uptime=61000 give 60000 < 61000, so the result is true.
	 */
	boolean isBlocked() {
		boolean blocked = false;
		Message msg = getCurrentMessage();
		if (msg != null && msg.getTarget() == getHandler()) {
			long when = msg.getWhen();
			if (when != 0) {
				State state = (State) getCurrentState();
				Log.d(TAG, "isBlocked state=" + (state == null ? null : state.getName()) +
						" what= " + msgWhatName(msg.what) + " when=" + when + " sysclock=" + SystemClock.uptimeMillis());
				blocked = when + ELAPSE_BLOCKED < SystemClock.uptimeMillis();
			}
		}
		return blocked;
	}
	
	/**
	 * Moves this machine's work into tasks: the current program as is, plus a copy of each queued
	 * request. Clearing mInfo on the queued originals makes switchPlay ignore them when their
	 * messages arrive later.
	 */
	void shiftTask(List<MediaPlayInfo> tasks) {
		Log.d(TAG, "shiftTask");
		synchronized (this) {
			if (mPlay != null) {
				tasks.add(mPlay);
			}
			for (MediaPlayInfo play : mPlayList) {
				if (play.mInfo != null) {
					tasks.add(new MediaPlayInfo(play));
					play.mInfo = null;
				}
			}
		}
	}
	
	/**
	 * Detaches the current program and puts the player back into a reusable state. The references
	 * are read and cleared under the monitor, and the player calls happen outside it.
	 */
	private void freePlayer() {
		Log.v(TAG, "freePlayer");
		MediaPlayInfo play;
		MediaPlayer realPlayer = null;
		boolean release = false;
		synchronized (this) {
			play = mPlay;
			realPlayer = mRealPlayer;
			if (mRealPlayer != null) {
				if (mRealPlayer == mMediaPlayer && mRealPlayer != mMediaPlayer) {
					release = true;
					mMediaPlayer = null;
				}
				mRealPlayer = null;
			}
			mPlay = null;
		}
		if (realPlayer != null) {
			if (release) {
				realPlayer.setDisplay(null);
				mPendingDisplay = null;
				Log.v(TAG, "freePlayer: release");
				realPlayer.release();
				play.mDisplay.mSurfaceView.refresh();
			} else {
				Log.v(TAG, "freePlayer: reset");
				// The player object is reused for the next program, so it is reset here instead of
				// released.
				realPlayer.reset();
				if (realPlayer == mImagePlayer) {
					mImagePlayer.setDisplay2(null);
				}
			}
		}
		// The player object is reused, so error and info callbacks already queued for it would
		// still pass the stale-player filter and be applied to the next program; dropping them
		// here prevents that.
		if (getHandler().hasMessages(MSG_ON_ERROR)) {
			Log.w(TAG, "freePlayer remove all pending MSG_ON_ERROR");
			removeMessages(MSG_ON_ERROR);
		}
		removeMessages(MSG_ON_INFO);
	}
	
	/**
	 * Takes the head of mPlayList for the MSG_CMD_PLAY being handled and returns true only when
	 * this request should start playing. Clearing msg.obj keeps the same message from being
	 * consumed twice, for example by both Busy and Idle.enter. If more requests are queued behind
	 * this one, it is already outdated and is only reported STOPPED, so a burst of play calls ends
	 * up playing only the last one.
	 */
	private boolean switchPlay(Message msg) {
		boolean ret = false;
		if (msg.obj != null) {
			Log.v(TAG, "switchPlay");
			MediaPlayInfo play = (MediaPlayInfo) msg.obj;
			msg.obj = null;
			synchronized (this) {
				mPlayList.remove(0);
				// A null mInfo means shiftTask has already moved this request elsewhere.
				if (play.mInfo == null) {
					Log.d(TAG, "switchPlay: null info");
				} else if (mPlayList.size() > 0) {
					Log.v(TAG, "switchPlay: not current, " + mPlayList.size() + " pending");
					play.onStateChangeTo(PlayStatus.ProgramState.STOPPED);
				} else {
					mPlay = play;
					ret = true;
				}
			}
		}
		return ret;
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private boolean createPlayer2() {
		ExtendMediaPlayer player;
		if (!ExtendMediaPlayer.hasStaticCap("com.ixraren.player.IMAGE_MEDIA") &&
				mPlay.getPropDef(PlayProgram.PROP_MINE_TYPE, "").startsWith("image/")) {
			if (mImagePlayer == null) {
				Log.v(TAG, "createPlayer2: new ImagePlayer");
				mImagePlayer = new ImagePlayer();
			}
			player = mImagePlayer;
		} else {
			if (mMediaPlayer == null) {
				Log.v(TAG, "createPlayer2: new MediaPlayer");
				mMediaPlayer = new ExtendMediaPlayer();
			}
			player = mMediaPlayer;
		}
		player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnPreparedListener(this);
        player.setOnSeekCompleteListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnInfoListener(this);
        player.setOnVideoSizeChangedListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            player.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
                @Override
                public void onTimedText(MediaPlayer mp, TimedText text) {
                    MediaProgramPlayer.this.onTimedText(mp, text);
                }
            });
        } else {
            Log.e(TAG, "createPlayer2: timedtext is not supported on android " + Build.VERSION.RELEASE);
        }
        synchronized (this) {
	        // Published under the monitor because getDuration, isPlaying and the other getters
	        // read mRealPlayer from other threads.
	        mRealPlayer = player;	
        }
		return true;
	}
	
	/**
	 * The joint source wins over the plain program, and an asset file descriptor wins over a URL.
	 * Returns false with no error report when neither is available; an exception from the player
	 * is reported through mPlay and also returns false.
	 */
	private boolean setDataSource() {
        String mUrl = null;

        AssetFileDescriptor fd;
        if (mPlay.mJointInfo != null) {
            fd = mPlay.mJointInfo.getPlayFd();
            if (fd == null) {
                mUrl = mPlay.mJointInfo.getPlayUrl();
            }
        } else {
            fd = mPlay.mInfo.getPlayFd();
            if (fd == null) {
                mUrl = mPlay.mInfo.getPlayUrl();
            }
        }
    	try {
    		if (fd != null) {
    			mRealPlayer.setDataSource(fd.getFileDescriptor(), 
    					fd.getStartOffset(), fd.getLength());
        		// The descriptor is closed right after it is handed over.
        		fd.close();
    		} else if (mUrl != null) {
                Log.d(TAG, "setDataSource: url=" + mUrl);
                mRealPlayer.setDataSource(sPlayerPool.getContext(), Uri.parse(mUrl));
    		} else {
    			return false;
    		}
    		return true;
    	} catch (Exception e) {
    		Log.w(TAG, "setDataSource", e);
    		onError(e);
    		return false;
    	}
	}

	private boolean prepareAsync() {
		boolean ret;
		try {
			mRealPlayer.prepareAsync();
			ret = true;
		} catch (Exception e) {
			Log.w(TAG, "prepareAsync", e);
			onError(e);
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Copies what the prepared player knows into the program's properties, then applies the stored
	 * configuration through doWithConfig.
	 */
	private void onPrepared() {
		if (mRealPlayer == mImagePlayer) {
			// The image player only learns a duration from the program property, so it must be set
			// before getDuration is queried below.
			Integer duration = mPlay.getProp(PlayProgram.PROP_DURATION);
			if (duration != null) {
				mImagePlayer.setDuration(duration);
			}
		}
		int duration = 0;
		try {
			duration = mRealPlayer.getDuration();
			int width = mRealPlayer.getVideoWidth();
			int height = mRealPlayer.getVideoHeight();
			if (duration >= 0) {
				mPlay.setProp(PlayInfo.PROP_DURATION, duration);
			}
			// Video size is stored only when both sides are positive, so audio-only media leaves
			// the properties untouched.
			if (width > 0 && height > 0) {
				mPlay.setProp(PlayInfo.PROP_VIDEO_WIDTH, width);
				mPlay.setProp(PlayInfo.PROP_VIDEO_HEIGHT, height);
			}
			int audioId = mRealPlayer.getAudioSessionId();
			mPlay.setProp(PlayInfo.PROP_AUDIO_SESSION_ID, audioId);
		} catch (Exception e) {
			Log.w(TAG, "onPrepared", e);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        	addTimedTextSource();
        	getTrackInfo();
        } else {
        	Log.e(TAG, "onPrepared timedtext is not supported on android " + Build.VERSION.RELEASE);
        	Log.e(TAG, "onPrepared trackinfo is not supported on android " + Build.VERSION.RELEASE);
        	Log.d(TAG, "onPrepared MEDIA_INFO_VIDEO_RENDERING_START is not supported on android " + Build.VERSION.RELEASE);
        	// Below Jelly Bean the rendering-start info is not used, so readiness is reported as
        	// soon as preparation ends.
        	mPlay.onEvent(PlayInfo.EVENT_READY, 76);
        }
        doWithConfig(duration);
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void addTimedTextSource() {
		try {
			// A list of subtitle URLs wins over a single URL; only entries ending in ".srt" are
			// added, as SubRip.
			String[] urls = mPlay.getProp(PlayProgram.PROP_TEXT_URLS);
			if (urls == null) {
				String url = mPlay.getProp(PlayProgram.PROP_TEXT_URL);
				if (url != null) {
					urls = new String[] {url};
				}
			}
			if (urls != null) {
				for (String url : urls) {
					if (url.endsWith(".srt")) {
						mRealPlayer.addTimedTextSource(url, MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
					}
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "addTimedTextSource", e);
		}
    }

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void getTrackInfo() {
		try {
			MediaPlayer.TrackInfo[] info = mRealPlayer.getTrackInfo();
	    	if (info != null) {
	    		PlayInfo.TrackInfo[] infos = new PlayInfo.TrackInfo[info.length];
	    		int na = -1;
	    		int nv = -1;
	    		for (int i = 0; i < info.length; i++) {
	    			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	    				Log.d(TAG, "Track #" + i + ": " + info[i].getFormat());
	        		} else {
	        			Log.d(TAG, "Track #" + i + ": " + info[i].getLanguage());
	        		}
	    			MediaFormatImpl format = new MediaFormatImpl(info[i]);
	    			if (format.type == PlayInfo.TrackInfo.Type.AUDIO) {
	    				if (na < 0) {
	    					na = i;
	    				}
	    			} else if (format.type == PlayInfo.TrackInfo.Type.VIDEO) {
	    				if (nv < 0) {
	    					nv = i;
	    				}
	    			}
	    			infos[i] = new PlayInfo.TrackInfo(format.type, format);
	    		}
	    		mPlay.setProp(PlayInfo.PROP_TRACKS, infos);
	    	    if (na >= 0) {
	    	    	mPlay.setProp(PlayInfo.PROP_AUDIO_TRACK, na);
	    	    }
	    	    // When there is no video track, or the platform is below Jelly Bean MR1, no
	    	    // rendering-start info is awaited, so READY is reported here with 78 or 76.
	    	    if (nv < 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
		    	    mPlay.onEvent(PlayInfo.EVENT_READY, nv < 0 ? 78 : 76);
	    	    }
	    	}
		} catch (Exception e) {
			Log.w(TAG, "getTrackInfo", e);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void doWithConfig(int duration) {
		int[] pos = mPlay.mInfo.getSeekPosition();
		// The resume position is used only when it lies strictly between 0 and the duration;
		// pos[1] is passed on as the seek-start detail.
		if (pos[0] > 0 && pos[0] < duration) {
			Log.d(TAG, "onPrepared: seek=" + pos[0]);
			try {
				mPlay.mInfo.getStatus().setPosition(pos[0]);
				mPlay.onEvent(PlayInfo.EVENT_SEEKING_START, pos[1]);
				mRealPlayer.seekTo(pos[0]);
			} catch (Exception e) {
				Log.w(TAG, "doWithConfig", e);
			}
		}
    	final int tail;
    	// The default of duration + 1 makes the tail check below fail, so without a tail property
    	// no tail timer is added.
    	int tail2 = tail = mPlay.getPropDef(PlayProgram.PROP_TAIL_POS, duration + 1);
    	boolean timeTail = mPlay.getPropDef(PlayPackage.PROP_SKIP_HEAD_TAIL, false);
		Log.d(TAG, "doWithConfig tail2= " + tail2);
		// A negative tail forces the tail timer and stops playback when it fires rather than
		// completing. Example: tail=-30000 with an unknown duration of -1 gives tail2=30000 and
		// duration=30001, so a timer at 30000 is added with flag 2.
		if (tail2 < 0) {
			timeTail = true;
			tail2 = -tail2;
			if (duration < 0) {
	    		duration = tail2 + 1;
	    	}
		}
    	// A positive tail needs PROP_SKIP_HEAD_TAIL. Example: duration 600000 and tail 580000 add
    	// a timer at 580000 that reports a skip-tail seek to the duration and enters
    	// CompletedState.
    	if (tail2 < duration && timeTail) {
    		int flags = 0;
    		if (tail < 0) {
    			flags |= 2;
    		}
    		mPlay.addTimer(tail2, flags, new MediaPlayInfo.OnTimerListener() {
				
				@Override
				public void onTimer(int event, int type, int msec) {
			    	if (tail < 0) {
			    		MediaProgramPlayer.this.transitionTo(mIdleState);
			    	} else {
			    		int duration = MediaProgramPlayer.this.mRealPlayer.getDuration();
			    		MediaProgramPlayer.this.mPlay.onEvent(PlayInfo.EVENT_SEEKING_START, PlayInfo.SEEK_BY_SKIP_TAIL);
			    		MediaProgramPlayer.this.mPlay.onEvent(PlayInfo.EVENT_SEEKING_END, duration);
						MediaProgramPlayer.this.transitionTo(mCompletedState);
			    	}
				}
	    	});
    	}
    	int[] timeEvents = mPlay.getProp(PlayProgram.PROP_TIME_EVENT);
    	if (timeEvents != null) {
    		for (int time : timeEvents) {
   				mPlay.addTimer(time);
			}
    	}
    	if (mPlay.mJointInfo != null) {
    		timeEvents = mPlay.mJointInfo.getProp(PlayProgram.PROP_TIME_EVENT);
    		// Each joint time event moves the joint to its next segment and reports a full
    		// completed-to-started cycle on the same player. mJointOffset records where the new
    		// segment begins, and getCurrentPosition subtracts it.
    		MediaPlayInfo.OnTimerListener l = new MediaPlayInfo.OnTimerListener() {
    			@Override
    			public void onTimer(int event, int type, int msec) {
    				Log.d(TAG, "onTimer joint switch");
    				mPlay.mJointInfo.setIndex(mPlay.mJointInfo.getIndex() + 1);
    				PlayInfo info = mPlay.mInfo;
    				mPlay.onStateChangeTo(PlayStatus.ProgramState.COMPLETED);
    				mPlay.onStateChangeTo(PlayStatus.ProgramState.STOPPED);
					mPlay.mJointOffset = msec;
    				mPlay.mInfo.merge(info);
    				mPlay.onStateChangeTo(PlayStatus.ProgramState.INITIALIZED);
    				mPlay.onStateChangeTo(PlayStatus.ProgramState.PREPARING);
    				mPlay.onStateChangeTo(PlayStatus.ProgramState.PREPARED);
    				mPlay.onStateChangeTo(PlayStatus.ProgramState.STARTED);
    			}
       		};
    		if (timeEvents != null) {
    			for (int time : timeEvents) {
       				mPlay.addTimer(time, 0, l);
    			}
    		}
    	}
    	float[] volumes = mPlay.getProp(PlayPackage.PROP_VOLUME);
    	if (volumes != null) {
    		setVolume(volumes);
    	}
    	setPosition();
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	    	String lang = mPlay.getProp(PlayPackage.PROP_AUDIO_LANG);
	    	String lang2 = mPlay.getProp(PlayPackage.PROP_TEXT_LANG);
	    	if (lang != null) {
	    		setLang(PlayInfo.TrackInfo.Type.AUDIO, lang);
	    	}
	    	if (lang2 != null) {
	    		setLang(PlayInfo.TrackInfo.Type.TEXT, lang2);
	    	}
    	} else {
    		Log.e(TAG, "doWithConfig:  selectTrack is not supported on android " + Build.VERSION.RELEASE);
    	}
	}
	
	/**
	 * Tries to hand a new MSG_CMD_PLAY to the running player without restarting it. This needs the
	 * SWITCH_SOURCE capability and a request whose PROP_INDEX is SEEK_INDEX_REPLAY. Returns true
	 * when the message is consumed, either switched now or parked in mSwitchPlay until
	 * MSG_PROGRAM_UPDATED arrives. When false is returned, msg.obj is still set, so BusyState goes
	 * on with a full restart through IdleState.
	 */
	private boolean switchSource(Message msg) {
		if (!mRealPlayer.hasCap("com.ixraren.player.SWITCH_SOURCE")) {
			return false;
		}
		MediaPlayInfo play = (MediaPlayInfo) msg.obj;
		if (play.mInfo == null ||
				play.getProp(PlayInfo.PROP_INDEX) != PlayInfo.SEEK_INDEX_REPLAY) {
			return false;
		}
		msg.obj = null;
		// A newer request replaces a switch that is still waiting; its list entry is the head, so
		// removing index 0 drops it.
		if (mSwitchPlay != null) {
			mPlayList.remove(0);
			mSwitchPlay.onStateChangeTo(PlayStatus.ProgramState.STOPPED);
			mSwitchPlay = null;
		}
		if (!play.mPlayer.updateProgram(MediaProgramPlayer.this, play.mInfo)) {
			mSwitchPlay = play;
		} else if (switchSource(play)) {
			mPlayList.remove(0);
			mPlay.onStateChangeTo(PlayStatus.ProgramState.STOPPED);
			mPlay = play;
		} else {
			msg.obj = play;
			return false;
		}
		return true;
	}
	
	/**
	 * Returns false without reporting an error when the program has no play URL; a refused switch
	 * is reported as error 200101.
	 */
	private boolean switchSource(MediaPlayInfo play) {
		boolean ret = false;
		String mUrl = play.mInfo.getPlayUrl();
		if (mUrl != null) {
			if (!mRealPlayer.switchSource(mUrl, 1)) {
				play.onError("media", 200101);
			} else {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Handles a player info code on the handler thread; the result is always true.
	 */
	private boolean onInfo(int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
			Log.d(TAG, "onInfo ready extra: " + extra);
			// The ready event is sent only once, and the first onTime starts the program's
			// position timers.
			if (!mPlay.mInfo.getStatus().isReady()) {
				mPlay.onEvent(PlayInfo.EVENT_READY, extra);
				onTime(0);
			}
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			mPlay.onEvent(PlayInfo.EVENT_BUFFERING_START, 0);
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			mPlay.onEvent(PlayInfo.EVENT_BUFFERING_END, 0);
			break;
		case 703:
			mPlay.mPlayer.onBandwidth(extra);
			break;
		case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
			mPlay.setProp(PlayInfo.PROP_NOT_SEEKABLE, true);
			break;
		case 90001:
		case 90002:
			// mSwitchPending counts source switches that have started and not yet ended. Example:
			// two quality changes make it 2; the first 90001 only lowers it to 1, and the second
			// lowers it to 0 and sends SWITCHING_END with the current URL selection. For 90002 the
			// event carries -extra instead.
			if (mPlay.mSwitchPending > 0) {
				if (--mPlay.mSwitchPending == 0) {	// avoid duplicate notify
					mPlay.onEvent(PlayInfo.EVENT_SWITCHING_END, what == 90001 ? mPlay.getPropDef(PlayInfo.PROP_URL_SELECT, -1) : -extra);
				}
			}
			break;
		default:
			break;
		}
		return true;
	}

	private void onError(Exception ex) {
        mPlay.onError("media", ex);
	}

	/**
	 * Turns a platform error pair into an error type and code for mPlay. For MEDIA_ERROR_UNKNOWN
	 * the code is extra and its value picks the type. Examples: -1002 gives "network", -500 gives
	 * "system" because it is above -1000, -2500 and -15000 give "media", and -5000 matches no
	 * range and gives "system". For any other what, the code is what itself and the type is
	 * "media".
	 */
	private void onError(int what, int extra) {
        String type;
        int code = extra;
		if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
			switch (extra) {
			case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
				type = "media";
				break;
			case -1009:
				type = "media";
				break;
			case -1008:
				type = "system";
				break;
			case MediaPlayer.MEDIA_ERROR_MALFORMED:
				type = "media";
				break;
			case -1005:
			case -1003:
			case -1002:
			case -1001:
			case -1000:
				type = "network";
				break;
			case MediaPlayer.MEDIA_ERROR_IO:
				type = "system";
				break;
			default:
				if (extra > -1000) {
					type = "system";
				} else if (extra <= -2000 && extra > -3000) {
					type = "media";
				} else if (extra <= -10000 && extra > -20000) {
					type = "media";
				} else if (extra <= -1878982656 && extra > -2147479552) {
					type = "media";
				} else {
					type = "system";
				}
				break;
			}
		} else if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
			code = what;
			type = "media";
		} else if (what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
			code = what;
			type = "media";
		} else {
			code = what;
			type = "media";
		}
		mPlay.onError(type, code);
	}

	/**
	 * Queues the request under the monitor and then sends its message, so each MSG_CMD_PLAY
	 * matches one mPlayList entry.
	 */
	public void play(MediaTaskPlayer player, PlayInfo info, MediaProgramPlayerPool.Display display) {
		MediaPlayInfo play = new MediaPlayInfo(player, info, display);
		synchronized (this) {
			mPlayList.add(play);
		}
		sendMessage(obtainMessage(MSG_CMD_PLAY, play));
	}	

	public void play(MediaTaskPlayer player, PlayInfo info, PlayInfo joint, MediaProgramPlayerPool.Display display) {
    	synchronized (this) {
			// When nothing is queued and the current program already plays this joint, only the
			// program info is swapped in place and no restart happens. The send stays inside the
			// lock so the list and message order agree.
			if (mPlayList.isEmpty() && mPlay != null && joint == mPlay.mJointInfo) {
				mPlay.mInfo = info;
				mPlay.mJointInfo = joint;
			} else {
				MediaPlayInfo play = new MediaPlayInfo(player, info, display);
				play.mJointInfo = joint;
				mPlayList.add(play);
				sendMessage(obtainMessage(MSG_CMD_PLAY, play));
			}
    	}
	}	

	public void stop() {
		sendMessage(MSG_CMD_STOP);
	}	

	public void pause() {
		sendMessage(MSG_CMD_PAUSE);
	}	

	public void resume() {
		sendMessage(MSG_CMD_RESUME);
	}	

	public void seekTo(int time) {
		sendMessage(obtainMessage(MSG_CMD_SEEK, time, 0));
	}	

	/**
	 * The absolute live time travels in obj and arg1 stays 0; PreparedState uses a non-null obj to
	 * tell a live seek from a plain one.
	 */
	public void seekToLive(long time) {
		sendMessage(obtainMessage(MSG_CMD_SEEK, 0, 0, time));
	}	

	/**
	 * Keys outside sConfigKeys are refused at once and no message is sent; accepted ones are
	 * applied later only in PreparingState or PreparedState.
	 */
	public <E> boolean config(PropConfigurableKey<E> key, E value) {
		boolean valid = sConfigKeys.contains(key);
		if (valid) {
			Object[] objs = {key, value};
			sendMessage(MSG_CMD_CONFIG, objs);
		}
		return valid;
	}
	
	public void onProgramUpdated(PlayInfo info, boolean ok) {
		sendMessage(obtainMessage(MSG_PROGRAM_UPDATED, ok ? 1 : 0, 0, info));
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private boolean doConfigInPreparing(PropConfigurableKey<?> key, Object value) {
		boolean ret = false;
		if (key == PlayPackage.PROP_QUALITY) {
			key = PlayInfo.PROP_URL_SELECT;
			Integer old = mPlay.getProp(PlayInfo.PROP_URL_SELECT);
			mPlay.setProp(PlayInfo.PROP_URL_SELECT, null);
			String mUrl = mPlay.mInfo.getPlayUrl();
			ret = mRealPlayer.switchSource(mUrl, 0);
			if (ret) {
				mPlay.mSwitchPending++;
				mPlay.onEvent(PlayInfo.EVENT_SWITCHING_START, mPlay.getProp(PlayInfo.PROP_URL_SELECT));
			} else {
				mPlay.setProp(PlayInfo.PROP_URL_SELECT, old);
			}
		} else if (key == PlayInfo.PROP_URL_SELECT) {
			Integer old = mPlay.getProp(PlayInfo.PROP_URL_SELECT);
			mPlay.setProp(PlayInfo.PROP_URL_SELECT, (Integer) value);
			String mUrl = mPlay.mInfo.getPlayUrl();
			ret = mRealPlayer.switchSource(mUrl, 0);
			if (ret) {
				mPlay.mSwitchPending++;
				mPlay.onEvent(PlayInfo.EVENT_SWITCHING_START, mPlay.getProp(PlayInfo.PROP_URL_SELECT));
			} else {
				mPlay.setProp(PlayInfo.PROP_URL_SELECT, old);
			}
		}
		if (ret && key != null) {
			Log.d(TAG, "doConfigInPreparing " + key);
			mPlay.onInfoUpdated(key);
		}
		return ret;
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private boolean doConfig(PropConfigurableKey<?> key, Object value) {
		boolean ret;
		if (key == PlayPackage.PROP_VOLUME) {
			key = null;
			ret = setVolume((float[]) value);
		} else if (key == PlayPackage.PROP_AUDIO_LANG) {
			key = PlayInfo.PROP_AUDIO_TRACK;
			ret = setLang(PlayInfo.TrackInfo.Type.AUDIO, (String) value);
		} else if (key == PlayPackage.PROP_TEXT_LANG) {
			key = PlayInfo.PROP_TEXT_TRACK;
			ret = setLang(PlayInfo.TrackInfo.Type.TEXT, (String) value);
		} else if (key == PlayInfo.PROP_AUDIO_TRACK) {
			ret = setTrack(PlayInfo.TrackInfo.Type.AUDIO, (Integer) value);
		} else if (key == PlayInfo.PROP_TEXT_TRACK) {
			ret = setTrack(PlayInfo.TrackInfo.Type.TEXT, (Integer) value);
		} else if (key == PlayPackage.PROP_ZOOM_MODE) {
			key = null;
			ret = setPosition();
		} else {
			ret = doConfigInPreparing(key, value);
			return ret;
		}
		if (ret && key != null) {
			mPlay.onInfoUpdated(key);
		}
		return ret;
	}
	
	private boolean setVolume(float[] volumes) {
		boolean ret = false;
		// An empty array changes nothing and returns false; one value sets both channels, and
		// otherwise the first two values are used as left and right.
		if (volumes.length != 0) {
			try {
				if (volumes.length == 1) {
					mRealPlayer.setVolume(volumes[0], volumes[0]);
				} else {
					mRealPlayer.setVolume(volumes[0], volumes[1]);
				}
				ret = true;
			} catch (Exception e) {
				Log.w(TAG, "setVolume", e);			
			}
		}
		return ret;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private boolean setLang(PlayInfo.TrackInfo.Type type, String lang) {
		boolean ret = false;
		PlayInfo.TrackInfo[] infos = mPlay.getProp(PlayInfo.PROP_TRACKS);
		if (infos != null) {
			if (lang != null) {
				for (int i = 0; i < infos.length; i++) {
					if (infos[i].getType() == type && lang.equals(infos[i].getLanguage())) {
						ret = setTrack(type, i);
						break;
					}
				}
			} else {
				ret = setTrack(type, null);
			}
		}
		return ret;
	}
	
	private static PropConfigurableKey<Integer> trackTypePropKey(PlayInfo.TrackInfo.Type type) {
		PropConfigurableKey<Integer> key = null;
		switch (type) {
        case TEXT:
            key = PlayInfo.PROP_TEXT_TRACK;
            break;
        case AUDIO:
            key = PlayInfo.PROP_AUDIO_TRACK;
            break;
		}
		return key;	
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private boolean setTrack(PlayInfo.TrackInfo.Type type, Integer track) {
		boolean ret = false;
		Log.d(TAG, "setTrack type=" + type + ", index=" + track);
		PlayInfo.TrackInfo[] infos = mPlay.getProp(PlayInfo.PROP_TRACKS);
		if (infos != null && 
				(track == null ||
					(track < infos.length && infos[track].getType() == type))) {
			PropConfigurableKey<Integer> key = trackTypePropKey(type);
			Integer oldTrack = mPlay.getProp(key);
			try {
				if (oldTrack != track) {
					if (track != null) {
						mRealPlayer.selectTrack(track);
					} else if (oldTrack != null && 
								type == PlayInfo.TrackInfo.Type.TEXT) {
							mRealPlayer.deselectTrack(oldTrack);
					}
					mPlay.setProp(key, track);
				}
				ret = true;
			} catch (Exception e) {
				Log.w(TAG, "setTrack", e);
			}
		}
		return ret;
	}
	
    /**
     * Pushes the program info to the surface view so it can update its layout, for example after a
     * zoom mode or video size change.
     */
    private boolean setPosition() {
    	synchronized (this) {
    		if (mPlay.mDisplay.mSurfaceView != null) {
    			mPlay.mDisplay.mSurfaceView.setPlayInfo(mPlay.mInfo);
			}
    	}
	    return true;
    }
    
	public int getDuration() {
		synchronized (this) {
			return mRealPlayer != null ? mRealPlayer.getDuration() : 0;
		}
	}	

	/**
	 * While seeking, or before the first frame is ready, the status position is returned instead
	 * of the player's, so a seek target or resume point shows at once. After that, the joint
	 * offset is subtracted so each joint segment counts from its own start.
	 */
	public int getCurrentPosition() {
		synchronized (this) {
			if (mPlay != null) {
				if (mPlay.mInfo.getStatus().isSeeking()) {
					return mPlay.mInfo.getStatus().getPosition();
				}
				if (!mPlay.mInfo.getStatus().isReady()) {
					return mPlay.mInfo.getStatus().getPosition();
				}
			}
			return mRealPlayer != null ? mRealPlayer.getCurrentPosition() - mPlay.mJointOffset : 0;
		}
	}	

	public boolean isPlaying() {
		synchronized (this) {
			return mRealPlayer != null ? mRealPlayer.isPlaying() : false;
		}
	}	

	public boolean canLiveShift() {
		synchronized (this) {
			return mRealPlayer != null ? mRealPlayer.hasCap("com.ixraren.player.LIVE_SHIFT") : false;
		}
	}	

	public void doQuit() {
		quit();	
	}
	
	/**
	 * Records the position and schedules the next program timer. Any pending timer message is
	 * dropped first, so only one is ever queued. mPlay.onTime returns the position of the next
	 * timer. Example: at 1000 ms, a next timer at 5000 sends MSG_ON_TIMER after 4000 ms. A
	 * returned value equal to the current position counts as a zero interval and is asked again
	 * with type 0.
	 */
	private void onTime(int type) {
		removeMessages(MSG_ON_TIMER);
		int msec = mRealPlayer.getCurrentPosition();
		Log.v(TAG, "onTime event: " + type + ", pos: " + msec);
		if (msec >= 0) {
			mPlay.mInfo.getStatus().setPosition(msec);
			int msec2 = mPlay.onTime(type, msec);
			Log.v(TAG, "onTime pos2: " + msec2);
			if (msec2 == msec) {	// zero interval
				msec2 = mPlay.onTime(0, msec);
				Log.v(TAG, "onTime pos2: " + msec2);
			}
			if (msec2 > msec) {
				// The message carries mRealPlayer so the stale-player filter in the states accepts
				// it.
				sendMessageDelayed(obtainMessage(MSG_ON_TIMER, 0, 0, mRealPlayer), msec2 - msec);
			}
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Log.d(TAG, "onVideoSizeChanged: width=" + width + ", height=" + height);
		sendMessage(obtainMessage(MSG_ON_VIDEO_SIZE_CHANGED, width, height, mp));
	}

	/**
	 * Subtitles are drawn straight from the player's callback thread, under the monitor, instead
	 * of going through the state machine.
	 */
	public void onTimedText(MediaPlayer mp, TimedText text) {
		synchronized (this) {
			if (mPlay != null) {
				mPlay.mDisplay.mSurfaceView.drawText(text);
			}
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		sendMessage(obtainMessage(MSG_ON_BUFFERING_UPDATE, percent, 0, mp));
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		Log.d(TAG, "onSeekComplete");
		sendMessage(MSG_ON_SEEK_COMPLETE, mp);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.d(TAG, "onCompletion");
		sendMessage(MSG_ON_COMPLETE, mp);
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		sendMessage(obtainMessage(MSG_ON_INFO, what, extra, mp));
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.d(TAG, "onPrepared");
		sendMessage(MSG_ON_PREPARED, mp);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.d(TAG, "onError: what=" + what + ", extra=" + extra);
		sendMessage(obtainMessage(MSG_ON_ERROR, what, extra, mp));
		return false;
	}
	
	private void updateSurface(MediaProgramPlayerPool.Display display) {
		sendMessage(MSG_UPDATE_SURFACE, display);
	}
	
	protected String getWhatToString(int what) {
		return sMsgNames[what];
	}
	
    /**
     * Returns the message being handled only when it targets this machine's own handler, and null
     * otherwise.
     */
    public Message getRealCurrentMessage() {
    	Message msg = super.getCurrentMessage();
    	if (msg.getTarget() != getHandler()) {
    		msg = null;
    	}
    	return msg;
    }

	@Override
    public String toString() {
		return TAG + " " + getHandler().getLooper().getThread().getId() +
				" " + getCurrentState().getName() +
				" " + getRealCurrentMessage();
	}
	
	/**
	 * Indexed by message code, used for logs and dumps; the gaps hold placeholder names.
	 */
	private static final String[] sMsgNames = {
		/*  0 */	"Unkonwn Message 0",
		/*  1 */	"MSG_CMD_PLAY",
		/*  2 */	"MSG_CMD_STOP",
		/*  3 */	"MSG_CMD_PAUSE",
		/*  4 */	"MSG_CMD_RESUME",
		/*  5 */	"MSG_CMD_SEEK",
		/*  6 */	"MSG_CMD_CONFIG",
		/*  7 */	"MSG_UPDATE_SURFACE",
		/*  8 */	"MSG_PROGRAM_UPDATED",
		/*  9 */	"MSG_CHECK_READY",
		/* 10 */	"Unkonwn Message 10",
		/* 11 */	"Unkonwn Message 11",
		/* 12 */	"Unkonwn Message 12",
		/* 13 */	"Unkonwn Message 13",
		/* 14 */	"Unkonwn Message 14",
		/* 15 */	"Unkonwn Message 15",
		/* 16 */	"MSG_ON_PREPARED",
		/* 17 */	"MSG_ON_TIMED_TEXT",
		/* 18 */	"MSG_ON_VIDEO_SIZE_CHANGED",
		/* 19 */	"MSG_ON_BUFFERING_UPDATE",
		/* 20 */	"MSG_ON_SEEK_COMPLETE",
		/* 21 */	"MSG_ON_COMPLETE",
		/* 22 */	"MSG_ON_INFO",
		/* 23 */	"MSG_ON_ERROR",
		/* 24 */	"MSG_ON_TIMER",
		/* 25 */	"Unkonwn Message 25",
		/* 26 */	"Unkonwn Message 26",
		/* 27 */	"Unkonwn Message 27",
		/* 28 */	"Unkonwn Message 28",
		/* 29 */	"Unkonwn Message 29",
		/* 30 */	"Unkonwn Message 30",
		/* 31 */	"Unkonwn Message 31",
	};
	
	@Override
	public void dump(Dumpper dumpper) {
		dumpper.dump("Last Message", getRealCurrentMessage() == null ? "<null>" :
			sMsgNames[getCurrentMessage().what]);
        dumpper.dump("mMediaPlayer", mMediaPlayer);
        dumpper.dump("mImagePlayer", mImagePlayer);
        dumpper.dump("mRealPlayer", mRealPlayer);
        dumpper.dump("mPlayList", mPlayList);
        dumpper.dump("mPlay", mPlay);
        dumpper.dump("mPendingDisplay", mPendingDisplay);
        dumpper.dump("mSwitchPlay", mSwitchPlay);
        
        // trap all Errors thrown by dump()
        dumpper.dump("StateMachine", new Dumpable() {
			@Override
			public String toString() {
				return getCurrentState().getName();
			}
			
			@Override
			public void dump(Dumpper dumpper) {
				// Errors thrown by the state machine's own dump are caught so one failing dump
				// does not abort the whole report.
				PrintWriter pw = new PrefixPrintWriter(dumpper);
				try {
					MediaProgramPlayer.this.dump(null, pw, null);
				} catch (Error e) {
					Log.w(TAG, "dump", e);
				}
			}
		});
	}
	
	@Override
	protected void unhandledMessage(Message msg) {
		super.unhandledMessage(msg);
		Log.d(TAG, "unhandledMessage: state: " + getCurrentState().getName() + ", what: " + msgWhatName(msg.what));
	}

	private static String msgWhatName(int what) {
		return what < sMsgNames.length ? sMsgNames[what] : "Unknown message " + what;
	}
	
	/**
	 * Holds no program. Entering it from any busy state frees the player, and when the entry was
	 * caused by MSG_CMD_PLAY it starts that request at once.
	 */
	class IdleState extends State {
		@Override
		public void enter() {
			Log.v(TAG, "IdleState enter");
			// mPlay is null on the first entry, so the player is freed and the pool told only
			// after a program has run.
			if (mPlay != null) {
				freePlayer();
				sPlayerPool.setIdle(MediaProgramPlayer.this, true);
			}
			Message msg = getCurrentMessage();
			// A play that came in during a busy state makes BusyState move here, so the same
			// message is consumed now and not lost.
			if (msg.what == MSG_CMD_PLAY && switchPlay(msg)) {
				transitionTo(mInitializingState);
			}
		}
		@Override
		public void exit() {
			Log.v(TAG, "IdleState exit");
			sPlayerPool.setIdle(MediaProgramPlayer.this, false);
		}
		@Override
		public boolean processMessage(Message msg) {
			switch (msg.what) {
			case MSG_CMD_PLAY:
				if (switchPlay(msg)) {
					transitionTo(mInitializingState);
				}
				break;
			case MSG_UPDATE_SURFACE:
				MediaProgramPlayerPool.Display display = (MediaProgramPlayerPool.Display) msg.obj;
				// Only the display last handed to the media player matters here; when its surface
				// is gone, the player is detached from it.
				if (mPendingDisplay != display) {
					Log.v(TAG, "MSG_UPDATE_SURFACE: display not equal, ignore");
					break;
				}
				if (mMediaPlayer != null && mPendingDisplay.mSurfaceHolder == null) {
					mMediaPlayer.setDisplay(null);
					mPendingDisplay = null;
				}
				return false;
			default:
				return false;
			}
			return true;
		}
	}

	/**
	 * Parent of every state that owns a program. Exiting it always reports STOPPED for mPlay,
	 * after the child states' exits have run.
	 */
	class BusyState extends State {
		@Override
		public void exit() {
			Log.v(TAG, "BusyState exit");
			mPlay.onStateChangeTo(PlayStatus.ProgramState.STOPPED);
		}
		@Override
		public boolean processMessage(Message msg) {
			// Callbacks from a player other than mRealPlayer are stale and are swallowed, so they
			// never reach a parent or unhandledMessage.
			if (msg.what >= MSG_ON_PREPARED && msg.obj != mRealPlayer) {
				return true;
			}
			switch (msg.what) {
			// A new play or a stop leaves through IdleState, whose entry frees the player and then
			// starts any new request.
			case MSG_CMD_PLAY:
				transitionTo(mIdleState);
				break;
			case MSG_CMD_STOP:
				transitionTo(mIdleState);
				break;
			case MSG_UPDATE_SURFACE:
				MediaProgramPlayerPool.Display display = (MediaProgramPlayerPool.Display) msg.obj;
				if (mPlay.mDisplay != display) {
					Log.v(TAG, "MSG_UPDATE_SURFACE: display not equal, ignore");
				} else if (mMediaPlayer == mRealPlayer) {
					if (mMediaPlayer == null) {
						Log.v(TAG, "MSG_UPDATE_SURFACE: mMediaPlayer null, ignore");
					} else if (mPlay.mDisplay.mSurfaceHolder == null) {
						Log.v(TAG, "MSG_UPDATE_SURFACE: holder null, enter stop");
						mRealPlayer.setDisplay(null);
						mPendingDisplay = null;
						transitionTo(mStoppedState);
					}
				}
				break;
			default:
				return false;
			}
			return true;
		}
	}

	/**
	 * Waits until the program owner has resolved the program info; the update can finish
	 * synchronously inside enter, or later through MSG_PROGRAM_UPDATED.
	 */
	class InitializingState extends State {
		@Override
		public void enter() {
			Log.v(TAG, "InitializingState enter");
	        if (mPlay.mPlayer.updateProgram(MediaProgramPlayer.this, mPlay.mInfo)) {
	        	transitionTo(mInitializedState);
	        } else {
	        	mPlay.onStateChangeTo(PlayStatus.ProgramState.INITIALIZING);
	        }
		}
		@Override
		public boolean processMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRAM_UPDATED:
				// Only an update for the current program info counts; arg1 is 1 on success.
				if (msg.obj == mPlay.mInfo) {
					if (msg.arg1 == 1) {
						transitionTo(mInitializedState);
					} else {
						mPlay.onError();
						transitionTo(mErrorState);
					}
					return true;
				}
				break;
			}
			return false;
		}
	}

	/**
	 * Parent of Preparing and Prepared, so errors, buffering, info and surface messages that its
	 * children pass up are handled here as well.
	 */
	class InitializedState extends State {
		@Override
		public void enter() {
			Log.v(TAG, "InitializedState enter");
			mPlay.onStateChangeTo(PlayStatus.ProgramState.INITIALIZED);
	        if (!createPlayer2() || !setDataSource()) {
	        	transitionTo(mErrorState);
	        } else if (mPlay.mDisplay == null) {
				Log.v(TAG, "InitializedState: no display set");
				mPlay.onError("system", 100019);
				transitionTo(mErrorState);
	        } else {
	        	if (mMediaPlayer == mRealPlayer) {
		        	SurfaceHolder holder = mPlay.mDisplay.mSurfaceHolder;
		    		// Without a surface, the machine stays in this state until MSG_UPDATE_SURFACE
		    		// brings a holder.
		    		if (holder == null) {
		    			Log.v(TAG, "InitializedState: surface has not be created, wait " + mPlay.mDisplay);
		    			return;
		    		}
		    		Log.v(TAG, "InitializedState: surface has already be created");
		    		mMediaPlayer.setDisplay(holder);
		    		mPendingDisplay = mPlay.mDisplay;
	        	} else {
	        		// The image player draws into the display's image view and needs no surface,
	        		// so preparing starts right away.
	        		mImagePlayer.setDisplay2(mPlay.mDisplay.mImageView);
	        	}
	    		transitionTo(mPreparingState);
	        }
		}
		@Override
		public boolean processMessage(Message msg) {
			switch (msg.what) {
			case MSG_ON_ERROR:
				transitionTo(mErrorState);
				break;
			case MSG_ON_BUFFERING_UPDATE:
				mPlay.mInfo.getStatus().setBufferPercent(msg.arg1);
				break;
			case MSG_ON_INFO:
				int what = msg.arg1;
				int extra = msg.arg2;
				onInfo(what, extra);
				break;
			case MSG_UPDATE_SURFACE:
				MediaProgramPlayerPool.Display display = (MediaProgramPlayerPool.Display) msg.obj;
				if (mPlay.mDisplay != display) {
					Log.v(TAG, "MSG_UPDATE_SURFACE: display not equal, ignore");
					break;
				}
				SurfaceHolder holder = mPlay.mDisplay.mSurfaceHolder;
				if (holder != null) {
					mPlay.onInfoUpdated(PlayInfo.PROP_RECTANGLE);
					if (mMediaPlayer == mRealPlayer) {
						Log.v(TAG, "MSG_UPDATE_SURFACE: update surface");
						mMediaPlayer.setDisplay(holder);
						mPendingDisplay = display;
						// The transition happens only while waiting here; when a child passed the
						// message up, the new holder is attached without changing state.
						if (getCurrentState() == this) {
							transitionTo(mPreparingState);
						}
						break;
					}
				}
				return false;
			default:
				return false;
			}
			return true;
		}
	}

	/**
	 * Starts asynchronous preparation; only MSG_ON_PREPARED from the current player moves on, and
	 * only source-switching configuration is applied meanwhile.
	 */
	class PreparingState extends State {
		@Override
		public void enter() {
			Log.v(TAG, "PreparingState enter");
			if (prepareAsync()) {
				mPlay.onStateChangeTo(PlayStatus.ProgramState.PREPARING);
			} else {
	        	transitionTo(mErrorState);
			}
		}
		@Override
		public boolean processMessage(Message msg) {
			if (msg.what >= MSG_ON_PREPARED && msg.obj != mRealPlayer) {
				return true;
			}
			switch (msg.what) {
			case MSG_ON_PREPARED:
				transitionTo(mPreparedState);
				break;
			case MSG_CMD_CONFIG:
				Object[] objs = (Object[]) msg.obj;
				doConfigInPreparing((PropConfigurableKey<?>) objs[0], objs[1]);
				break;
			default:	// MSG_ON_ERROR will be handled by InitializedState::processMessage
				return false;
			}
	        return true;
		}
	}
	
	/**
	 * Parent of Started, Paused and Completed. Its entry collects media details, starts the
	 * program timers and picks the child from the package's play state. Its exit stops the player
	 * and cancels the timers and ready checks.
	 */
	class PreparedState extends State {
		@Override
		public void enter() {
			Log.v(TAG, "PreparedState enter");
			onPrepared();
			mPlay.onStateChangeTo(PlayStatus.ProgramState.PREPARED);
			onTime(0);
			PlayStatus.PackageState state = mPlay.mPlayer.getStatus().getPackageState();
			if (state == PlayStatus.PackageState.PAUSED) {
				transitionTo(mPausedState);
			} else if (state == PlayStatus.PackageState.PLAYING) {
				transitionTo(mStartedState);
			} else {
				transitionTo(mStoppedState);
			}
		}
		@Override
		public void exit() {
			Log.v(TAG, "PreparedState exit");
			mPlay.mDisplay.mSurfaceView.drawText(null);
			if (mSwitchPlay != null) {
				mSwitchPlay.onStateChangeTo(PlayStatus.ProgramState.STOPPED);
				mPlayList.remove(0);
				mSwitchPlay = null;
			}
			// Every way out of the prepared states stops the platform player before the Busy exit
			// and freePlayer run.
			mRealPlayer.stop();
			removeMessages(MSG_ON_TIMER);
			removeMessages(MSG_CHECK_READY);
		}
		@Override
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
		public boolean processMessage(Message msg) {
			if (msg.what >= MSG_ON_PREPARED && msg.obj != mRealPlayer) {
				return true;
			}
			switch (msg.what) {
			case MSG_CMD_CONFIG:
				Object[] objs = (Object[]) msg.obj;
				doConfig((PropConfigurableKey<?>) objs[0], objs[1]);
				break;
			case MSG_CMD_SEEK:
				// The pre-seek time is recorded only for the first of several back-to-back seeks,
				// so it keeps the position where seeking began.
				if (!mPlay.mInfo.getStatus().isSeeking()) {
					mPlay.setTime(mRealPlayer.getCurrentPosition());
				}
				mPlay.mInfo.getStatus().setPosition(msg.arg1);
				mPlay.onEvent(PlayInfo.EVENT_SEEKING_START, PlayInfo.SEEK_BY_USER);
				if (msg.obj != null) {
					long baseTime = mRealPlayer.getLiveBaseTime();
					// A live seek becomes an offset from the stream's base time. Example: target
					// 905000 with base 900000 seeks to 5000. Without a base time the seek ends at
					// once with -1.
					if (baseTime > 0) {
						mRealPlayer.seekTo((int) ((Long) msg.obj - baseTime));
						break;
					}
					mPlay.onEvent(PlayInfo.EVENT_SEEKING_END, -1);
				} else {
					mRealPlayer.seekTo(msg.arg1);
				}
				break;
			case MSG_CMD_PLAY:
				// When the new request cannot be switched in place, returning false lets BusyState
				// restart with it through IdleState.
				if (!switchSource(msg)) {
					return false;
				}
				break;
			case MSG_UPDATE_SURFACE:
				MediaProgramPlayerPool.Display display = (MediaProgramPlayerPool.Display) msg.obj;
				if (mPlay.mDisplay != display) {
					Log.v(TAG, "MSG_UPDATE_SURFACE: display not equal, ignore");
				} else if (mMediaPlayer == mRealPlayer) {
					if (mMediaPlayer == null) {
						Log.v(TAG, "MSG_UPDATE_SURFACE: mMediaPlayer null, ignore");
					} else if (mPlay.mDisplay.mSurfaceHolder == null) {
						Log.v(TAG, "MSG_UPDATE_SURFACE: holder null, pause");
						mRealPlayer.setDisplay(null);
						mRealPlayer.pause();
					} else if (mPendingDisplay == mPlay.mDisplay) {
						Log.v(TAG, "MSG_UPDATE_SURFACE: holder not null, start");
						mRealPlayer.setDisplay(mPlay.mDisplay.mSurfaceHolder);
						mRealPlayer.start();
					} else {
						return false;
					}
				}
				break;
			case MSG_PROGRAM_UPDATED:
				// Finishes a switch parked by switchSource once its program update arrives. The
				// new program takes over the old one's state and ready flag; a failed update or
				// switch goes to ErrorState.
				if (mSwitchPlay != null && msg.obj == mSwitchPlay.mInfo) {
					mPlayList.remove(0);
					mPlay.onStateChangeTo(PlayStatus.ProgramState.STOPPED);
					MediaPlayInfo old = mPlay;
					mPlay = mSwitchPlay;
					mSwitchPlay = null;
					if (msg.arg1 == 1 && switchSource(mPlay)) {
						mPlay.onStateChangeTo(old.mInfo.getState());
						if (old.mInfo.getStatus().isReady()) {
							mPlay.onEvent(PlayInfo.EVENT_READY, 83);
						}
					} else {
						transitionTo(mErrorState);
					}
					break;
				}
				return false;
			case MSG_CHECK_READY:
				// arg1 holds the position when the check was scheduled. Example: scheduled at 0
				// and 980 a second later means frames are moving, so readiness is reported with
				// 70. An unchanged position polls again every ELAPSE_READY_CHECK until ready.
				if (msg.arg1 != mRealPlayer.getCurrentPosition()) {
					onInfo(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 70);
				} else if (mPlay.mInfo.getStatus().isReady()) {
					break;
				} else {
					sendMessageDelayed(obtainMessage(msg.what, msg.arg1, 0, mRealPlayer), ELAPSE_READY_CHECK);
				}
				break;
			case MSG_ON_SEEK_COMPLETE:
				mPlay.onEvent(PlayInfo.EVENT_SEEKING_END, mRealPlayer.getCurrentPosition());
				onTime(2);
				break;
			case MSG_ON_VIDEO_SIZE_CHANGED:
				mPlay.setProp(PlayInfo.PROP_VIDEO_WIDTH, msg.arg1);
				mPlay.setProp(PlayInfo.PROP_VIDEO_HEIGHT, msg.arg2);
				setPosition();
				mPlay.mPlayer.onVideoSizeChanged(msg.arg1, msg.arg2);
				break;
			case MSG_ON_COMPLETE:
				transitionTo(mCompletedState);
				break;
			case MSG_ON_TIMER:
				onTime(0);
				break;
			default:
				return false;
			}
	        return true;
		}
	}

	/**
	 * Starts playback and arms the first ready check with the position at start.
	 */
	class StartedState extends State {
		@Override
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
		public void enter() {
			Log.v(TAG, "StartedState enter");
			mRealPlayer.start();
			mPlay.onStateChangeTo(PlayStatus.ProgramState.STARTED);
			int msec = mRealPlayer.getCurrentPosition();
			sendMessageDelayed(obtainMessage(MSG_CHECK_READY, msec, 0, mRealPlayer), ELAPSE_READY_CHECK);
		}
		@Override
		public boolean processMessage(Message msg) {
			switch (msg.what) {
			case MSG_CMD_PAUSE:
				transitionTo(mPausedState);
				break;
			default:
				return false;
			}
	        return true;
		}
	}

	/**
	 * Entered either by a pause command, which pauses the player, or from PreparedState when the
	 * package was already paused, which never starts the player and reports READY directly with
	 * 80.
	 */
	class PausedState extends State {
		@Override
		public void enter() {
			Log.v(TAG, "PausedState enter");
			final Message msg = getCurrentMessage();
			if (msg.what == MSG_CMD_PAUSE) {
				try {
					mRealPlayer.pause();
				} catch (Exception e) {
					Log.e(TAG, "pause", e);
					onError(e);
					transitionTo(mErrorState);
				}
			} else {
				mPlay.onEvent(PlayInfo.EVENT_READY, 80);
			}
			mPlay.onStateChangeTo(PlayStatus.ProgramState.PAUSED);
		}
		@Override
		public boolean processMessage(Message msg) {
			switch (msg.what) {
			case MSG_CMD_RESUME:
				transitionTo(mStartedState);
				break;
			default:
				return false;
			}
	        return true;
		}
	}

	/**
	 * Reports completion and moves on to IdleState, whose entry frees the player.
	 */
	class CompletedState extends State {
		@Override
		public void enter() {
			Log.v(TAG, "CompletedState enter");
			mPlay.onStateChangeTo(PlayStatus.ProgramState.COMPLETED);
			transitionTo(mIdleState);
		}
		@Override
		public boolean processMessage(Message msg) {
			switch (msg.what) {
			default:
				return false;
			}
		}
	}

	/**
	 * Holds the program with the player stopped; BusyState still handles play, stop and surface
	 * messages here.
	 */
	class StoppedState extends State {
		@Override
		public void enter() {
			Log.v(TAG, "StoppedState enter");
		}
		@Override
		public boolean processMessage(Message msg) {
			switch (msg.what) {
			default:
				return false;
			}
		}
	}

	/**
	 * Holds the failed program until a play or stop reaches BusyState; only an entry caused by a
	 * player error message translates its codes.
	 */
	class ErrorState extends State {
		@Override
		public void enter() {
			Log.v(TAG, "ErrorState enter");
			Message msg = getCurrentMessage();
			if (msg.what == MSG_ON_ERROR) {
				onError(msg.arg1, msg.arg2);
			}
			mPlay.onStateChangeTo(PlayStatus.ProgramState.ERROR);
		}
		@Override
		public boolean processMessage(Message msg) {
			switch (msg.what) {
			default:
				return false;
			}
		}
	}

	/**
	 * Turns a platform track description into the program's format properties; a track of unknown
	 * type leaves type null, so getTrackInfo counts it as neither audio nor video.
	 */
	private static class MediaFormatImpl extends PlayInfo.MediaFormat {
		PlayInfo.TrackInfo.Type type;
	
		MediaFormatImpl(MediaPlayer.TrackInfo info) {
			if (info.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
				type = PlayInfo.TrackInfo.Type.AUDIO;
			} else if (info.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
				type = PlayInfo.TrackInfo.Type.VIDEO;
			} else if (info.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
				type = PlayInfo.TrackInfo.Type.TEXT;
			} else {
				Log.e(TAG, "Unknown track type " + info.getTrackType());
			}
			setProp(PlayInfo.MediaFormat.PROP_LANGUAGE, info.getLanguage());
			// Format details such as MIME, video size, frame rate and audio sample rate or channel
			// count are read only from KitKat on.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				init(info.getFormat());
			}
		}

		@TargetApi(Build.VERSION_CODES.KITKAT)
		private void init(MediaFormat fmt) {
			if (fmt != null) {
				setProp(PlayInfo.MediaFormat.PROP_MINE, fmt.getString(MediaFormat.KEY_MIME));
				if (type == PlayInfo.TrackInfo.Type.VIDEO) {
					if (fmt.containsKey(MediaFormat.KEY_WIDTH)) {
				    	setProp(PlayInfo.MediaFormat.PROP_VIDEO_WIDTH, fmt.getInteger(MediaFormat.KEY_WIDTH));
					}
					if (fmt.containsKey(MediaFormat.KEY_HEIGHT)) {
				    	setProp(PlayInfo.MediaFormat.PROP_VIDEO_HEIGHT, fmt.getInteger(MediaFormat.KEY_HEIGHT));
					}
					if (fmt.containsKey(MediaFormat.KEY_FRAME_RATE)) {
				    	setProp(PlayInfo.MediaFormat.PROP_FRAME_RATE, fmt.getInteger(MediaFormat.KEY_FRAME_RATE));
					}
				} else if (type == PlayInfo.TrackInfo.Type.AUDIO) {
					if (fmt.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
				    	setProp(PlayInfo.MediaFormat.PROP_SAMPLE_RATE, fmt.getInteger(MediaFormat.KEY_SAMPLE_RATE));
					}
					if (fmt.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
						setProp(PlayInfo.MediaFormat.PROP_CHANNELC_COUNT, fmt.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
					}
				}
			}
		}
	}
}
