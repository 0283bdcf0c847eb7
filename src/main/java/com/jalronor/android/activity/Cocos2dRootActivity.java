/*
 * Hosts the Cocos2d-x GL view that draws the app's scenes and bridges it to Java. Native callbacks
 * such as OnNativeEvent, OnNativeEventData, onRequestData and getPageSize are routed to the
 * BaseScene that SceneManager finds by key, and a negative key falls back to the running scene.
 * onCreate pushes paths, time text and the start image into native code before super.onCreate;
 * getReady then warms settings and caches on worker threads and opens the IndexScene. Other
 * threads reach the UI through MainHandler, which onDestroy clears so later posts are dropped.
 * dispatchKeyEvent decides how back and enter keys reach scenes or the native quit logic, and the
 * class also acts as the crash-handler callback.
 */
package com.jalronor.android.activity;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieSyncManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ui.statusbar.MeizuStatusBar;
import com.ui.statusbar.SmartBarCheck;
import com.belnovio.android.common.AppType;
import com.belnovio.android.common.BaseContentProvider;
import com.belnovio.android.common.BuildType;
import com.belnovio.android.extend.ad.AdImageResource;
import com.belnovio.android.extend.ad.AdPosition;
import com.belnovio.android.model.AppInvoke;
import com.belnovio.android.player.BasePlaySource;
import com.belnovio.android.player.VrSystemPlayer;
import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.CacheManager;
import com.belnovio.android.util.CrashHandler;
import com.belnovio.android.util.ImageLoader2;
import com.belnovio.android.util.ListenerHandler;
import com.belnovio.android.util.MRImageLoader;
import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.PrefsHelper;
import com.belnovio.android.util.Utility;
import com.jalronor.android.ActionDispatcher;
import com.jalronor.android.AppContentProvider;
import com.jalronor.android.AppHelper;
import com.jalronor.android.AppLogger;
import com.jalronor.android.CommonService;
import com.jalronor.android.IndexResManager;
import com.jalronor.android.LibUpdater;
import com.jalronor.android.MediaInfoLoader;
import com.jalronor.android.JalroNorApp;
import com.jalronor.android.PlaybackLauncher;
import com.jalronor.android.PushMessageHelper;
import com.jalronor.android.R;
import com.jalronor.android.StatHelper;
import com.jalronor.android.WeixinLogin;
import com.jalronor.android.app.TvAppContext;
import com.jalronor.android.ad.SplashAdCache;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.model.AppState;
import com.jalronor.android.model.LiveChannelManager;
import com.jalronor.android.model.WebVideoContext;
import com.jalronor.android.scene.BaseScene;
import com.jalronor.android.scene.IndexScene;
import com.jalronor.android.scene.SceneManager;
import com.jalronor.android.scene.SearchScene;
import com.jalronor.android.view.SplashView;
import com.jalronor.android.view.widget.DialogBuilder;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class Cocos2dRootActivity extends Cocos2dxActivity  implements MRObserver, CrashHandler.ExceptionCallback
{
    /**
     * Created in onCreate and released in onDestroy. It is null-checked before each use because
     * background work and handler messages can run after onDestroy has cleared it.
     */
    private MediaInfoLoader _helper = null;
   
	/**
	 * When true, onResume also starts ImageLoader2 alongside MRImageLoader.
	 */
	public boolean COCO2D_VIDEOLIST = true;
	
    private boolean _isPaused = false;
	/**
	 * Set at the start of onCreate. It is used for a start-up duration log and by
	 * dispatchKeyEvent, which swallows back-key releases for the first 20 seconds while no scene
	 * is running.
	 */
	private long _indexStartTime = 0;
	/**
	 * Set only by terminateProcess, so onDestroy can report a "normal" quit rather than "destory".
	 */
	private boolean _terminated = false;
	/**
	 * Extras from the latest onNewIntent. onResume hands them to SceneManager once and then clears
	 * them, so each new intent is dispatched a single time.
	 */
	private Bundle _newBundle = null;

	/**
	 * Id of the GL thread, recorded by a runnable queued from onCreate. It stays -1 until that
	 * runnable has run.
	 */
	private long _glThreadId = -1;
	
	private SplashView mSplashView = null;
	private Dialog _quitDialog = null;
    /**
     * While the previous back press is under 2000 ms old, the next one counts as a confirmed quit.
     * A daemon Timer resets it.
     */
    private boolean _backKeyPressed = false;
    private Toast _quitToast = null;
    /**
     * Latched when Enter arrives in a SearchScene while the input method is accepting text. The
     * matching key release is then consumed instead of reaching the scene.
     */
    private boolean _searInputDisplay = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Native setup calls (InitResPath, SetTimeString, SetStartImage, SetBuildType) happen
		// before super.onCreate, which is where Cocos2dxActivity builds the GL view through
		// onCreateView.
		Utility.DEBUG = false;
		Utility.LogD("my", "onCreate " + this.toString() + " " + getTaskId());
		
		_indexStartTime = System.currentTimeMillis();
		
        // The shared provider is created only if no other component has set it, but init is called
        // every time with this activity.
        if (BaseContentProvider.Default == null)
        {
            BaseContentProvider.Default = new AppContentProvider();
        }
        ((AppContentProvider)BaseContentProvider.Default).init(this);

        // make sure SceneManager is initialized
        SceneManager sceneManager = SceneManager.instance;
        
		// Lifecycle codes sent to TvAppContext in this class are 1 create, 2 start, 3 restart, 4
		// resume, 5 pause, 6 stop and 7 destroy.
		TvAppContext.getInstance().onActivityStatus(this, 1);
		((JalroNorApp)getApplication()).getPartnerManager().setEnabled(AppSettings.getConfigBoolean("config_keytone", true));
		SceneManager.instance.setActivity(this);
		InitResPath(AppSettings.getIndexFilePath(), 0, AppSettings.getAppLogPath());
		SetTimeString(AppHelper.getDateTimeString());
		// The last argument is false on each copy of a bundled asset into the index folder.
		Utility.copyAssets(this, "start.jpg", Utility.combinePath(AppSettings.getIndexFilePath(), "start.jpg"), false);
		Utility.copyAssets(this, "vr_exit.png", Utility.combinePath(AppSettings.getIndexFilePath(), "vr_exit.png"), false);
		Utility.copyAssets(this, "vr_focus.png", Utility.combinePath(AppSettings.getIndexFilePath(), "vr_focus.png"), false);
		
		// The theme has to be applied before super.onCreate inflates any views, or it would not
		// take effect.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) && SmartBarCheck.hasSmartBar() && AppSettings.getConfigBoolean("config_smartbar_enable", true)) {
			this.setTheme(R.style.Theme_MoliSmartBar);
			MeizuStatusBar.setDarkStatusBarIcon(getWindow());
		}
		// The startup image is pushed only for game versions in the range 201507070 (inclusive) to
		// 201609020 (exclusive). Versions from 201609020 up use SplashView instead, so at most one
		// of the two paths runs. Catching Throwable also absorbs Errors raised by the native call,
		// not just exceptions.
		try {
			if (SceneManager.instance.getGameVersion() >= 201507070 && SceneManager.instance.getGameVersion() < 201609020) {
				AdImageResource splashes = SplashAdCache.activateAd(AdPosition.Startup);
				if (splashes != null)
					SetStartImage(splashes.localPath);
			}
		} catch (Throwable e) {
		}
		// Build type is passed as its enum ordinal, so the order of BuildType constants must stay
		// in step with native code.
		try {
			if (SceneManager.instance.getGameVersion() >= 201507310)
				SetBuildType(AppSettings.getBuildType().ordinal());
		} catch (Throwable e) {
		}
		
        super.onCreate(savedInstanceState);
        
        // Register and the native calls that follow rely on super.onCreate having run.
        Register();
        _helper = new MediaInfoLoader(this);

        // Every message sent through SendMessage is forwarded to handleMessage on the thread that
        // owns this handler.
        MainHandler = new ListenerHandler(){
	        public final void handleMessage(Message msg){
	        	Cocos2dRootActivity.this.handleMessage(msg);
	        }
        };

        CookieSyncManager.createInstance(this);
        _appInvoke = new AppInvoke(this);
		// Starts the background start-up chain. It must come after _helper and MainHandler are
		// set, because that chain reads both.
		getReady();

		ObserverManager.getInstance().addObserver("notify_time_changed", 						this);
		ObserverManager.getInstance().addObserver("notify_splashview_hide", 				this);

		// Because the request code is 0 and FLAG_UPDATE_CURRENT is used, each onCreate replaces
		// the same alarm rather than adding one. With an elapsed-realtime trigger of 5000 ms
		// (already past), the first wakeup fires as soon as the system allows, then roughly every
		// 900000 ms (15 minutes).
		Intent i = new Intent(getApplicationContext(), CommonService.class);
		i.setAction("wakeup");
		PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager)this.getSystemService(ALARM_SERVICE);
		am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 5000L, 1000 * 60 * 15, pendingIntent);
		
		PushMessageHelper.getInstance();
		PushMessageHelper.unregister();
		
		// Queued to the GL thread so that isInGLThread can compare thread ids later.
		runOnGLThread(new Runnable(){
			public void run() {
				_glThreadId = Thread.currentThread().getId();
			}
		});
		
		if (SceneManager.instance.getGameVersion() >= 201609020)
			mSplashView = SplashView.create(this);
		
		TvAppContext.getInstance().sendStatEvent(this, "lifeCircleActivity", "onCreate");
	}
	
	/**
	 * Only posts when a splash view exists. The runnable checks mSplashView again because a
	 * notify_splashview_hide message may null it before the post runs.
	 */
	public void onIndexReady() {
		if (MainHandler != null && mSplashView != null) {
			Runnable r = new Runnable() {
				public void run() {
					if (mSplashView != null)
						mSplashView.onIndexReady();
				}
			};
			MainHandler.post(r);
		}
	}
	/**
	 * Until the GL thread has recorded its id, every caller is treated as being on the GL thread.
	 */
	public boolean isInGLThread() {
		Utility.LogD("my", "_glThreadId=" + _glThreadId);
		return Thread.currentThread().getId() == _glThreadId || _glThreadId == -1;
	}
	
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	Utility.LogD("my", "Cocos2dRootActivity onNewIntent");
    	
    	// The new extras are only stored here. onResume, which follows onNewIntent in the activity
    	// lifecycle, delivers them to the scenes.
    	SceneManager.instance.clearAllDirty();

   		_newBundle = intent.getExtras();
    	_appInvoke = new AppInvoke(_newBundle);
    }

	@Override
    public Cocos2dxGLSurfaceView onCreateView() {
	    Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
	        // RGBA8888 with 16-bit depth and 8-bit stencil buffer
	    glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 8);
	        
	    return glSurfaceView;
    }
	
	//接口函数
	public native void InitLiveOverlay(int width, int height, int top);
	/**
	 * Native entry points. This class calls Destory and BackToTab only from runnables queued with
	 * runOnGLThread, and calls SetRenderMode, CanHandleBackKey, SetStartImage and SetBuildType
	 * only behind game version checks.
	 */
	public native int PlayLiveOverlay(String url);
	public native int  PlayLiveOverlayWithHeader(String url, String header);
	public native void ShowLiveOverlay();
	public native void StopLiveOverlay(int reset);
	public native void HideLiveOverlay();
	public native void SetLiveOverlayTitle(String title);
	public native void HideTile(int tileType, int tileIndex);
	public native void SetTileWidth(int tileType, int width, int height);
	public native boolean SetLabelText(int tileType, int key, String value);
	public native void SetRenderMode(int mode);
	private native void SetTimeString(String time);
	private native void SetStartImage(String img);
	private native void SetBuildType(int type);

	private native boolean Register();
	public  native boolean LoadScene(String sceneName, String sceneParams, int animType1, int animType2);
	public  native boolean ReloadScene(String sceneName, String sceneParams, int animType1, int animType2);
	public  native boolean LoadUserData(String sceneName);
	public  native boolean  LoadSceneWithOpenScene(String sceneName, String sceneParams, int animType1, int animType2, String openScene, int animType3);
	public native boolean  LoadSceneWithOpenSceneTitle(String sceneName, String sceneParams, int animType1, int animType2, String openScene, String openSceneTitle, int animType3);
	public native void ShowVRBtn(int showOrHide);
	public native boolean CanHandleBackKey();
	private native void InitResPath(String indexPath, int start, String logPath);
	
	public native void BackToHome();
	private native boolean Destory();
	public native void UpdateTileContent(int contentType, int tileType, int tileIndex, String title, String subTitle, String image1, int hide1, int hide2);
	private native boolean BackToTab();
	public native void UpdateNetSignal(int level);
	public native void ShowNewTab(int type, int level);
	public native void ShowIndexProgress(String pngfile);
	public native void HideIndexProgress();
	//由c代码调用
	public void OnNativeEvent(int tag, int type1, int type2, int sceneKey){
		Utility.LogD("test", "code=" + tag + ", tag=" + type1 + ",type=" + type2 + ",sceneKey=" + sceneKey);
		if (tag == 25) {	//OnSceneMessage
			// type1 == 1 turns lite mode on. The window flag has to change on the UI thread, and
			// the isDestoryed check skips it once onDestroy has finished.
			AppSettings.setLiteMode(type1 == 1);
			Utility.runInUIThread(new Runnable() {
				public void run() {
					try {
						if (!isDestoryed()) {
							if (AppSettings.isLiteMode()) {
								getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
							}
							else {
								getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
							}
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			});
			// type2 == 1 reloads the first (index) scene's data. type2 == 0 together with type1 ==
			// 0 switches native render mode to 1, but only for one specific market channel and
			// game version 201607060 or later.
			if (type2 == 1) {
				//只针对首页模块
	            IndexScene scene = SceneManager.instance.getFirstScene();
	            if (scene != null) {
	            	scene.loadIndexData();
	            }
			}
			else if (type2 == 0 && type1 == 0) {
				if ("Market_VR".equals(AppSettings.getMarketChannel()) && SceneManager.instance.getGameVersion() >= 201607060)
					SetRenderMode(1);
			}
		}
		else {
			if (sceneKey < 0)
				sceneKey = SceneManager.instance.GetRunningSceneKey();
			if (sceneKey >= 0) {
	            BaseScene scene = SceneManager.instance.getSceneByKey(sceneKey);
	            if (scene != null) {
	            	// Tag 7 closes the scene with that key and every scene above it; all other
	            	// tags go to the scene's handleEvent.
	            	if (tag == 7) { //OnSceneClosed
	            		SceneManager.instance.closeScenesFrom(sceneKey);
	            	}
	            	else
	            		scene.handleEvent(tag, type1, type2);
	            }
			}
		}
	}
	
	//由c代码调用
	public void OnNativeEventData(int key, int tag, int type1, String tag1){
		// Tag 23 carries an ad log string that goes straight to AppLogger. Other tags use the same
		// key fallback as OnNativeEvent and pass the JSON text to handleTopicJson.
		if (tag == 23) {
			AppLogger.sendAdLog(tag1);
		}
		else {
			if (key < 0)
				key = SceneManager.instance.GetRunningSceneKey();
			if (key >= 0) {
	            BaseScene scene = SceneManager.instance.getSceneByKey(key);
	            if (scene != null) {
	            	scene.handleTopicJson(tag, type1, tag1);
	            }
			}
		}
	}
	
	public void setThreadPriority(int priority) {
		Process.setThreadPriority(priority);
	}
	/**
	 * Called for native crashes. It saves app state, reports the crash with the library type and
	 * the static destroyed flag, then flushes logs and uploads the dump file when a path is given.
	 */
	public void onCrashReport(String dumpFile) {
		AppHelper.saveAppState();
		HashMap<String, String> arr = new HashMap<String, String>();
		arr.put("Crash", "native");
		arr.put("LibType", Utility.getLibType().name());
		arr.put("Destory", String.valueOf(_destoryed));
		AnalyticsHelper.onEvent(this, "Crash", arr);
		AnalyticsHelper.onKillProcess(this);
		
		AppLogger.flush();
		StatHelper.flush(true);
		if (!Utility.stringIsEmpty(dumpFile)) {
			AppLogger.uploadDumpFile(new File(dumpFile));
		}
	}
	private AudioTrack _mAudioTrack = null;
	/**
	 * Only one track is kept: any earlier track is stopped, flushed and released first. A
	 * sampleRate of 0 or less becomes 44100, and any channel count other than 2 plays as mono. For
	 * example, with 2 channels and 4 in the third argument, the minimum is raised to at least 8
	 * bytes, and the track is created with twice that minimum. Null is returned if creation fails.
	 */
	public AudioTrack newAudioTrack(int sampleRate, int channelsCount,
			int bytesPerSampleXchannelsCount) {
		// Release the previous instance of AudioTrack, if any.
		if (_mAudioTrack != null) {
			_mAudioTrack.stop();
			_mAudioTrack.flush();
			_mAudioTrack.release();
			_mAudioTrack = null;
		}
	
		int channelFmt;
	
		// Create an instance of AudioTrack, used to play back audio on the
		// client.
		// The track uses 16 bit PCM audio. Internally, the AudioTrack manages
		// one or more buffers into which new data is written using write();
	
		if (channelsCount == 2) {
			channelFmt = AudioFormat.CHANNEL_OUT_STEREO;
		} else {
			channelFmt = AudioFormat.CHANNEL_OUT_MONO;
		}
	
		if (0 >= sampleRate)
			sampleRate = 44100;
	
		// Assume 2 bytes per sample and find the smallest (optimal) buffer size
		int bufMinSize = AudioTrack.getMinBufferSize(sampleRate, channelFmt,
				AudioFormat.ENCODING_PCM_16BIT);
		// The system minimum buffer is used unless channelsCount times
		// bytesPerSampleXchannelsCount is larger.
		if (bufMinSize < channelsCount * bytesPerSampleXchannelsCount)
			bufMinSize = channelsCount * bytesPerSampleXchannelsCount;
	
		// Create the instance of AudioTrack
		try {
			_mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
					channelFmt, AudioFormat.ENCODING_PCM_16BIT, bufMinSize * 2,
					AudioTrack.MODE_STREAM);
		} catch (Exception e) {
			_mAudioTrack = null;
		}
	
		if (_mAudioTrack != null) {
			try {
				// A failing play() is ignored, and the track is still returned to the caller.
				_mAudioTrack.play();
			} catch (Exception e) {
			}
		}
	
		return _mAudioTrack;
	}
	
    public VrSystemPlayer newVrSystemPlayer(String url, String contentID)
    {
    	// Only the url is placed in the play source.
    	BasePlaySource pSrc = new BasePlaySource();
    	pSrc.url = url;
    	
    	return new VrSystemPlayer(Utility.getContext(), pSrc, null);
    }
	
    public String getCachePath() {
    	return CacheManager.getCacheFolder(CacheManager.CacheDataType.Image);
    }
    
    /**
     * Returns 0, not defaultSize, when no scene can be found. For example, sceneKey -1 with no
     * running scene yields 0. Otherwise the scene's getCacheLevel decides, and it receives
     * defaultSize.
     */
    public int getPageSize(int sceneKey, int defaultSize){
		int value = 0;
		if (sceneKey < 0)
			sceneKey = SceneManager.instance.GetRunningSceneKey();
		if (sceneKey >= 0) {
            BaseScene scene = SceneManager.instance.getSceneByKey(sceneKey);
            if (scene != null) {
            	value = scene.getCacheLevel(defaultSize);
            }
		}
		return value;
	}
	
	/**
	 * Same routing as OnNativeEvent: a negative key falls back to the running scene, and the
	 * request is dropped when no scene matches.
	 */
	public void onRequestData(int sceneKey, long serial, int tag, int code1, int type1, int type2, int type3, String tag2){
		if (Utility.DEBUG)
			Utility.LogD("Debug", String.format("onRequestData sceneKey=%d, key=%d, context=%d, type=%d, value=%d, arg1=%d, arg2=%s", sceneKey, serial, tag, type1, type2, type3, tag2));
		
		if (sceneKey < 0)
			sceneKey = SceneManager.instance.GetRunningSceneKey();
		if (sceneKey >= 0) {
            BaseScene scene = SceneManager.instance.getSceneByKey(sceneKey);
            if (scene != null) {
            	scene.onDataReady(serial, tag, code1, type1, type2, type3, tag2);
            }
		}
	}

	/**
	 * Runs on a new thread so onCreate does not block. isDestoryed is checked between stages so
	 * the chain stops once onDestroy has completed. The settings, cache and network warm-up run on
	 * a further background task, so the IndexScene can open without waiting for them.
	 */
	public void getReady(){
		
        new Thread(new Runnable(){
			public void run(){
				// index module 

				if (isDestoryed()) 
					return;
				PrefsHelper.savePreference(getApplicationContext(), "shared_jalronor", "key_umeng_resumed", AppHelper.getDateString());
		        TvAppContext.getInstance().prepareApp();
				StatHelper.pageView("index", null, null, null);
				StatHelper.countType("AppState", AppHelper.savedAppState.name());

		        AppHelper.setAppState(AppState.RootActivity_Ready_Start);

				// Favorites are refreshed before the IndexScene is opened.
				if (_helper != null)
					_helper.refreshFavorites(WebVideoContext.shareInstance);
				
				if (isDestoryed()) 
					return;

				Utility.runInBackgroundAsync(new Runnable(){
					public void run(){
						if (isDestoryed()) 
							return;
						AppSettings.setConfig("config_upgrade_next", String.valueOf(false));
						AppSettings.refreshSettings(true);
						AppSettings.loadIpInfo();
						AppHelper.getScreenHeight();
						IndexResManager.checkUiResVersion();
						CacheManager.getCacheFile("test", CacheManager.CacheDataType.Image);
						LiveChannelManager.getInstance().downloadLiveChannel();
						if (AppSettings.getBuildType() != BuildType.Official && Utility.getAppType() != AppType.MoliTVCIBN) {
							WeixinLogin.checkLoginStatus((ActionDispatcher.Callback2)null);
						}
						AppLogger.resendFailedAdLogs();
						try {
							// A public host is resolved first to tell whether DNS works at all.
							// Only when it does is a failure to resolve the app's server domain
							// reported as Error_DNS, so a device that is simply offline does not
							// send that event.
							boolean dnsOK = true;
							try {
								InetAddress.getByName("www.baidu.com");
							} catch (UnknownHostException e) {
								e.printStackTrace();
								dnsOK = false;
							}
							if (dnsOK) {
								try {
									InetAddress.getByName(AppSettings.getServerDomain2());
								} catch (UnknownHostException e) {
									AnalyticsHelper.onEvent(Cocos2dRootActivity.this, "Error_DNS");
									e.printStackTrace();
								}
							}
						} catch (Throwable e2) {
							e2.printStackTrace();
						}
					}
				});
				
				AppHelper.setAppState(AppState.RootActivity_Ready_End);
				
				Utility.LogD("my", "duration = " + String.valueOf(System.currentTimeMillis() - _indexStartTime));

				if (isDestoryed())
					return;
	            // The launch intent's extras, or null, become the IndexScene's start-up arguments.
	            // The scene is opened asynchronously, and library checks run afterwards.
	            Intent requestIntent = getIntent();
	            IndexScene scene = new IndexScene(Cocos2dRootActivity.this, requestIntent == null ? null : requestIntent.getExtras());
	            SceneManager.instance.openSceneAsync(scene, null, 0);

	            LibUpdater.checkLibs();
			}
		}).start();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
    @Override
    protected void onResume() {
    	// Web video registrations are dropped before the activity resumes.
    	WebVideoContext.shareInstance.unregisterAll();
        super.onResume();
		TvAppContext.getInstance().onActivityStatus(this, 4);
		TvAppContext.getInstance().sendStatEvent(this, "lifeCircleActivity", "onResume");

        AnalyticsHelper.onResume(this);
        CookieSyncManager.getInstance().startSync();
        
		_isPaused = false;

		MRImageLoader.getImageLoader().start();
		if (COCO2D_VIDEOLIST)
			ImageLoader2.getInstance().start();
		
		// Hands over extras stored by onNewIntent, which may be null. Clearing them afterwards
		// stops a later resume from delivering them again.
		SceneManager.instance.dispatchNewBundle(_newBundle);
		_newBundle = null;
    }

    @Override
    protected void onPause() {
		// The flag is set before the top scene is paused, so isPaused already reads true during
		// that pause.
		_isPaused = true;
		SceneManager.instance.pauseTopScene();
        super.onPause();
		
		TvAppContext.getInstance().onActivityStatus(this, 5);
		TvAppContext.getInstance().sendStatEvent(this, "lifeCircleActivity", "onPause");
           
        AnalyticsHelper.onPause(this);
        CookieSyncManager.getInstance().stopSync();
    }

	public boolean isPaused() {
		return _isPaused;
	}

    @Override
    protected void onStart() {
    	if (Utility.DEBUG) {
    		ObserverManager.getInstance().log();
    	}
    	super.onStart();
		TvAppContext.getInstance().onActivityStatus(this, 2);
		TvAppContext.getInstance().sendStatEvent(this, "lifeCircleActivity", "onStart");
    }
    
    @Override
    protected void onStop() { 
    	// The close goes through closeProgressBarDelayed with 100 ms, so the popup disappears
    	// shortly after the stop rather than at once.
    	closeProgressBar();
        super.onStop();
		TvAppContext.getInstance().onActivityStatus(this, 6);
		TvAppContext.getInstance().sendStatEvent(this, "lifeCircleActivity", "onStop");
    }

    /**
     * Static, so it stays true for the rest of the process after any instance is destroyed.
     * onCrashReport reports it.
     */
    private static boolean _destoryed = false;
    
    @Override
    protected void onDestroy() {
        // Set first so a native crash report during teardown shows the destroyed state.
        _destoryed = true;

    	Utility.LogD("my", "onDestroy");
    	ObserverManager.getInstance().removeObserver(this);
        AppHelper.saveAppState();
        AnalyticsHelper.onEvent(this, "Quit", _terminated ? "normal" : "destory");
		TvAppContext.getInstance().sendStatEvent(this, "lifeCircleActivity", "onDestroy");
		SceneManager.instance.destroyAll();

        // After this, SendMessage, showMessage and other handler posts do nothing, because each
        // one checks MainHandler for null.
        if (MainHandler != null) {
        	MainHandler.removeCallbacksAndMessages(null);
	        MainHandler = null;
        }
		StatHelper.flush(true);
		AppLogger.flush();
		if (_helper != null){
			_helper.releaseActivity();
	        _helper = null;
		}
		if (AppSettings.hasException()) {
			AppSettings.setHasException(false);
			AppSettings.setExceptionString("");
		}

		// The quit time is stored as epoch milliseconds in text form.
		AppSettings.setConfig("config_lastquittime", String.valueOf(System.currentTimeMillis()));
		super.onDestroy();

		TvAppContext.getInstance().onActivityStatus(this, 7);
		// Reports back to the invoker with this app's type name. _appInvoke is built from the
		// launch in onCreate, or from the extras of the latest onNewIntent.
		if (_appInvoke != null) {
			Bundle bundle = new Bundle();
			bundle.putString("app", Utility.getAppType().name());
			_appInvoke.invokeCallback(this, bundle);
		}
		
		// The process is killed only when an upgrade is pending and Utility reports no current
		// context.
		if (LibUpdater.hasPendingUpgrade() && Utility.getCurrentContext() == null) {
			AnalyticsHelper.onKillProcess(this);
			Process.killProcess(Process.myPid());
		}
		Utility.DEBUG = false;
		// Set last, so background steps in getReady can still run while the earlier teardown is in
		// progress.
		_isDestoryed = true;
    }
    
	private boolean _isDestoryed = false;
    public boolean isDestoryed() {
		return _isDestoryed;
	}
    
    @Override
    protected void onRestart() {
        super.onRestart();
		TvAppContext.getInstance().onActivityStatus(this, 3);
		TvAppContext.getInstance().sendStatEvent(this, "lifeCircleActivity", "onRestart");
    }

	@Override
	public void onBackPressed() {}
	
	/**
	 * The native BackToTab call runs on the GL thread. Only when it returns false does the quit
	 * path go on: one market channel destroys immediately, and the others show a confirmation
	 * dialog on the UI thread. Pressing OK there calls Destory back on the GL thread.
	 */
	private void confirmQuitDialogTip() {
		if (_quitDialog == null || !_quitDialog.isShowing()) {
			runOnGLThread(new Runnable(){
				@Override
				public void run() {
					if (!SceneManager.instance.isSceneTypeNone()) {
						if (!BackToTab()) {
							if ("Market_Heijing".equals(AppSettings.getMarketChannel())) {
								try {
									Destory();
								} catch (Throwable e) {}
							} else {
								Utility.runInUIThread(new Runnable() {
									@Override
									public void run() {
										// Checked again on the UI thread, because several queued
										// back presses could otherwise each open a dialog.
										if (_quitDialog == null || !_quitDialog.isShowing()) {
											_quitDialog = new DialogBuilder(Cocos2dRootActivity.this, R.layout.dialog_simple_layout)
												.setTitle(getString(R.string.exit_tip_title, getString(R.string.app_name)))
												.setButton(R.id.DialogButton1, R.string.ok, new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														runOnGLThread(new Runnable() {
															public void run() {
																try {
																	Destory();
																} catch (Throwable e) {}
															}
														});
													}
												})
												.setButton(R.id.DialogButton2, R.string.cancel, null)
											.createDialog(null);
											Utility.showDialog(_quitDialog);
										}
									}
								});
							}
						}
					}
				}
			});
		}
	}

    private boolean confirmQuit() {
    	boolean ret = false;
        if (!_backKeyPressed) {
			runOnGLThread(new Runnable(){
				@Override
				public void run() {
					if (!SceneManager.instance.isSceneTypeNone()) {
						if (!BackToTab()) {
							Utility.runInUIThread(new Runnable() {
								@Override
								public void run() {
									disMissToast();
									TextView textView = (TextView) LayoutInflater.from(Cocos2dRootActivity.this).inflate(R.layout.toasttextview_layout, null);
									textView.setText(getString(R.string.exit_msg, getString(R.string.app_name)));
									_quitToast = new Toast(getApplicationContext());
									_quitToast.setView(textView);
									_quitToast.setDuration(Toast.LENGTH_SHORT);
									_quitToast.setGravity(Gravity.BOTTOM, 0, 120);
									_quitToast.show();
									_backKeyPressed = true;
									new Timer(true).schedule(new TimerTask() {
										@Override
										public void run() {
											_backKeyPressed = false;
										}
									}, 2000);
								}
							});
						}
					}
				}
			});
	            
            ret = false;
        } else {
            if (_quitToast != null) {
                    _quitToast.cancel();
                    _quitToast = null;
            }
            ret = true;
        }
        return ret;
    }
    
    private boolean _backKeyDown = false;
    
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean retValue = false;
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		
		Map<String, Object> argMap = new HashMap<String, Object>();
		argMap.put("action", action);
		argMap.put("keyCode", keyCode);
		Object result = TvAppContext.getInstance().sendStatEventWithMap(this, "keyEvent", "home", argMap);
		if (result != null && result instanceof Boolean){
			if ((Boolean) result) return true;
		}
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			((JalroNorApp)getApplication()).getPartnerManager().playKeySound(event.getKeyCode());
		}
		// Arrow keys tell Utility that input came from keys rather than touch.
		if (event.getKeyCode() ==  KeyEvent.KEYCODE_DPAD_UP || event.getKeyCode() ==  KeyEvent.KEYCODE_DPAD_LEFT
		|| event.getKeyCode() ==  KeyEvent.KEYCODE_DPAD_DOWN || event.getKeyCode() ==  KeyEvent.KEYCODE_DPAD_RIGHT) {
			Utility.onTouchORKeyEvent(false);
		}
		
		BaseScene scene = SceneManager.instance.getRunningScene();
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() ==  KeyEvent.KEYCODE_BACK )
		{
			_backKeyDown = true;
		} else if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() ==  KeyEvent.KEYCODE_BACK) {
			// A back release without a matching press here is swallowed, so a press that started
			// elsewhere cannot trigger quit.
			if (!_backKeyDown)
				return true;
			_backKeyDown = false;
			PlayerActivity playerActivity = PlayerActivity.getInstance();
			// Swallows back while the player activity is finishing, so one press cannot close both
			// activities.
			if (playerActivity != null && playerActivity.isFinishing())
				return true;
			if (scene == null) {
				// 10 * 2000 ms is 20 seconds. For example, a back release 5000 ms after onCreate
				// with no running scene is ignored.
				if (System.currentTimeMillis() - _indexStartTime < 10 * 2000)
					return true;
			} else {
				// While the splash cannot be removed, back does nothing.
				if (mSplashView != null && !mSplashView.canRemove())
					return true;
				if (scene instanceof IndexScene) {
					//首页
					confirmQuitDialogTip();
					return true;
				} else if (scene != null && !scene.isEntered()) {
					//其它模块，只有Entered才进行后面的操作
					return true;
				} else if (scene != null && scene.isDirty() && !canSceneHandleBackKey()) {
					runOnGLThread(new Runnable() {
						public void run() {
							try {
								Destory();
							} catch (Throwable e) {}
						}
					});
					return true;
				}
			}
		}
		if (scene != null) {
            if (scene instanceof SearchScene && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
            {
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                // Only a false value is refreshed here; once latched it stays true until the Enter
                // release or a non-Enter key clears it at the end.
                if (!_searInputDisplay)
                	_searInputDisplay = imm != null && imm.isAcceptingText();
                
                if (_searInputDisplay)
                {
	                if (event.getAction() == KeyEvent.ACTION_UP)
	                {
	                    _searInputDisplay = false;
	                	return true;
	                }
	                			
	            	retValue = super.dispatchKeyEvent(event);
	                return retValue;
                }
            }
            else if (scene instanceof IndexScene && mSplashView != null && !mSplashView.canRemove() && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            	//是启动界面，吞掉确认事件
            	return true;
            }
            scene.handleKeyEvent(event.getKeyCode(), event.getAction());
        }
		_searInputDisplay = false;
		retValue = super.dispatchKeyEvent(event);
		return retValue;
	}
	
	/**
	 * Native code is consulted only from game version 201610270; below that, or if the call throws
	 * anything, the answer is false.
	 */
	private boolean canSceneHandleBackKey() {
		try {
			if (SceneManager.instance.getGameVersion() >= 201610270)
				return CanHandleBackKey();
		} catch (Throwable e) {}
		return false;
	}
	
	/**
	 * Destory always runs on the GL thread, and any Throwable it raises is ignored.
	 */
	public void finishCocos2d() {
		runOnGLThread(new Runnable() {
			public void run() {
				try {
					Destory();
				} catch (Throwable e) {}
			}
		});
	}

	private PopupWindow _progressDialog;
	private AppInvoke _appInvoke;
	
	private void showProgressBarView() {
        // The popup is anchored to the window's root view and fills it. The spinner animation
        // repeats until the popup is dismissed.
        View parentView = findViewById(android.R.id.content).getRootView();
        if (parentView != null){
            View layout = LayoutInflater.from(this).inflate(R.layout.refresh_popup, null, false);
            
            _progressDialog = new PopupWindow(parentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            _progressDialog.setContentView(layout);
            try {
                _progressDialog.showAtLocation(parentView, Gravity.CENTER, 0, 0);
                Animation loading = AnimationUtils.loadAnimation(this, R.animator.popup_loading);
                loading.setInterpolator(new LinearInterpolator());
                loading.setRepeatCount(Animation.INFINITE);        
                layout.findViewById(R.id.PopupLoading).startAnimation(loading);
            } catch (Exception e) {
            	
            }
        }
	}
	
	/**
	 * Does nothing while finishing or already showing. Calls from other threads are posted at the
	 * front of the handler queue so the popup appears before other pending UI work. They are
	 * dropped if the handler has been cleared.
	 */
	public void showProgressBar() {
		if (isFinishing() || isProgressBarShowing())
			return;
		
		if (Looper.myLooper() != Looper.getMainLooper()) {
			if (MainHandler != null) {
				MainHandler.postAtFrontOfQueue(new Runnable() {
					public void run() {
						showProgressBarView();
					}
				});
			}
		} else
			showProgressBarView();
	}
	
	public void closeProgressBar() {
		closeProgressBarDelayed(100);
	}

    /**
     * A delay of 0 or less, or a cleared handler, closes the popup at once. Otherwise the close is
     * posted; for example, closeProgressBar waits 100 ms.
     */
    public void closeProgressBarDelayed(long delayedMillis) {
    	if (!isProgressBarShowing())
    		return;
    	
    	if (delayedMillis <= 0 || MainHandler == null) {
    		closeProgressBarNow();
    	} else {
    		MainHandler.postDelayed(new Runnable() {
				public void run() {
					try {
						if (_progressDialog != null) {
				            _progressDialog.dismiss();
				            _progressDialog = null;
				        }
					} catch (Exception e) {
					}
				}
			}, delayedMillis);
    	}
	}

	public void closeProgressBarNow() {
        try {
            if (_progressDialog != null) {
                _progressDialog.dismiss();
                _progressDialog = null;
            }
        } catch (Exception e) {
        	
        }
	}
	
	public boolean isProgressBarShowing() {
		return _progressDialog != null && _progressDialog.isShowing();
	}

	public static final int TASK_CLOSEPROGRESSBAR = 6;

	protected Toast _toast;
	
	/**
	 * Posted with a 10 ms delay and nothing happens once the handler is cleared. The single _toast
	 * is reused. BOTTOM and TOP gravity get an 80 pixel offset; any other gravity centres the
	 * toast.
	 */
	public void showMessage(final String message, final int gravity) {
		if (MainHandler != null)
			MainHandler.postDelayed(new Runnable() {
				public void run() {
					try {
						TextView textView = (TextView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.toasttextview_layout, null);
						textView.setText(message);
						if (_toast == null)
							_toast = new Toast(getApplicationContext());
						
						_toast.setView(textView);
						_toast.setDuration(Toast.LENGTH_SHORT);
						if (gravity == Gravity.BOTTOM)
							_toast.setGravity(Gravity.BOTTOM, 0, 80);
						else if (gravity == Gravity.TOP)
							_toast.setGravity(Gravity.TOP, 0, 80);
						else
							_toast.setGravity(Gravity.CENTER, 0, 0);
						
						_toast.show();
					} catch (Throwable e) {}
				}
			}, 10);
	}
	
	/**
	 * The cancel runs on the handler thread, so a toast created there is not touched from another
	 * thread.
	 */
	public void disMissToast(){
		if (MainHandler != null && _toast != null){
			MainHandler.post(new Runnable(){
				@Override
				public void run() {
					if (_toast != null){
						_toast.cancel();
						_toast = null;
					}
				}
			});
		}
	}
	
	/**
	 * All three overloads do nothing after onDestroy has cleared MainHandler.
	 */
	public void SendMessage(Message msg) {
		if (MainHandler != null){
			MainHandler.sendMessage(msg);
		}
	}
	public void SendMessage(int cmd) {
		if (MainHandler != null){
			MainHandler.sendEmptyMessage(cmd);
		}
	}
	public void SendMessage(int cmd, long delay) {
		if (MainHandler != null){
			MainHandler.sendEmptyMessageDelayed(cmd, delay);
		}
	}
	public ListenerHandler MainHandler;

    public static final int TASK_LOOP_COMPLETE = 0;
	public static final int TASK_SHOWFILELIST = 2;
	public static final int TASK_REFRESHMEDIAINFOTHREAD = 3; //刷新媒体信息线程
	public static final int TASK_PLAYERBEGIN = 4; //播放器调用
	public static final int TASK_SHOWMESSAGE = 7; //显示短消息
	public static final int TASK_SHOWUPGRADE = 12; //显示升级
	private static final int TASK_CHECKWIFI_STATUE = 20; //检查WIFI状态
	public static final int TASK_KEEPSCREENON = 22; //保持屏幕长亮
	public static final int TASK_KEEPSCREENOFF = 23; //清除 保持屏幕长亮
	public  static final int TASK_READY = 25;	//初始化完成
	public  static final int TASK_HIDESTARTLAYOUT = 26;
	public  static final int TASK_IMAGELOADER = 27; //后台加载图片
	/**
	 * Only the four cases below act; any other what value passes through with no effect.
	 */
	public void handleMessage(Message msg) {
    	switch (msg.what) {
			case TASK_PLAYERBEGIN: {
				PlaybackLauncher.getInstance().play(msg.obj);
				break;
			}
			case TASK_REFRESHMEDIAINFOTHREAD: {
				if (_helper != null)
					_helper.start2();
				break;
			}
			case TASK_CLOSEPROGRESSBAR: {
				closeProgressBar();
				break;
			}
			case TASK_SHOWMESSAGE: {
				// The text comes from the "arg1" entry of the message data bundle; a null or empty
				// string shows nothing.
				String toastStr = msg.getData().getString("arg1");
				if (toastStr != null && toastStr.length() > 0)
					showMessage(toastStr, Gravity.CENTER);
				break;
			}
    	}
	}
	@Override
	public void setException(boolean isException, String crashInfo) {
		if (isException) {
			AppHelper.saveAppState();
			HashMap<String, String> arr = new HashMap<String, String>();
			arr.put("Crash", "normal");
			arr.put("LibType", Utility.getLibType().name());
			AnalyticsHelper.onEvent(this, "Crash", arr);
		}
		AppSettings.setHasException(isException);
		AppSettings.setExceptionString(crashInfo);
		if (isException) {
			StatHelper.flush(false);
			AppLogger.flush();
		}
	}
	@Override
	public void showExceptionDialog(final View.OnClickListener confirmListener , final View.OnClickListener cancelListener) {
		confirmListener.onClick(null);
	}
	@Override
	public String getToastString() {
		// This English text is returned only when the string resource is missing.
		String result = "I am sorry, program exception, will exit.";
		try {
			result = getString(R.string.crashhandler_excepiton_title);
		} catch (Resources.NotFoundException e) {
		}
		return result;
	}
	
	@Override
	public String getUploadLogUrl() {
		return AppSettings.buildLog2Url("crash");
	}
	
	public native int GetVersion();
	/**
	 * Types 301, 304 and 305 release the AudioTrack made by newAudioTrack. Type 315 passes command
	 * to the first scene's overlay state. Other types are ignored.
	 */
	public void NativeNofify(int flags, int type, int command) {
		switch (type) {
		case 301:
		case 304:
	    case 305:{
			if (_mAudioTrack != null) {
				_mAudioTrack.stop();
				_mAudioTrack.flush();
				_mAudioTrack.release();
				_mAudioTrack = null;
			}
	    }break;
	    case 315:
	    	IndexScene scene = SceneManager.instance.getFirstScene();
	        if (scene != null)
	        	scene.setOverlayState(command);
	    	break;
		}
	}
	@Override
	public void terminateProcess() {
		// Marks the quit as normal for the report in onDestroy, then finishes the activity.
		_terminated = true;
		Utility.LogD("my", "terminateProcess");
		finish();
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
        TvAppContext.getInstance().sendStatEvent(this, "touchEvent", "cocos2d", new String[]{"ev"}, new Object[]{ev});
		Utility.onTouchORKeyEvent(true);
		SceneManager.instance.getRunningScene();
		return super.dispatchTouchEvent(ev);
	}
	@Override
	public void notify(String topic, Object sender, Object data) {
		// The time string is sent to native code only when data is a non-empty String.
		if (topic.equals("notify_time_changed")) {
			if (data != null && data instanceof String) {
				String dateTime = (String) data;
				if (!Utility.stringIsEmpty(dateTime))
					SetTimeString(dateTime);
			}
		}
		else if ("notify_splashview_hide".equals(topic))
		{
			// Clearing the reference stops dispatchKeyEvent and onIndexReady from consulting the
			// splash.
			mSplashView = null;
		}
	}
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Passes the content view's touch mode to Utility once the window is attached.
		View view = findViewById(Window.ID_ANDROID_CONTENT);
		if (view != null) {
			boolean isInTouchMode = view.isInTouchMode();
			Utility.isViewInTouchMode(isInTouchMode);
		}
        TvAppContext.getInstance().sendStatEvent(this, "lifeCircleActivity", "onAttachedToWindow");
	}
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
        TvAppContext.getInstance().sendStatEvent(this, "lifeCircleActivity", "onDetachedFromWindow");
	}
}
