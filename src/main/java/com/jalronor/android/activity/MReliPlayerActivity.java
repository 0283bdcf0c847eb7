/*
 * Starts the player and its home screen. On create it checks that the app's native lib folder
 * exists, picks a decoder build that matches the CPU's architecture and features, and loads that
 * build's two native libraries. It then does one of two things: it plays a file, http or content
 * URI handed in by an external VIEW intent, or it shows the tiled home screen. For the home
 * screen, a background thread downloads index.json, onRequestDone fills five tile lists from it,
 * and message 25 builds one linked tile page per tab. Observer notifications and timers are turned
 * into handler messages, such as 3 to refresh media info, 4 to play and 27 to poll the tile
 * loader. The class also serves as the crash-handler callback.
 */
package com.jalronor.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.CookieSyncManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnovio.android.net.share.SambaManager;
import com.belnovio.android.net.share.UpnpManager;
import com.belnovio.android.player.CpuInfo;
import com.belnovio.android.util.CacheManager;
import com.belnovio.android.util.CrashHandler;
import com.belnovio.android.util.MRImageLoader;
import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.TileLoader;
import com.belnovio.android.util.Utility;
import com.jalronor.android.AppHelper;
import com.jalronor.android.AppLogger;
import com.jalronor.android.MediaInfoLoader;
import com.jalronor.android.PlaybackLauncher;
import com.jalronor.android.R;
import com.jalronor.android.StatHelper;
import com.jalronor.android.WebDataApi;
import com.jalronor.android.adapter.ViewPagerAdapter;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.database.LocalDatabase;
import com.jalronor.android.fragment.BaseFragment;
import com.jalronor.android.model.Category;
import com.jalronor.android.model.LiveChannelManager;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.PlayList;
import com.jalronor.android.model.TileData;
import com.jalronor.android.model.WebVideoContext;
import com.jalronor.android.view.TabPagerIndicator;
import com.jalronor.android.view.TileContainerView;
import com.jalronor.android.view.TileView;
import com.jalronor.android.view.widget.DialogBuilder;
import com.jalronor.android.view.widget.ScrollerWithInterpolator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class MReliPlayerActivity extends MRBaseActivity implements MRObserver, CrashHandler.ExceptionCallback {
	/**
	 * Set only when the activity was launched by ACTION_VIEW. It turns startBackgroundInit into a
	 * no-op and stops the end of playback from triggering a media-info refresh.
	 */
	private boolean fromExternalIntent = false;
	
	/**
	 * Created in onCreate and released and nulled in onDestroy, so every later use checks for null
	 * first.
	 */
	private MediaInfoLoader mediaInfoRefresher = null;
	
	/**
	 * Filled by onRequestDone from index.json and bound by message 25 to the five tab pages, in
	 * the order recommend, web video, live, user, setting.
	 */
	ArrayList<TileData> recommendTiles = new ArrayList<TileData>();
	ArrayList<TileData> webVideoTiles = new ArrayList<TileData>();
	ArrayList<TileData> liveTiles = new ArrayList<TileData>();
	ArrayList<TileData> userTiles = new ArrayList<TileData>();
	ArrayList<TileData> settingTiles = new ArrayList<TileData>();
	
	
	/**
	 * Splash layout. It is made visible only on a fresh create and hidden by message 26.
	 */
	private RelativeLayout starterLayout;
	
	private BaseFragment menuController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// With DEBUG off, onStart skips dumping the observer registry.
		Utility.DEBUG = false;
		
		super.onCreate(savedInstanceState);
		mediaInfoRefresher = new MediaInfoLoader(this);

		// The cookie sync manager must exist before onResume and onPause call getInstance on it.
		android.webkit.CookieSyncManager.createInstance(this);
		
		// 检查包是否安装完整
		boolean install = true;
		String errorInfo = "";
		// The lib folder beside the files dir is the app's native library directory. If it is
		// missing, the dialog's OK, Cancel and cancel actions all end every open activity, and no
		// libraries are loaded.
		File fl = this.getApplicationContext().getFilesDir();
		File nativelibsFilePath = new File(fl, "../lib");
		Utility.LogE("install", nativelibsFilePath.getAbsolutePath());
		if (!nativelibsFilePath.exists()) {
			install = false;
			errorInfo = getString(R.string.package_install_error);
			new DialogBuilder(this).setTitle(R.string.package_reinstall_title).setContent(errorInfo)
				.setPositiveButton(R.string.ok, new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finishAllActivities();
					}
				})
				.setNegativeButton(R.string.cancel, new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finishAllActivities();
					}
				})
				.createDialog(new DialogBuilder.onDialogCancelListener() {
					@Override
					public void onCancel() {
						finishAllActivities();
					}
				}).show();
			Utility.LogE("Error", "install failure.");
		}
		
		if (install) {
			CpuInfo cpuInfo = new CpuInfo();
			String cpuArch = cpuInfo.getProcessor();
			String cpuArm = cpuInfo.getArchitecture();
			// A CPU that reports architecture 7 but whose processor string contains "(v6l)" is
			// handled as ARMv6. For example, architecture "7" with processor "ARMv6-compatible
			// processor rev 7 (v6l)" takes the v6 branch.
			boolean prefv6 = cpuArm.startsWith("7") && cpuArch.matches(".*\\s+\\(v6l\\).*") ? true : false;
			String pkg = null;
			String suffix = null;
			boolean ok = false;
			// Features are tested from richest to plainest: NEON, then VFPv3, then plain v7a. The
			// suffix becomes part of both library names, so "_v7neon" gives libffmpeg_v7neon.so
			// and libanchor3jni_v7neon.so.
			if (cpuArm.startsWith("7") && !prefv6) {
				Utility.LogD("cpu_info", "armv7 cpu");
				if (cpuInfo.supportsNeon()) {
					pkg = "com.belnovio.android.libv7aneon";
					suffix = "_v7neon";
					ok = true;
					Utility.LogD("cpu_info", "support Neon");
				} else if (cpuInfo.supportsVfpv3()){
					pkg = "com.belnovio.android.libv7avfpv3";
					suffix = "_v7vfpv3";
					ok = true;
					Utility.LogD("cpu_info", "support vfpv3");
				} else {
					pkg = "com.belnovio.android.libv7a";
					suffix = "_v7a";
					ok = true;
					Utility.LogD("cpu_info", "support vfp");
				}
			} else if (cpuArm.startsWith("6") || prefv6){
				Utility.LogD("cpu_info", "armv6");
				if (cpuInfo.supportsVfp()) {
					pkg = "com.belnovio.android.libv6vfp";
					suffix = "_v6vfp";
					ok = true;
					Utility.LogD("cpu_info", "support vfp");
				} else {
					pkg = "com.belnovio.android.libv6";
					suffix = "_v6";
					ok = true;
				}
			} else if (cpuArm.startsWith("5")) {
				Utility.LogD("cpu_info", "armv5");
				if (cpuInfo.supportsVfp()) {
					pkg = "com.belnovio.android.libv5tevfp";
					suffix = "_v5tevfp";
					ok = true;
					Utility.LogD("cpu_info", "support vfp");
				} else {
					pkg = "com.belnovio.android.libv5te";
					suffix = "_v5te";
					ok = true;
				}
			} else {
				// An unknown architecture leaves ok false, so no library is loaded and nothing
				// further happens in onCreate.
				Utility.LogE("cpu_info", "cpu not support arch:" + cpuArm);
			}
			
			if (ok)
				ok = loadNativeLibs(pkg, suffix);
			
			if (ok) {
				Intent intent = getIntent();
				String action = intent.getAction();
				ObserverManager.getInstance().addObserver("notify_playactivity_end",
						this);
				// External launch. The data URI is dispatched by its scheme, and every failure
				// path finishes the activity.
				if (Intent.ACTION_VIEW.equals(action)) {
					ObserverManager.getInstance().addObserver(
							"notify_activityend_fromouter", this);
					
					fromExternalIntent = true;
					String dataString = Uri.decode(intent.getDataString());
					// A missing data string becomes empty, which matches no scheme and ends in the
					// invalid-video toast.
					if (dataString == null)
						dataString = "";
					
					boolean success = false;
					if (dataString.startsWith("file://")) {
						String inputPath = dataString
								.substring("file://".length());
						PlayList playList = AppHelper
								.buildPlayList(inputPath);
						success = playList != null;
						if (success) {
							playList(playList);
							startBackgroundInit();
						} else {
							finish();
						}
					} else if (dataString.startsWith("http://")) {
						PlayItem playItem = new PlayItem(dataString, null, 0, 1);
						playItem(playItem);
						startBackgroundInit();
					} else if (dataString.startsWith("content://")) {
						// The content URI is resolved to a file path through its DATA column. A
						// SecurityException from the query leaves the cursor null, which finishes
						// the activity.
						Uri uri = Uri.parse(dataString);
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor cursor = null;
						try {
							cursor = getContentResolver().query(uri, proj, null,
									null, null);
						} catch (SecurityException ex) {
							ex.printStackTrace();
						}
						if (cursor == null) {
							finish();
						} else {
							int column_index = 0;
							String inputPath = "";
							try {
								column_index = cursor
										.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							} catch (IllegalArgumentException ex) {
								finish();
								return;
							} catch (CursorIndexOutOfBoundsException ex) {
								finish();
								return;
							}
							// On an empty cursor the read fails quietly and inputPath stays empty
							// before it is passed to buildPlayList.
							try {
								cursor.moveToFirst();
								inputPath = cursor.getString(column_index);
							} catch (CursorIndexOutOfBoundsException ex) {
							}
							cursor.close();
							PlayList playList = AppHelper
									.buildPlayList(inputPath);
							success = playList != null;
							if (success) {
								playList(playList);
								startBackgroundInit();
							} else {
								finish();
							}
						}
					} else {
						Toast.makeText(this, "Invalid video.",
								Toast.LENGTH_SHORT).show();
						finish();
					}
				} else {
					// Normal launch. A non-empty "file" extra is played only if that file exists.
					// Without the extra, this activity finishes if a PlayerActivity instance is
					// alive and not finishing, but layout setup below still runs.
					String url = intent.getStringExtra("file");
					boolean needShowDialog = !Utility.stringIsEmpty(url);
					if (needShowDialog) {
						if (new File(url).exists())
							playItem(new PlayItem(url, PlayItem.PlayItemType.Local));
					} else {
						if (PlayerActivity.getInstance() != null
								&& !PlayerActivity.getInstance().isFinishing())
							finish();
					}
					setContentView(R.layout.main);
					starterLayout = (RelativeLayout)findViewById(R.id.StarterLayout);
					// A null state bundle means a fresh start, so the splash and spinner are shown
					// only then and not after recreation.
					if (savedInstanceState == null) {
						// show start image layout
						if (starterLayout != null)
							starterLayout.setVisibility(View.VISIBLE);
						Animation animation = AnimationUtils
								.loadAnimation(this, R.animator.popup_loading);
						LinearInterpolator lir = new LinearInterpolator();
						animation.setInterpolator(lir);
						// The spinner loops forever; it stops only when message 26 hides the
						// starter layout.
						animation.setRepeatCount(Animation.INFINITE);
						View loading = findViewById(R.id.StarterLoading);
						loading.startAnimation(animation);
					}
					startBackgroundInit();
					ObserverManager.getInstance().addObserver("notify_lastlivechannel_changed", this);
				}
			}
		}
	}
	
	/**
	 * Builds a download link from the official base URL, the MinPackageVersion metadata and "/",
	 * followed by a file name for the variant. The longer names are tested first because "libv5te"
	 * is contained in "libv5tevfp" and "libv6" in "libv6vfp". Every other package, including all
	 * v7 variants, gets the v7 file name.
	 */
	private Uri getOfficialPackageUri(String pkg) {
		String minVersion = Utility.getAppMetedata(this, "MinPackageVersion");
		if (minVersion == null)
			minVersion = "";
		String baseUrl = getString(R.string.need_package_official_url) + minVersion + "/";
		String lowerPkg = pkg.toLowerCase();
		if (lowerPkg.contains("libv5tevfp"))
			return Uri.parse(baseUrl + getString(R.string.need_package_official_v5tevfp));
		if (lowerPkg.contains("libv5te"))
			return Uri.parse(baseUrl + getString(R.string.need_package_official_v5));
		if (lowerPkg.contains("libv6vfp"))
			return Uri.parse(baseUrl + getString(R.string.need_package_official_v6vfp));
		if (lowerPkg.contains("libv6"))
			return Uri.parse(baseUrl + getString(R.string.need_package_official_v6));
		return Uri.parse(baseUrl + getString(R.string.need_package_official_v7));
	}
	
	// Reads the downloaded (or bundled) index.json into the tile lists, then builds the main views
	void onRequestDone() {
		webVideoTiles.clear();
		liveTiles.clear();
		// If the data path has no index.json yet, the copy bundled in the assets is copied there
		// first, so parsing always has a file to read.
		String fileName = Utility.combinePath(AppSettings.getAppDataPath(), "index.json");
		if (!Utility.isFileExists(fileName)) {
			Utility.copyAssets("index.json", fileName, false);
		}
		String content = Utility.readFile(fileName);
		try {
			// Any parse or cast error deletes the file, so the next run falls back to the asset
			// copy. Tiles already added before the error stay in their lists, and message 25 is
			// still sent, so the home screen is built from whatever was loaded.
			JSONObject json = (JSONObject) Utility.parseJSONObject(content);
			if (json.has("recommend")) {
				JSONArray array = json.getJSONArray("recommend");
				int length = array.length();
				for (int index = 0; index < length; index++) {
					TileData data = new TileData((JSONObject) array.get(index), TileData.TileDataType.WebVideo);
					// index records the tile's position within its own section.
					data.index = index;
					recommendTiles.add(data);
				}
			}
			if (json.has("webvideo")) {
				JSONArray array = json.getJSONArray("webvideo");
				int length = array.length();
				for (int index = 0; index < length; index++) {
					TileData data = new TileData((JSONObject) array.get(index), TileData.TileDataType.WebVideo);
					data.index = index;
					webVideoTiles.add(data);
				}
			}
			if (json.has("live")) {
				JSONArray array = json.getJSONArray("live");
				int length = array.length();
				for (int index = 0; index < length; index++) {
					TileData data = new TileData((JSONObject) array.get(index), TileData.TileDataType.Live);
					data.index = index;
					// The live "recent" tile is retitled through a format string using the last
					// saved channel title, if there is one.
					if (data.tag == Category.LIVERECENT) {
						String lastChannelTitle = LiveChannelManager.getLastSavedLiveChannelTitle();
						if (!Utility.stringIsEmpty(lastChannelTitle)) {
							data.title = String.format(getString(R.string.format_lastlivechannel), lastChannelTitle);
						}
					}
					liveTiles.add(data);
				}
			}
			if (json.has("user")) {
				JSONArray array = json.getJSONArray("user");
				int length = array.length();
				for (int index = 0; index < length; index++) {
					TileData data = new TileData((JSONObject) array.get(index), TileData.TileDataType.User);
					data.index = index;
					userTiles.add(data);
				}
			}
			if (json.has("setting")) {
				JSONArray array = json.getJSONArray("setting");
				int length = array.length();
				for (int index = 0; index < length; index++) {
					TileData data = new TileData((JSONObject) array.get(index), TileData.TileDataType.Setting);
					data.index = index;
					settingTiles.add(data);
				}
			}
		} catch (Exception e) {
			AppLogger.error("Index json error: " + e.getMessage(), AppLogger.LogModule.common);
			Utility.deleteFile(new File(fileName));
		}
		// The views are built later, in handleMessage, not on this caller's thread.
		sendMessage(25);
	}
	
	/**
	 * Runs only for normal launches. The new thread repairs the databases, applies version upgrade
	 * steps, refreshes network state, settings and favorites, warms up the live channel manager,
	 * and downloads the home index. The download callback holds this activity, and after the
	 * download loadIpInfo runs.
	 */
	private void startBackgroundInit() {
		if (!fromExternalIntent) {
			new Thread( new  Runnable() {
				@Override
				public final void run() {
					LocalDatabase.checkAndRepairDatabases();
					String versionString = AppSettings.getConfig("config_appversion", "0");
					int installedVersionCode = Utility.parseInt(versionString);
					int currentVersionCode = Utility.getVersionCode();
					// Each version step after the stored one runs once. For example, a stored "0"
					// with a current version of 3 visits steps 1, 2 and 3, where only step 2 has
					// work (deleting the cache directory). The stored version is then set to 3 and
					// the first-time-use flag is set.
					if (installedVersionCode < currentVersionCode) {
						AppSettings.setConfig("config_fristTimeUse", String.valueOf(true));
						int fromVersionCode = installedVersionCode + 1;
						for (int versionCode = fromVersionCode;
							versionCode <= currentVersionCode;
							versionCode ++)
						{
							switch(versionCode) {
							case 2:
								// remove the old image file cache
								Utility.deleteFile(new File(Utility.combinePath(AppSettings.getAppFilePath(), "cache")));
								break;
							}
						}
						AppSettings.setConfig("config_appversion",
								String.valueOf(currentVersionCode));
					}
					// 缓存网络状态
					AppHelper.refreshNetworkStatus();
					
					AppSettings.refreshSettings(true);
					
					if (mediaInfoRefresher != null) {
						mediaInfoRefresher.refreshFavorites(WebVideoContext.shareInstance);
					}
					Utility.runInBackgroundAsync(new Runnable()
					{
						@Override
						public void run()
						{
							// Called only to build the singleton on a background thread.
							LiveChannelManager.getInstance();
						}
					});
					AppHelper.getScreenHeight();
					CacheManager.getCacheFile("test", CacheManager.CacheDataType.Image);
					String fileName = Utility.combinePath(AppSettings.getAppDataPath(), "index.json");
					// Downloads to the same index.json path that onRequestDone reads.
					WebDataApi.requestDownload(AppSettings.buildHomeUrl(null, null),
						fileName,
						new MReliPlayerHomeDownloadCallback(MReliPlayerActivity.this), 0);
					AppSettings.loadIpInfo();
				}
			} ).start();
		}
	}

	// Playback goes through message 4 on the UI thread.
	private void playItem(PlayItem item) {
		// Both play helpers post message 4 with the object, and case 4 passes msg.obj to
		// PlaybackLauncher, so they can be called from any thread.
		handler.sendMessage(handler.obtainMessage(4, item));
	}

	private void playList(PlayList list) {
		handler.sendMessage(handler.obtainMessage(4, list));
	}

	// Message 27 comes back a second later through a timer task.
	private void sendDelayedTimeout() {
		// A daemon timer fires once after one second. The task calls back into onDelayedCheck,
		// which posts message 27, and case 27 schedules again while the tile loader is still
		// working, giving a one-second poll.
		new Timer(true).schedule(new MReliPlayerDelayedCheckTask(this), 1000L);
	}

	void onDelayedCheck() {
		sendMessage(27);
	}

	/**
	 * Loops over a copy of the context list so finishing activities cannot disturb the iteration.
	 * This activity is finished last.
	 */
	private void finishAllActivities() {
		for (Context ctx : new ArrayList<Context>(Utility.getContextList())) {
			if (ctx != this && ctx instanceof Activity)
				((Activity) ctx).finish();
		}
		finish();
	}

	static Uri buildMarketUri(Context context, String packageName) {
		return Uri.parse("market://details?id=" + packageName);
	}

	/**
	 * Returns an empty string when the package is not installed or has no version name. Any
	 * exception is swallowed.
	 */
	private static String getPackageVersionName(Context ctx, String packageName) {
		String versionName = "";
		try {
			PackageManager pm = ctx.getPackageManager();
			versionName = pm.getPackageInfo(packageName, 0).versionName;
			if(null == versionName || versionName.length() <= 0){
				versionName = "";
			} 
		} catch (Exception e) {
		}	
		
		return versionName;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cookies are synced only while the activity is in the foreground.
		CookieSyncManager.getInstance().startSync();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected void onStart() {
		if (Utility.DEBUG){
			ObserverManager.getInstance().log();
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		dismissLoadingDelayed();
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		Utility.LogD("Debug", "onDestroy");
		// Observers are removed first, then the tile loader is stopped, stats and logs are
		// flushed, and the media loader is released. After that the crash flag is cleared and the
		// image loader is torn down, and if ExitClearRecent is set, the recent list and play
		// positions are cleared too.
		ObserverManager.getInstance().removeObserver(this);
		if (tileLoader != null) {
			tileLoader.stop();
			tileLoader = null;
		}
		liveContainer = null;
		StatHelper.flush(false);
		AppLogger.flush();
		if (mediaInfoRefresher != null) {
			mediaInfoRefresher.releaseActivity();
			mediaInfoRefresher = null;
		}
		if (AppSettings.hasException()) {
			AppSettings.setHasException(false);
			AppSettings.setExceptionString("");
		}
		MRImageLoader.getImageLoader().destory();
		if (AppSettings.getConfigBoolean("ExitClearRecent")) {
			AppSettings.clearRecentAndPlayPositions();
			AppSettings.clearPlayPositions();
		}
		super.onDestroy();
	}
	
	/**
	 * Counts how many of the two file names appear in the directory. A result of 2 means both are
	 * present, and a missing, non-directory or unlistable directory gives 0. Callers test for more
	 * than 1.
	 */
	private static int countMatchingLibs(File atDir, String lib1, String lib2)
	{
		int result = 0;
		if (atDir.exists() && atDir.isDirectory()) {
			String[] files = atDir.list();
			if (files != null && files.length > 0) {
				for (String fy : files)
				{
					if (fy.equals(lib1)) {
						result ++;
					}
					if (fy.equals(lib2)) {
						result ++;
					}
				}
			}
		}
		return result;
	}
	@SuppressLint("SdCardPath")
	private boolean loadNativeLibs(final String pkg, String suffix) {
		String ffmpeg = "ffmpeg" + suffix;
		String anchor = "anchor3jni" + suffix;
		String ffmpeg_lib = "lib" + ffmpeg + ".so";
		String anchor_lib = "lib" + anchor + ".so";
		Context context = this.getApplicationContext();
		File fl = context.getFilesDir();
		File autoDecodeInPath = new File(fl, "../lib");
		int matched = countMatchingLibs(autoDecodeInPath, ffmpeg_lib, anchor_lib);
		if (matched > 1) {
			try {
				// loadLibrary takes the bare name, without "lib" or ".so", while the later paths
				// use System.load with a full file path.
				System.loadLibrary(ffmpeg);
				System.loadLibrary(anchor);
				return true;
			} catch (SecurityException e) {
				System.err.println(e);
				return false;
			} catch (UnsatisfiedLinkError e) {
				System.err.println(e);
				return false;
			}
		} else {
			ApplicationInfo appInfo = context.getApplicationInfo();
			if(appInfo.sourceDir.startsWith("/system/app")) {
				File nativelibsInPath = new File("/system/lib");
				matched = countMatchingLibs(nativelibsInPath, ffmpeg_lib, anchor_lib);
				if (matched > 1) {
					System.loadLibrary(ffmpeg);
					System.loadLibrary(anchor);
					return true;
				} else {
					String fullPath = null;
					matched = countMatchingLibs(fl, ffmpeg_lib, anchor_lib);
					if (matched > 1) {
						fullPath = fl.getAbsolutePath() + File.separator;
						System.load(fullPath + ffmpeg_lib);
						System.load(fullPath + anchor_lib);
						return true;
					}else {
						if(!fl.exists()) {
							fl.mkdirs();
							
						}
						// copy the libraries out of the installed apk
						boolean success = false;
						try {
							// Walks the APK's entries under "lib/" and keeps only those whose base
							// name matches one of the two library names, ignoring case. Each kept
							// entry is written into the files dir under that base name, so when
							// the same name appears in several ABI folders, the later entry
							// overwrites the earlier one.
							ZipInputStream zis = new ZipInputStream(new FileInputStream(appInfo.sourceDir));
							ZipEntry entry;
							final int BufferSize = 8192;
							byte[] buffer = new byte[BufferSize];
							
							while((entry = zis.getNextEntry()) != null) {
								String fileName = entry.getName();
								if(fileName.startsWith("lib/")) {
									if(!entry.isDirectory()) {
										int index = fileName.lastIndexOf('/');
										if(index >= 0)
											fileName = fileName.substring(index+1);
										if (!(fileName.equalsIgnoreCase(anchor_lib)
											  || fileName.equalsIgnoreCase(ffmpeg_lib)))
											continue;
										File file = new File(fl, fileName);
										Log.i("Trace", "copy " + fileName + " to " + file.getAbsolutePath());
										file.createNewFile();
										FileOutputStream fos = new FileOutputStream(file);
										int count;
										// ZipInputStream.read returns -1 at the end of the current
										// entry, so each copy stops at that entry's boundary.
										while((count = zis.read(buffer)) != -1) {
											fos.write(buffer, 0, count);
										}
										fos.close();
									}
								}
							}
							zis.close();
							success = true;
						} catch(FileNotFoundException e) {
							e.printStackTrace();
						} catch(IOException e) {
							e.printStackTrace();
						}
						// success is true only if the whole walk finished without an IOException.
						// The directory is then recounted so that both files must exist before
						// loading.
						if(success && countMatchingLibs(fl, ffmpeg_lib, anchor_lib) > 1) {
							fullPath = fl.getAbsolutePath() + File.separator;
							System.load(fullPath + ffmpeg_lib);
							System.load(fullPath + anchor_lib);
							return true;
						}
					}
				}
			}

			if (pkg != null) {
				boolean newEnough = false;
				// The NEON package is accepted without a version check. Other packages need their
				// installed version name to compare at or above MinPackageVersion.
				if (pkg.equalsIgnoreCase("com.belnovio.android.libv7aneon")) {
					newEnough = true;
				} else {
					String pkgVersion = Utility.getAppMetedata(this, "MinPackageVersion");
					int minVersion = Utility.compareVersion(
							getPackageVersionName(context, pkg),
							pkgVersion);
					if (minVersion >=0) {
						newEnough = true;
					}
				}
				// The helper package must also carry exactly this app's signature before its
				// libraries are loaded.
				if (newEnough && context.getPackageManager().checkSignatures(
						context.getPackageName(), pkg) == PackageManager.SIGNATURE_MATCH) {
					matched = 0;
					String nativeLibDir = "/data/data/" + pkg + "/lib/";
					File nativeDir = new File(nativeLibDir);
					if (nativeDir.exists()) {
						String files[] = nativeDir.list();
						if (files != null) {
							for (String fy : files) {
								if (fy.equals(ffmpeg_lib))
									matched ++;
								if (fy.equals(anchor_lib))
									matched ++;
							}
						}
					}
					if (matched > 1) {
						try {
							System.load(nativeLibDir + ffmpeg_lib);
							System.load(nativeLibDir + anchor_lib);
							return true;
						} catch (SecurityException e) {
							System.err.println(e);
							return false;
						} catch (UnsatisfiedLinkError e) {
							System.err.println(e);
							return false;
						}
					}
				}
			}
			
			//ask user to install package.
			String needPackageString = Utility.getStringFromFormat(getString(R.string.need_package_text), pkg);
			// If this activity is embedded in a parent, the dialog is attached to the parent. The
			// market button, the official-link button and cancel each leave loading unfinished,
			// and cancel ends every activity.
			Activity ownerActivity = getParent();
			if (ownerActivity == null) ownerActivity = this;
			new DialogBuilder(ownerActivity).setTitle(R.string.need_package_title).setContent(needPackageString)
				.setPositiveButton(R.string.need_package_btn_market, new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AppHelper.gotoMarketOfPackage(MReliPlayerActivity.this, pkg);
					}
				})
				.setNegativeButton(R.string.need_package_btn_official, new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						startActivity(new Intent(Intent.ACTION_VIEW, getOfficialPackageUri(pkg)));
					}
				})
				.createDialog(new DialogBuilder.onDialogCancelListener() {
					@Override
					public void onCancel() {
						finishAllActivities();
					}
				}).show();
			// The dialog stays open while false is returned, so onCreate stops before any content
			// view is set.
			return false;
		}
	}
	
	// 主页面
	
	private TileContainerView liveContainer;
	private TabPagerIndicator tabIndicator;
	
	@Override
	public void onBackPressed() {
		// Back first moves focus to the tab indicator if it has none, then returns to tab 0. Only
		// after that does it count toward exit.
		if (tabIndicator != null) {
			if (tabIndicator.findFocus() == null) {
				tabIndicator.onReset();
				return;
			} else if (tabIndicator.getCurrentItem() != 0) {
				tabIndicator.selectTab(0);
				return;
			}
		}
		
		if (menuController != null)
			BaseFragment.handleBackPressed();
		// Two-press exit: the first press shows a toast and arms the flag for 2 seconds through a
		// daemon timer. A second press inside that window cancels the toast and finishes.
		if (!backPressedOnce) {
			TextView toastView = (TextView)LayoutInflater.from(this).inflate(R.layout.toasttextview_layout, null);
			toastView.setText(getString(R.string.exit_msg, getString(R.string.app_name)));
			exitToast = new Toast(this);
			exitToast.setView(toastView);
			exitToast.setDuration(Toast.LENGTH_SHORT);
			exitToast.show();
			backPressedOnce = true;
			Timer timer = new Timer(true);
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					backPressedOnce = false;
				}
			}, 2000L);
		} else {
			if (exitToast != null){
				exitToast.cancel();
				exitToast = null;
			}
			this.finish();
		}
	}
	
	/**
	 * Written by the timer thread and read by the UI thread.
	 */
	boolean backPressedOnce = false;
	private Toast exitToast = null;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A single placeholder item lets the menu key fire. onMenuOpened decides whether the menu
		// actually opens.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Returning false keeps the menu closed. It opens only when menuController is set and lazy
		// loading is enabled.
		return menuController != null && BaseFragment.isLazyLoadEnabled();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 20:
			AppHelper.showNetworkError();
			UpnpManager.getInstance().checkNetwork();
			SambaManager.getInstance().checkNetwork();
			break;
		case 25: {
			// Hides the splash through message 26, then picks the version text format by counting
			// dots: "1.2" splits into two parts and uses tip_version1, while "1.2.3" uses
			// tip_version2.
			boolean starterVisible = starterLayout != null && starterLayout.getVisibility() == View.VISIBLE ? true : false;
			if (starterVisible) {
				sendMessage(26);
			}
			long currentTimeMillis = System.currentTimeMillis();

			TextView textView = (TextView) findViewById(R.id.VersionTextView);
			if (textView != null) {
				String versionName = Utility.getVersionName();
				if (!Utility.stringIsEmpty(versionName)) {
					String[] split = versionName.split("\\.");
					if (split.length == 2)
						textView.setText(String.format(getString(R.string.tip_version1), Utility.getVersionName()));
					else
						textView.setText(String.format(getString(R.string.tip_version2), Utility.getVersionName()));
				}
			}
			// One click listener and one tile loader are shared by all five pages. The loader is
			// created only if the poll in message 27 has not already dropped it.
			OnClickListener itemClickListener = new MReliPlayerTileClickListener(this);
			if (tileLoader == null) {
				tileLoader = new TileLoader();
				tileLoader.start();
			}
			ViewPager viewPager = (ViewPager)findViewById(R.id.ContentViewPager);
			ArrayList<View> viewList = new ArrayList<View>();
			TileContainerView recommendContainerView = (TileContainerView)LayoutInflater.from(this).inflate(R.layout.tilecontainer_layout, null);
			recommendContainerView.bindTiles(recommendTiles, itemClickListener, tileLoader);
			viewList.add(recommendContainerView);
			TileContainerView webVideoContainerView = (TileContainerView)LayoutInflater.from(this).inflate(R.layout.tilecontainer_layout, null);
			webVideoContainerView.bindTiles(webVideoTiles, itemClickListener, tileLoader);
			viewList.add(webVideoContainerView);
			TileContainerView liveContainerView = (TileContainerView)LayoutInflater.from(this).inflate(R.layout.tilecontainer_layout, null);
			// Kept so the last-channel notification can retitle the live page's default tile
			// later.
			liveContainer = liveContainerView;
			liveContainerView.bindTiles(liveTiles, itemClickListener, tileLoader);
			viewList.add(liveContainerView);
			TileContainerView userContainerView = (TileContainerView)LayoutInflater.from(this).inflate(R.layout.tilecontainer_layout, null);
			userContainerView.bindTiles(userTiles, itemClickListener, tileLoader);
			viewList.add(userContainerView);
			TileContainerView settingContainerView = (TileContainerView)LayoutInflater.from(this).inflate(R.layout.tilecontainer_layout, null);
			settingContainerView.bindTiles(settingTiles, itemClickListener, tileLoader);
			viewList.add(settingContainerView);
			
			// The pages are linked in order as a chain, each knowing its neighbours: recommend,
			// web video, live, user, setting.
			recommendContainerView.setNextContainer(webVideoContainerView);
			webVideoContainerView.setPreviousContainer(recommendContainerView);
			webVideoContainerView.setNextContainer(liveContainerView);
			liveContainerView.setPreviousContainer(webVideoContainerView);
			liveContainerView.setNextContainer(userContainerView);
			userContainerView.setPreviousContainer(liveContainerView);
			userContainerView.setNextContainer(settingContainerView);
			settingContainerView.setPreviousContainer(userContainerView);
			
			Utility.LogD("Duration", "initViews:" + String.valueOf(System.currentTimeMillis() - currentTimeMillis));
			// Titles must follow the same order as viewList, since the adapter pairs views and
			// titles by position. The same order matches the tab indexes 0 to 4 bound below.
			ArrayList<String> titleList = new ArrayList<String>();
			titleList.add(getString(R.string.tab_recommend));
			titleList.add(getString(R.string.tab_webvideo));
			titleList.add(getString(R.string.tab_live));
			titleList.add(getString(R.string.tab_user));
			titleList.add(getString(R.string.tab_setting));
			ViewPagerAdapter adapter = new ViewPagerAdapter(viewList, titleList);
			viewPager.setAdapter(adapter);
			try {
				// Uses reflection to swap ViewPager's private mScroller for a scroller with an
				// accelerating interpolator. If the field is missing or cannot be set, the error
				// is printed and the default scroller stays.
				Field scroller_field = ViewPager.class.getDeclaredField("mScroller");
				scroller_field.setAccessible(true);
				ScrollerWithInterpolator scroller = new ScrollerWithInterpolator(viewPager.getContext(), new AccelerateInterpolator());
				scroller_field.set(viewPager, scroller);
			} catch (NoSuchFieldException ex) {
				ex.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			tabIndicator = (TabPagerIndicator)findViewById(R.id.ContentPagerIndicator);
			if (tabIndicator != null) {
				recommendContainerView.setTabIndicator(tabIndicator);
				recommendContainerView.bindTab(tabIndicator, 0);
				webVideoContainerView.setTabIndicator(tabIndicator);
				webVideoContainerView.bindTab(tabIndicator, 1);
				liveContainerView.setTabIndicator(tabIndicator);
				liveContainerView.bindTab(tabIndicator, 2);
				userContainerView.setTabIndicator(tabIndicator);
				userContainerView.bindTab(tabIndicator, 3);
				settingContainerView.setTabIndicator(tabIndicator);
				settingContainerView.bindTab(tabIndicator, 4);
				tabIndicator.useDefaultTabLayout();
				tabIndicator.setViewPager(viewPager);
				tabIndicator.requestFocus();
			}
			Utility.LogD("Duration", "initViews:" + String.valueOf(System.currentTimeMillis() - currentTimeMillis));
			
			// Starts the one-second poll that stops the tile loader once it has finished.
			sendDelayedTimeout();
			break;
		}
		case 26:
			if (starterLayout != null)
				starterLayout.setVisibility(View.GONE);
			break;
		case 4:
			PlaybackLauncher.getInstance().play(msg.obj);
			break;
		case 27:
			// A finished loader is stopped and dropped, and one still working is polled again.
			// With no loader, polling simply ends.
			if (tileLoader != null && tileLoader.isFinished()) {
				tileLoader.stop();
				tileLoader = null;
			} else if (tileLoader != null)
				sendDelayedTimeout();
			break;
		case 6:
			dismissLoadingDelayed();
			break;
		case 3:
			if (mediaInfoRefresher != null) {
				mediaInfoRefresher.start2();
			}
			break;
		case 7:
			{
				// Shows the "arg1" string from the message's data bundle as a centered toast.
				String arg1 = msg.getData().getString("arg1");
				if (arg1 != null && arg1 != "") {
					showToast(arg1, Gravity.CENTER);
				}
			}
			break;
		}
	}
	
	
	// 崩溃处理
	@Override
	public void setException(boolean exception, String exceptionString) {
		// Stores the crash flag and text in settings. On a crash, stats and logs are flushed so
		// they are written before the process exits, and onDestroy clears the flag again.
		AppSettings.setHasException(exception);
		AppSettings.setExceptionString(exceptionString);
		if (exception) {
			StatHelper.flush(false);
			AppLogger.flush();
		}
	}

	@Override
	public void showExceptionDialog(OnClickListener confirmListener, OnClickListener cancelListener) {
		// No dialog is shown. The confirm listener is run at once, with a null view.
		confirmListener.onClick(null);
	}

	@Override
	public String getToastString() {
		// The English text is used only if the localized resource cannot be found.
		String text = "I am sorry, program exception, will exit.";
		try {
			text = getString(R.string.crashhandler_excepiton_title);
		} catch (Resources.NotFoundException e) {
		}
		return text;
	}

	@Override
	public String getUploadLogUrl() {
		return AppSettings.buildLog2Url("crash");
	}

	/**
	 * Created by message 25 and stopped and nulled by message 27 or onDestroy.
	 */
	private TileLoader tileLoader;
	
	@Override
	public void notify(final String message, final Object sender, final Object data) {
		// Notifications are ignored once the activity is finishing. Both media-info notifications
		// become message 3, and the end of playback does too, but only for normal launches.
		if (isFinishing()) return;
        if (message.equals("notify_refreshmediainfothread")) {
        	sendMessage(3);
        } else if (message.equals("notify_localvideolist_changed")) {
        	sendMessage(3);
        } else if (message.equals("notify_playactivity_end")) {
        	if (!fromExternalIntent)
        		sendMessage(3);
        } else if (message.equals("notify_activityend_fromouter")) {
        	// This observer is registered only for external launches, so such a launch closes
        	// itself when that activity ends.
        	this.finish();
        } else if (message.equals("notify_suspendrefreshmediainfothread")) {
        	if (mediaInfoRefresher != null) {
        		// stop is static, and the instance check only decides whether to call it.
        		MediaInfoLoader.stop();
        	}
        } else if (message.equals("notify_lastlivechannel_changed")) {
        	if (data != null && data instanceof String) {
				// The retitle is posted to the UI thread after 2 seconds. It does nothing if the
				// live page has not been built or has been cleared by onDestroy.
				Utility.postInUIThread(new Runnable() {
					@Override
					public final void run() {
						if (liveContainer != null) {
							TileView lastChannelTileView = liveContainer.findDefaultTile();
							if (lastChannelTileView != null)
								lastChannelTileView.setTitle(String.format(getString(R.string.format_lastlivechannel), (String)data));
						}
					}
				}, 2000L);
        	}
        }
	}
}
