/*
 * Keeps the screen on by holding one screen-bright wake lock built from the application's
 * PowerManager, while setScreenAlwaysOn acquires or releases it. The isHeld checks make repeated
 * calls with the same value do nothing. If the lock cannot be created, every call is a no-op, and
 * acquire or release errors are swallowed.
 */
package com.yunos.tv.player.manager;

import android.content.Context;
import android.os.PowerManager;

import com.yunos.tv.common.common.YLog;
import com.yunos.tv.player.config.OttSystemConfig;

public class ScreenWakeManager {
    public static final String TAG = "ScreenWakeManager";
    private static ScreenWakeManager instance;
    private PowerManager.WakeLock wakeLock = null;

    /**
     * 单例
     */
    public static ScreenWakeManager getInstance() {
        // Created on the first call and reused afterwards.
        if (instance == null) {
            instance = new ScreenWakeManager();
        }
        return instance;
    }

    private ScreenWakeManager() {
        try {
            PowerManager pm = (PowerManager) OttSystemConfig.getApplication().getSystemService(
                    Context.POWER_SERVICE);
            // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired.
            // ON_AFTER_RELEASE restarts the user-activity timer on release, so the screen stays on
            // a little longer afterwards.
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
                    this.getClass().getSimpleName());
        } catch (Exception e) {
            YLog.w("ScreenWakeManager", "get wakelock error!");
            e.printStackTrace();
        }
    }

    void acquireWakeLock() {
        try {
            if (wakeLock != null && !wakeLock.isHeld()) {
                // Acquired without a timeout, so the lock is held until releaseWakeLock runs.
                wakeLock.acquire();
            }

        } catch (Exception e) {
        }
    }

    void releaseWakeLock() {
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
        }
    }

    /**
     * set the screen always on
     */
    public void setScreenAlwaysOn(boolean alwaysOn) {
        // Logs false if the wake lock could not be created in the constructor, because wakeLock is
        // then null.
        YLog.d(TAG, "setScreenAlwaysOn " + alwaysOn + ",  mWakeLock.isHeld():" + (wakeLock != null && wakeLock.isHeld()));
        if (alwaysOn) {
            acquireWakeLock();
        } else {
            releaseWakeLock();
        }
    }
}
