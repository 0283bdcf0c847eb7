/*
 * Loads a P2P player plugin from a jar at runtime and forwards playback calls to it. The
 * constructor copies the bundled jar out of assets and then calls load(), which builds a class
 * loader over that copy and a downloaded jar, instantiates the delegate class, and caches the
 * instance. sync() compares the loaded version with an online version, downloads a newer jar into
 * the download path and reloads. Prepare and stop run on new threads against the cached player,
 * and prepare reports back through the ready callback only while its source is still the current
 * one.
 */
package com.belnovio.android.plugin;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.player.BasePlaySource;
import com.belnovio.android.resource.LibUrlResInfo;
import com.belnovio.android.session.SessionEvent;
import com.belnovio.android.session.SessionEventType;
import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.MD5Util;
import com.belnovio.android.util.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class P2PPlayerPluginManager implements IPlugin {
	
	public final static String kLogTag = P2PPlayerPluginManager.class.getSimpleName();
	/**
	 * Used both as the base of the jar file names and as the plugin label in events.
	 */
	public final static String kDefaultPluginName = "MoliTVP2PPlayer";
	
	/**
	 * _defaultPlugin holds the copy from assets under the app files dir; _downloadPlugin is where
	 * sync() writes new jars. Both go to PluginHelper.getClassLoader.
	 */
	private File _defaultPlugin = null;
	private File _downloadPlugin = null;

	private ClassLoader _classLoader = null;
	private Class<IP2PPlayer> _p2pPlayerClass = null;
	private IP2PPlayerReadyCallback _callback = null;
	private IP2PPlayer _mPlayer = null;
	/**
	 * Zero means not yet known; getCurrentVersion fills it lazily from the player.
	 */
	private int _currentVersion = 0;

	private final Context _context;

	private Object _timerLock = new Object();

	/**
	 * Guard that makes an overlapping sync() call return false without doing any work.
	 */
	private boolean _isSyncing = false;
	/**
	 * Latest source given to prepareP2PPlayer; prepare threads compare against it to drop stale
	 * requests, and getP2PLog reads it.
	 */
	private BasePlaySource mP2PSource = null;
	
	/**
	 * Both paths must be set before loadDefaultPlugin, which writes to _defaultPlugin, and before
	 * load, which builds the class loader over both files.
	 */
	public P2PPlayerPluginManager(Context context) {
		this._context = context;
		String defaultPluginPath = BaseSetting.getAppDataPath() + "/"
				+ kDefaultPluginName + ".jar";
		_downloadPlugin = new File(defaultPluginPath);
		String pluginpath = context.getFilesDir().getPath() + "/plugin";
		defaultPluginPath = pluginpath + "/" + kDefaultPluginName + ".jar";
		_defaultPlugin = new File(defaultPluginPath);
		loadDefaultPlugin();
		load();
	}

	@Override
	public synchronized boolean load() {
		clearCachedClass();
		IP2PPlayer newPlayer = innerGetP2PPlayer();
		if (newPlayer == null) {
			clearCachedClass();
			Utility.deleteFile(_downloadPlugin);
			newPlayer = innerGetP2PPlayer();
		}
		if (newPlayer == null) {
			clearCachedClass();
			Utility.deleteFile(_defaultPlugin);
			loadDefaultPlugin();
			newPlayer = innerGetP2PPlayer();
		}
		if(newPlayer == null)
			AnalyticsHelper.onEvent(Utility.getContext(), "PluginLoadResult_Null", kDefaultPluginName);
		else if(newPlayer.getVersion() >= BaseSetting.getConfigInt("plugin_version_P2P_Player", 0))
			AnalyticsHelper.onEvent(Utility.getContext(), "PluginLoadResult_Latest", kDefaultPluginName);
		else 
			AnalyticsHelper.onEvent(Utility.getContext(), "PluginLoadResult_Old", kDefaultPluginName);
		return newPlayer != null;
	}

	@Override
	public synchronized void unLoad() {
		clearCachedClass();
		if(_mPlayer != null)
			_mPlayer.destroy();
		_mPlayer = null;
	}
	
	@Override
	public void reload() {
		unLoad();
		load();
	}

	@Override
	public void init() {
	}

	@Override
	public void destroy() {
		unLoad();
	}

	private void clearCachedClass() {
		_p2pPlayerClass = null;
		_classLoader = null;
		_currentVersion = 0;
	}

	@Override
	public boolean sync(long version_online, String url) {
		boolean ret = false;
		if (!_isSyncing) {
			_isSyncing = true;
			ret = true;
			boolean needSyncJar = false;
			int currentVersion = getCurrentVersion();
			needSyncJar = currentVersion < version_online;
			Utility.LogD(kLogTag, "p2pplayer plugin version: " + currentVersion
					+ " version_online: " + version_online);
			if (needSyncJar) {
				PluginHelper.onPluginEvent(SessionEvent.PluginSync, SessionEventType.PluginSync_Will, kDefaultPluginName, currentVersion, version_online);
				if (_downloadPlugin.exists()) {
					boolean success = _downloadPlugin.delete();
					if (!success) {
						Utility.LogE(kLogTag, "can not delete download plugin file for downloading new one.");
						ret = false;
					}
				}
				// with a url the download result decides, otherwise the delete result
				if (url != null && url.length() > 0) {
					LibUrlResInfo info = new LibUrlResInfo(url);
					int re = PluginFactory.single().getResManager().getDownloader().downloadSync(
							_downloadPlugin, info);
					ret = re == 0;
				}

				if (ret) {
					reload();
					// reload zeroed the cached version, so it is taken from the new instance, or 0
					// when nothing loaded.
					_currentVersion = _mPlayer != null ? _mPlayer.getVersion() : 0;
					if (_mPlayer != null && _mPlayer.getVersion() == version_online) {
						PluginHelper.onPluginEvent(SessionEvent.PluginSync, SessionEventType.PluginSync_Success, kDefaultPluginName, currentVersion, version_online);
					}
					else {
						PluginHelper.onPluginEvent(SessionEvent.PluginSync, SessionEventType.PluginSync_Failed_Reload, kDefaultPluginName, currentVersion, version_online);
					}
				}
				else {
					PluginHelper.onPluginEvent(SessionEvent.PluginSync, SessionEventType.PluginSync_Failed_Download, kDefaultPluginName, currentVersion, version_online);
					AnalyticsHelper.onEvent(Utility.getCurrentContext(), "PluginUpgradeFailed", kDefaultPluginName);
				}
			}
			_isSyncing = false;
		}
		return ret;
	}

	/**
	 * With no player this stays 0, so sync treats any positive online version as newer.
	 */
	public int getCurrentVersion() {
		if (_currentVersion == 0 && _mPlayer != null) {
			_currentVersion = _mPlayer.getVersion();
		}
		return _currentVersion;
	}
	
	/**
	 * These pass-throughs return false or null while no player is loaded.
	 */
	public boolean isLoadAD(String adtype){
		return _mPlayer != null ? _mPlayer.isLoadAD(adtype) : false;
	}
	
	public String getLoadADJson(String adtype){
		return _mPlayer != null ? _mPlayer.getLoadADJson(adtype) : null;
	}
	
	/**
	 * The callback is invoked on the prepare worker thread, not the caller's thread.
	 */
	public void setPreparedCallback(IP2PPlayerReadyCallback callback){
		_callback = callback;
	}
	
	public boolean isP2PPlaySource(BasePlaySource source){
		return _mPlayer != null ? _mPlayer.isP2PPlaySource(source) : false;
	}
	
	/**
	 * If prepare(A) is followed by prepare(B) before A's thread runs, A's thread sees mP2PSource
	 * is B and returns without calling startChannel.
	 */
	public void prepareP2PPlayer(final BasePlaySource playSource){	
		mP2PSource = playSource;
		final Thread prepareThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// A local copy keeps this run on one instance even if unLoad nulls the field
				// meanwhile.
				IP2PPlayer player = _mPlayer;
				if(player == null)
					return;
				if (playSource == null) 
					return;
				if (playSource != mP2PSource) 
					return;
				if(TextUtils.isEmpty(playSource.originalUrl))
					return;
				Object object = player.startChannel(mP2PSource);
				BasePlaySource bps = null;
				if(object != null && object instanceof BasePlaySource){
					bps = (BasePlaySource) object;
				}
				
				if(mP2PSource == null || bps == null)
					return;
				if(_callback == null)
					return;
				// Matched by URL because startChannel may return a different object; a result for
				// a source replaced in the meantime is dropped.
				if(TextUtils.equals(mP2PSource.originalUrl, bps.originalUrl))
					_callback.P2PPlayerReadyCallbackWithBasePlaySource(bps);
			}
		});
		prepareThread.start();
	}
	
	public void stopP2PPlayer(final BasePlaySource playSource){
		Thread stopThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// This only checks that some source was prepared; the channel stopped is the one
				// passed in.
				if(_mPlayer == null || mP2PSource == null)
					return;
				_mPlayer.stopChannel(playSource);
			}
		});
		stopThread.start();
	}

	/**
	 * Delegate class looked up inside the plugin jar by name.
	 */
	private String getPluginClassName() {
		return "com.belnovio.p2pplayer.P2PPlayerDelegate";
	}

	/**
	 * Stays null after a failure, so the next call tries to build it again.
	 */
	public ClassLoader getClassLoader() {
		if (_classLoader == null) {
			_classLoader = PluginHelper.getClassLoader(_context,
					_defaultPlugin, _downloadPlugin);
			if(_classLoader == null)
				AnalyticsHelper.onEvent(Utility.getCurrentContext(), "PluginClassLoader", kDefaultPluginName);
		}
		return _classLoader;
	}

	/**
	 * Builds the loader, the class and the instance in turn, each only if not cached. Any failure
	 * reports version 0 against the configured version. A new instance gets init() once, right
	 * after creation.
	 */
	public synchronized IP2PPlayer innerGetP2PPlayer() {
		IP2PPlayer obj = null;
		ClassLoader classLoader = getClassLoader();
		if (classLoader == null) {
			PluginHelper.onPluginEvent(SessionEvent.PluginLoad, SessionEventType.PluginLoad_Failed_ClassLoader, kDefaultPluginName, 0,  BaseSetting.getConfigInt("plugin_version_P2P_Player", 0));
			return obj;
		}

		if (_p2pPlayerClass == null) {
			_p2pPlayerClass = PluginHelper.loadClass(classLoader,
					getPluginClassName());

			if (_p2pPlayerClass == null
					|| !IP2PPlayer.class.isAssignableFrom(_p2pPlayerClass)) {
				Utility.LogD(kDefaultPluginName, "can't load " + getPluginClassName());
				PluginHelper.onPluginEvent(SessionEvent.PluginLoad, SessionEventType.PluginLoad_Failed_LoadClass, kDefaultPluginName, 0,  BaseSetting.getConfigInt("plugin_version_P2P_Player", 0));
				AnalyticsHelper.onEvent(Utility.getCurrentContext(), "PluginClass", kDefaultPluginName);
				return null;
			}
		}
		
		if (_mPlayer == null) {
			// The empty argument array selects the no-argument constructor.
			_mPlayer = PluginHelper.getInstance(_p2pPlayerClass,
					new Object[] {});
			if (_mPlayer == null) {
				PluginHelper.onPluginEvent(SessionEvent.PluginLoad, SessionEventType.PluginLoad_Failed_Instance, kDefaultPluginName, 0,  BaseSetting.getConfigInt("plugin_version_P2P_Player", 0));
				AnalyticsHelper.onEvent(Utility.getCurrentContext(), "PluginInstance", kDefaultPluginName);
			}
			else {
				PluginHelper.onPluginEvent(SessionEvent.PluginLoad, SessionEventType.PluginLoad_Success, kDefaultPluginName, _mPlayer.getVersion(),  BaseSetting.getConfigInt("plugin_version_P2P_Player", 0));
				_mPlayer.init();
			}	
		}
		obj = _mPlayer;
		return obj;
	}

	/**
	 * Returns the cached instance without loading anything; it is null until a load succeeds.
	 */
	public synchronized IP2PPlayer getP2PPlayer() {
		return _mPlayer;
	}
	
	// copies the bundled jar from assets when it is missing or differs
	private synchronized void loadDefaultPlugin() {
		final String defaultJarName = kDefaultPluginName + ".jar";
		AssetManager asset;
		InputStream inputStream = null;
		int size = 0;
		if (_context != null) {
			asset = _context.getAssets();
			try {
				inputStream = asset.open(defaultJarName);
				size = inputStream.available();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (inputStream == null || _defaultPlugin == null)
				return;
			FileOutputStream outputStream = null;
			
			boolean MD5isSame = false;
			if(inputStream != null && _defaultPlugin != null && _defaultPlugin.exists()){
				String sdcardMd5 = MD5Util.getFileMD5Checksum(_defaultPlugin);
				String assetsMd5 = MD5Util.getAssetsMD5Checksum(defaultJarName, _context);
				if(sdcardMd5 !=null && sdcardMd5.equals(assetsMd5)){
					MD5isSame = true;
				}
			}
			try {
				if(inputStream == null || _defaultPlugin.exists() && MD5isSame)
					return;
				String parentPath = _defaultPlugin.getParent();
				if(parentPath == null)
					return;
				File parent = new File(parentPath);
				// mkdir creates only the last directory level.
				if (!parent.exists()) parent.mkdir();
				// Passing false truncates any older copy instead of appending to it.
				outputStream = new FileOutputStream(_defaultPlugin, false);
				byte[] buffer = new byte[8192];
				int readLen = 0;
				while ((readLen = inputStream.read(buffer)) != -1)
					outputStream.write(buffer, 0, readLen);
				inputStream.close();
				outputStream.close();
			} catch (IOException e) {
			} finally {
				// The input stream is closed on every path, including when the copy returned
				// early.
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Parses the current source's log extra as JSON. It returns null when there is no source, the
	 * value is empty, or it is not valid JSON.
	 */
	public JSONObject getP2PLog() {
		JSONObject log = null;
		if (mP2PSource != null)
		{
			String logString = mP2PSource.getExtraValue("log");
			if (!TextUtils.isEmpty(logString))
			{
				try {
					log = new JSONObject(logString);
				}
				catch(Exception ex) {
				}
			}
		}
		return log;
	}
		
	@Override
	public boolean isLoaded() {
		return _mPlayer != null;
	}
}
