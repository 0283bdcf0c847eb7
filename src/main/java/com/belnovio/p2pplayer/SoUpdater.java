/*
 * Runs on a background thread to keep a bundle of native libraries current. It compares the
 * version recorded in a small file with the version embedded in the bundle's download path and
 * with the app version passed in. When an install is due or a library is missing, it downloads and
 * extracts the zip and swaps each extracted library into the libs directory, keeping the previous
 * one as .old. It then records the new version and posts MSG_LIBS_CHANGED to the app's message
 * handler.
 */
package com.belnovio.p2pplayer;

import android.content.Context;

import com.belnovio.android.common.BaseConst;
import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

final class SoUpdater implements Runnable {
    final int currentVersion;

    SoUpdater(int appversion) {
        this.currentVersion = appversion;
    }

    @Override
    public final void run() {
        // The libraries the bundle supplies; each is checked for presence and replaced
        // individually.
        String[] pp_files = new String[]{"libforcetv.so", "libforcetvold.so", "libppbox_jni-armandroid-r4-gcc44-mt-1.1.0.so", "libppbox-armandroid-r4-gcc44-mt-1.1.0.so"};
        Context appcontext = Utility.getContext();
        if (appcontext != null) {
            String basedir = appcontext.getFilesDir().getAbsolutePath() + "/appdata/";
            String real_remote_savetodir = basedir + "libs/";
            int remoteVersion = 0;
            // Fallback used when the version file is missing or is 32 bytes or longer.
            int localVersion = 201412260;
            // holds the version of the last installed library bundle
            File file = new File(basedir, "liveparser_so_version");
            String str;
            if (file.exists() && file.length() < 32) {
                BufferedReader bfr = null;
                try {
                    bfr = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                    str = bfr.readLine();
                    localVersion = Utility.parseInt(str);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (bfr != null) {
                        try {
                            bfr.close();
                        } catch (IOException e2) {
                        }
                    }
                }
            }
            // The remote version is read from the path segment just before the zip name in the
            // fixed download URL.
            str = ParserUtil.extractRegexGroup("http://cdn.example/download/lib/201602150/p2p_so.zip", "download/lib/(.*?)\\/p2p_so.zip");
            remoteVersion = Utility.parseInt(str);
            boolean checkByFile = false;
            // A new bundle is installed only when remote > local and remote ≤ currentVersion; e.g.
            // local 100, remote 150, app 200 installs, while app 120 falls through to the
            // missing-file check.
            if (remoteVersion <= localVersion || this.currentVersion < remoteVersion) {
                // no newer bundle to install: only redeploy if a library is missing
                for (String pp_localfile : pp_files) {
                    if (!new File(real_remote_savetodir, pp_localfile).exists()) {
                        checkByFile = true;
                        break;
                    }
                }
            } else {
                checkByFile = true;
            }
            if (checkByFile) {
                File dependLibFile = new File(basedir, "p2p_so.zip");
                // Clears any earlier zip so downloadFile writes a fresh copy.
                Utility.deleteFile(dependLibFile);
                if (HttpRequest.downloadFile("http://cdn.example/download/lib/201602150/p2p_so.zip", dependLibFile.getAbsolutePath())) {
                    String unzipdir = basedir + "p2plibstemp/";
                    File unzipfile = new File(unzipdir);
                    // Emptying the extraction directory first keeps leftovers from an earlier run
                    // from being installed.
                    Utility.deleteFile(unzipfile);
                    if (ParserUtil.unzipTo(dependLibFile.getAbsolutePath(), unzipdir)) {
                        File dirfile = new File(real_remote_savetodir);
                        if (!dirfile.exists()) {
                            dirfile.mkdirs();
                        }
                        for (String pp_localfile2 : pp_files) {
                            String real_remote_savetofile = real_remote_savetodir + pp_localfile2;
                            String tmpfile = unzipdir + pp_localfile2;
                            String oldlib = real_remote_savetofile + ".old";
                            // Only libraries present in the bundle are replaced; the current one
                            // becomes .old after any previous .old is deleted.
                            if (Utility.isFileExists(tmpfile)) {
                                Utility.deleteFile(new File(oldlib));
                                Utility.RenameFile(real_remote_savetofile, oldlib);
                                Utility.copyFile(tmpfile, real_remote_savetodir);
                            }
                        }
                        FileWriter fout = null;
                        try {
                            // The version is written only after extraction succeeded, so a failed
                            // download or unzip leaves the old number and the check repeats on the
                            // next run.
                            fout = new FileWriter(file);
                            fout.append(Integer.toString(remoteVersion));
                            fout.flush();
                        } catch (IOException e5) {
                            e5.printStackTrace();
                        } finally {
                            if (fout != null) {
                                try {
                                    fout.close();
                                } catch (IOException e6) {
                                }
                            }
                        }
                        Utility.deleteFile(unzipfile);
                        Utility.deleteFile(dependLibFile);
                        try {
                            // Tells the app the libraries changed; any failure to post is ignored.
                            Utility.getMessageHandler().sendEmptyMessage(BaseConst.MSG_LIBS_CHANGED);
                        } catch (Throwable th3) {
                        }
                    }
                }
            }
        }
    }
}
