/*
 * Loads an ad partner plugin jar at runtime and hands out partner objects created from it. A
 * bundled asset jar is copied into the app's files directory when missing or when its MD5 differs;
 * a class loader is then built over that copy and a downloaded jar, a delegate class is
 * instantiated and initialised, and partner classes and instances are cached by class name.
 * Loading retries in stages, first discarding the downloaded jar and then recopying the bundled
 * one. sync downloads a newer jar when the online version exceeds the loaded one and reloads
 * everything, which clears the caches.
 */
package com.belnovio.android.plugin;

import android.app.Application;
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
import java.util.HashMap;
import java.util.Map;

public class AdPartnerPluginManager  implements IPlugin{
	public static final String kLogTag = AdPartnerPluginManager.class.getSimpleName() ;
	/**
	 * Fully qualified name of the delegate class that must exist in the plugin jar and implement
	 * IPartnerDelegate.
	 */
	private  static String _mPartnerName = "com.belnovio.android.adpartner.AdPartnerDelegate";
    public  static String kDefaultPluginName = "adpartnersdk";
	private int _mVersion = 0;
	private Context          _context = null;
	private  IPartnerDelegate _partner = null;
	private  ClassLoader      _classLoader = null;
	private  Class<IPartnerDelegate>  _partnerClass = null;
	private  File             _defaultPlugin = null;
	/**
	 * Jar fetched by sync into the app data path; it may be absent, and is deleted when the plugin
	 * fails to load with it.
	 */
	private  File             _downloadPlugin = null;
	/**
	 * Cached delegate version; zero means not read yet, and sync resets it after a reload.
	 */
	private  int              _currentVersion;
	/**
	 * Both maps are keyed by partner class name and emptied whenever the loader is cleared, since
	 * their entries belong to the old class loader.
	 */
	private Map<String, Object>	_mPartnerClassMap = null;
	private Map<String, Object>	_mPartnerObjMap = null;

	public AdPartnerPluginManager(Context context)
	{
		_mPartnerClassMap = new HashMap<String, Object>();
		_mPartnerObjMap = new HashMap<String, Object>();
		_context = context;
		String downloadPath = BaseSetting.getAppDataPath() +  "/" + kDefaultPluginName + ".jar";
		_downloadPlugin = new File(downloadPath);
		String pluginFolder = _context.getFilesDir().getPath() + "/plugin";
		String defaultPath =  pluginFolder + "/" + kDefaultPluginName + ".jar";
		_defaultPlugin = new File(defaultPath);
		Utility.LogE("fxz", "PartnerPluginManager-->"+(_context == null? "context is null": (_context instanceof Application) + ""));
		// Construction does I/O: it copies the bundled jar and then loads the plugin through init,
		// so it returns with the delegate already created or left null.
		loadDefaultPlugin();
		init();
	}

	public boolean isSupportPartner(String partner) {
		// True only for partners already instantiated by createPartner, not for every class the
		// jar could provide.
		return _mPartnerObjMap.containsKey(partner);
	}

	public  Object createPartner(String partner){
		IPartnerPlugin lPartner = null;
		// Cached instances are returned as is, so each partner name yields the same object until
		// the caches are cleared.
		if (_mPartnerObjMap.containsKey(partner) ) {
			return _mPartnerObjMap.get(partner);
		}  
		if (partner == null || partner.length() <= 0) {
			return null;
		}
		// A missing delegate triggers the full staged load, which also clears both caches.
		if (_partner == null) {
			loadPartnerPlugin();
		}
		if (_partner != null && _classLoader != null) {
			Class<?> lClass = null;
			if (_mPartnerClassMap.containsKey(partner) ) {
				lClass =  (Class<?>) _mPartnerClassMap.get(partner);
			}else{
				lClass =  PluginHelper.loadClass(_classLoader, partner);
			}
			if (lClass != null) {
				lPartner = (IPartnerPlugin) PluginHelper.getInstance(lClass, null);
			}
			// The class is cached even if instantiation failed, so a later call retries with the
			// cached class instead of loading it again.
			if (lClass != null) {
				_mPartnerClassMap.put(partner, lClass); 
			}
			if (lPartner != null) {
				_mPartnerObjMap.put(partner, lPartner); 
			}
			Utility.LogE("fxz","--->creaer partner is success:"+(lPartner != null));
			return lPartner;
		}else {
			return null;
		}
	}

	public ClassLoader getClassLoader()
	{	ClassLoader loader = null;
		if (_defaultPlugin == null && _downloadPlugin == null)
			_classLoader = null;
		else
		{	
			// The loader is built lazily and kept; if PluginHelper returns null the event is
			// reported and the next call tries again.
			if (_classLoader == null)
			{	
				_classLoader = PluginHelper.getClassLoader(_context, _defaultPlugin, _downloadPlugin);
				if (_classLoader == null)
					AnalyticsHelper.onEvent(Utility.getCurrentContext(), "PluginClassLoader", _mPartnerName);
			}
			loader =  _classLoader;
		}
		return loader;
	}

	private synchronized  IPartnerDelegate innerGetPlugin()
	{	ClassLoader classLoader =  getClassLoader();
	    IPartnerDelegate ret =  null;
		if (classLoader != null)
		{
			if (_partnerClass  == null)
			{
				_partnerClass = PluginHelper.loadClass(classLoader, _mPartnerName);
				// A class that is missing or not an IPartnerDelegate makes the method return null
				// before any instance is created.
				if (_partnerClass == null ||  !IPartnerDelegate.class.isAssignableFrom(_partnerClass))
				{	
					Utility.LogD("PartnerPluginManager", "can't load " + _mPartnerName);
					AnalyticsHelper.onEvent(Utility.getCurrentContext(), "PluginClass", _mPartnerName);
					return ret;
				}
			}
			if (_partner == null)
			{
				// The delegate is created and initialised once per loaded class; clearCachedClass
				// destroys and nulls it so the next call makes a new one.
				_partner =PluginHelper.getInstance(_partnerClass,null);
				if (_partner != null)
					_partner.init();
				else
					AnalyticsHelper.onEvent(Utility.getCurrentContext(), "PluginInstance", _mPartnerName);
			}
			ret = _partner;
		}
		return ret;
	}

	private synchronized  void loadDefaultPlugin()
	{	
		if (_context == null)
			return ;
		String pluginName = kDefaultPluginName + ".jar";
		AssetManager asset = _context.getAssets();
		InputStream is = null;
		FileOutputStream fos = null;
		int length = 0;
		try
		{
			is = asset.open(pluginName);
			// available() is only a size hint for the copy buffer; the loop reads to end of
			// stream, and the buffer is never smaller than 4096 bytes.
			length = is.available();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		if (is == null || _defaultPlugin == null)
			return;

		boolean shouldCopy = false;
		if (is != null && _defaultPlugin.exists())
		{
			String existFileMD5 = MD5Util.getFileMD5Checksum(_defaultPlugin);
			String assetFileMD5 = MD5Util.getAssetsMD5Checksum(pluginName, _context);
			// An existing copy is overwritten only when its checksum differs from the asset's, so
			// an unchanged jar is not rewritten on every start.
			shouldCopy = !existFileMD5.equals(assetFileMD5);

		}
		try {
			// 如果文件还不存在或内容不一致
			if ((is != null && !_defaultPlugin.exists()) || shouldCopy) {
				// 读文件名中的目录部分，如果目录不存在，建立目录
				String fileName = _defaultPlugin.getParent();
				File filePath = new File(fileName);
				if (!filePath.exists()) {
					filePath.mkdirs();
				}

				fos = new FileOutputStream(_defaultPlugin, false);
				byte[] buffer = new byte[Math.max(length, 4096)];
				int count = 0;
				while ((count = is.read(buffer)) != -1) {
					fos.write(buffer, 0, count);
				}
				is.close();
				is = null;
				fos.close();
				fos = null;
			}

		}
		catch (IOException e) {
			if (is != null) {
				try {
					is.close();
					is = null;
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			analysedex(_context);
			return;
		}finally { 
			if (is != null) {
				try {
					is.close();
					is = null;
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		analysedex(_context);
	}

	private void analysedex(Context context){
	}

	private boolean loadPartnerPlugin()
	{
		boolean ret = false;
		clearCachedClass();
		// Same staged recovery as load, differing only in the analytics label: first try the jars
		// as they are, then delete the downloaded jar so the bundled copy is used alone, then
		// delete and re-extract the bundled copy from assets.
		IPartnerDelegate plugin = innerGetPlugin();
		if (plugin == null){
			clearCachedClass();
			Utility.deleteFile(_downloadPlugin);
			plugin = innerGetPlugin();
		}

		if (plugin == null)
		{
			clearCachedClass();
			Utility.deleteFile(_defaultPlugin);
			loadDefaultPlugin();
			plugin = innerGetPlugin();
		}
		if (plugin == null)
			AnalyticsHelper.onEvent(Utility.getContext(), "PluginLoadResult_Null", _mPartnerName);
		else if (plugin.getVersion() >= BaseSetting.getConfigInt("plugin_version_dataplugin", 0))
			AnalyticsHelper.onEvent(Utility.getContext(), "PluginLoadResult_Latest", _mPartnerName);
		else
			AnalyticsHelper.onEvent(Utility.getContext(), "PluginLoadResult_Old", _mPartnerName);
		ret = plugin != null;
		return ret;


	}


	/*
	 * clear classloader, partner delegate and cached partner classes/objects
	 * */
	private void clearCachedClass()
	{
		_partnerClass = null;
		_classLoader = null;
		_mVersion = 0;
		if (_partner != null)
		{	_partner.destory();
		_partner = null;
		}
		// After clearing, isSupportPartner is false for every name and createPartner rebuilds
		// entries from the next loader.
		_mPartnerClassMap.clear();
		_mPartnerObjMap.clear();
	}

	@Override
	public boolean isLoaded() {
		return _partner != null;
	}

	@Override
	public boolean load() {
		clearCachedClass();
		boolean ret = false;
		// First attempt uses whatever jars exist; each later attempt starts from a cleared state
		// so no class from the failed loader is reused.
		IPartnerDelegate plugin = innerGetPlugin();
		if (plugin == null)
		{
			clearCachedClass();
			Utility.deleteFile(_downloadPlugin);
			plugin = innerGetPlugin();
		}
		if (plugin == null)
		{
			clearCachedClass();
			Utility.deleteFile(_defaultPlugin);
			loadDefaultPlugin();
			plugin = innerGetPlugin();
		}
		if (plugin == null)
			AnalyticsHelper.onEvent(Utility.getContext(), "PluginLoadResult_Null", kDefaultPluginName);
		else if (plugin.getVersion() >= BaseSetting.getConfigInt("plugin_version_dataplugin", 0))
			AnalyticsHelper.onEvent(Utility.getContext(), "PluginLoadResult_Latest", kDefaultPluginName);
		else
			AnalyticsHelper.onEvent(Utility.getContext(), "PluginLoadResult_Old", kDefaultPluginName);
		ret = plugin != null;
		return ret;
	}

	public  synchronized IPartnerDelegate getPlugin()
	{
		return _partner;
	}

	public  int getCurrentVersion() {
		// A plugin that reports version 0 is asked again on every call.
		if (_currentVersion == 0) {
			IPartnerDelegate plugin = getPlugin();
			if (plugin != null)
				_currentVersion = plugin.getVersion();
		}
		return _currentVersion;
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
	public void reload() {
		unLoad();
		load();
	}

	@Override
	public void unLoad() {
		clearCachedClass();
	}
	private boolean _isSyncing = false;
	@Override
	public boolean sync(long version_online, String url) {
		boolean ret = true;
		// A call made while another sync is running returns false without doing anything.
		if (_isSyncing)	return false;
		_isSyncing = true;
		int version_current = getCurrentVersion();
		// Example: loaded version 3 and online version 5 updates; 5 and 5 skips everything and
		// returns true.
		boolean shouldUpdate = version_current < version_online;
		Utility.LogD(kLogTag, "AdPartnerPlugin version: " + version_current + " version_online: " + version_online);
		if (shouldUpdate) {
			// delete download plugin file
			if (_downloadPlugin.exists()) {
				// A failed delete leaves ret false only when no url follows.
				if (!_downloadPlugin.delete()) {
					Utility.LogE(kLogTag, "AdPartnerPlugin can not delete download plugin file for downloading new one.");
					ret = false;
				}
			}

			// download new plugin file; its result decides when a url is given
			if (url != null && url.length() > 0) {
				LibUrlResInfo pluginResInfo = new LibUrlResInfo(url);

				if (0 == PluginFactory.single().getResManager().getDownloader().downloadSync(_downloadPlugin, pluginResInfo)) {
					ret = true;
				} else {
					ret = false;
				}
			}

			// reload plugin
			if (ret) {
				// The reload picks up whatever jars are now present, then the version cache is
				// reset so the next getCurrentVersion reads the new delegate.
				reload();
				_currentVersion = 0;
			}else{
				AnalyticsHelper.onEvent(Utility.getCurrentContext(), "PluginUpgradeFailed", kDefaultPluginName);
			}
		}
		_isSyncing = false;
		return ret;
	}
}
