/*
 * Loads a plugin's classes from its APK with the host's class loader as parent, writing optimised
 * dex output into the plugin's dex directory. Native libraries are resolved lazily: findLibrary
 * first extracts lib<name>.so from the APK into the plugin's library directory when that copy is
 * missing or older than the APK. It then lets the base loader search that directory. The ABI list
 * is read once from the build properties and tried in order.
 */
package com.ixraren.player.plugin;

import android.os.Build;
import android.text.TextUtils;

import com.ixraren.player.debug.Log;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PluginClassLoader extends DexClassLoader {
    private static final String TAG = "PluginClassLoader";
    private static String[] getAbiList() {
        String abi1 = Build.CPU_ABI;
        String abi2 = Build.CPU_ABI2;
        if (!TextUtils.isEmpty(abi1)) {
            if (!TextUtils.isEmpty(abi2)) {
                return new String[] { abi1, abi2 };
            }

            return new String[] { abi1 };
        }

        return new String[0];
    }

    /**
     * Primary ABI first, then secondary; the list is empty when no primary ABI is reported, even
     * if a secondary exists, and then no library is ever extracted.
     */
    static String[] sAbiList = getAbiList();

    PluginInfo mInfo;

    public PluginClassLoader(PluginInfo info) {
        super(info.mApkPath.getAbsolutePath(), info.mDexPath.getAbsolutePath(),
                info.mLibPath.getAbsolutePath(), info.mAppContext.getClassLoader());
        mInfo = info;
        Log.d(TAG, "PluginClassLoader " + this);
    }

    @Override
    public String getLdLibraryPath() {
        return null;
    }

    @Override
    public String findLibrary(String name) {
        String soName = "lib" + name + ".so";
        File file = new File(mInfo.mLibPath, soName);
        // Example: an APK stamped 200 and an extracted file stamped 150 trigger extraction again,
        // while a file stamped 200 or later is reused.
        if (!file.exists() || file.lastModified() < mInfo.mApkTime) {
            extractLib(soName, file);
        }

        String path = super.findLibrary(name);
        Log.d(TAG, "findLibrary " + name + " -> " + path);

        return path;
    }

    private void extractLib(String soName, File file) {
        Log.d(TAG, "extractLib " + soName);
        try {
            ZipFile zipFile = new ZipFile(mInfo.mApkPath);
            for (String abi : sAbiList) {
                String zipName = "lib/" + abi + "/" + soName;
                ZipEntry zipEntry = zipFile.getEntry(zipName);
                if (zipEntry == null) {
                    continue;
                }

                InputStream is = zipFile.getInputStream(zipEntry);

                // The copy goes to a temporary file in the target directory and is renamed only
                // after it completes, so the target name is replaced only by a full copy; a failed
                // copy deletes the partial file.
                File tmp = File.createTempFile("xxx", "yyy", file.getParentFile());
                OutputStream os = new FileOutputStream(tmp);
                boolean copied = false;
                try {
                    byte[] buf = new byte[4096];
                    for (int len = is.read(buf); len > 0; len = is.read(buf)) {
                        os.write(buf, 0, len);
                    }
                    copied = true;
                } finally {
                    os.close();
                    is.close();
                    if (!copied) {
                        tmp.delete();
                    }
                }

                file.delete();
                tmp.renameTo(file);

                break;
            }
            zipFile.close();
        } catch (IOException e) {
            Log.w(TAG, "extractLib", e);
        }
    }
}
