package com.ixraren.ottplayer.util;

import android.content.Context;
import android.util.Log;

import com.ixraren.ottplayer.feedback.FeedBackManager;

/**
 * Writes an uncaught exception's stack trace to the feedback crash log, then hands it on to the
 * handler that was there before (AppConfig.config.catchCrash turns it on).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler sInstance = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static CrashHandler getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        FeedBackManager.INSTANCE.writeCrashLog("====crash in " + thread.getName() + "====\n" + Log.getStackTraceString(ex));
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
