/*
 * Loads a UI plugin from a jar at runtime and reloads it when a newer one arrives. The constructor
 * copies the bundled asset jar into the app's files directory and then loads it. Loading builds
 * one class loader over both the bundled copy and the downloaded jar, then creates the delegate
 * class and calls its init. A failed load retries without the downloaded jar, then with a fresh
 * copy of the bundled jar. The class loader, class, instance and version are cached together and
 * cleared together.
 */
package com.belnovio.android.plugin;

import android.content.Context;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.resource.LibUrlResInfo;
import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.MD5Util;
import com.belnovio.android.util.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UIPluginManager implements IPlugin {
	public final static String kLogTag = UIPluginManager.class.getSimpleName();
	
	private ClassLoader _classLoader = null;
	
	private Class<IUIPlugin> _pluginClass = null;
	
	private IUIPlugin _plugin;
	
	private Context _context;
	
	private File _defaultPlugin = null;
	
	private File _downloadPlugin = null;
	
	private boolean _isSyncing = false;
	
	public enum UIPluginType {
		Player
	};
	public static final String kDefaultPluginName = "UIPlugin";
	
	private int _currentVersion;
	
	public UIPluginManager(Context context) {
		_context = context;
		// The downloaded jar lives under the app data path, while the bundled copy lives in the
		// private files directory under plugin.
		String path = BaseSetting.getAppDataPath() + "/" + kDefaultPluginName + ".jar";
		_downloadPlugin = new File(path);
		
		String dirPath = context.getFilesDir().getPath() + "/plugin";
		String pluginPath = dirPath + "/UIPlugin.jar";
		_defaultPlugin = new File(pluginPath);
		// The asset must be copied before init, because load builds the class loader from the file
		// on disk.
		loadDefaultPlugin();
		init();
	}
	
	@Override
	public boolean load() {
		boolean result = false;
		// Clearing first makes every load build a new class loader rather than reuse a cached one.
		clearCachedClass();
		IUIPlugin plugin = innerGetPluginManager();
		if(plugin == null) {
			clearCachedClass();
			// Second attempt: the downloaded jar is deleted, so only the bundled copy is left.
			Utility.deleteFile(_downloadPlugin);
			plugin = innerGetPluginManager();
		}
		if(plugin == null) { // if downloaded plugin still can't load
			clearCachedClass();
			// Last attempt: the bundled copy is deleted and copied again from the assets.
			Utility.deleteFile(_defaultPlugin);
			loadDefaultPlugin();
			plugin = innerGetPluginManager();
		}
		if(plugin == null) {
			AnalyticsHelper.onEvent(Utility.getContext(), "PluginLoadResult_Null", kDefaultPluginName);
		}
		else if(plugin.getVersion() >= BaseSetting.getConfigInt("plugin_version_uiplugin", 0)) {
			AnalyticsHelper.onEvent(Utility.getContext(), "PluginLoadResult_Latest", kDefaultPluginName);
		}
		else {
			AnalyticsHelper.onEvent(Utility.getContext(), "PluginLoadResult_Old", kDefaultPluginName);
		}
		if(plugin != null) {
			result = true;
		}
		return result;
	}

	@Override
	public void unLoad() {
		clearCachedClass();
	}

	@Override
	public void reload() {
		// Reload is skipped while the Player UI plugin reports it is working, so an active UI is
		// never torn down.
		if(!isWorking()) {
			unLoad();
			load();
		}
	}

	@Override
	public void init() {
		load();
	}

	@Override
	public void destroy() {
		unLoad();
	}
	
	@Override
	public boolean isLoaded() {
		return null != _plugin;
	}
	
	@Override
	public boolean sync(long version, String downloadUrl) {
		boolean result = false;
		
		// No sync is started while another sync or the Player UI is running, and false is
		// returned.
		if (_isSyncing || isWorking()) {
			return result;
		}
		_isSyncing = true;
		
		int version_offline = getCurrentVersion();
		// A local version of 3 and an online version of 5 trigger a download. With equal versions
		// nothing is downloaded, and the method still returns true.
		boolean version_changed = version_offline < version;
		Utility.LogD(kLogTag, kDefaultPluginName + " version: " + version_offline + " version_online: " + version);
		
		boolean needReload = true;
		if (version_changed) {
			boolean downloaded;
			if (_downloadPlugin.exists() && !_downloadPlugin.delete()) {
				Utility.LogE(kLogTag, "can not delete download plugin file for downloading new one.");
				downloaded = false;
			}
			else {
				downloaded = true;
			}
			
			// A non-zero result from downloadSync counts as failure, so there is no reload.
			if (downloadUrl != null && downloadUrl.length() > 0) {
				LibUrlResInfo info = new LibUrlResInfo(downloadUrl);
				if (PluginFactory.single().getResManager().getDownloader().downloadSync(_downloadPlugin, info) != 0) { // download failed
					needReload = false;
				}
			} else {
				// Without a URL, a reload happens only if the old downloaded jar was removed or
				// was absent.
				needReload = downloaded;
			}
			if(needReload) {
				reload();
			}
			else {
				AnalyticsHelper.onEvent(Utility.getCurrentContext(), "PluginUpgradeFailed", kDefaultPluginName);
			}
		}
		_isSyncing = false;
		result = needReload;
		return result;
	}
	
	private String getPluginClassName() {
		return "com.belnovio.uiplugin.UIPluginDelegate";
	}

	public ClassLoader getClassLoader(){
		// The loader is created lazily and kept until clearCachedClass resets it.
		if(_classLoader == null){
			_classLoader = PluginHelper.getClassLoader(_context, _defaultPlugin, _downloadPlugin);
			if(_classLoader == null) {
				AnalyticsHelper.onEvent(Utility.getCurrentContext(), "PluginClassLoader", kDefaultPluginName);
			}
		}
		return _classLoader;
	}
	
	private synchronized IUIPlugin innerGetPluginManager() {
		ClassLoader classLoader = getClassLoader();
		if(classLoader == null){
			return null;
		}
		
		if(_pluginClass == null){
			_pluginClass = PluginHelper.loadClass(classLoader, getPluginClassName());
			// The class must also implement IUIPlugin, otherwise loading stops here.
			if(_pluginClass == null || !IUIPlugin.class.isAssignableFrom(_pluginClass)) {
				Utility.LogD(kLogTag, "can't load " + getPluginClassName());
				AnalyticsHelper.onEvent(Utility.getCurrentContext(), "PluginClass", kDefaultPluginName);
				return null;
			}
		}
		
		// Only one instance is made per loaded class, and init runs right after it is created.
		if(_plugin == null) {
			_plugin = PluginHelper.getInstance(_pluginClass, null);
			if(_plugin != null) {
				_plugin.init();
			}
			else {
				AnalyticsHelper.onEvent(Utility.getCurrentContext(), "PluginInstance", kDefaultPluginName);
			}
		}
		return _plugin;
	}
	
	public synchronized IUIPlugin getPluginManager(){
		return _plugin;
	}
	
	public IPlayerUIPlugin getPlayerUIPlugin() {
		try {
			IUIPlugin plugin = getPluginManager();
			if(plugin != null) {
				BaseUIPlugin uiPlugin = plugin.getUIPlugin(UIPluginType.Player);
				if(uiPlugin != null && uiPlugin instanceof IPlayerUIPlugin) {
					return (IPlayerUIPlugin)uiPlugin;
				}
			}
		}
		catch(Throwable e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public int getCurrentVersion(){
		// Zero means not cached yet, so a plugin that reports version 0 is asked again on each
		// call.
		if (_currentVersion == 0) {
			IUIPlugin plugin = getPluginManager();
			if(plugin != null) {
				_currentVersion = plugin.getVersion();
			}
		}
		return _currentVersion;
	}
	
	private synchronized void loadDefaultPlugin() {
		if(_context == null){
			return;
		}
		InputStream is = null;
		int size = 0;
		try {
			is = _context.getAssets().open(kDefaultPluginName + ".jar");
			size = is.available();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if(is == null || _defaultPlugin == null) {
			return;
		}
		
		// An existing copy is compared with the asset by MD5, and is copied again only when the
		// two differ.
		boolean needCopy = is != null && _defaultPlugin.exists();
		if(needCopy) {
			String md5 = MD5Util.getFileMD5Checksum(_defaultPlugin);
			String assetsMd5 = MD5Util.getAssetsMD5Checksum(kDefaultPluginName + ".jar", _context);
			needCopy = !md5.equals(assetsMd5);
		}
		try {
			// A copy happens when the file is missing or when needCopy is set.
			if(is != null && !_defaultPlugin.exists() || needCopy) {
				String parent = _defaultPlugin.getParent();
				File d = new File(parent);
				if(!d.exists()) {
					d.mkdir();
				}
				FileOutputStream fos = new FileOutputStream(_defaultPlugin, false);
				// The buffer holds at least 8192 bytes, or the size available() reported if that
				// is larger.
				byte[] buffer = new byte[Math.max(size, 8192)];
				int count = 0;
				while ((count = is.read(buffer)) != -1) {
					fos.write(buffer, 0, count);
				}
				is.close();
				is = null;
				fos.close();
			}
		}
		catch(IOException e) {
		}
		finally {
			if(is != null) {
				try {
					is.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	private void clearCachedClass() {
		_pluginClass = null;
		_classLoader = null;
		_currentVersion = 0;
		if(_plugin != null) {
			// The old instance is torn down before the reference is dropped.
			_plugin.destory();
			_plugin = null;
		}
	}
	
	private boolean isWorking() {
		if (_plugin != null) {
			// Only the Player UI plugin decides whether the manager counts as working.
			BaseUIPlugin uiPlugin = _plugin.getUIPlugin(UIPluginType.Player);
			if (uiPlugin != null && uiPlugin.isWorking()) {
				return true;
			}
		}
		return false;
	}

}
