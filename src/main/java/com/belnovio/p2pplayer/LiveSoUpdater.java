/*
 * Runs on a background thread to decide whether the downloadable native libraries in the app's
 * files/appdata/libs folder need refreshing. If they do, it downloads a zip, unpacks it to a
 * temporary folder, swaps each library in while keeping the previous copy with an .old suffix,
 * records the new version and stops the live service. The installed version comes from a one-line
 * version file, and the remote version is read from the path of the configured download URL. The
 * caller's localVersion caps which remote versions are accepted by version alone.
 */
package com.belnovio.p2pplayer;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

final class LiveSoUpdater implements Runnable
{
    /**
     * Highest library version this build accepts; a remote version above it never triggers an
     * update through the version comparison.
     */
    final int localVersion;

    LiveSoUpdater(int localVersion)
    {
        this.localVersion = localVersion;
    }

    @Override
    public final void run()
    {
        // Every name here must exist in libs for the install to count as complete; a single
        // missing file forces a download even when the versions already match.
        String[] soFiles = { "libforcetv.so", "libforcetvold.so", "libcde.so", "liblinkshell.so", "libppbox_jni-armandroid-r4-gcc44-mt-1.1.0.so", "libppbox-armandroid-r4-gcc44-mt-1.1.0.so" };
        FileWriter writer = null;
        BufferedReader reader = null;
        String packageName = BaseSetting.getPackageName();
        String appDataDir = Environment.getDataDirectory().getAbsolutePath() + "/data/" + packageName + "/files/appdata/";
        String libsDir = appDataDir + "libs/";
        // Baseline used when the version file is absent, so a first run compares the remote
        // version against this value.
        int installedVersion = 201412260;
        File versionFile = new File(appDataDir, "liveparser_so_version");
        if (versionFile.exists()) {
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(versionFile)));
                // The file holds the single decimal version line that is written after a
                // successful update.
                installedVersion = Utility.parseInt(reader.readLine());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (reader != null)
                        reader.close();
                } catch (IOException e) {
                }
            }
        }

        // The configured URL wins; the built-in URL below is used only when the config value is
        // empty.
        String soUrl = BaseSetting.getConfig("config_p2pso_urlv2");
        if (TextUtils.isEmpty(soUrl))
        {
            soUrl = "http://dla.cdn.example/download/lib/201508260/p2p_so.zip";
        }
        // The version is the path segment between download/lib/ and /p2p_so.zip, so the fallback
        // URL yields "201508260".
        String versionStr = P2pUtils.extractGroup(soUrl, "download/lib/(.*?)\\/p2p_so.zip");
        int remoteVersion = Utility.parseInt(versionStr);
        boolean needUpdate = false;
        // Example: installed 201412260, remote 201508260 and localVersion 201508260 give true;
        // with localVersion 201412260 the remote is too new for this build, and only a missing
        // file can trigger the update.
        boolean newerVersion = (remoteVersion > installedVersion) && (this.localVersion >= remoteVersion);
        if (newerVersion) { needUpdate = true; }
        else {
            String[] files = soFiles;
            int count = files.length;
            // Stops at the first missing library, since one is enough to require a download.
            for (int index = 0; ; ++index) {
                if (index >= count) {
                    break;
                }
                String soName = files[index];
                File soFile = new File(libsDir, soName);
                if (!soFile.exists()) {
                    needUpdate = true;
                    break;
                }
            }
        }
        if (needUpdate) {
            File zipFile = new File(appDataDir, "p2p_so.zip");
            // Removes any leftover archive so the download writes a fresh file.
            Utility.deleteFile(zipFile);
            if (HttpRequest.downloadFile(soUrl, zipFile.getAbsolutePath())) {
                String tempDir = appDataDir + "p2plibstemp/";
                File tempDirFile = new File(tempDir);
                // Clears any earlier extraction so files from a previous archive cannot be copied
                // into libs.
                Utility.deleteFile(tempDirFile);
                boolean unzipped = P2pUtils.unzipFile(zipFile.getAbsolutePath(), tempDir);
                if (unzipped) {
                    File libsDirFile = new File(libsDir);
                    if (!libsDirFile.exists()) {
                        libsDirFile.mkdirs();
                    }
                    String[] files = soFiles;
                    int count = files.length;
                    for (int index = 0; index < count; ++index) {
                        String soName = files[index];
                        String targetPath = libsDir + soName;
                        String tempPath = tempDir + soName;
                        String backupPath = targetPath + ".old";
                        // Libraries absent from the archive keep their current copy, so a partial
                        // archive updates only what it contains.
                        if (Utility.isFileExists(tempPath)) {
                            File backupFile = new File(backupPath);
                            Utility.deleteFile(backupFile);
                            // The current library moves to the .old name, replacing any older
                            // backup, before the new copy is placed in libs under its original
                            // name.
                            Utility.RenameFile(targetPath, backupPath);
                            Utility.copyFile(tempPath, libsDir);
                        }
                    }
                    try {
                        // The version is recorded only after a successful download and unzip; if
                        // either fails, the file is unchanged and the next run tries again.
                        writer = new FileWriter(versionFile);
                        writer.append(Integer.toString(remoteVersion));
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (writer != null) {
                            try {
                                writer.close();
                            } catch (IOException closeError) {
                            }
                        }
                    } finally {
                        try {
                            if (writer != null)
                                writer.close();
                        } catch (IOException e) {
                        }
                    }
                    Utility.deleteFile(tempDirFile);
                    Utility.deleteFile(zipFile);
                    // The service is stopped only when a context is available; nothing here starts
                    // it again.
                    Intent intent = new Intent("com.jalronor.android.action.LIVESERVICE");
                    intent.setPackage(BaseSetting.getPackageName());
                    Context context = Utility.getContext();
                    if (context != null) {
                        context.stopService(intent);
                    }
                }
            }
        }
    }
}
