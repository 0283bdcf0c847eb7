/*
 * Keeps one cache of UI plugins keyed by plugin type name, building each plugin on first request,
 * calling its init once and returning the same object afterwards. Each constructor call replaces
 * the static instance that getInstance returns. destory tears down every cached plugin, empties
 * the map and clears that static reference, so getInstance returns null until another delegate is
 * built.
 */
package com.belnovio.uiplugin;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.plugin.BaseUIPlugin;
import com.belnovio.android.plugin.IUIPlugin;
import com.belnovio.android.plugin.UIPluginManager;
import com.belnovio.android.util.Utility;
import com.belnovio.uiplugin.player.PlayerUIPlugin;

import java.util.HashMap;

public class UIPluginDelegate implements IUIPlugin{
    final private String LOG_TAG = "UIPluginDelegate";
    private static UIPluginDelegate mInstance = null;

    private HashMap<String, BaseUIPlugin> _pluginList = null;

    public UIPluginDelegate() {
        _pluginList = new HashMap<String, BaseUIPlugin>();
        mInstance = this;
    }

    public static UIPluginDelegate getInstance() {
        return mInstance;
    }

    private void initPlugin() {
        init();
    }

    @Override
    public void init() {
        Utility.LogD(LOG_TAG, "init");
    }

    public synchronized void destory() {
        Utility.LogD(LOG_TAG, "destory");
        if(_pluginList != null) {
            for (BaseUIPlugin plugin : _pluginList.values()) {
                plugin.destory();
            }
            _pluginList.clear();
        }
        mInstance = null;
    }

    public int getVersion() {
        return 201507140;
    }

    public synchronized BaseUIPlugin getUIPlugin(UIPluginManager.UIPluginType type) {
        BaseUIPlugin plugin = null;
        // Only the Player type is served, and null comes back when the app version code is 51 or
        // lower or when config_playeruiplugin_disable is set to 1. Callers must handle a null
        // plugin.
        if(_pluginList == null || type != UIPluginManager.UIPluginType.Player ||
                Utility.getVersionCode() <= 51 ||
                BaseSetting.getConfigInt("config_playeruiplugin_disable", 0) == 1) {
            return plugin;
        }

        String k = type.name();
        // A cached plugin is returned without calling init again. A new one is stored only after
        // init completes, so each type is set up once until destory empties the map.
        if (_pluginList.containsKey(k)){
            plugin = _pluginList.get(k);
        } else {
            switch (type) {
                case Player:
                    plugin = new PlayerUIPlugin();
                    break;
            }
            if (plugin != null) {
                plugin.init();
                _pluginList.put(k, plugin);
            }
        }

        return plugin;
    }
}
