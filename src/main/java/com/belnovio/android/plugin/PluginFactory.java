/*
 * Lazily builds and caches one manager object per plugin id and hands them out through typed
 * getters that cast the result of create. A shared instance comes from single(), built with the
 * context from Utility. Construction fixes the plugin work directory and the temp directory and
 * builds a ResourceManager over them. Convenience getters go one level deeper, asking a manager
 * for its plugin and returning null when the manager is missing. destroyAll tears down every
 * cached manager and empties the cache.
 */
package com.belnovio.android.plugin;

import android.content.Context;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.resource.ResourceManager;
import com.belnovio.android.util.Utility;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class PluginFactory {
	public static final String kUIPluginId = "uiplugin";
	public static final String kDataPluginId = "dataplugin";
	public static final String kVideoParserId = "video_parser";
	public static final String kP2PPlayerId = "P2P_Player";
	public static final String kLuaParserId = "lua_parser";
	public static final String kAdPartnerPluginId = "adpartnersdk";
	/**
	 * Created on the first call to single(); the public constructor can still make separate
	 * instances, each with its own cache.
	 */
	private static PluginFactory _instance = null;
	/**
	 * Class name passed to AdPartnerPluginManager.createPartner when building the startup partner
	 * plugin.
	 */
	private static String mAdPartnerDelegate = "com.belnovio.android.adpartner.AdPartnerPlugin";

	/**
	 * Cache keyed by plugin id; only create fills it and only destroyAll empties it.
	 */
	private HashMap<String, IPlugin> _pluginList = null;
	private Context _context = null;
	private ResourceManager mResManager = null;
	private File mWorkDir = null;
	private File mTempDir = null;

	/**
	 * Synchronized so that concurrent first calls build only one instance.
	 */
	public static final synchronized PluginFactory single() {
		if (_instance == null) {
			_instance = new PluginFactory(Utility.getContext());
		}
		return _instance;
	}
	
	public PluginFactory(Context context) {
		_pluginList = new HashMap<String, IPlugin>();
		_context = context;
		mWorkDir = new File(BaseSetting.getPluginPath());
		mTempDir = new File(BaseSetting.getTempPath());
		// Only the temp directory is created when it is absent; the work directory is used as
		// given.
		if (!mTempDir.exists()) {
			mTempDir.mkdirs();
		}
		mResManager = new ResourceManager(mWorkDir, mTempDir);
	}

	/**
	 * Each typed getter depends on create mapping that id to the matching manager class, so the
	 * cast holds.
	 */
	public final VideoParserPluginManager getParserPlugin() {
		return (VideoParserPluginManager) create(kVideoParserId);
	}

	public final P2PPlayerPluginManager getP2PPlugin() {
		return (P2PPlayerPluginManager) create(kP2PPlayerId);
	}
	
	public final LuaPackageManager getLuaPkgManager() {
		return (LuaPackageManager) create(kLuaParserId);
	}

	public final DataPluginManager getDataPluginManager() {
		return (DataPluginManager) create(kDataPluginId);
	}
	
	public final UIPluginManager getUIPluginManager() {
		return (UIPluginManager) create(kUIPluginId);
	}
	
	public final AdPartnerPluginManager getAdPartnerPluginManager(){
		return (AdPartnerPluginManager) create(kAdPartnerPluginId);
	}
	
	/**
	 * Null when there is no manager; otherwise whatever the manager's getPlugin returns.
	 */
	public final IPartnerDelegate getAdPartnerPlugin(){
		AdPartnerPluginManager adPartnerPluginManager = getAdPartnerPluginManager();
		return adPartnerPluginManager != null ? adPartnerPluginManager.getPlugin() : null;
	}
	
	public final IPartnerPlugin getStartupAdPartnerPlugin(){
		AdPartnerPluginManager adPartnerPluginManager = getAdPartnerPluginManager();
		// Casts whatever createPartner returns for mAdPartnerDelegate to IPartnerPlugin.
		return adPartnerPluginManager != null ? (IPartnerPlugin) adPartnerPluginManager.createPartner(mAdPartnerDelegate) : null;
	}
	
	public final IDataPlugin getDataPlugin() {
		DataPluginManager dataPluginManager = getDataPluginManager();
		return dataPluginManager != null ? dataPluginManager.getPlugin() : null;
	}

	/**
	 * Reports only whether the manager has already been created; it never builds one.
	 */
	public final boolean hasPlugin(String pluginId) {
		return _pluginList.containsKey(pluginId);
	}
	
	/**
	 * Walks from the UI manager to its IUIPlugin and then to the plugin for type, returning null
	 * if any link is null.
	 */
	public final BaseUIPlugin getBaseUIPlugin(UIPluginManager.UIPluginType type) {
		UIPluginManager uiPluginManager = getUIPluginManager();
		IUIPlugin plugin = uiPluginManager != null ? uiPluginManager.getPluginManager()
				: null;
		return plugin != null ? plugin.getUIPlugin(type) : null;
	}
	
	public final IPlayerUIPlugin getPlayerUIPlugin(){
		UIPluginManager uiPluginManager = getUIPluginManager();
		return uiPluginManager != null ? uiPluginManager.getPlayerUIPlugin() : null;
	}

	public final void resetPlugin(String pluginId) {

	}

	/**
	 * Returns the cached manager if there is one; otherwise it builds and caches the manager
	 * matching pluginId. An unknown id returns null and caches nothing. For example, calling
	 * create(kLuaParserId) twice yields the same LuaPackageManager.
	 */
	public final synchronized IPlugin create(String pluginId) {
		IPlugin plugin = null;
		if (_pluginList.containsKey(pluginId)) {
			plugin = _pluginList.get(pluginId);
		} else if (pluginId.equals(kVideoParserId)) {
			plugin = new VideoParserPluginManager(_context);
			_pluginList.put(pluginId, plugin);
		} else if (pluginId.equals(kP2PPlayerId)){
			plugin = new P2PPlayerPluginManager(_context);
			_pluginList.put(pluginId, plugin);
		} else if (pluginId.equals(kLuaParserId)) {
			plugin = new LuaPackageManager(_context);
			_pluginList.put(pluginId, plugin);
		} else if (pluginId.equals(kDataPluginId)) {
			plugin = new DataPluginManager(_context);
			_pluginList.put(pluginId, plugin);
		} else if (pluginId.equals(kUIPluginId)) {
			plugin = new UIPluginManager(_context);
			_pluginList.put(pluginId, plugin);
		} else if(pluginId.equals(kAdPartnerPluginId)){
			plugin = new AdPartnerPluginManager(_context);
			_pluginList.put(pluginId, plugin);
		}
		return plugin;
	}
	
	public final File getWorkDir() {
		return mWorkDir;
	}

	public final File getTempDir() {
		return mTempDir;
	}

	public final ResourceManager getResManager() {
		return mResManager;
	}

	/**
	 * Calls destroy on every cached manager, then clears the cache so that later calls to create
	 * build fresh managers.
	 */
	public final void destroyAll() {
		Iterator<Map.Entry<String, IPlugin>> it = _pluginList.entrySet()
				.iterator();
		while (it.hasNext()) {
			Map.Entry<String, IPlugin> pairs = it
					.next();
			IPlugin o = pairs.getValue();
			o.destroy();
		}
		_pluginList.clear();
	}
}
