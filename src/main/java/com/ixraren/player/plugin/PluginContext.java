/*
 * Gives a plugin its own Context on top of the host application context. Resources and assets come
 * from an AssetManager opened on the plugin APK, classes come from the plugin's class loader, and
 * the package name comes from the plugin info. The constructor builds these resources with the
 * host's display metrics and configuration and creates a layout inflater bound to this context
 * through internal platform classes, chosen by SDK level. All other services still come from the
 * host.
 */
package com.ixraren.player.plugin;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.view.LayoutInflater;

import com.ixraren.player.debug.Log;
import com.ixraren.player.util.reflect.ClassWrapper;
import com.ixraren.player.util.reflect.ObjectWrapper;

public class PluginContext extends ContextWrapper {
    private static final String TAG = "PluginContext";

    private Resources mResources;
    private PluginInfo mPlugin;
    private LayoutInflater mInflater;
    private Resources.Theme mTheme;

    PluginContext(Context hostContext, PluginInfo plugin) {
        super(hostContext.getApplicationContext());
        Log.d(TAG, "<init> SDK " + Build.VERSION.SDK_INT);
        mPlugin = plugin;
        Resources hostResources = hostContext.getResources();

        AssetManager assetManager = new AssetManager();
        assetManager.addAssetPath(plugin.mApkPath.getAbsolutePath());
        mResources = new Resources(assetManager, hostResources.getDisplayMetrics(), hostResources.getConfiguration());

        // Up to API 22 the inflater comes from a static factory on the internal policy class;
        // later levels construct the phone inflater directly, and both are given this wrapper
        // typed as Context.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            ClassWrapper<?> cw = ClassWrapper.wrap("com.android.internal.policy.PolicyManager");
            mInflater = (LayoutInflater) cw.invoke("makeNewLayoutInflater",
                    ObjectWrapper.wrap(Context.class, this));
        } else {
            ClassWrapper<?> cw = new ClassWrapper<Object>("com.android.internal.policy.PhoneLayoutInflater");
            mInflater = (LayoutInflater) cw.newInstance(
                    ObjectWrapper.wrap(Context.class, this));
        }
    }

    @Override
    public String getPackageName() {
        return mPlugin.mPackageName;
    }

    @Override
    public ClassLoader getClassLoader() {
        return mPlugin.mClassLoader;
    }

    @Override
    public AssetManager getAssets() {
        return mResources.getAssets();
    }

    @Override
    public Resources getResources() {
        return mResources;
    }

    @Override
    public Object getSystemService(String name) {
        // Returning the inflater made for this context means inflation requested through it
        // resolves against the plugin resources.
        if (LAYOUT_INFLATER_SERVICE.equals(name)) {
            return mInflater;
        }

        return super.getSystemService(name);
    }

    @Override
    public Resources.Theme getTheme() {
        // Built once on first request from the plugin resources, using the platform default theme
        // for the host's target SDK.
        if (mTheme == null) {
            int themeId = Resources.selectDefaultTheme(0,
                    getBaseContext().getApplicationInfo().targetSdkVersion);
            mTheme = mResources.newTheme();
            mTheme.applyStyle(themeId, true);
        }
        return mTheme;
    }

}
