/*
 * Gathers plugin APKs from several directories, loads each into a map keyed by package name, and
 * hands out the class loader of a loaded package. loadPlugins first copies host-signed APKs from
 * the wplayerplugins folder of every mounted volume into the cache's plugins folder and extracts
 * the APKs bundled under the assets' plugins folder into the cache's asserts folder. It then scans
 * those folders together with the cache root and a system folder. loadPlugin(String) downloads an
 * APK into the cache root and loads it once its signature matches the host's. For each package
 * name, only the first APK seen is kept.
 */
package com.ixraren.player.plugin;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.widget.Toast;

import com.ixraren.player.debug.Dumpable;
import com.ixraren.player.debug.Dumpper;
import com.ixraren.player.debug.Log;
import com.ixraren.player.util.network.HttpHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

public class PluginManager implements Dumpable {
    private static final String TAG = "PluginManager";

    private Context mContext;
    /**
     * Keyed by package name, so dump lists plugins sorted by name; an entry is stored before its
     * load runs, so a failed load still claims the name and blocks later copies.
     */
    private final Map<String, PluginInfo> mPlugins = new TreeMap<>();
    /**
     * Passed to every PluginInfo.load; the constructor's bound limits it to a PluginBase subclass.
     */
    private Class<?> mTemplate;

    public <E extends PluginBase> PluginManager(Context ctx, Class<E> template) {
        mContext = ctx;
        mTemplate = template;
    }

    @TargetApi(14)
    public void loadPlugins() {
        Log.d(TAG, "loadPlugins");
        // The order of entries is the search priority: because the first APK per package wins, a
        // copy in the cache root beats one from removable storage, which beats assets, which beats
        // the system folder.
        File[] paths = new File[4];
        int i = 0;
        File cacheDir = mContext.getCacheDir();
        File sdcardPluginsDir = new File(cacheDir, "plugins");
        File assertsCacheDir = new File(cacheDir, "asserts");
        File systemPluginDir = new File("/system/wplayerplugins");
        paths[i++] = cacheDir;
        paths[i++] = sdcardPluginsDir;
        paths[i++] = assertsCacheDir;
        paths[i++] = systemPluginDir;

        // Copying and extraction run before the scan so files placed by them are loaded in this
        // same pass.
        copyFromUsb(sdcardPluginsDir);
        extractAssets(assertsCacheDir);

        for (File path : paths) {
            if (path == null) {
                continue;
            }

            Log.d(TAG, "loadPlugins: search in " + path.getAbsolutePath());

            // listFiles gives null when the folder is absent or unreadable, for example when the
            // system folder does not exist.
            File[] files = path.listFiles();
            if (files == null) {
                continue;
            }
            for (File file : files) {
                // A subfolder counts only when it holds an APK named after itself, such as
                // foo/foo.apk; any other file inside it is ignored.
                if (file.isDirectory()) {
                    File apk = new File(file, file.getName() + ".apk");
                    if (apk.isFile()) {
                        loadPlugin(apk);
                    }
                } else if (file.getName().endsWith(".apk")) {
                    loadPlugin(file);
                }
            }
        }
    }

    public boolean loadPlugin(File file) {
        Log.d(TAG, "loadPlugin: " + file);
        boolean ret = false;

        // A null package name means PluginInfo could not read the archive; the method then returns
        // false and leaves the map untouched.
        PluginInfo info = new PluginInfo(file);
        if (info.mPackageName != null) {
            String pkgName = info.mPackageName;
            // Duplicates are refused rather than replaced, so a second APK with the same package
            // returns false even if it is newer.
            if (mPlugins.containsKey(pkgName)) {
                ret = false;
                Log.e(TAG, "loadPlugin " + pkgName
                        + ": multiple version, old one is "
                        + mPlugins.get(pkgName).mApkPath);
            } else {
                mPlugins.put(pkgName, info);
                ret = info.load(mContext, mTemplate);
                Log.d(TAG, "loadPlugin result: " + ret);
            }
        }

        return ret;
    }

    public void loadPlugin(String url) {
        Log.d(TAG, "loadPlugin: " + url);
        // The name is the text after the last slash, e.g. "dl/p.apk" gives "p.apk"; a URL with no
        // slash is used whole.
        String name = url.substring(url.lastIndexOf('/') + 1);

        loadPlugin(url, name);
    }

    public void loadPlugin(final String url, final String name) {
        Log.d(TAG, "loadPlugin: " + url + " -> " + name);
        // The file lands in the cache root, which loadPlugins searches first on later starts, and
        // a same-named file there is written over.
        final File file = new File(mContext.getCacheDir(), name);

        HttpHelper.downloadAsync(url, file, new HttpHelper.OnDownloadListener() {

            @Override
            public void onDownload(boolean result) {
                String msg;
                // A false result means the download failed; a true result still needs the
                // signature check before the file is loaded.
                if (result && signedLikeHost(file)) {
                    boolean ok = PluginManager.this.loadPlugin(file);
                    msg = ok ? "成功加载插件： " + url : "加载插件失败：" + url;
                } else if (result) {
                    // not kept in the cache folder, where loadPlugins would load it at the next start
                    file.delete();
                    msg = "加载插件失败：" + url;
                } else {
                    msg = "下载插件失败：" + url;
                }

                Toast.makeText(mContext, TAG + " loadPlugin: " + msg,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    public PluginClassLoader getClassLoader(String pkgName) {
        PluginInfo info = mPlugins.get(pkgName);
        if (info != null) {
            // Null for a package that was never added to the map.
            return info.mClassLoader;
        }
        return null;
    }

    @Override
    public void dump(Dumpper dumpper) {
        dumpper.dump("mTemplate", mTemplate);
        dumpper.dump("sAbiList", PluginClassLoader.sAbiList);
        dumpper.dump("mPlugins", mPlugins);
    }

    private static void copyFile(File src, File dst) throws IOException {
        FileInputStream inStream = new FileInputStream(src);
        FileOutputStream outStream = new FileOutputStream(dst);
        FileChannel inChannel = inStream.getChannel();
        FileChannel outChannel = outStream.getChannel();
        // transferTo copies the whole file from offset 0 to its current size in one call.
        inChannel.transferTo(0, inChannel.size(), outChannel);
        inStream.close();
        outStream.close();
    }

    private void copyFromUsb(File dest) {
        Log.d(TAG, "copyFromUsb");

        // Any exception, such as from a volume or a copy, is caught below and ends the whole pass,
        // leaving the files copied so far in place.
        try {
            dest.mkdirs();

            StorageManager sm = (StorageManager) mContext
                    .getSystemService(Context.STORAGE_SERVICE);

            String[] paths = sm.getVolumePaths();

            for (String path : paths) {
                String status = sm.getVolumeState(path);
                // Volumes in any state other than mounted are skipped.
                if (!Environment.MEDIA_MOUNTED.equalsIgnoreCase(status)) {
                    continue;
                }

                File dir = new File(new File(path), "wplayerplugins");

                if (!dir.isDirectory()) {
                    continue;
                }

                Log.d(TAG, "copyFromUsb list directory " + dir.getAbsolutePath());
                File[] files = dir.listFiles();
                for (File src : files) {
                    if (!src.isFile() || !src.getName().endsWith(".apk")) {
                        continue;
                    }

                    Log.d(TAG, "copyFromUsb check file " + src.getName());
                    if (!signedLikeHost(src)) {
                        Log.w(TAG, "copyFromUsb skip, not signed like the host: " + src.getName());
                        continue;
                    }

                    File dst = new File(dest, src.getName());
                    if (dst.isFile()) {
                        // A copy whose timestamp is at least the source's is kept; since copying
                        // gives the copy a fresh time, it is only replaced after the source file
                        // changes.
                        if (dst.lastModified() >= src.lastModified()) {
                            Log.d(TAG, "copyFromUsb skip old");
                            continue;
                        }

                        Log.d(TAG, "copyFromUsb update ");
                        dst.delete();
                    } else {
                        Log.d(TAG, "copyFromUsb new");
                    }

                    copyFile(src, dst);
                }
            }

        } catch (Exception e) {
            Log.w(TAG, "copyFromUsb", e);
        }

    }

    /**
     * A plugin from removable storage or a download is taken only when it is signed with the host
     * app's key.
     */
    private boolean signedLikeHost(File apk) {
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo plugin = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo host = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            // At least one signature is required, and Arrays.equals compares the two arrays
            // element by element, so the plugin's signer list must match the host's in length and
            // order; any exception yields false.
            return plugin != null && plugin.signatures != null && plugin.signatures.length > 0
                    && Arrays.equals(plugin.signatures, host.signatures);
        } catch (Exception e) {
            Log.w(TAG, "signedLikeHost", e);
            return false;
        }
    }

    private void extractAssets(File dest) {
        Log.d(TAG, "extractAssets");

        try {
            // The host APK's timestamp serves as the reference for whether extracted copies are
            // current.
            File apk = new File(mContext.getApplicationInfo().sourceDir);
            dest.mkdirs();
            AssetManager am = mContext.getAssets();
            for (String name : am.list("plugins")) {
                final String apkName = "plugins/" + name;

                InputStream inputStream = am.open(apkName);

                File out = new File(dest, name);
                // For a missing file lastModified is 0, so it is extracted; an existing copy is
                // rewritten only when it is older than the host APK, e.g. after the app is
                // updated.
                if (out.lastModified() >= apk.lastModified()) {
                    continue;
                }

                Log.d(TAG, "extractAssets plugin: " + apkName);

                inputStream = am.open(apkName);
                FileOutputStream os = new FileOutputStream(out);
                byte[] buf = new byte[2048];
                // read returns -1 at the end of the stream, which ends the loop; each pass writes
                // only the len bytes actually read into the 2048-byte buffer.
                for (int len = inputStream.read(buf); len >= 0; len = inputStream
                        .read(buf)) {
                    os.write(buf, 0, len);
                }
                os.close();
            }
        } catch (Exception e) {
            Log.w(TAG, "extractAssets", e);
        }
    }

}
