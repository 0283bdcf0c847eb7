/*
 * Helpers for moving work between the main thread and background threads. A single Handler on the
 * main Looper serves all UI posts. A cached pool with no core threads, no queue and up to
 * Integer.MAX_VALUE threads starts a new thread whenever none is idle, and ends threads idle for
 * 60 seconds. Background work in this class goes through AsyncTask's THREAD_POOL_EXECUTOR, not
 * that pool.
 */
package com.evvidor.paidsdk.util;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadUtility {

    /**
     * Created when the class loads. Looper.getMainLooper works from any thread, so the first use
     * need not be on the main thread.
     */
    private static Handler _mainHandler = new Handler(Looper.getMainLooper());

    /**
     * SynchronousQueue holds no tasks, so each submit either hands off to an idle thread or
     * creates a new one.
     */
    private static ThreadPoolExecutor _threadPool = new ThreadPoolExecutor(0,
            Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>());

    public static Handler getMainHandler() {
        return _mainHandler;
    }

    public static boolean isInUIThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * On the main thread, r runs at once, before this method returns. From any other thread, it is
     * queued and runs later.
     */
    public static void runInUIThread(Runnable r) {
        if (isInUIThread()) {
            r.run();
        } else {
            getMainHandler().post(r);
        }
    }

    public static void postInUIThread(Runnable r, long delayMillis) {
        getMainHandler().postDelayed(r, delayMillis);
    }

    public static ThreadPoolExecutor getCachedThreadPool() {
        return _threadPool;
    }

    /**
     * Only calls from the main thread move r to a background thread. From any other thread, r runs
     * synchronously on the caller. If the executor rejects the task, the rejection is logged and r
     * does not run.
     */
    @SuppressLint("NewApi")
    public static void runInBackground(final Runnable r) {
        if (isInUIThread()) {
            AsyncTask<Void, Void, Void> at = new AsyncTask<Void, Void, Void>() {
                @Override
                protected final Void doInBackground(Void... params) {
                    r.run();
                    return null;
                }
            };
            try {
                // executeOnExecutor is only available from API level 11, so older levels use
                // execute.
                if (Build.VERSION.SDK_INT >= 11) {
                    at.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    at.execute();
                }
            } catch (RejectedExecutionException e) {

                e.printStackTrace();
            }
        } else {
            r.run();
        }
    }

    /**
     * Always runs r through an AsyncTask, which is created and started on the main thread via
     * runInUIThread. When called from a worker thread, r starts only after the main thread handles
     * this post.
     */
    @SuppressLint("NewApi")
    public static void runInBackgroundAsync(final Runnable r) {
        runInUIThread(new Runnable() {
            @Override
            public final void run() {

                AsyncTask<Void, Void, Void> at = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        r.run();
                        return null;
                    }
                };
                try {
                    if (Build.VERSION.SDK_INT >= 11) {
                        at.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        at.execute();
                    }
                } catch (RejectedExecutionException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
