/*
 * Entry point of the SDK. The static block and checkIsLoadLib try to load the dbapi native
 * library, first by name and then from the app's lib folder, and record the result in isLoadLib.
 * An app calls getInstance with its Application and then init with its key and id. That sets
 * AppConfig2, rebuilds AdDataManager and requests the app status. Only a successful reply makes
 * InitCallback run the static init, which wipes and recreates the caches, creates the image and
 * database managers and schedules the device info upload. After that, isInit makes further static
 * init calls do nothing.
 */
package com.db.android.api;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.db.android.api.bitmap.core.LogUtil;
import com.db.android.api.ui.factory.Axis;
import com.db.android.api.utils.CommonUtils;
import com.db.android.api.utils.SystemInfo;

import java.io.File;

public class AdSystem {

	private static AdSystem instance;
	public Application context;
	public static boolean isLoadLib = false;
	public static boolean isInit = false;

	static {
		try {
			// If this fails, isLoadLib stays false and checkIsLoadLib tries a file path on each
			// getInstance call.
			System.loadLibrary("dbapi");
			isLoadLib = true;
		} catch (Throwable e) {
			isLoadLib = false;
		}
	}

	private AdSystem(Application context) {
		this.context = context;
	}

	private static void checkIsLoadLib(Context app) {
		if (isLoadLib || app == null) {
			return;
		}
		try {
			File file = app.getDir("lib",
					Context.MODE_PRIVATE);
		
			
			// The parent of the app_lib directory from getDir is the app data folder, so the path
			// becomes that folder's lib subfolder plus libdbapi.so.
			String path = file.getParentFile().getAbsolutePath()
					+ File.separator + "lib" + File.separator + "libdbapi.so";
			LogUtil.log("lib:"+path);
			 System.load(path);
			isLoadLib = true;
		} catch (Throwable e) {

			isLoadLib = false;
		}
		
	}

	/**
	 * Calling these while the library is not loaded throws UnsatisfiedLinkError, which is why
	 * fillDeviceParams checks isLoadLib first.
	 */
	public native static String getParams();
	public native static String getValidateParams();
	
	public static void setLogState(boolean state){
		AppConfig2.logEnabled = state;
	}
	
	public static void setViewBackground(boolean viewBackground) {
		AppConfig2.viewBackground = viewBackground;
	}

	/**
	 * If the library is not loaded yet, each call tries again. The first Application passed is the
	 * one kept.
	 */
	public static AdSystem getInstance(Application app) {
		checkIsLoadLib(app);
		if (instance == null) {
			synchronized (AdSystem.class) {
				if (instance == null) {
					instance = new AdSystem(app);
				}
			}
		}
		return instance;
	}

	/**
	 * The key must be set before fetchAppStatus, because that method reads it when building the
	 * status URL.
	 */
	public void init(String appKey, String appId) {
		AdDataManager.init(context);
		AppConfig2.setAppKey(appKey);
		AppConfig2.setAppId(appId);

		AdDataManager.getInstance(context).fetchAppStatus(context,
				new InitCallback(this));

	}
	/**
	 * Channel is set first so the status URL built during init includes it.
	 */
	public void init(String appKey, String appId,String channel){
		AppConfig2.channel = channel;
		init(appKey, appId);
	}

	public static void init(Context context) {
		if (!isInit) {
			Axis.init(context);
			AppConfig2.imageCachePath = context.getCacheDir()
					+ File.separator + "images";
			AppConfig2.videoCachePath = context.getCacheDir()
					+ File.separator + "videos";

			// 清空缓存
			CommonUtils.deleteDir(AppConfig2.videoCachePath);
			CommonUtils.deleteDir(AppConfig2.imageCachePath);

			// 重新创建缓存文件
			CommonUtils.makeDirs(AppConfig2.imageCachePath);
			CommonUtils.makeDirs(AppConfig2.videoCachePath);
			ImageManager.init(context);
			AdDbManager.init(context);
			AdDataManager adManager = AdDataManager.getInstance(context);
			SharedPreferences prefs = context.getSharedPreferences("dbfile",
					0);

			if (!prefs.getBoolean("isUploadDeviceInfos", false)) {

				SystemInfo.loadDeviceInfo();
				// new Handler() binds to the thread running this init, so that thread needs a
				// Looper.
				Handler handler = new Handler();
				handler.postDelayed(
						new DeviceInfoTask(adManager, context,
								prefs), 5000);

			}
			isInit = true;
		}

	}

}
