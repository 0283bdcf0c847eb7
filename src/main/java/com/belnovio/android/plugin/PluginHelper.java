/*
 * Loads plugin code from a dex or APK file at run time through DexClassLoader, turns its classes
 * into objects by reflection, and reports plugin events and load failures to analytics. A caller
 * gets a loader from getClassLoader, which prefers the downloaded file over the plugin file and
 * writes optimized dex into a new timestamped folder from getOutputFolder. The caller then passes
 * that loader to loadClass and the resulting class to getInstance. cleanOutputFolder later deletes
 * the timestamped folders once they are more than a day old. Failures in getClassLoader and
 * loadClass share the static counter mErrorTimes, and each of them reports an error only while
 * that counter is at most five.
 */
package com.belnovio.android.plugin;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.session.SessionEvent;
import com.belnovio.android.session.SessionEventType;
import com.belnovio.android.session.SessionManager;
import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.Utility;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class PluginHelper {
    public static final String kTag                       = PluginHelper.class.getName();
    public static final String kDefaultDownloadExtension  = ".download";
    public static final String kDefaultNativelibPath      = "/plugin/lib";
    public static int loadCount                           = 0;
    
    /**
     * Finds the public constructor whose parameter types exactly match the runtime classes of
     * params, so {"a", 3} looks for (String, Integer) and not (String, int). A null argument is
     * matched as Object, so a constructor that declares a narrower type for that slot is not
     * found. Any failure is printed and yields null.
     */
    public static final <T> T getInstance(Class<T> clazz, Object[] params){
        T ret = null;
        try {
            int length = 0;
            if (params != null)
                length = params.length;
            Class<?>[] p = new Class<?>[length];
            for (int i = 0; i < length; i++) {
                if (params[i] == null)
                    p[i] = Object.class;
                else
                    p[i] = params[i].getClass();
            }
            // A mismatch throws NoSuchMethodException, which the catch below turns into a null
            // result.
            Constructor<T> constructor = clazz.getConstructor(p);
            if (constructor != null) {
                constructor.setAccessible(true);
                ret = constructor.newInstance(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Makes up to three attempts, and each one asks getOutputFolder for a new folder named by the
     * current time. If neither file exists, no exception is thrown, so null comes back without any
     * report. Only the last exception is reported.
     */
    public static final ClassLoader getClassLoader(final Context context, File pluginFile, File downloadedFile){
        ClassLoader loader = null;
        Exception e = null;
        for(int i = 0; i < 3; i++){
            try {
                loader = getClassLoader(context, pluginFile, downloadedFile, getOutputFolder(context));
            } catch (Exception e2) {
                e = e2;
                e.printStackTrace();
            }
            if(loader != null)
                break;
        }
        // error reports are capped by mErrorTimes
        if(loader == null && e != null && Utility.getContext() != null && ++mErrorTimes <= 5){
            AnalyticsHelper.reportError(Utility.getContext(), e);
        }
        return loader;
    }
    
    private static final DexClassLoader getClassLoader(final Context context, File pluginFile, File downloadedFile, File dexCacheFile){
        DexClassLoader loader = null;
        // The downloaded file wins when present; validDownloadedPlugin only checks again that the
        // path exists.
        if(downloadedFile.exists() && validDownloadedPlugin(downloadedFile.getAbsolutePath())){
            // ApplicationInfo.nativeLibraryDir appeared in Gingerbread, so older systems get no
            // native library path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                loader = new DexClassLoader(downloadedFile.getAbsolutePath(), dexCacheFile.getAbsolutePath(), context.getApplicationInfo().nativeLibraryDir, context.getClassLoader());
            }
            else {
                loader = new DexClassLoader(downloadedFile.getAbsolutePath(), dexCacheFile.getAbsolutePath(), null, context.getClassLoader());
            }
        }
        else if(pluginFile.exists()){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                loader = new DexClassLoader(pluginFile.getAbsolutePath(), dexCacheFile.getAbsolutePath(), context.getApplicationInfo().nativeLibraryDir, context.getClassLoader());
            }
            else {
                loader = new DexClassLoader(pluginFile.getAbsolutePath(), dexCacheFile.getAbsolutePath(), null, context.getClassLoader());
            }
        }
        return loader;
    }
    
    /**
     * On Gingerbread and later, the app's native directory and libraryPath are joined with
     * File.pathSeparator (':' on Android), e.g. "<nativeLibraryDir>:/x/lib", so the loader
     * searches both. On older systems only libraryPath is searched. The retry and reporting work
     * as in the two-file overload above.
     */
    public static final ClassLoader getClassLoader(final Context context, File pluginFile, File downloadedFile, String libraryPath){
    	String nativeLibraryPath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            nativeLibraryPath = context.getApplicationInfo().nativeLibraryDir + File.pathSeparator + libraryPath;
        }else {
            nativeLibraryPath = libraryPath;
        }
        ClassLoader loader = null;
        Exception e = null;
        for(int i = 0; i < 3; i++){
            try {
                loader = getClassLoader(context, pluginFile, downloadedFile, nativeLibraryPath, getOutputFolder(context));
            } catch (Exception e2) {
                e = e2;
                e.printStackTrace();
            }
            if(loader != null)
                break;
        }
        if(loader == null && e != null && Utility.getContext() != null && ++mErrorTimes <= 5){
            AnalyticsHelper.reportError(Utility.getContext(), e);
        }
        return loader;
    }
    
    
    /**
     * Same file choice as the other private overload, but the caller supplies the already combined
     * native search path.
     */
    private static final DexClassLoader getClassLoader(final Context context, File pluginFile, File downloadedFile, String libraryPath, File dexCacheFile){
        DexClassLoader loader = null;
        if(downloadedFile.exists() && validDownloadedPlugin(downloadedFile.getAbsolutePath())) {

            loader = new DexClassLoader(downloadedFile.getAbsolutePath(), dexCacheFile.getAbsolutePath(), libraryPath, context.getClassLoader());
        }
        else if (pluginFile.exists()) {
            loader = new DexClassLoader(pluginFile.getAbsolutePath(), dexCacheFile.getAbsolutePath(), libraryPath, context.getClassLoader());
        }
        return loader;
    }
    
    /**
     * Throws IllegalArgumentException for a null loader or an empty class name, and otherwise
     * returns null if the lookup fails. Here ++mErrorTimes runs before the context check, so the
     * counter grows even when no report can be sent. In getClassLoader the counter grows only when
     * a context exists.
     */
    public static final <T> Class<T> loadClass(ClassLoader loader, String className){
        Class<T> clazz = null;
        if(loader == null || Utility.stringIsEmpty(className)){
            throw new IllegalArgumentException("class loader or class name  null");
        }
        try {
            clazz = (Class<T>)loader.loadClass(className);
        } catch (ClassCastException e) {
            Utility.LogE(kTag, "can not cast type ");
            e.printStackTrace();
            if (++mErrorTimes <= 5 && Utility.getContext() != null)
                AnalyticsHelper.reportError(Utility.getContext(), e);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            if (++mErrorTimes <= 5 && Utility.getContext() != null)
                AnalyticsHelper.reportError(Utility.getContext(), e);
        }
        return clazz;
    }
    
    
    public static boolean validDownloadedPlugin(String pluginFilePath){
        return Utility.isFileExists(pluginFilePath);
    }

    
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static String findNativeLib(String name, ClassLoader classLoader, Context context){
        String path = null;
        if(classLoader !=null && classLoader instanceof DexClassLoader){
            path = ((DexClassLoader)classLoader).findLibrary(name);
        }
        else{
            File dir = new File(context.getFilesDir().getPath(), kDefaultNativelibPath);
            if(!dir.exists()) dir.mkdirs();
            StringBuffer sb = new StringBuffer("lib");
            sb.append(name).append(".so");
            File lib = new File(dir, sb.toString());
            String filePath = null;
            if (lib.exists()) {
                filePath = lib.getAbsolutePath();
            }
            path = filePath;
        }
        return path;
    } 
    
    /**
     * Shared by every error-reporting path in this class and never reset, so after five counted
     * failures the process stops reporting them.
     */
    private static int mErrorTimes = 0;
    /**
     * Tries cache/dex/<millis>, then <temp>/dex/<millis>, then the temp root itself, and logs an
     * event for each step that fails. The file is returned even when it does not exist, so callers
     * may hit errors when DexClassLoader writes into it.
     */
    public static File getOutputFolder(Context context){
        File file = new File(Utility.combinePath(context.getCacheDir().getAbsolutePath(), "dex/" + String.valueOf(System.currentTimeMillis())));
        if(!file.exists() && !file.mkdirs()){
            AnalyticsHelper.onEvent(context, "PluginFolderFailed", "cache");
            file = new File(Utility.combinePath(BaseSetting.getTempPath(), "dex/" + String.valueOf(System.currentTimeMillis())));
            if(!file.exists() && !file.mkdirs()){
                AnalyticsHelper.onEvent(context, "PluginFolderFailed", "temp");
                file = new File(BaseSetting.getTempPath());
                if(!file.exists())
                    AnalyticsHelper.onEvent(context, "PluginFolderFailed", "root");
            }
        }
        if(!file.exists()){
            long space = 0L;
            try {
                // Usable space in MB; if the query throws, space stays 0 and the event falls into
                // the smallest bucket.
                space = context.getFilesDir().getUsableSpace() / 1024 / 1024;
            } catch (Throwable e) {
            }
            // Buckets are under 50 MB, 50 to 99 MB, and 100 MB or more. For example, 70 MB gives
            // "noexist_2".
            AnalyticsHelper.onEvent(context, "PluginFolderFailed", space < 50 ? "noexist_1" : (space < 100 ? "noexist_2" : "noexist_0"));
        }
        return file;
    }
    
    /**
     * Only cache/dex is scanned; folders that getOutputFolder placed under the temp path are left
     * alone. Any error is printed and reported without the mErrorTimes cap.
     */
    public static void cleanOutputFolder(Context context){
        try {
            File dir = new File(Utility.combinePath(context.getCacheDir().getAbsolutePath(), "dex"));
            if(!dir.exists())
                return;
            File[] dirs = dir.listFiles();
            if(dirs == null)
                return;
            File file = null;
            long cur = System.currentTimeMillis();
            for(int i = 0; i < dirs.length; i++){
                file = dirs[i];
                // Folder names are the millisecond timestamps from getOutputFolder, and a folder
                // is deleted when its age exceeds 86,400,000 ms (24 hours). Math.abs also removes
                // folders stamped in the future, e.g. after the clock is set back.
                if(Math.abs(cur - Utility.parseLong(file.getName())) > 24 * 60 * 60 * 1000)
                    Utility.deleteFile(file);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            AnalyticsHelper.reportError(Utility.getContext(), e);
        }
    }
    
    /**
     * Builds the event parameters on a background thread, so "time" records when the task runs
     * rather than when this method was called. The two version numbers are sent as "ver1" and
     * "ver2" in the order they are given.
     */
    public static void onPluginEvent(final SessionEvent event, final SessionEventType eventType, final String pluginName, final long version1, final long version2){
        Utility.runInBackgroundAsync(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("time", String.valueOf(System.currentTimeMillis()));
                params.put("etype", String.valueOf(eventType.getValue()));
                params.put("plugin", pluginName);
                params.put("ver1", String.valueOf(version1));
                params.put("ver2", String.valueOf(version2));
                String arguments = BaseSetting.getArguments();
                SessionManager.single().onEvent(1, Utility.SESSIONID_APP, event, null, params, arguments);
            }
        });
    }
}
