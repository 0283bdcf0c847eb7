package com.ixraren.ottplayer.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ixraren.ottplayer.app.Version;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
 * The player's app log (app.log in the player's folder): each start of the player writes the
 * app, player and device it runs on.
 */
public class ApplogManager {
    private static final ApplogManager sInstance = new ApplogManager();

    public static ApplogManager getInstance() {
        return sInstance;
    }

    public synchronized void init(Context context, String dir) {
        new File(dir).mkdirs();
        String app = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(app, 0);
            app = app + " " + info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.w("ApplogManager", "no package info: " + e);
        }
        try {
            FileWriter writer = new FileWriter(new File(dir, "app.log"), true);
            writer.write(DateUtil.getString(new Date()) + " start " + app + ", " + Version.name + " " + Version.vername
                    + ", " + Build.MODEL + " sdk " + Build.VERSION.SDK_INT + "\n");
            writer.close();
        } catch (IOException e) {
            LogUtils.e("ApplogManager", "write app log: " + e);
        }
    }
}
