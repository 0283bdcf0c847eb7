/*
 * Hands out at most one plugin per UI plugin type, building it on first request and caching it in
 * a map under the type's name. The only type it builds is Player. The constructor stores itself as
 * the static instance that getInstance returns, so getInstance gives null before construction and
 * again after destory. destory shuts down each cached plugin, empties the map and clears that
 * static reference. Map access goes through synchronized methods, and app-type checks decide
 * whether any plugin is offered at all.
 */
package com.belnovio.uiplugin;

import com.belnovio.android.common.AppType;
import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.plugin.BaseUIPlugin;
import com.belnovio.android.plugin.IUIPlugin;
import com.belnovio.android.plugin.UIPluginManager;
import com.belnovio.android.util.Utility;
import com.belnovio.uiplugin.player.PlayerUIPlugin;

import java.util.Collection;
import java.util.HashMap;

public class UIPluginDelegate implements IUIPlugin {
	private final String LOG_TAG = "UIPluginDelegate";
	
	private static UIPluginDelegate mInstance = null;
	private HashMap<String, BaseUIPlugin> _pluginList = null;

	public UIPluginDelegate() {
		_pluginList = new HashMap<String, BaseUIPlugin>();
		mInstance = this;
	}
	
	public static UIPluginDelegate getInstance(){
		return mInstance;
	}
	
	private void callInit(){
		init();
	}
	
	@Override
	public void init() {
		Utility.LogD(LOG_TAG, "init");
	}

	synchronized public void destory() {
		Utility.LogD(LOG_TAG, "destory");
		if (_pluginList != null) {
			Collection<BaseUIPlugin> collections = _pluginList.values();
			for(BaseUIPlugin plugin : collections){
				plugin.destory();
			}
			_pluginList.clear();
		}
		mInstance = null;
	}
	
	public int getVersion() {
		return 201707270;
	}
	
	/**
	 * Returns null unless supportSports holds, the type is Player, the app version code is above
	 * 51 and config "config_playeruiplugin_disable" is not 1; otherwise it reuses the cached
	 * plugin.
	 */
	synchronized public BaseUIPlugin getUIPlugin(UIPluginManager.UIPluginType type){
		BaseUIPlugin result = null;
		if (!supportSports())
			return result;
		if (_pluginList != null && type == UIPluginManager.UIPluginType.Player
				&& Utility.getVersionCode() > 51
				&& BaseSetting.getConfigInt("config_playeruiplugin_disable", 0) != 1) {
				String typeValue = type.name();
				if (_pluginList.containsKey(typeValue)) {
					result = _pluginList.get(typeValue);
				} else {
					PlayerUIPlugin instance = new PlayerUIPlugin();
					// The plugin is initialized once before caching, so later calls get the same
					// ready instance.
					instance.init();
					_pluginList.put(typeValue, instance);
					result = instance;
				}
		}
		return result;
	}

	/**
	 * True only for the MoliTVCIBN app type; any Throwable from the lookup gives false.
	 */
	public static boolean isCIBN(){
		try {
			if(Utility.getAppType() == AppType.MoliTVCIBN) {
				return true;
			}
		}catch (Throwable e){


		}
		return false;
	}


	/**
	 * True only for the JalroNor and MoliTVHD app types; any failure reads as false.
	 */
	public static boolean supportSports(){
		try {
			if(Utility.getAppType() == AppType.JalroNor || Utility.getAppType() == AppType.MoliTVHD) {
				return true;
			}
		}catch (Throwable e){


		}
		return false;
	}

}
