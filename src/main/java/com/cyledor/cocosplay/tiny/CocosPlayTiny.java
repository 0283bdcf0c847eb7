/*
 * Static facade that an app calls to configure and run the CocosPlay runtime. init stores the app
 * id, root path and context, then loadCocosPlaySdk loads the SDK jar from the SdkEnvironment path
 * when that file exists and starts pre-download, either in this process or through
 * CocosPlayTinyPreDownloadService. Most public methods pass their arguments straight to a. Switch
 * setters also record their arguments in switchInfo, which runGame sends with its Intent so
 * CocosPlayTinyLoadActivity can replay them where it runs. All state is held in static fields, so
 * init must run before runGame and before the getters that read those fields.
 */
package com.cyledor.cocosplay.tiny;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import com.cyledor.cocosplay.tiny.callback.CocosPlayAnalyseDownloadListener;
import com.cyledor.cocosplay.tiny.callback.CocosPlayCallbackListener;
import com.cyledor.cocosplay.tiny.callback.CocosPlayDemoGameEndedListener;
import com.cyledor.cocosplay.tiny.callback.CocosPlayDownloadCancelListener;
import com.cyledor.cocosplay.tiny.callback.CocosPlayDownloadInBackgroundListener;
import com.cyledor.cocosplay.tiny.callback.CocosPlayDownloadInMobileNetworkListener;
import com.cyledor.cocosplay.tiny.callback.CocosPlayGameDownloadListener;
import com.cyledor.cocosplay.tiny.callback.CocosPlayGameExitListener;
import com.cyledor.cocosplay.tiny.callback.CocosPlayGameStartListener;
import com.cyledor.cocosplay.tiny.callback.CocosPlayIncompatibleListener;
import com.cyledor.cocosplay.tiny.callback.CocosPlayLoadingGameFailedListener;
import com.cyledor.cocosplay.tiny.callback.CocosPlayPreGameBackListener;
import com.cyledor.cocosplay.tiny.callback.CocosPlayRequestGameInfoListListener;
import com.cyledor.cocosplay.tiny.callback.OnCocosPlaySDKDownloadListener;

import java.io.File;

public final class CocosPlayTiny
{
	public static final String TAG = "CocosPlayTiny";
	/**
	 * Set only by initConfig and returned by getContext; it stays null until one of the init
	 * overloads runs.
	 */
	private static Context context;
	/**
	 * Package-private so the load activity can write it through setAppId; initCocosPlaySDK with
	 * three arguments also overwrites it.
	 */
	static String appId;
	private static String rootPath;
	/**
	 * Guards against loading the SDK jar twice in one process; both loadCocosPlaySdk and
	 * loadCocosPlayJar check it before loading.
	 */
	private static boolean sdkLoaded;

	/**
	 * Stays null until setCustomGameActivity receives a non-empty name; runGame passes it on as
	 * the cocosplay_custom_game_activity extra.
	 */
	private static String customGameActivity = null;
    /**
     * Set only by initCustomLoadActivity; runGame with an orientation uses it as the target class
     * of its Intent.
     */
    private static Class customLoadActivityClass = null;
	/**
	 * Only the init overloads that take a className set this to true, and nothing resets it. It
	 * decides which pre-download path loadCocosPlaySdk takes.
	 */
	private static boolean customLoadEnabled = false;
    /**
     * These values are only written to the log in initConfig; the public getVersion and
     * getVersionCode return values from a instead.
     */
    private static String version="1.6.3.0";
    private static int versionCode=1630;
    /**
     * Holds the SDK download listener together with the cancelled flag that cancelDownload sets.
     */
    private static SdkDownloadListenerHolder sdkDownloadListeners = new SdkDownloadListenerHolder(false);
    /**
     * Accumulates every recorded switch call for the whole process. Entries are keyed by setter
     * name, so a repeated call replaces the earlier entry instead of adding one.
     */
    private static SwitchInfo switchInfo = new SwitchInfo();

	private CocosPlayTiny()
	{

	}

	/**
	 * Does nothing when the SDK file at getCocosPlaySDKPath is missing, and does nothing on a
	 * repeat call once sdkLoaded is true.
	 */
	static void loadCocosPlaySdk(Context context)
	{
		String sdkPath = getCocosPlaySDKPath();
		File sdkFile = new File(sdkPath);
		if (sdkFile.exists())
		{
			if (sdkLoaded)
			{
				return;
			}
			// The flag is set before SdkJarLoader runs, so any later call returns at the check
			// above without loading again.
			sdkLoaded = true;
			SdkJarLoader.load(context, sdkPath,SdkEnvironment.getOptimizedDirectory(), SdkEnvironment.getLibrarySearchPath());
			// With a custom load activity, pre-download starts here only inside a process whose
			// name ends with COCOSPLAY_DOWNLOAD_PROCESS. Any other process hands the work to
			// CocosPlayTinyPreDownloadService through the cappid and rootPath extras.
			if(customLoadEnabled){
				// Inside the download process, pre-download starts only if CocosPlayUtils reports
				// the SDK as loaded. Otherwise the call is skipped without any retry.
				if(CocosPlayUtils.getProcessName(context).endsWith("COCOSPLAY_DOWNLOAD_PROCESS")) {
					if(CocosPlayUtils.isSdkLoaded(context)) {
                        Log.i(TAG,"启动预下载服务");
						a.startPreDownload(context,appId,rootPath);
					}
				}else {
					Intent intent = new Intent(context, CocosPlayTinyPreDownloadService.class);
					intent.putExtra("cappid",CocosPlayTiny.appId);
					intent.putExtra("rootPath",CocosPlayTiny.rootPath);
					context.startService(intent);
				}
			}else {
				// Without a custom load activity, pre-download always runs in the calling process,
				// but again only after CocosPlayUtils confirms that the SDK is loaded.
				if(CocosPlayUtils.isSdkLoaded(context)) {
                    Log.i(TAG,"启动预下载服务");
					a.startPreDownload(context,appId,rootPath);
				}
			}
		}
	}

	/**
	 * Must run before loadCocosPlaySdk, because that method reads the SdkEnvironment paths and
	 * passes appId and rootPath on to pre-download.
	 */
	private static void initConfig(Context context, String cappid, String rootPath)
	{
		CocosPlayTiny.context = context;
        SdkEnvironment.init(context);
		CocosPlayTiny.appId = cappid;
		CocosPlayTiny.rootPath = rootPath;
		Log.i(TAG,"sVersion: "+ version+" sVersionCode: "+ versionCode);
	}
	
	/**
	 * @param className
	 *            自定义CocosPlay启动的Activity
	 *            <p>
	 *            <b>注意：在AndroidManifest.xml中定义的Activity的android-name<b>
	 */
	static void initCustomLoadActivity(String className) {
        try {
			// An empty name, or a class whose direct superclass is not CocosPlayTinyLoadActivity,
			// throws a RuntimeException that the catch below does not handle. Only a missing class
			// is logged, and in that case customLoadActivityClass keeps its previous value.
			if (CocosPlayUtils.isEmpty(className))
			{
				throw new RuntimeException("The parameter of initCustomLoadActivity can't is empty!!!");
			}
            Class customClass;
			customClass=Class.forName(className);
			// Only the direct parent is compared. A class extending a subclass of
			// CocosPlayTinyLoadActivity is therefore rejected.
			if (customClass.getSuperclass() != CocosPlayTinyLoadActivity.class)
			{
				throw new RuntimeException(className + " must extends com.cyledor.cocosplay.tiny.CocosPlayTinyLoadActivity!!!");
			}
            customLoadActivityClass=customClass;
		} catch (ClassNotFoundException e)
		{
			Log.e(TAG, "load " + className + " failed!!!");
			e.printStackTrace();
		}
	}

	static void setAppId(String appId)
	{
		CocosPlayTiny.appId = appId;
	}

	static void setSdkLoaded(boolean sdkLoaded)
	{
		CocosPlayTiny.sdkLoaded = sdkLoaded;
	}

	static boolean isSdkLoaded()
	{
		return sdkLoaded;
	}

    static Class getCustomLoadActivityClass(){
        return customLoadActivityClass;
    }

	static void setRootPath(String rootPath)
	{
		CocosPlayTiny.rootPath = rootPath;
	}

	static String getCustomGameActivity()
	{
		return customGameActivity;
	}

	// 空值时保留原有设置
	static void setCustomGameActivity(String gameActivityName)
	{
		if (!CocosPlayUtils.isEmpty(gameActivityName))
		{
			customGameActivity = gameActivityName;
		}
	}

	// *******************************公开方法******************************************//

	public static String getVersion(){
		return a.getVersion();
	}

    public static int getVersionCode() {
		return a.getVersionCode();
	}

	/**
	 * 游戏初始化
	 * 
	 * @param context
	 *            应用上下文
	 * @param cappid
	 *            游戏服标识
	 * @param rootPath
	 *            游戏包目录
	 */
	public static void init(Context context, String cappid, String rootPath)
	{
		// Configuration is stored first because loadCocosPlaySdk depends on SdkEnvironment having
		// been initialised and on appId and rootPath being set.
		initConfig(context, cappid, rootPath);
		loadCocosPlaySdk(context);
	}

	/**
	 * 游戏初始化
	 * 
	 * @param context
	 *            应用上下文
	 * @param cappid
	 *            游戏服标识
	 * @param rootPath
	 *            游戏包目录
	 * @param className
	 *            自定义CocosPlay启动的Activity
	 *            <p>
	 *            <b>注意：在AndroidManifest.xml中定义的Activity的android-name<b>
	 */
	public static void init(Context context, String cappid, String rootPath, String className)
	{
		// The flag is set before delegating so that loadCocosPlaySdk takes the custom-load path.
		// The custom class is resolved only after the SDK load attempt.
		customLoadEnabled = true;
		init(context, cappid, rootPath);
		initCustomLoadActivity(className);
	}

	/**
	 * 游戏初始化
	 * 
	 * @param context
	 *            应用上下文
	 * @param cappid
	 *            游戏服标识
	 * @param rootPath
	 *            游戏包目录
	 * @param className
	 *            自定义CocosPlay启动的Activity
	 *            <p>
	 *            <b>注意：在AndroidManifest.xml中定义的Activity的android-name<b>
	 * @param gameActivityName
	 *            自定义游戏启动的Activity
	 */
	public static void init(Context context, String cappid, String rootPath, String className, String gameActivityName)
	{
		init(context, cappid, rootPath, className);
		// Runs after the four-argument init; an empty gameActivityName leaves any earlier value in
		// place.
		setCustomGameActivity(gameActivityName);
	}

	/**
	 * 初始化CocosPlaySDK
	 * 
	 * @param act
	 *            非空
	 */
	public static boolean initCocosPlaySDK(Activity act)
	{
		// Uses the appId and rootPath stored by init or by the load activity. If neither has run,
		// both are passed as null.
		boolean isAutoDownloadSuc = a.initCocosPlaySDK(act, appId, rootPath);
		return isAutoDownloadSuc;
	}

	/**
	 * 初始化CocosPlaySDK
	 * 
	 * @param act
	 *            非空
	 * @param cappid
	 *            游戏服标识
	 * @param rootPath
	 *            游戏包目录
	 */
	public static boolean initCocosPlaySDK(Activity act, String cappid, String rootPath)
	{
		// Stores cappid for later calls such as runGame, but the rootPath passed here is not
		// stored in the rootPath field.
		setAppId(cappid);
		return a.initCocosPlaySDK(act, cappid, rootPath);
	}

	/**
	 * 是否CocosPlay进程
	 */
	public static boolean isCocosPlayProcess(Context context)
	{
		return CocosPlayUtils.isCocosPlayProcess(context);
	}

	public static void pause()
	{
		a.pause();
	}

	public static void resume()
	{
		a.resume();
	}

	/**
	 * 关闭游戏
	 */
	public static void closeGame()
	{
		a.closeGame();
	}

	public static boolean destroy()
	{
		return a.destroy();
	}

	/**
	 * 获取游戏的Activity
	 */
	public static Activity getActivity()
	{
		return a.getActivity();
	}

	/**
	 * 获取APPID
	 * 
	 * @return 服务标识
	 */
	public static String getCAppID()
	{
		return a.getCAppID();
	}

	public static int getGameVersionCode()
	{
		return a.getGameVersionCode();
	}

	/**
	 * 获取CocosPlaySDK的的路径
	 */
	public static String getCocosPlaySDKPath()
	{
		return SdkEnvironment.getSdkPath();
	}

	/**
	 * 
	 * @return 获取rootPath配置
	 */
	public static String getRootPath()
	{
		return a.getRootPath();
	}
	
	/**
	 * 获取Intent
	 */
	public static Intent getGameIntent()
	{
		return a.getGameIntent();
	}

	/**
	 * 通过自定义的加载Activity启动游戏
	 */
	public static void runGame(Activity act, String gameKey, int orientation, Intent extraParams)
	{
		// Requires the init overload that takes a className; without it customLoadActivityClass is
		// null. CocosPlayTinyLoadActivity.onCreate reads back each extra under the same key, and
		// defaults orientation to landscape if it is absent.
		Intent intent = new Intent(act, customLoadActivityClass);
		intent.putExtra("cocosplay_channel_id", appId);
		intent.putExtra("cocosplay_root_path", rootPath);
		intent.putExtra("cocosplay_game_key", gameKey);
		intent.putExtra("cocosplay_custom_game_activity", customGameActivity);
		intent.putExtra("cocosplay_game_orientation", orientation);
		if (extraParams != null)
		{
			intent.putExtra("cocosplay_extra_parameters", extraParams);
		}
		// The recorded switches travel with the Intent as a Parcelable. This lets the load
		// activity reapply them by reflection in its own process.
		intent.putExtra("switchInfo", switchInfo);
		act.startActivity(intent);
	}

	/**
	 * 游戏 生成Activity
	 */
	public static void runGame(Activity act, String gameKey, Drawable icon)
	{
		a.runGame(act, gameKey, icon);
	}

	/**
	 * 游戏 生成Activity
	 */
	public static void runGame(Activity act, String gameKey, String shortcutTitle)
	{
		a.runGame(act, gameKey, shortcutTitle);
	}

	/**
	 * 游戏直接生产Intent
	 * 
	 * @param act
	 * @param gameKey
	 * @param shortcutTitle
	 * @param extraParams
	 */
	public static void runGame(Activity act, String gameKey, String shortcutTitle, Intent extraParams)
	{
		a.runGame(act, gameKey, shortcutTitle, extraParams);
	}

	/**
	 * 取消SDK更新
	 */
	public static void cancelDownload()
	{
        // Only marks the listener holder as cancelled; nothing is stopped from within this method.
        sdkDownloadListeners.setCancelled(true);
	}

	/**
	 * 取消游戏更新
	 */
	public static void cancelGameDownload()
	{
		a.cancelGameDownload();
	}

	/**
	 * 退出所有窗口
	 */
	public static void closeAllWindows()
	{
		a.closeAllWindows();
	}

	/**
	 * 得到Context
	 */
	public static Context getContext()
	{
		// Returns the context stored by initConfig. setContext below passes its argument to a and
		// does not change this field.
		return context;
	}

	public static void setContext(Context context)
	{
		a.setContext(context);
	}

	/**
	 * 移动网络下是否自动下载资源
	 */
	public static boolean isResourceAutoDownloadInMobileNetworkEnabled()
	{
		return a.isResourceAutoDownloadInMobileNetworkEnabled();
	}

	public static void setResourceAutoDownloadInMobileNetworkEnabled(boolean value)
	{
		a.updateResourceAutoDownloadInMobileNetworkEnabled(value);
        // Each recording switch setter follows the same pattern. The value is passed to a, then
        // stored under the setter's own name with parameter types matching the method invoked by
        // reflection later. The name must also appear in the load activity's SWITCH_METHOD_NAMES,
        // or it will not be replayed.
        switchInfo.putSwitch("setResourceAutoDownloadInMobileNetworkEnabled",new SwitchInfo.SwitchValue(new Class[]{boolean.class},new Object[]{value}));
	}

	public static void setNetworkStatusPromptForResourceOnly(boolean value)
	{
		a.updateNetworkStatusPromptForResourceOnly(value);
        switchInfo.putSwitch("setNetworkStatusPromptForResourceOnly",new SwitchInfo.SwitchValue(new Class[]{boolean.class},new Object[]{value}));
	}

	/**
	 * 获取断网提示资源可下载状态
	 */
	public static boolean isNetworkStatusPromptForResourceOnly()
	{
		return a.isNetworkStatusPromptForResourceOnly();
	}

	/**
	 * 设置断网提示
	 * 
	 * @param value
	 */
	public static void setNetworkStatusPromptEnabled(boolean value)
	{
		a.updateNetworkStatusPromptEnabled(value);
        switchInfo.putSwitch("setNetworkStatusPromptEnabled",new SwitchInfo.SwitchValue(new Class[]{boolean.class},new Object[]{value}));
	}

	/**
	 * 获取断网提示状态
	 */
	public static boolean isNetworkStatusPromptEnabled()
	{
		return a.isNetworkStatusPromptEnabled();
	}

	/**
	 * 加载CocosPlay Jar
	 * 
	 * @param jarPath
	 *            CocosPlay Jar包目录路径
	 */
	public static boolean loadCocosPlayJar(Context context, String jarPath)
	{
		// Unlike loadCocosPlaySdk, this loads a jar from a caller-given path and verifies the
		// result afterwards, and it starts no pre-download. It returns true at once if the SDK is
		// already marked loaded.
		File cocosPlayJar = new File(jarPath);
		if (!cocosPlayJar.exists())
		{
			Log.e(TAG, "loadCocosPlayJar failed, cocosplay jar not exist!!!");
			return false;
		}
		if (sdkLoaded)
		{
			return true;
		}
		SdkJarLoader.load(context, jarPath,SdkEnvironment.getOptimizedDirectory(),SdkEnvironment.getLibrarySearchPath());

		// The check uses the context stored by init rather than the context parameter. A failed
		// check resets sdkLoaded so that a later call can try again.
		if (!CocosPlayUtils.isSdkLoaded(getContext()))
		{
			sdkLoaded = false;
			return false;
		}
		sdkLoaded = true;
		return true;
	}

	/**
	 * SDK是否加载状态
	 */
	public static boolean isCocosPlaySDKLoaded(Context context)
	{
		return CocosPlayUtils.isSdkLoaded(context);
	}

	/**
	 * 获取CocosPlaySDK更新监听
	 */
	public static OnCocosPlaySDKDownloadListener getOnCocosPlaySDKDownloadListener()
	{
        return sdkDownloadListeners.getListener();
	}

	/**
	 * SDK升级或下载监听
	 * 
	 * @param listener
	 */
	public static void setOnCocosPlaySDKDownloadListener(OnCocosPlaySDKDownloadListener listener)
	{
        sdkDownloadListeners.setListener(listener);
	}

	/**
	 * 准备CocosPlaySDK，SDK不存在时回调错误码-1
	 * 
	 * @param onCocosPlaySDKDownloadListener
	 */
	public static void prepareCocosPlaySDK(OnCocosPlaySDKDownloadListener onCocosPlaySDKDownloadListener)
	{
		// The listener is registered before the file check, so either outcome below is delivered
		// to it.
		setOnCocosPlaySDKDownloadListener(onCocosPlaySDKDownloadListener);
		File sdkFile = new File(CocosPlayTiny.getCocosPlaySDKPath());
		if (sdkFile.exists())
		{
            // When the SDK file already exists, it is treated as downloaded and readiness is
            // announced at once, without any download.
            sdkDownloadListeners.markDownloaded();
            SdkDownloadListenerHolder.notifySdkReady(getContext());
		} else
		{
            // A missing SDK file is reported as failure code -1; this method never starts a
            // download.
            sdkDownloadListeners.notifyDownloadFailure(-1);
		}
	}

	/**
	 * 游戏是否开启单机模式
	 */
	public static boolean isGameModeStandAloneEnabled()
	{
		return a.isGameModeStandAloneEnabled();
	}

	public static int getGameMode()
	{
		return a.getGameMode();
	}
	
	/**
	 * 控制是否显示游戏返回键
	 * 
	 * @param value
	 */
	public static void setShowGameBackBtnEnabled(boolean value)
	{
		a.updateShowGameBackBtnEnabled(value);
        switchInfo.putSwitch("setShowGameBackBtnEnabled",new SwitchInfo.SwitchValue(new Class[]{boolean.class},new Object[]{value}));
	}
	
	/**
	 * 控制游戏是否显示返回键
	 */
	public static boolean isShowGameBackBtnEnabled()
	{
		return a.isShowGameBackBtnEnabled();
	}
	
	/**
	 * 设置loading界面的背景是否显示
	 * @param gameKey
	 * @param enabled
	 */
	public static void setLoadingBgShowEnabled(String gameKey,boolean enabled)
	{
		a.updateLoadingBgShowEnabled(gameKey,enabled);
        // The game key is appended after a comma, for example "setLoadingBgShowEnabled,g1", so
        // each game keeps its own entry. The load activity splits the comma to recover the method
        // name.
        switchInfo.putSwitch("setLoadingBgShowEnabled,"+gameKey,new SwitchInfo.SwitchValue(new Class[]{String.class,boolean.class},new Object[]{gameKey,enabled}));
	}
	
	/**
	 * 设置loading界面是否有音乐背景
	 * @param gameKey
	 * @param enabled
	 * @param musicPath
	 */
	public static void setLoadingMusicPlayEnabled(String gameKey,boolean enabled, String musicPath)
	{
		a.updateLoadingMusicPlayEnabled(gameKey,enabled, musicPath);
        // The three recorded parameter types must match the declared parameter list of the method
        // the load activity looks up by reflection.
        switchInfo.putSwitch("setLoadingMusicPlayEnabled,"+gameKey,new SwitchInfo.SwitchValue(new Class[]{String.class,boolean.class,String.class},new Object[]{gameKey,enabled,musicPath}));
	}
	
	/**
	 * 设置游戏的方向
	 * @param orientation
	 */
	public static void setGameOrientation(int orientation)
	{
		// Orientation is not recorded in switchInfo. runGame carries it separately as the
		// cocosplay_game_orientation extra.
		a.setGameOrientation(orientation);
	}
	
	/**
	 * 设置游戏是否生成快捷方式
	 * @param val
	 */
	public static void setAutoAddShortcutEnabled(boolean val) {
		a.updateAutoAddShortcutEnabled(val);
		// Recorded under the plain method name, so only the latest value is replayed.
		switchInfo.putSwitch("setAutoAddShortcutEnabled",new SwitchInfo.SwitchValue(new Class[]{boolean.class},new Object[]{val}));
	}
	
	public static boolean isAutoAddShortcutEnabled() {
		return a.isAutoAddShortcutEnabled();
	}

	public static void setLoadingCancelled(boolean isCanceled)
	{
		a.setLoadingCancelled(isCanceled);
	}
	
	/**
	 * 设置附加信息
	 * @param sloader
	 */
	public static void setCocosAdditional(String sloader)
	{
		a.setCocosAdditional(sloader);
	}
	
	/**
	 * 获取游戏的方向
	 */
	public static int getGameOrientation()
	{
		return a.getGameOrientation();
	}
	
	/**
	 * 下载监听回调
	 * @param listener
	 */
	public static void setAnalyseDownloadListener(CocosPlayAnalyseDownloadListener listener)
	{
		a.setAnalyseDownloadListener(listener);
	}
	
	/**
	 * 下载进度监听
	 * @param listener
	 */
	public static void setOnGameDownloadListener(CocosPlayGameDownloadListener listener)
	{
		a.setOnGameDownloadListener(listener);
	}
	
	public static void setOnGameStartListener(CocosPlayGameStartListener listener)
	{
		a.setOnGameStartListener(listener);
	}
	
	public static void setOnGameExitListener(CocosPlayGameExitListener listener)
	{
		a.setOnGameExitListener(listener);
	}
	
    public static void setOnPreGameBackListener(CocosPlayPreGameBackListener listener) {
    	a.setOnPreGameBackListener(listener);
    }
	
	/**
	 * 请求游戏信息列表
	 * @param page
	 * @param size
	 * @param listener
	 */
	public static void requestGameInfoList(int page, int size ,CocosPlayRequestGameInfoListListener listener)
	{
		a.requestGameInfoList(page, size, listener);
	}

	public static void setOnDownloadCancelListener(CocosPlayDownloadCancelListener listener)
	{
		a.setOnDownloadCancelListener(listener);
	}
	
	public static void setOnDownloadInMobileNetworkListener(CocosPlayDownloadInMobileNetworkListener listener)
	{
		a.setOnDownloadInMobileNetworkListener(listener);
	}
	
	public static void setOnDownloadInBackgroundListener(CocosPlayDownloadInBackgroundListener listener)
	{
		a.setOnDownloadInBackgroundListener(listener);
	}
	
	public static void setOnGameDownloadedListener(CocosPlayCallbackListener listener)
	{
		a.setOnGameDownloadedListener(listener);
	}
	
	public static void setOnGameSceneAllDownloadedListener(CocosPlayCallbackListener listener)
	{
		a.setOnGameSceneAllDownloadedListener(listener);
	}

    public static void setOnIncompatibleListener(CocosPlayIncompatibleListener listener)
    {
        a.setOnIncompatibleListener(listener);
    }

    public static String getIncompatibleDialogContent()
    {
        return a.getIncompatibleDialogContent();

    }

    public static String getIncompatibleDialogBtnText()
    {
        return a.getIncompatibleDialogBtnText();
    }

    public static void setSubChannel(String subChannel)
    {
        a.setSubChannel(subChannel);
    }

    public static boolean getGameBackNativeEventEnabled(String gameKey)
    {
        return a.getGameBackNativeEventEnabled(gameKey);
    }

    public static void setGameBackNativeEventEnabled(String gameKey,boolean enabled)
    {
        a.setGameBackNativeEventEnabled(gameKey,enabled);
    }

    public static void setNotificationIntent(String clickAction,Intent intent)
    {
        a.setNotificationIntent(clickAction, intent);
    }

    public static Intent getNotificationIntent(String clickAction)
    {
        return a.getNotificationIntent(clickAction);
    }

    public static void setGameIntent(Intent intent)
    {
        a.setGameIntent(intent);
    }

	public static void setGameModeStandAloneEnabled(boolean isGlobalStandAlone)
    {
        a.setGameModeStandAloneEnabled(isGlobalStandAlone);
    }

    public static void setOnLoadingGameFailedListener(CocosPlayLoadingGameFailedListener listener)
    {
        a.setOnLoadingGameFailedListener(listener);
    }

    public static void setGameExitActivityEnabled(boolean enabled,String gameKey,Bundle bundle)
    {
        a.updateGameExitActivityEnabled(enabled,gameKey,bundle);
        // The key does not include gameKey, so a later call for another game replaces this entry
        // and only the last game's Bundle is replayed. The Bundle argument is written with
        // writeBundle when the Intent is parcelled.
        switchInfo.putSwitch("setGameExitActivityEnabled",new SwitchInfo.SwitchValue(new Class[]{boolean.class,String.class,Bundle.class},new Object[]{enabled,gameKey,bundle}));
    }

    public static boolean isGameExitActivityEnabled(String gameKey)
    {
        return a.isGameExitActivityEnabled(gameKey);
    }

    public static Bundle getGameExitIntentExtra(String gameKey)
    {
        return a.getGameExitIntentExtra(gameKey);
    }

    public static String getDemoEndedDialogContent()
    {
        return a.getDemoEndedDialogContent();
    }

    public static String getDemoEndedDialogBtnText()
    {
        return a.getDemoEndedDialogBtnText();
    }

    public static void setDemoGameEndedListener(CocosPlayDemoGameEndedListener demoGameEndedListener)
    {
        a.setDemoGameEndedListener(demoGameEndedListener);
    }

    public static boolean clearGameCache(String gameKey)
    {
        return a.clearGameCache(gameKey);
    }

    public static boolean cleanAllGameCache()
    {
        return a.cleanAllGameCache();
    }

    public static void deleteShortcut(Context context,Intent intent,String shortcutTitle)
    {
    	a.deleteShortcut(context, intent, shortcutTitle);
    }
}
