/*
 * Manages a data plugin loaded at runtime from jar files: a default copy taken from the app's
 * assets into the files directory, and a downloaded copy in the app data path. A class loader
 * built over both jars loads a fixed delegate class, whose instance is created, initialised and
 * cached along with its version. load falls back step by step by deleting jars and retrying, and
 * sync downloads a newer jar and then reloads. All cached state is dropped through
 * clearCachedClass, so each load starts from a fresh class loader.
 */
package com.belnovio.android.plugin;

import android.content.Context;
import android.content.res.AssetManager;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.resource.LibUrlResInfo;
import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.MD5Util;
import com.belnovio.android.util.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DataPluginManager implements IPlugin {
	
	public static final String kDefaultPluginName = "DataPlugin";
	
	private Context _context; 
	private ClassLoader _classLoader = null;
	private Class<IDataPlugin> _pluginClass = null;
	private IDataPlugin _plugin;     
	/**
	 * Cached plugin version; 0 means not yet read, so getCurrentVersion asks the plugin again on
	 * its next call.
	 */
	private int _currentVersion;
	
	private File _defaultPlugin = null;
	
	private File _downloadPlugin = null;
	
	/**
	 * Makes a second sync call return false at once while one is still running.
	 */
	private boolean _isSyncing = false;
	
	public static final String kLogTag = DataPluginManager.class.getSimpleName();
	
	public DataPluginManager(Context context) {
		_context = context;
		
		String downloadPath = String.format("%s/%s.jar", BaseSetting.getAppDataPath(), kDefaultPluginName);
		_downloadPlugin = new File(downloadPath);
		String defaultPluginPath = String.format("%s/plugin", _context.getFilesDir().getPath());
    	defaultPluginPath = String.format("%s/%s.jar", defaultPluginPath, kDefaultPluginName);
    	_defaultPlugin = new File(defaultPluginPath);

    	// The asset jar must be copied into place before init, because load builds the class
    	// loader over this file.
    	loadDefaultPlugin();
    	
    	init();
	}
	
	/**
	 * Tries the current jars first. On failure it deletes the downloaded jar and retries with the
	 * default only. If that also fails, it deletes the default jar, copies it again from assets
	 * and tries once more. Each retry clears the caches first, so a new class loader sees the
	 * changed files.
	 */
	public boolean load() {
    	clearCachedClass();
    	IDataPlugin p = innerGetPlugin();
    	if (p == null) {
    		clearCachedClass();
    		Utility.deleteFile(_downloadPlugin);
    		p = innerGetPlugin();
    	}
    	if (p == null) {
    		clearCachedClass();
    		Utility.deleteFile(_defaultPlugin);
    		loadDefaultPlugin();
    		p = innerGetPlugin();
    	}
    	
    	if(null == p) 
    		AnalyticsHelper.onEvent(Utility.getContext(), "PluginLoadResult_Null", "DataPlugin");
		else {
			// A plugin counts as latest when its version is at least the configured
			// plugin_version_dataplugin value, which is 0 if unset; for example, version 5 against
			// a config of 4 is latest.
			if (p.getVersion() >= BaseSetting.getConfigInt("plugin_version_dataplugin", 0))
				AnalyticsHelper.onEvent(Utility.getContext(), "PluginLoadResult_Latest", "DataPlugin");
			else
				AnalyticsHelper.onEvent(Utility.getContext(), "PluginLoadResult_Old", "DataPlugin");
		}
    	
    	return p != null;
	}
	
	public void unLoad() {
		clearCachedClass();
	}
	
	public void reload() {
		unLoad();
		load();
	}
	
	public void init() {
		load();
	}
	
	public void destroy() {
		unLoad();
	}
	
    public boolean sync(long version_online, String url_online) {
    	boolean result = true;
    	if (_isSyncing) {
    		return false;
    	}
    	_isSyncing = true;
    	
    	// Reads the version of the instance already held without loading anything; if none is
    	// loaded this is 0, so any positive online version starts a download.
    	int currentVersion = getCurrentVersion();
    	// For example, current 3 and online 5 upgrades, while current 5 and online 5 skips
    	// everything and returns true.
    	boolean bUpgrade = currentVersion < version_online;

    	Utility.LogD(kLogTag, String.format("IDataPlugin version: %d version_online: %d", currentVersion,  version_online));

    	if (bUpgrade) {
    		//Delete the previous download before fetching the new one
    		if (_downloadPlugin.exists()) {
    			result = _downloadPlugin.delete();
    			if (!result) {
    				Utility.LogE(kLogTag, "can not delete download plugin file for downloading new one.");
    			}
    		}
    		
        	// With no URL nothing is downloaded and result keeps the outcome of the delete step,
        	// so reload can still run on the jars that remain.
        	if (url_online != null && url_online.length() > 0) {
        		//Download file sync
            	LibUrlResInfo urlResInfo = new LibUrlResInfo(url_online);
            	int ret = PluginFactory.single().getResManager().getDownloader().downloadSync(_downloadPlugin, urlResInfo);
            	// The downloader reports success as 0; any other code skips the reload, leaves the
            	// old plugin loaded and records an upgrade failure.
            	result = ret == 0;
        	}
        	if (result) {
        		reload();
        	} else {
        		AnalyticsHelper.onEvent(Utility.getCurrentContext(), "PluginUpgradeFailed", "DataPlugin");
        	}
    	}
    	
	   	_isSyncing = false;
    	return result;
    }
    
    private String getPluginClassName() {
    	return "com.belnovio.dataplugin.DataPluginDelegate";
    }
    
    public ClassLoader getClassLoader() {
    	// Created lazily and reset by clearCachedClass, so the first call after a clear builds a
    	// loader over the current jar files.
    	if (_classLoader == null) {
    		_classLoader = PluginHelper.getClassLoader(_context, _defaultPlugin, _downloadPlugin);
    		if(null == _classLoader)
    			AnalyticsHelper.onEvent(Utility.getCurrentContext(), "PluginClassLoader", "DataPlugin");
    	}
    	return _classLoader;
    } 
    
    synchronized private IDataPlugin innerGetPlugin() {    		
    	IDataPlugin plugin = null;
    	ClassLoader classLoader = getClassLoader();
    	if (classLoader == null) {
    		return null;
    	}
    	// The loaded class must implement IDataPlugin; otherwise null is returned and an analytics
    	// event is recorded.
    	if (_pluginClass == null) {
    		_pluginClass = PluginHelper.loadClass(classLoader, getPluginClassName());
    		if (_pluginClass == null || !IDataPlugin.class.isAssignableFrom(_pluginClass)) {
        		Utility.LogD(kLogTag, "can't load " + getPluginClassName());
        		AnalyticsHelper.onEvent(Utility.getCurrentContext(), "PluginClass", "DataPlugin");
        		return null;
    		}
    	}
    	// One instance is created per loaded class, and init is called on it before it is handed
    	// out.
    	if (_plugin == null) {
    		_plugin = PluginHelper.getInstance(_pluginClass, null);
    		if(null != _plugin)
    			_plugin.init();
    		else
    			AnalyticsHelper.onEvent(Utility.getCurrentContext(), "PluginInstance", "DataPlugin");
    	}
    	plugin = _plugin;
    	return plugin;
    }

    synchronized public IDataPlugin getPlugin() {
    	return _plugin;
    }
    
    public int getCurrentVersion() {
    	if (_currentVersion == 0) {
    		IDataPlugin plugin = getPlugin();
    		if (plugin != null) {
        		_currentVersion = plugin.getVersion();
    		}
    	}
    	return _currentVersion;
    }
    
    synchronized private void loadDefaultPlugin() {
    	if (_context != null) {
    	    	AssetManager am = _context.getAssets();
    	    	int size = 0;
				InputStream is = null;
    	    	try {
	    			is = am.open("DataPlugin.jar");
					size = is.available();
				} catch (IOException e) {
					e.printStackTrace();
				}
    	    	if (is != null && _defaultPlugin != null) {
					// The copy is skipped only when the target exists and its MD5 matches the
					// asset's; a missing target makes equal false, so the jar is copied.
					boolean equal = is != null && _defaultPlugin.exists() && MD5Util.getFileMD5Checksum(_defaultPlugin).equals(MD5Util.getAssetsMD5Checksum("DataPlugin.jar", _context));
					try {
	    	        	if (is != null && !_defaultPlugin.exists() || !equal) {
	
	    	        		String filePath = _defaultPlugin.getParent();
	    	        		File fileDir = new File(filePath);
	    	        		// mkdir creates only the last directory level, the plugin folder under
	    	        		// the files directory.
	    	        		if (!fileDir.exists()) {
	    	        			fileDir.mkdir();
	    	        		}
	    	    			FileOutputStream fos = new FileOutputStream(_defaultPlugin, false);
	   	                	// available serves only as a buffer size hint, with 8192 bytes used
	   	                	// when it reports 0.
	   	                	byte[] buffer = new byte[size > 0 ? size : 8192];
	   	                	int n;
	    	                while ((n = is.read(buffer)) != -1) {
	    	                	fos.write(buffer, 0, n);
	    	                }
	   	                	
	    	                is.close();
	                        fos.close();
	    	        	}
	    			} catch (IOException e) {
	    				// copy failure is ignored; the asset stream is closed below
	    			} finally {
	    				// Closes the asset stream on every path, including when the copy is
	    				// skipped or fails partway.
	    				if (is != null) {
		    				try {
								is.close();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
	    				}
	    			}
    	    	}
    	}
    }

    private void clearCachedClass() {
    	_pluginClass = null;
    	_classLoader = null;
    	_currentVersion = 0;
    	// The old instance gets destory before it is dropped, so it can release what it holds
    	// before a new loader creates another.
    	if (_plugin != null) {
    		_plugin.destory();
    		_plugin = null;
    	}
    }

	public boolean isLoaded() {
		return _plugin != null;
	}
}
