/*
 * Holds what is known about one plugin APK and loads it. The constructor only finds the package
 * name: it asks the platform package parser through reflection and falls back to the file name if
 * parsing throws. load must run afterwards. It sets per-package dex and library directories under
 * the cache directory, records the APK time and builds the plugin context and class loader, then
 * instantiates <package>.Plugin and calls its init. isLoaded becomes true only when every step
 * succeeds.
 */
package com.ixraren.player.plugin;

import android.content.Context;
import android.os.Build;

import com.ixraren.player.debug.Dumpable;
import com.ixraren.player.debug.Dumpper;
import com.ixraren.player.debug.Log;
import com.ixraren.player.util.reflect.ClassWrapper;
import com.ixraren.player.util.reflect.ObjectWrapper;

import java.io.File;

public class PluginInfo implements Dumpable {
    private static final String TAG = "PluginInfo";
    boolean isLoaded = false;
    String mPackageName;
    /**
     * APK modification time taken at load; the class loader extracts again any native library
     * older than this.
     */
    long mApkTime;
    File mApkPath;
    File mDexPath;
    File mLibPath;
    Context mAppContext;
    PluginContext mContext;
    PluginClassLoader mClassLoader;
    Class<? extends PluginBase> mPluginClass;
    PluginBase mPlugin;

    PluginInfo(File apkFile) {
        mApkPath = apkFile.getAbsoluteFile();
        try {
            ClassWrapper<?> cw = new ClassWrapper<Object>("android.content.pm.PackageParser");
            Object p = null;
            // Before API 21 the parser is tried first with a path string; if that yields null, and
            // on later levels, it is called with the File.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                p = cw.invoke("parsePackageLite", mApkPath.getAbsolutePath(), 0);
            }
            if (p == null) {
                p = cw.invoke("parsePackageLite", mApkPath, 0);
            }
            ObjectWrapper<?> ow = ObjectWrapper.wrap(p);
            mPackageName = (String) ow.get("packageName");
        } catch (Throwable e) {
            Log.w(TAG, "<init>", e);
            String fileName = apkFile.getName();
            // Fallback example: player-codec.apk gives player-codec, and a name without .apk is
            // used whole.
            int end = fileName.lastIndexOf(".apk");
            mPackageName = end < 0 ? fileName : fileName.substring(0, end);
        }
    }

    boolean load(Context appContext, Class<?> template) {
        mAppContext = appContext;
        mDexPath = new File(mAppContext.getCacheDir(), "dex/" + mPackageName);
        mLibPath = new File(mAppContext.getCacheDir(), "lib/" + mPackageName);
        mDexPath.mkdirs();
        mLibPath.mkdirs();

        mApkTime = mApkPath.lastModified();

        try {
            // The context is made before the class loader; its getClassLoader reads mClassLoader
            // at call time, which the next line sets.
            mContext = new PluginContext(appContext, this);

            mClassLoader = new PluginClassLoader(this);

            Class<?> pluginClass = mClassLoader.loadClass(mPackageName + ".Plugin");
            if (pluginClass == null) {
                Log.e(TAG, "load: plugin class not found, need " + mPackageName + ".Plugin");
                return false;
            }

            // The loaded class must equal the template class or extend it; otherwise nothing is
            // instantiated.
            if (!template.isAssignableFrom(pluginClass)) {
                Log.e(TAG, "load: not template from " + template.getName());
                return false;
            }

            mPluginClass = (Class<? extends PluginBase>) pluginClass;
            mPlugin = mPluginClass.newInstance();

            // Any non-zero result counts as failure and leaves isLoaded false.
            int ret = mPlugin.init(mContext);
            if (ret != 0) {
                Log.e(TAG, "load: init failed with " + ret);
                return false;
            }

            Log.d(TAG, "load: succeed");
            isLoaded = true;

            return true;
        } catch (Error error) {
            Log.w(TAG, "load", error);
        } catch (Exception e) {
            Log.w(TAG, "load", e);
        }

        return false;
    }

    @Override
    public void dump(Dumpper dumpper) {
        dumpper.dump("mPackageName", mPackageName);
        dumpper.dump("mApkPath", mApkPath);
        dumpper.dump("mDexPath", mDexPath);
        dumpper.dump("mLibPath", mLibPath);
        dumpper.dump("mAppContext", mAppContext);
        dumpper.dump("mContext", mContext);
        dumpper.dump("mClassLoader", mClassLoader);
        dumpper.dump("mPluginClass", mPluginClass);
        dumpper.dump("mPlugin", mPlugin);
        dumpper.dump("isLoaded", isLoaded);
    }
}
