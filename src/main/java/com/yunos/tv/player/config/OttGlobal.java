/*
 * Holds process-wide player settings and a release-in-progress flag, and runs tasks either on one
 * shared background thread or on the main thread. postAsync lazily starts a single HandlerThread,
 * so posted tasks run one after another in posting order. postToMainThread lazily builds a Handler
 * on the app context's main looper, so OTTPlayer's context must exist before its first use.
 * notifyReleaseStart and notifyReleaseEnd pass release callbacks to OTTPlayer's listener through
 * that main-thread handler. The release flag is read and written only while holding stateLock.
 */
package com.yunos.tv.player.config;

import android.os.Handler;
import android.os.HandlerThread;

import com.yunos.tv.common.common.YLog;
import com.yunos.tv.player.OTTPlayer;

public class OttGlobal {
    /**
     * 初始化重试间隔
     */
    public static final int RETRY_INIT_PLAYER_INTERVAL = 300;

    /**
     * 当前播放器初始化重试间隔
     */
    public static int initRetryDelay = 3000;

    /**
     * 异步释放模块总开关
     */
    public static boolean asyncReleaseEnabled;

    /**
     * Created on the first postAsync and never quit here, so the thread lives for the rest of the
     * process.
     */
    private static HandlerThread executorThread;
    private static Handler asyncHandler;
    private static Handler mainHandler;
    private static boolean releaseInProgress;
    /**
     * Guards releaseInProgress, so a flag set on one thread is seen by readers on other threads.
     */
    private static Object stateLock = new Object();
    
    /**
     * 标记释放状态
     * 此方法不做任何逻辑，只负责传递状态
     * @param on
     */
    public static void setReleaseInProgress(boolean on){
        synchronized (stateLock) {
            releaseInProgress = on;
        }
    }
    
    /**
     * 查看当前释放状态
     * @return
     */
    public static boolean isReleaseInProgress(){
        synchronized (stateLock) {
            return releaseInProgress;
        }
    }
    
    /**
     * 回调通知实例释放开始了
     */
    public static void notifyReleaseStart() {
        YLog.d("OttGlobal", "notifyReleaseStart");
        // The listener is checked here to skip the post when none is registered. It is checked
        // again on the main thread because it may have been cleared before the Runnable runs.
        if(OTTPlayer.getAsyncReleaseListener() != null) {
            postToMainThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        if(OTTPlayer.getAsyncReleaseListener() != null) {
                            OTTPlayer.getAsyncReleaseListener().onReleaseStart();
                        }
                    } catch (Exception e) {
                        // Exceptions thrown by the listener are caught here so they do not
                        // propagate into the main looper.
                        e.printStackTrace();
                    }
                }
            });
        } else {
            YLog.d("OttGlobal", "notifyReleaseStart listener is null");
        }    
    }
    
    /**
     * 回调通知实列释放结束了
     */
    public static void notifyReleaseEnd() {
        YLog.d("OttGlobal", "notifyReleaseEnd");
        if(OTTPlayer.getAsyncReleaseListener() != null) {
            postToMainThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        if(OTTPlayer.getAsyncReleaseListener() != null) {
                            OTTPlayer.getAsyncReleaseListener().onReleaseEnd();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }                    
                }
            });
        } else {
            YLog.d("OttGlobal", "notifyReleaseEnd listener is null");
        }    
    }
    
    /**
     * 执行异步任务
     * 此方法全局共用一个线程
     * @param runnable
     */
    public static void postAsync(Runnable runnable){
        // The first call starts the thread, and later calls reuse its Handler, so a long task
        // delays every task posted after it.
        if(asyncHandler==null){
            executorThread = new HandlerThread("OttAsyncExecutor");
            executorThread.start();
            asyncHandler = new Handler(executorThread.getLooper());
        }
        asyncHandler.post(runnable);
    }

    /**
     * 抛到主线程执行
     * @param runnable
     */
    public static void postToMainThread(Runnable runnable){
        if(mainHandler==null){
            // Built on the app context's main looper, so the posted Runnable runs on the UI thread
            // whichever thread posts it.
            mainHandler = new Handler(OTTPlayer.getAppContext().getMainLooper());
        }
        mainHandler.post(runnable);
    }
    
    
}
