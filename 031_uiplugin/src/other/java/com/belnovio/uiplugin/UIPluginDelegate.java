/*
 * Keeps one lazily created player UI plugin in a map and hands it out only when the app type, host
 * version code and a config switch all allow it. The constructor publishes the newest delegate
 * through a static field. destory clears that field after destroying and dropping every cached
 * plugin. getUIPlugin and destory share the map under the object lock.
 */
package com.belnovio.uiplugin;

import com.belnovio.android.common.AppType;
import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.plugin.BaseUIPlugin;
import com.belnovio.android.plugin.IUIPlugin;
import com.belnovio.android.plugin.UIPluginManager;
import com.belnovio.android.util.Utility;
import com.belnovio.uiplugin.player.PlayerUIPlugin;

import java.util.HashMap;

public class UIPluginDelegate implements IUIPlugin {
    private static UIPluginDelegate mInstance = null;
    private final String LOG_TAG = "UIPluginDelegate";

    private HashMap<String, BaseUIPlugin> _pluginList = null;

    public UIPluginDelegate() {
        _pluginList = new HashMap<String, BaseUIPlugin>();
        // getInstance returns null until a delegate is constructed and again after destory runs.
        mInstance = this;
    }

    public static UIPluginDelegate getInstance() {
        return mInstance;
    }

    private void initSelf() {
        init();
    }

    @Override
    public void init() {
        Utility.LogD(LOG_TAG, "init");
    }

    public synchronized void destory() {
        Utility.LogD(LOG_TAG, "destory");
        if (_pluginList != null) {
            for(BaseUIPlugin plugin:_pluginList.values()) {
                plugin.destory();
            }
            _pluginList.clear();
        }
        mInstance = null;
    }

    public int getVersion() {
        return 201512110;
    }

    public synchronized BaseUIPlugin getUIPlugin(UIPluginManager.UIPluginType UIPlugintype) {
        BaseUIPlugin plugin = null;
        // Any failed condition, including a non-Player type or a missing config value (read as 0,
        // so not disabled), makes the method return null.
        if (_pluginList != null && supportSports() && UIPlugintype == UIPluginManager.UIPluginType.Player && Utility.getVersionCode() > 51 && BaseSetting.getConfigInt("config_playeruiplugin_disable", 0) != 1) { //CIBN不支持
            String id = UIPlugintype.name();
            // Keyed by the enum name, so later calls reuse the already initialised plugin instead
            // of creating another.
            if (_pluginList.containsKey(id)) {
                plugin = _pluginList.get(id);
            } else {
                PlayerUIPlugin playerPlugin = new PlayerUIPlugin();
                playerPlugin.init();
                _pluginList.put(id, playerPlugin);
                plugin = playerPlugin;
            }
        }
        return plugin;
    }

    public static boolean isCIBN() {
        // Any failure while reading the app type, even an Error, is swallowed and reported as
        // false.
        try {
            AppType appType = Utility.getAppType();
            if (appType == AppType.MoliTVCIBN) {
                return true;
            }
        } catch (Throwable e) {}
        return false;
    }

    public static boolean supportSports() {
        // As in isCIBN, a thrown Throwable yields false.
        try {
            AppType appType = Utility.getAppType();
            if (appType == AppType.JalroNor || appType == AppType.MoliTVHD) {
                return true;
            }
        } catch (Throwable e) {}
        return false;
    }
}
