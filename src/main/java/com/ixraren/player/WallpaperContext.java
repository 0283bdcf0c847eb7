/*
 * Decides once per process whether the player runs as the service, the client or both, and wraps a
 * Context for the player. getMode classifies the process by the name it has among the running app
 * processes, by its UID, or by whether the manager service class can be loaded. The result is
 * cached in a static field that the mode checks and isDemo read.
 */
package com.ixraren.player;

import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;

import com.ixraren.player.debug.Log;

public class WallpaperContext extends ContextWrapper {

    private static final String TAG = "WallpaperContext";

    public static enum Mode {
        SERVICE, CLIENT, BOTH
    }

    private static Mode sMode = null;

    public WallpaperContext(Context base) {
        super(base);
    }

    /**
     * Synchronized and cached, so the first Context passed decides the mode for the rest of the
     * process.
     */
    public static synchronized Mode getMode(Context context) {
        if (null != sMode) {
            return sMode;
        }
        String name = myName(context);
        Log.d(TAG, "getMode name=" + name);
        if ("com.ixraren.wallpaperplayer.service".equals(name)) {
            sMode = Mode.SERVICE;
        } else if ("com.ixraren.wallpaperplayer".equals(name)) {
            int uid = android.os.Process.myUid();
            // In the main app's process, running as the system UID makes it only a client; any
            // other UID hosts both sides.
            if (uid == 1000 /* Process.SYSTEM_UID */) {
                sMode = Mode.CLIENT;
            } else {
                sMode = Mode.BOTH;
            }
        } else {
            // In any other process the mode is BOTH only when the manager service class can be
            // loaded; a failed lookup leaves clazz null, which gives CLIENT.
            Class<?> clazz = null;
            try {
                clazz = Class.forName("com.ixraren.wallpaperplayer.WallpaperPlayerManagerService");
            } catch (Exception e) {
            }
            if (null == clazz) {
                sMode = Mode.CLIENT;
            } else {
                sMode = Mode.BOTH;
            }
        }
        Log.d(TAG, "getMode sMode=" + sMode);
        return sMode;
    }

    public static boolean isServiceMode(Context context) {
        return Mode.SERVICE == getMode(context);
    }

    public static boolean isClientMode(Context context) {
        return Mode.CLIENT == getMode(context);
    }

    public static boolean isBothMode(Context context) {
        return Mode.BOTH == getMode(context);
    }

    /**
     * Returns the empty string when the current pid is not among the running processes.
     */
    private static String myName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
            }
        }
        return processName;
    }

    /**
     * True for a process outside service mode whose application package is the main app's package.
     */
    public static boolean isDemo(Context context) {
        return (getMode(context) != Mode.SERVICE
                && "com.ixraren.wallpaperplayer".equals(context.getApplicationInfo().packageName));
    }
}
