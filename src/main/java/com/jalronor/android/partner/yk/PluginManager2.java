/*
 * Keeps one process-wide manager that fetches a zipped dex plugin into a plugin directory, loads a
 * player class from it through a DexClassLoader and forwards playback commands to that class by
 * reflection. setContext must run before init, because the version preference, the cache directory
 * and the loader's parent all come from the stored context. The version check and download run on
 * a background thread, while loading and every later command run on the UI thread. A play request
 * that arrives while init is running is remembered and replayed once loading ends, and the new
 * loader is published for other classes to chain onto.
 */
package com.jalronor.android.partner.yk;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.belnovio.android.resource.IResourceInfo;
import com.belnovio.android.resource.LibUrlResInfo;
import com.belnovio.android.resource.ResourceDownloader;
import com.belnovio.android.util.PrefsHelper;
import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppSettings;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Method;

public final class PluginManager2 {
	private static PluginManager2 instance = new PluginManager2();
	/**
	 * Set only when the dex loaded and the reflective getInstance and initSDK calls returned
	 * without throwing; stays null until then.
	 */
	private static ClassLoader dexClassLoader = null;
	private static Context context = null;
	private String pluginUrl = null;
	private Class pluginClass = null;
	private Object pluginInstance = null;
	/**
	 * True from init until the UI-thread load step finishes; blocks a second init and makes play
	 * defer.
	 */
	private boolean initStarted = false;
	/**
	 * playPending and pendingUrl together hold a play request made during init, replayed after
	 * loading.
	 */
	private boolean playPending = false;
	private String pendingUrl = null;
	
	public static PluginManager2 getInstance() {
		return instance;
	}
	
	public static ClassLoader getPluginClassLoader() {
		return dexClassLoader;
	}
	
	public static void setContext(Context c) {
		context = c;
	}

	/**
	 * Creates the directory on every call so that listFiles, the download target and the unzip
	 * step always have a folder to work with.
	 */
	private static String getPluginDir() {
		String path = Utility.combinePath(AppSettings.getPluginPath(), "yk");
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return path;
	}
	
	/**
	 * Returns the first file ending in ".dex" in listFiles order, whatever its name; returns null
	 * for an empty or unreadable directory.
	 */
	private static File findDexFile() {
		File[] files = new File(getPluginDir()).listFiles();
		if (files != null && files.length > 0) {
			for (File file : files) {
				if (file.getName().endsWith(".dex")) {
					return file;
				}
			}
		}
		return null;
	}
	
	// Downloads the plugin in the background if needed, then loads it on the UI thread.
	public final void init(final String url) {
		Utility.LogD("YK", "YKPluginManager init");
		// A second call is ignored while loading or once loaded, and an empty URL never starts
		// anything.
		if (initStarted || pluginInstance != null || Utility.stringIsEmpty(url)) {
			return;
		}
		pluginUrl = url;
		initStarted = true;
		Utility.runInBackground(new Runnable() {
			@Override
			public void run() {
				Utility.LogD("YK", "YKPluginManager downloadPlugin");
				if (!Utility.stringIsEmpty(pluginUrl)) {
					IResourceInfo resInfo = new LibUrlResInfo(pluginUrl);
					long version = resInfo.getVersion();
					long localVersion = Utility.parseLong(PrefsHelper.loadPreference(context, "app", "key_yk_dex_version"));
					// Downloads when no dex exists or the stored version is lower than the remote
					// one; with equal versions the existing files are kept.
					if (findDexFile() == null || localVersion < version) {
						// Wipes the whole directory first, so findDexFile cannot pick up a dex
						// left over from an older package.
						Utility.deleteFile(new File(getPluginDir()), true);
						File file = new File(Utility.combinePath(getPluginDir(), "yk.zip"));
						ResourceDownloader resDownloader = new ResourceDownloader(new File(AppSettings.getTempPath()));
						int ret = resDownloader.downloadSync(file, resInfo);
						// The version is saved only when the download returned 0 and the unzip
						// succeeded, so a failed attempt is retried on the next init.
						if (ret == 0) {
							if (Utility.unZipFile(file.getAbsolutePath(), getPluginDir())) {
								PrefsHelper.savePreference(context, "app", "key_yk_dex_version", String.valueOf(version));
							}
						}
						Utility.deleteFile(file);
					}
				}
				// Loading runs even when the download was skipped or failed, and uses whatever dex
				// is left on disk.
				Utility.runInUIThread(new Runnable() {
					@Override
					public void run() {
						Utility.LogD("YK", "YKPluginManager loadPlugin");
						if (pluginInstance == null && pluginClass == null) {
							try {
								File dexFile = findDexFile();
								if (dexFile != null) {
									// Each load gets its own optimized-output directory under the
									// cache, named by the current millisecond count.
									File codeCacheF = new File(Utility.combinePath(context.getCacheDir().getAbsolutePath(), "dex/" + String.valueOf(System.currentTimeMillis())));
									if (!codeCacheF.exists()) {
										codeCacheF.mkdirs();
									}
									DexClassLoader loader = null;
									// The native library directory field exists from Gingerbread
									// on, so older releases pass no native search path.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
										loader = new DexClassLoader(dexFile.getAbsolutePath(), codeCacheF.getAbsolutePath(), context.getApplicationInfo().nativeLibraryDir, context.getClassLoader());
									} else {
										loader = new DexClassLoader(dexFile.getAbsolutePath(), codeCacheF.getAbsolutePath(), null, context.getClassLoader());
									}
									pluginClass = loader.loadClass("com.youku.player.YoukuSDKPlugin");
									Method getInstance = pluginClass.getDeclaredMethod("getInstance");
									
									// getInstance is static, so it is invoked with a null
									// receiver.
									pluginInstance = getInstance.invoke(null);
									
									if (pluginInstance != null && pluginClass != null) {
										Method initSDK = pluginClass.getDeclaredMethod("initSDK", Application.class, Context.class);
										Application app = (Application) context.getApplicationContext();
										initSDK.invoke(pluginInstance, app, context);
									}
									dexClassLoader = loader;
								}
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}
						// Cleared whether or not loading worked, so later play calls run at once
						// instead of deferring.
						initStarted = false;
						// The deferred request is replayed only if an instance was obtained;
						// otherwise it stays pending.
						if (playPending && !Utility.stringIsEmpty(pendingUrl) && pluginInstance != null) {
							play(pendingUrl);
						}
					}
				});
			}
		});
	}
	
	public final void play(String url) {
		Utility.LogD("YK", "YKPluginManager play");
		// The URL is stored even when playing immediately, so pendingUrl always holds the latest
		// request.
		pendingUrl = url;
		if (initStarted) {
			playPending = true;
			return;
		}
		playPending = false;
		try {
			// Methods are looked up by name on every call: initPlayer gets the URL and 0, and then
			// play starts playback.
			if (pluginInstance != null && pluginClass != null && !Utility.stringIsEmpty(url)) {
				Method initPlayer = pluginClass.getDeclaredMethod("initPlayer", String.class, int.class);
				initPlayer.invoke(pluginInstance, url, 0);
				Method play = pluginClass.getDeclaredMethod("play");
				play.invoke(pluginInstance);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public final void pause() {
		Utility.LogD("YK", "YKPluginManager pause");
		// Pausing or stopping drops any deferred play request.
		playPending = false;
		try {
			if (pluginInstance != null && pluginClass != null) {
				Method pause = pluginClass.getDeclaredMethod("pause");
				pause.invoke(pluginInstance);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public final void stop() {
		Utility.LogD("YK", "YKPluginManager stop");
		playPending = false;
		try {
			if (pluginInstance != null && pluginClass != null) {
				Method stop = pluginClass.getDeclaredMethod("stop");
				stop.invoke(pluginInstance);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public final void close() {
		Utility.LogD("YK", "YKPluginManager close");
		playPending = false;
		// Resetting initStarted lets a later init start again.
		initStarted = false;
		try {
			if (pluginInstance != null && pluginClass != null) {
				Method close = pluginClass.getDeclaredMethod("close");
				close.invoke(pluginInstance);
			}
			// Cleared only if the close call did not throw; dexClassLoader keeps the old loader.
			pluginInstance = null;
			pluginClass = null;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
