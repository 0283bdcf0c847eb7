/*
 * Wraps a native playback core behind a Java state machine kept in the integer State field.
 * Callers drive it in order: init creates the core, then setDataSource and prepare or open load a
 * stream, then play, pause and seekTo control it, then close and finally release. The native side
 * reports progress by calling the static RecvMessage, which posts to a Handler, and
 * EventHandleMessageg turns each code into State changes and listener callbacks. Surface callbacks
 * pass the display surface to the core, holding back the ready signal until the core has reported
 * its decoder type. Seeks are coalesced by a 200 ms timer so that only the last target reaches the
 * core.
 */
package com.youku.jni;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.youku.player.base.logger.LG;
import com.youku.player.base.utils.PlayerUACheckUtils;
import com.youku.player.base.utils.StringUtil;
import com.youku.player.manager.LoadTimeRecorder;
import com.youku.player.setting.PlayerSettings;
import com.youku.player.setting.ReleaseConfig;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class YoukuMediaPlayer {
	private static final String TAG = "YoukuMediaPlayer";

	/**
	 * Codes the core sends as msg.what through RecvMessage; a code not listed here reaches the
	 * default branch of EventHandleMessageg and is ignored.
	 */
	private static class TEA_PLAYER_MSG{
		private static final int TEA_MSG_OPEN_SUCCESS = 1;	 //播放器内核打开成功
		private static final int TEA_MSG_OPEN_ERR = 2;   //播放器内核打开失败
		private static final int TEA_MSG_BUFFRING_START = 4;   //第一次或者Seek后缓冲开始
		private static final int TEA_MSG_BUF_PERCENT = 5;   //缓冲百分比变化
		private static final int TEA_MSG_WILL_PLAY = 6;  //第一次或者Seek之前播放器将要播放
		private static final int TEA_MSG_PLAY_END = 8;   //播放结束
		private static final int TEA_MSG_CURRENT_POS = 9;  //播放过程中的位置变化
		private static final int TEA_MSG_CURRENT_CACHED_POS = 10; //播放过程的缓存位置
		private static final int TEA_MSG_NETWORK_NOTIFICATION = 11; //播放器出现错误
		private static final int TEA_MSG_HW_DECODER_ERR = 15;    //硬解码错误
		private static final int TEA_MSG_CURRENT_PLAYER_TYPE = 16;    //播放器内核内部决定使用的解码器类型。
		private static final int TEA_MSG_QOS_ANALYSIS = 17;//底层播放器传给上层的数据
		private static final int TEA_MSG_DOWNLOAD_SPEED = 18;	//底层播放器传给上层的数据
		private static final int TEA_MSG_SUMMARY_INFO_SLICE = 19;	//底层播放器传给上层的切片下载信息
		private static final int TEA_MSG_SUMMARY_INFO_NETWORK = 20;//底层播放器传给上层的切片下载信息
		private static final int TEA_MSG_BUFFRING_END = 21;  //seek buffering结束
		private static final int TEA_MSG_VIDEO_SIZE_CHANGE = 22; //视频分辩率变化
		private static final int TEA_PLAYER_MESSAGE_MOVIE_SWITCH_DONE = 23; //切换的结果
		private static final int TEA_MSG_MID_AD_CURRENT_POS = 24; // 播放过程中插入广告的位置变化
		private static final int TEA_MSG_MID_AD_STATUS = 25; // 插入广告状态
	}
	/**
	 * Decoder kinds reported in arg1 of TEA_MSG_CURRENT_PLAYER_TYPE; UNKNOWN_PLAYER means no
	 * report has arrived since the last close or surface destroy, which makes OnSurfaceViewReady
	 * defer.
	 */
	private static class PlayerType {
		private static final int UNKNOWN_PLAYER = 0;
		private static final int HARDWARE_PLAYER = 1;
		private static final int SYSTEM_PLAYER = 2;
		private static final int SOFTWARE_PLAYER = 4;
	}
	
	private SurfaceView mPlayView = null;	
	private MyTimerTask mTimerTask;
	private String mUrl = null;
	/**
	 * True between surfaceCreated and surfaceDestroyed; play checks it with
	 * mPlayViewHasBeenDefered to choose between PlayMovie and continuePlay.
	 */
	private boolean mPlayViewHasBeenCreated = false;
	private boolean mPlayViewHasBeenDefered = false;
	/**
	 * Set by continuePlay so the next TEA_MSG_WILL_PLAY with arg1 1 skips onPrepared once and then
	 * clears it.
	 */
	private boolean mPlayerContinuePlay = false;
	/**
	 * Set when a hardware decoder error 6 already called SurfaceChangeEnd, so continuePlay
	 * consumes the flag instead of calling it again.
	 */
	private boolean mHasRunSurfaceChangeEnd = false;
	/**
	 * While true, position and duration come from the ad counters, CURRENT_POS updates are ignored
	 * and doSeek drops seeks.
	 */
	private boolean mPlayingMidAdvert = false;
	static private YoukuMediaPlayer mInstance = null;
	/**
	 * Start offset handed to OpenMoviePos; surfaceDestroyed saves the current position here so
	 * continuePlay can reopen at the same spot, and open resets it to 0 after use.
	 */
	private int mStartPos = 0;
	private int mDecodeType = 0;
	private int mSecondPos = 0;
	/**
	 * Time of the last native seek, used only to log how long buffering took at
	 * TEA_MSG_BUFFRING_END.
	 */
	private long seekStartTime = 0;
	
	/**
	 * Marks that backupState already holds the state from before a burst of seekTo calls, so later
	 * calls in the burst, which see State 4, do not overwrite it.
	 */
	private boolean backupStateChange = false;
	
	/**
	 * Lifecycle value: 0 before init or after release, 1 after init, 2 after open, 3 after open
	 * success or error, 4 seek pending, 5 seeking or buffering, 6 paused, 7 about to play, 8
	 * playing, 9 play ended, 10 closed. close accepts 2 to 9, release refuses 3 to 9.
	 */
	private int State;
	/**
	 * Example: playing (8), then seekTo twice within 200 ms: the first call saves 8, the second
	 * keeps it because backupStateChange is true; doSeek clears both and restores 8 only when a
	 * mid advert drops the seek.
	 */
	private int backupState;
	
	private YoukuMediaPlayerListener mListener = null;

	private int mDuration = 0;
	private int mCurrentPos = 0;
	
	private int mCurrentAdPos = 0;

	private int mVideoWidth = 0;
	private int mVideoHeight = 0;
	
	/**
	 * Static and shared by every instance; created lazily in seekTo and cancelled and nulled by
	 * the last task it runs.
	 */
	private static Timer mSeekTimer;
	/**
	 * Latest seek target; the timer task reads it when it fires, not when it was scheduled.
	 */
	private static int mLastSec = 0;
	
	private int mCurrentPlayerType = PlayerType.UNKNOWN_PLAYER;
	
	private YoukuMediaPlayer() {
	}
	
	/*
	 * 同步初始化模块
	 */
	private static synchronized void syncInit() {
		if (mInstance == null) {
			mInstance = new YoukuMediaPlayer();
		}
	}
	/*
	 *单例类，获取模块实例 
	 */
	public static YoukuMediaPlayer getInstance() {
		if (mInstance == null) {
			syncInit();
		}
		return mInstance;
	}
	
	/**
	 * Registered on the view's holder by setDisplay; its events keep the surface flags and the
	 * saved start position current.
	 */
	private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceChanged(SurfaceHolder holder,  int format, int width,  int height) {
			LG.v(TAG, "surfaceChanged");
		}
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			LG.v(TAG, "surfaceCreated mPlayerContinuePlay : "+mPlayerContinuePlay);
			// The flag must be set before OnSurfaceViewReady so that a later play sees the surface
			// as usable.
			mPlayViewHasBeenCreated = true;
			OnSurfaceViewReady();
		}
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			LG.v(TAG, "surfaceDestroyed mPlayViewHasBeenCreated : "+mPlayViewHasBeenCreated);
			if(mPlayViewHasBeenCreated){
				// Saves the position only if a surface had been created, so a destroy without a
				// prior create keeps the current start offset.
				mStartPos = mCurrentPos;
			}
			// Resetting the type makes the next OnSurfaceViewReady defer until the core reports
			// its decoder type again.
			mCurrentPlayerType = PlayerType.UNKNOWN_PLAYER;
			mPlayViewHasBeenCreated = false;
			mPlayViewHasBeenDefered = false;
		}
    };
	
    static {
    	// Loads the native libraries at class initialization so that the native methods below can
    	// be resolved.
    	LG.d(TAG,"soload default path begin.");
    	try{ // 动态加载底层库
    		System.loadLibrary("math_codecs");
    		System.loadLibrary("smartlangdet");
    		System.loadLibrary("stream_ghost");
    		System.loadLibrary("mediacodec_hw");
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    	}
    	LG.d(TAG,"soload default path end.");
    }

    /**返回由底层返回的播放器内核版本号*/
    private static native String GetSdkVersion();
    
    /**创建播放器内核*/
    private static native boolean MoviePlayerCreate(int api_level, int display_view_width, int display_view_height);
    
    /**释放播放器内核*/
    private static native boolean MoviePlayerRelease();
    
	public static native void SetVideoView(int width, int pos_x, int pos_y, int display_mode);
	
	private static native void SetCurrentEndPos(int jumpTail, int endPos);
    
	/**打开播放器节点*/
    private static native boolean OpenMovie(String url, int view_time);
    
    private static native boolean OpenMoviePos(String url, int view_time, int pos, String cookie);
    
    private static native boolean PreLoadMoviePos(String path, int preload_view_time, int pos);
    
    private static native boolean ReleaseMovie();
    
    private static native boolean PlayMovie();
    
    private static native boolean PauseMovie();
    
    private static native boolean StopMovie();
    
    private static native boolean SwitchMovie(String url);
    
    private static native boolean StartMovie();
    
    private static native int SeekMovie(int dest_sec);
    
    private static native int GetMovieDuration();
    
    private static native int GetMovieWidth();
    
    private static native int GetMovieHeight();
    
    private static native String GetSliceDomainName();
    
    private static native void SetDebugLogOFF(int enable);
    
    private static native void SetSoPath(String path);
    
    private static native void SelectPlayerType(int player_type);
    
    private static native void SetPreloadEnable(int enable);
    
    private static native void SurfaceViewReady();
    
    private static native void SurfaceChangeEnd();
    
    private static native void SetSurfaceView(Object surface);
    
    private static native void SetInsertADEnable(String path, int duration, int mStartTime, int providerID);
    
    /** 设置中插广告的预加载节点  */
  	private static native void SetInsertADPath(String path, int providerID, int startTime);
  	/** 获取中插广告的视频总长度 */
  	private static native int GetInsertADDuration();
    
    /**
     * Stores the view and registers the surface callback; each call adds the callback to that
     * view's holder again.
     */
    public boolean setDisplay(SurfaceView surfaceview) {
		mPlayView = surfaceview;
		mPlayView.getHolder().addCallback(mSurfaceCallback);
		LG.v("SDK", "surfaceView got");
		return true;
	}
    
    /**
     * Maps the reported decoder type to a holder type: push buffers for system and hardware,
     * normal for software; any other value leaves the holder unchanged.
     */
    private void OnSetSurfaceType(int mPlayerType){
    	LG.v(TAG, "OnSetSurfaceType is "+mPlayerType);
    	if(mPlayView != null){
    		switch(mPlayerType){
    		case PlayerType.SYSTEM_PLAYER:
    			mPlayView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    			break;
    		case PlayerType.HARDWARE_PLAYER:
    			mPlayView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    			break;
    		case PlayerType.SOFTWARE_PLAYER:
    			mPlayView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
    			break;
    		default:
    			break;
    		}
    	}
    }
	
    /**
     * Always hands the surface to the core, but sends SurfaceViewReady only once the decoder type
     * is known. Otherwise it sets mPlayViewHasBeenDefered, and the TEA_MSG_CURRENT_PLAYER_TYPE
     * handler calls this method again.
     */
    private void OnSurfaceViewReady(){
    	LG.v(TAG, "OnSurfaceViewReady, current player type : " + mCurrentPlayerType);
    	if(mPlayView != null){
        	SetSurfaceView(mPlayView.getHolder().getSurface());
        	// MediaCodec first appeared in API 16, so older devices skip this call.
        	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
        		MediaCodecPlayer.setSurface(mPlayView.getHolder().getSurface());
        	}
	    	switch(mCurrentPlayerType){
	    	case PlayerType.SYSTEM_PLAYER:
	    	case PlayerType.HARDWARE_PLAYER:
	    	case PlayerType.SOFTWARE_PLAYER:
	    		mPlayViewHasBeenDefered = false;
	    		LG.v(TAG, "Not defered surface ready call");
	    		SurfaceViewReady();
	    		break;
	    	default:
	    		mPlayViewHasBeenDefered = true;
	    		break;
	    	}
    	}
    	
    }
    
    /**
     * Only works from State 0; it clears the surface and continuation flags, creates the core and
     * moves to State 1 only on success.
     */
    public boolean init( int width, int height) {
        LG.v(TAG, "call init() State : "+State);
    	boolean ret;
    	if(State != 0) {
    		ret = false;
    	} else {
    		mPlayViewHasBeenCreated = false;
        	mPlayViewHasBeenDefered = false;
        	mPlayerContinuePlay = false;
        	mHasRunSurfaceChangeEnd = false;
        	mPlayingMidAdvert = false;
    		int api_level = android.os.Build.VERSION.SDK_INT;
    		LG.v(TAG, "Set SDK version " + api_level);
    		LG.v(TAG, "Set width, height is " + width + "," + height);
    		// 内核要求先传较短的边，再传较长的边
    		if(width > height) {
    	    	ret = MoviePlayerCreate(api_level, height, width);
    		} else {
    	    	ret = MoviePlayerCreate(api_level, width, height);
    		}
    		if(ret) {
    			State = 1;
    		}
    	}
    	return ret;
    }
    
    /**
     * In State 0 it returns true and does nothing; in 3 to 9 it returns false; otherwise it frees
     * the core, drops pending handler messages and the view, and clears the singleton.
     */
    public boolean release() {
    	boolean ret = true;
    	LG.v(TAG, "call release() State : "+State);
    	if(State == 0){
    		LG.w("SDK", "No Need to call uninit()");
    	}
    	else if(State >= 3 && State < 10) {
    		LG.e("SDK", "Need to call close() first");
    		ret = false;
    	}
    	else {
	    	MoviePlayerRelease();
	    	State = 0;
	    	// Removing every queued message stops stale native events from reaching the listener
	    	// after release.
	    	if(myHandler != null){
	    		myHandler.removeCallbacksAndMessages(null);
	    	}
	    	mPlayView = null;
	    	mInstance = null;
    	}
    	return ret;
    }
    
    /**
     * preload视频信息 
     * @param preLoadPath 预加载路径
     * @param preloadDecodeType 是否系统播放器
     * @param preLoadPos 开始节点
     */
    public static void preloadMediaPos(String preLoadPath, int preloadDecodeType, int preLoadPos) {
    	LG.d(TAG, "preloadMoviePos preLoadPath : "+preLoadPath+" ,preloadDecodeType : "+preloadDecodeType+" ,preloadPos : "+preLoadPos);
    	PreLoadMoviePos(preLoadPath, preloadDecodeType, preLoadPos);
    }
    
    /**
     * The boolean goes to the core as 1 or 0.
     */
    public static void preLoadSetCurrentMediaEndPos(boolean jumpTail, int endPos) {
    	LG.d(TAG, "preLoadSetCurrentEndPos jumpTail : "+jumpTail+" ,endPos : "+endPos);
    	SetCurrentEndPos(jumpTail ? 1 : 0, endPos);
    }
    
    /**
     * 加载视频信息
     * @param url 视频路径
     * @param decodeType 是否系统播放器
     */
    public boolean open(String url, int decodeType) {
    	boolean ret;
        LG.v(TAG, "call open(), url = " + url + " ,State : "+State+" ,mStartPos : "+mStartPos);
        if(State == 1 || State == 10) {
        	mStartPos = mStartPos <= 0 ? 0 : mStartPos;
        	SetPreloadEnable(PlayerUACheckUtils.isStartPreload() ? 1 : 0);
        	String yktk = StringUtil.getUserYktk(PlayerSettings.getUserCookie());
        	yktk = StringUtil.getValueWithKey("yktk=", yktk);
        	String ptoken = PlayerSettings.getUserCookiePToken();
        	ptoken = StringUtil.getValueWithKey("ptoken=", ptoken);
        	String stoken = PlayerSettings.getUserCookieSToken();
        	stoken = StringUtil.getValueWithKey("stoken=", stoken);
        	// Each token is first cut out of its stored cookie with getValueWithKey, giving a
        	// string shaped like yktk=A;P_pck_rm=B;P_sck=C.
        	String cookie = "yktk="+yktk+";P_pck_rm="+ptoken+";P_sck="+stoken;
        	LG.d(TAG, "sdk_cookie prepared");
        	LG.saveRecord(LG.PLAYER_COOKIE, yktk);
        	LG.saveRecord(LG.PLAYER_STOKEN, stoken);
        	LG.saveRecord(LG.PLAYER_PTOKEN, ptoken);
        	ret = OpenMoviePos(url, decodeType, mStartPos, cookie);
        	mStartPos = 0;
        	// The setting is inverted for the core: an open log setting passes 0.
        	SetDebugLogOFF(ReleaseConfig.PLAYER_SDK_CORE_LOG_OPEN ? 0 : 1);
        	State = 2;
        } else {
        	ret = false;
        }
        
        return ret;
    }
    
    /**
     * Does nothing unless a start position was saved, normally by surfaceDestroyed. It then
     * reopens mUrl at that position with mDecodeType and moves straight to State 8.
     */
    public void continuePlay(){
    	LG.v(TAG, "call continuePlay mStartPos : "+mStartPos+" ,State : "+State+" ,mDecodeType : "+mDecodeType+" ,mHasRunSurfaceChangeEnd : "+mHasRunSurfaceChangeEnd);
    	if(mStartPos > 0){
    		if(mHasRunSurfaceChangeEnd){
    			mHasRunSurfaceChangeEnd = false;
    		}else{
    			SurfaceChangeEnd();
    		}
    		String yktk = StringUtil.getValueWithKey("yktk=", StringUtil.getUserYktk(PlayerSettings.getUserCookie()));
    		String ptoken = StringUtil.getValueWithKey("ptoken=", PlayerSettings.getUserCookiePToken());
    		String stoken = StringUtil.getValueWithKey("stoken=", PlayerSettings.getUserCookieSToken());
    		String cookie = "yktk="+yktk+";P_pck_rm="+ptoken+";P_sck="+stoken;
    		OpenMoviePos(mUrl, mDecodeType, mStartPos, cookie);
    		mPlayerContinuePlay = true;
    		mStartPos = 0;
    		State = 8;
    	}
    }
    
    /** 关闭媒体节点 */
    public boolean close() {
    	boolean ret = false;
        LG.v(TAG, "call close() State : "+State);
        if(State < 2 || State >= 10) {
        	ret = false;
        } else {
	        StopMovie();
	        ReleaseMovie();
	        setDisplayViewVisible(false);
	        mCurrentPlayerType = PlayerType.UNKNOWN_PLAYER;
	        State = 10;
	        mCurrentPos = 0;
	        ret = true;
        }
        
        return ret;
    }
    
    public boolean stop() {
        LG.v(TAG, "call stop()");
        return close();
    }
    
    /**
     * Runs on the seek timer thread. A seek during a mid advert restores the pre-seek state and is
     * dropped. Otherwise, in States 4 to 9, it moves to State 5 so position messages are ignored
     * until buffering finishes, then asks the core to seek.
     */
    private boolean doSeek(int sec) {
    	boolean ret = false;
    	LG.v(TAG, "in doSeek() State : "+State+" ,mPlayingMidAdvert : "+mPlayingMidAdvert);
    	if(mPlayingMidAdvert){
    		LG.v(TAG, "doSeek() mid advert playing, seek drop.");
    		State = backupState;
    		backupState = 0;
    		backupStateChange = false;
    		return ret;
    	}
    	if(State >= 4 && State < 10) {
    		State = 5;
    		backupState = 0;
    		backupStateChange = false;
    		LG.v(TAG, "in doSeek() backupstate reset. SeekMovie msec : "+sec);
    		seekStartTime = System.currentTimeMillis();
			SeekMovie(sec);
    		ret = true;
    	}
    	
    	return ret;
    }
    
    /**
     * Each call cancels the pending task and schedules a new one 200 ms later. Example:
     * seekTo(10000) then seekTo(12000) within 200 ms gives one SeekMovie(12000). mCurrentPos is
     * set at once so getPlayPostion reports the target meanwhile. It always returns true.
     */
    public boolean seekTo(int msec) {
    	LG.v(TAG, "call seekTo(), msec = " + msec + " ,backupState : "+backupState+" ,backupStateChange : "+backupStateChange);
    	mLastSec = msec;
    	if(backupState != State && backupStateChange == false){
    		backupState = State;
    		backupStateChange = true;
    	}
    	State = 4;
    	// The timer is cancelled and nulled after the latest scheduled task runs, so a new one is
    	// created on demand.
    	synchronized (this) {
    	if(mSeekTimer == null) mSeekTimer = new Timer();
    	if(mTimerTask != null)
    		mTimerTask.cancel();
    	
    	mCurrentPos = msec;
    	mTimerTask = new MyTimerTask();
        try {
            if(mSeekTimer != null) {
                // The catch covers Timer's IllegalStateException, thrown when scheduling on a
                // cancelled timer or a used task.
                mSeekTimer.schedule(mTimerTask, 200);
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
    	}

    	return true;
    }
    
    /**
     * From States 5, 6 or 7 it resumes natively if the surface is live and not deferred, and
     * otherwise tries continuePlay; either way State becomes 8. State 8 returns true with no
     * action; other states return false.
     */
    public boolean play() {
    	LG.v(TAG, "call play() State : "+State+" ,mPlayViewHasBeenCreated : "+mPlayViewHasBeenCreated+" ,mPlayViewHasBeenDefered : "+mPlayViewHasBeenDefered);
    	boolean ret = true;
    	if(State == 6 || State == 7 || State == 5){
    		if(mPlayViewHasBeenCreated && !mPlayViewHasBeenDefered){
    			PlayMovie();
    		}else{
    			continuePlay();
    		}
    		State = 8;
    	} else if (State == 8) {
    		// 已在播放中
    	} else {
    		ret = false;
    	}

    	return ret;
    }
    
    /**
     * Pauses from State 8 or 5. For live streams the native pause is skipped but State still
     * becomes 6, so play later takes the resume path.
     */
    public boolean pause() {
    	boolean ret = false;
    	boolean isLive = LoadTimeRecorder.getInstance().isLive();
    	LG.v(TAG, "call pause() State : "+State+" ,isLive : "+isLive);
    	if(State == 8 || State == 5) {
    		if(!isLive){
    			PauseMovie();
    		}
    		State = 6;
    		ret = true;
    	} else {
    		ret = false;
    	}
    	
    	return ret;
    }
    
    public int getVideoWidth() {
        LG.v(TAG, "call getVideoWidth() = " + mVideoWidth);
        return mVideoWidth;
    }
    
    public int getVideoHeight() {
        LG.v(TAG, "call getVideoHeight() = " + mVideoHeight);
        return mVideoHeight;
    }
    
    /**
     * During a mid advert this returns the advert's length; getVideoDuration always returns the
     * main video's length.
     */
    public int getDuration() {
        LG.v(TAG, "call getDuration() = " + mDuration);
        if(mPlayingMidAdvert){
        	return getAdDuration();
        }
        return mDuration;
    }
    
    public int getVideoDuration(){
    	return mDuration;
    }
    
    public int getPlayPostion() {
    	if(mPlayingMidAdvert){
    		LG.v(TAG, "call getPlayAdPostion() = " + mCurrentAdPos);
    		return mCurrentAdPos;
    	}
        LG.v(TAG, "call getPlayPostion() = " + mCurrentPos);
        return mCurrentPos;
    }
    
    public SurfaceView getDisplayView() {
    	LG.v(TAG, "call getDisplayView()");
        return mPlayView;
    };

    //隐藏或者显示播放界面
    private void setDisplayViewVisible(boolean visible) {
    	if(mPlayView != null){
    		if(visible){
    			mPlayView.setVisibility(android.view.View.VISIBLE);
    		}else{
    			mPlayView.setVisibility(android.view.View.INVISIBLE);
    		}
    	}
    }

    /** 获取并存储视频信息 */
    private void GetMovieInfo() {
        mDuration = GetMovieDuration();
        mVideoWidth = GetMovieWidth();
        mVideoHeight = GetMovieHeight();
    }
    
    /**
     * Seeks to mLastSec, the latest target. If no newer task has replaced it, it then cancels and
     * clears the shared timer so the next seekTo builds a new one.
     */
    class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			doSeek(mLastSec);
			// When no newer task was scheduled, cancelling the timer and clearing the static field
			// lets the next seekTo start from a fresh Timer.
			synchronized (YoukuMediaPlayer.this) {
				if(mTimerTask == this && mSeekTimer != null){
					mSeekTimer.cancel();
					mSeekTimer = null;
				}
			}
		}
	}

    /**
	 * @return dll version code
	 */
	public int getPlayerVersionCode(){
		LG.v(TAG, "call getYoukuPlayerVersionCode()");
		return 1;
	}
	
	public void setDebugInfo(boolean isON){
		LG.v(TAG, "call setDebugInfo()");
	}
	
	public void setPacketRoot(String root,int reserve1,int reserve2) {
		LG.v(TAG, "call setPacketRoot() = " + root);
	}
	
	public void setTempPath(String path) {
		LG.v(TAG, "call setTempPath() = " + path);
	}
	
	/**
	 * Only the path and start position are kept; the screen sizes are only logged.
	 */
	public void setDataSource(String path,int startPos,int screenWidth,int screenHeight){
		LG.v(TAG, "call setDataSource(), path:" + path + ", startPos:" + startPos + ", videoType:" + screenWidth);
		mUrl = path;
		mStartPos = startPos;
	}
	
	/**
	 * Unlike prepareAsync, this does not store decodeType, so a later continuePlay reopens with
	 * the earlier mDecodeType.
	 */
	public boolean prepare(int startPos,int decodeType){
		LG.v(TAG, "call prepare() fromsec = " + startPos);
		mStartPos = startPos;
		return open(mUrl, decodeType);
	}
	
	/**
	 * Stores the decode type for continuePlay and returns true even if open fails.
	 */
	public boolean prepareAsync(int fromsec,int decodeType){
		LG.v(TAG, "call prepareAsync() fromsec = " + fromsec);
		mStartPos = fromsec;
		mDecodeType = decodeType;
		open(mUrl, mDecodeType);
		return true;
	}
	
	public void setSupportYoukuPlayer(boolean value){
		LG.v(TAG, "call setSupportYoukuPlayer() value = " + value);
	}
	
	public String getDLLVersion() {
		String version = GetSdkVersion();
		LG.v(TAG, "call getDLLVersion : " + version);
		return version;
	}
	
	/**
	 * 获取预加载进度
	 */
	public int getSecondProgress() {
		
		return mSecondPos;
	}
	
	/**
	 * For States 2 to 9, a non-empty url with P2P enabled asks the core to switch, and the result
	 * arrives later as TEA_PLAYER_MESSAGE_MOVIE_SWITCH_DONE; otherwise failure is reported at once
	 * with the current position.
	 */
	public void switchChangedVideo(String url){
		boolean p2p_success = PlayerUACheckUtils.isStartP2PVod();
		LG.v(TAG, "switchChangedVideo path : " + url + " ,State : "+State+" ,p2p : "+p2p_success);
		if(State >= 2 && State < 10){
			if(!TextUtils.isEmpty(url) && p2p_success) {
				SwitchMovie(url);
			} else {
				if(mListener != null){
					mListener.onSwitchDefintion(false, mCurrentPos);
				}
			}
		}
	}
	
	public static void setMidAdvertPreLoadPath(String path, int videoId, float startPoint){
		if(!TextUtils.isEmpty(path)){
			// Seconds become milliseconds by truncation: 12.5 becomes 12500.
			SetInsertADPath(path, videoId, (int)(startPoint * 1000));
		}
	}
	public static void setMidAdvertPlayAction(String path, int videoId, float startPoint, boolean playAd){
	}
	
	/**
	 * 获取中插广告的视频总长度
	 */
	public static int getAdDuration(){
		return GetInsertADDuration();
	}
	
	/**
	 * Returns "-1" when the core gives a null or empty name, and the trimmed name otherwise.
	 */
	public static String getIPToHost(){
		String slice_domain = GetSliceDomainName();
		return TextUtils.isEmpty(slice_domain) ? "-1" : slice_domain.trim();
	}
	
	/**
	 * Holds the player weakly, so queued messages do not keep it alive; messages that arrive after
	 * it is collected are dropped.
	 */
	static class EventHandler extends Handler{
		private WeakReference<YoukuMediaPlayer> ref = null;
		public EventHandler(YoukuMediaPlayer ins){
			ref = new WeakReference<YoukuMediaPlayer>(ins);
		}
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			YoukuMediaPlayer sef = ref.get();
			if(sef != null){
				sef.EventHandleMessageg(msg);
			}
		}
	}
	
	/**
	 * Built with Handler's no-argument constructor, so it binds to the Looper of the thread that
	 * first creates the instance, and all events are handled there.
	 */
	private EventHandler myHandler = new EventHandler(this);
	/**
	 * Without a listener every event is dropped with no State change. The method always returns
	 * false.
	 */
	public boolean EventHandleMessageg(Message msg){
		if(mListener == null){
			LG.e(TAG, "mListener is null.");
			return false;
		}
		LG.v(TAG, "myhandler:"+msg.what+" ,arg1 : "+msg.arg1+" ,arg2 : "+msg.arg2);
		switch (msg.what) {
		case TEA_PLAYER_MSG.TEA_MSG_OPEN_SUCCESS:
			LG.v(TAG, "TEA_MSG_OPEN_SUCCESS.");
			// The system player's open success is finished in TEA_MSG_WILL_PLAY instead; an
			// unknown type does nothing here.
			if(mCurrentPlayerType == PlayerType.HARDWARE_PLAYER || mCurrentPlayerType == PlayerType.SOFTWARE_PLAYER) {
				GetMovieInfo();
				if(mPlayView != null) {
					mPlayView.getHolder().setFixedSize(mVideoWidth, mVideoHeight);
				}
				State = 3;
				mListener.onOpenSucess();
				mListener.onUpdateDuration(mDuration);
				StartMovie();
			}
			//系统播放器打开成功将在TEA_MSG_WILL_PLAY中处理。
			
			break;
		case TEA_PLAYER_MSG.TEA_MSG_OPEN_ERR:
			LG.e(TAG, "TEA_MSG_OPEN_ERR arg1: "+msg.arg1+"  arg2:"+msg.arg2);
			// An open error also sets State 3, so close is still needed before release.
			State = 3;
			mListener.onErrorReport(2097152, msg.arg1, msg.arg2);
			break;
		case TEA_PLAYER_MSG.TEA_MSG_BUFFRING_START:
			LG.v(TAG, "TEA_MSG_BUFFRING_START : "+msg.arg1+" "+msg.arg2);
			State = 5;
			// The listener only gets a boolean telling whether arg2 equals 2.
			mListener.onBufferingStart(msg.arg2 == 2);
			break;
		case TEA_PLAYER_MSG.TEA_MSG_BUFFRING_END:
			long seek_diff_time = System.currentTimeMillis() - seekStartTime;
			LG.v(TAG, "TEA_MSG_BUFFRING_END : "+msg.arg1+" "+msg.arg2+" seek_diff_time(ms) : "+seek_diff_time);
			mListener.onBufferingEnd(msg.arg2 == 2);
			break;
		case TEA_PLAYER_MSG.TEA_MSG_BUF_PERCENT:
			mListener.onBufferingUpdate(msg.arg1);
			break;
		case TEA_PLAYER_MSG.TEA_MSG_WILL_PLAY:
			LG.d(TAG, "TEA_MSG_WILL_PLAY mPlayerContinuePlay : "+mPlayerContinuePlay);
			if(mCurrentPlayerType == PlayerType.SYSTEM_PLAYER) {
				GetMovieInfo();
				if(mPlayView != null){
					mPlayView.getHolder().setFixedSize(mVideoWidth, mVideoHeight);
				}
				mListener.onOpenSucess();
			}
			// arg1 of 1 signals a first prepare; a reopen from continuePlay skips onPrepared once,
			// then onWillPlay fires every time.
			State = 7;
			if(msg.arg1 == 1){
				if(mPlayerContinuePlay){
					mPlayerContinuePlay = false;
				}else{
					mListener.onPrepared();
				}
			}
			mListener.onWillPlay();
			break;
		case TEA_PLAYER_MSG.TEA_MSG_PLAY_END:
			LG.v(TAG, "TEA_MSG_PLAY_END. ");
			// Setting 9 first lets close accept the call, so the listener's onComplete sees State
			// 10.
			State = 9;
			close();
			mListener.onComplete();
			break;
		case TEA_PLAYER_MSG.TEA_MSG_CURRENT_POS:
			LG.v(TAG, "TEA_MSG_CURRENT_POS state = "+State+" ,update pos ="+msg.arg1+" ,mPlayingMidAdvert : "+mPlayingMidAdvert);
			if(mPlayingMidAdvert){
				break;
			}
			// Positions are ignored while a seek is pending or running, so the target stored by
			// seekTo is not overwritten by stale values.
			if(State == 5 || State == 4) { 
				break;
			}
			mCurrentPos = msg.arg1;
			mListener.onUpdatePlayPosition(msg.arg1);
			if(mDuration != 0) {
				mListener.onUpdateDuration(mDuration);
			}
			
			break;	
		case TEA_PLAYER_MSG.TEA_MSG_CURRENT_CACHED_POS:
			mSecondPos = msg.arg1;
			break;	
		case TEA_PLAYER_MSG.TEA_MSG_DOWNLOAD_SPEED:
			LG.v(TAG, "TEA_MSG_DOWNLOAD_SPEED, current download speed msg.obj:"+msg.arg1);
			mListener.onBufferingSize(msg.arg1);
			break;	
		case TEA_PLAYER_MSG.TEA_MSG_HW_DECODER_ERR:
			LG.e(TAG, "TEA_MSG_HW_DECODER_ERR, error code is : "+msg.arg1);
			// Error 6 is handled internally with SurfaceChangeEnd and a flag that continuePlay
			// checks; any other code is reported.
			if(msg.arg1 == 6){
				SurfaceChangeEnd();
				mHasRunSurfaceChangeEnd = true;
				LG.e(TAG, "after SurfaceChangeEnd");
			}else{
				LG.e(TAG, "report error. ");
				mListener.onErrorReport(2097155, msg.arg1, msg.arg2);
			}
			break;	
		case TEA_PLAYER_MSG.TEA_MSG_CURRENT_PLAYER_TYPE:
			LG.v(TAG, "TEA_MSG_CURRENT_PLAYER_TYPE, new type is : "+msg.arg1);
			// The surface type is set before mCurrentPlayerType changes, and the deferred ready
			// call comes last so OnSurfaceViewReady sees the new type.
			OnSetSurfaceType(msg.arg1);
			setDisplayViewVisible(true);
			mCurrentPlayerType = msg.arg1;
			mListener.onDecodeTypeChange(msg.arg1);
			
			if(mCurrentPlayerType == PlayerType.SYSTEM_PLAYER) {
				SystemPlayer.Uim_Set_Player_Surface(mPlayView);
			}
			if(mPlayViewHasBeenDefered){
				LG.v(TAG, " defered surface ready call");
				OnSurfaceViewReady();
			}
			break;
		case TEA_PLAYER_MSG.TEA_MSG_VIDEO_SIZE_CHANGE:
			LG.d(TAG, "TEA_MSG_VIDEO_SIZE_CHANGE, wx h = " + msg.arg1 + " ,x = "+msg.arg2);
			if(mPlayView != null) {
				mPlayView.getHolder().setFixedSize(msg.arg1, msg.arg2);
			}
			break;
		case TEA_PLAYER_MSG.TEA_MSG_NETWORK_NOTIFICATION:
			LG.e(TAG, "TEA_MSG_NETWORK_NOTIFICATION, type is : "+msg.arg1);
			if (msg.arg1 == 0) {    // Tcp Error
				LG.e(TAG, "TEA_MSG_NETWORK_NOTIFICATION, Tcp Error, Error id: " + msg.arg2);
			} else if(msg.arg1 == 1) {   // HTTP Error
				LG.e(TAG, "TEA_MSG_NETWORK_NOTIFICATION, HTTP Error, Error id: " + msg.arg2);
				mListener.onErrorReport(2097154, msg.arg2, 0);
			} else if(msg.arg1 == 4) {   // PlayerCore Demuxer Error
				LG.e(TAG, "TEA_MSG_NETWORK_NOTIFICATION, PlayerCore Demuxer Error, Error id: " + msg.arg2);
			}
			break;	
		case TEA_PLAYER_MSG.TEA_MSG_SUMMARY_INFO_SLICE:
			LG.v(TAG, "TEA_MSG_SUMMARY_INFO_SLICE, slice_index:"+msg.arg1+" total_slice:"+msg.arg2);
			mListener.onUpdateSegments(msg.arg1, msg.arg2);
			break;
		case TEA_PLAYER_MSG.TEA_MSG_SUMMARY_INFO_NETWORK:
			// These defaults are reported when arg1 is neither 1 nor 2.
			String stream_ip_info = "300.0.0.0";
			String ip_to_host = "-1";
			String domain_name_ip = "300.0.0.0";
			if(msg.arg1 == 1){
				// arg2 holds the address as an int, which StringUtil.getIp turns into text.
				stream_ip_info = StringUtil.getIp(msg.arg2);
				ip_to_host = getIPToHost();
			}else if(msg.arg1 == 2){
				stream_ip_info = "127.0.0.1";
				ip_to_host = getIPToHost();
				domain_name_ip = StringUtil.getIp(msg.arg2);
			}
			LG.v(TAG, "TEA_MSG_SUMMARY_INFO_NETWORK, url_type:"+msg.arg1+" ip:"+stream_ip_info+" int value:"+msg.arg2+" ,host : "+ip_to_host+" ,domainIP : "+domain_name_ip);
			mListener.onUpdateSegmentInfo(msg.arg1, stream_ip_info, ip_to_host, domain_name_ip);
			break;
		case TEA_PLAYER_MSG.TEA_PLAYER_MESSAGE_MOVIE_SWITCH_DONE:
			LG.d(TAG, "TEA_PLAYER_MESSAGE_MOVIE_SWITCH_DONE, switch result :  "+msg.arg1+" , switch position : "+msg.arg2);
			if(mListener != null){
				mListener.onSwitchDefintion((msg.arg1 == 1), msg.arg2);
			}
			break; 
		case TEA_PLAYER_MSG.TEA_MSG_MID_AD_STATUS:
			LG.d(TAG, "TEA_MSG_MID_AD_STATUS, arg1 :  "+msg.arg1+" ,arg2 : "+msg.arg2);
			break;
		case TEA_PLAYER_MSG.TEA_MSG_MID_AD_CURRENT_POS:
			LG.v(TAG, "TEA_MSG_MID_AD_CURRENT_POS state = "+State+"update pos ="+msg.arg1+" ,mPlayingMidAdvert : "+mPlayingMidAdvert);
			// Ad positions count only while a mid advert plays and no seek is pending or running.
			if(!mPlayingMidAdvert || State == 5 || State == 4){
				break;
			}
			mCurrentAdPos = msg.arg1;
			mListener.onUpdatePlayPosition(msg.arg1);
			mListener.onUpdateDuration(getAdDuration());
			break;
		default:
			break;
		}
		
		return false;
	}
	
	/**
	 * Static entry point for the core. It copies the event into a Message and posts it, so
	 * handling moves to the handler's Looper thread. After release, getInstance makes a new
	 * instance that has no listener, so the event is dropped.
	 */
	public static void RecvMessage(int type, int arg1, int arg2){
		LG.v(TAG, "RecvMessage type :"+type+" ,arg1 : "+arg1+" ,arg2 : "+arg2);
		Message msg = Message.obtain();
		msg.what = type;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		if(getInstance().myHandler != null){
			getInstance().myHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Until this is called, EventHandleMessageg drops every event.
	 */
	public void setPlayListener(YoukuMediaPlayerListener listener){
		mListener = listener;
	}
}
