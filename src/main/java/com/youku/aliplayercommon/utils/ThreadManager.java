/*
 * Holds one lazily created, process-wide thread pool for background work, with threads named
 * "aliplayer_" followed by the task's hash code. getThreadPool builds the pool on first use behind
 * a class lock, and stop shuts it down.
 */
package com.youku.aliplayercommon.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadManager {

    public static ThreadPoolExecutor threadPool = null;

    public static ThreadPoolExecutor getThreadPool() {
        if (threadPool == null) {
            synchronized (ThreadManager.class) {
                // Checked again inside the lock, so two threads that both saw null create only one
                // pool.
                if (threadPool == null) {
                    int cpuNumbers = 3;
                    //KeepAliveTime  存活时间
                    long keepAliveTime = 10L;
                    // Core size 3, maximum 6, idle timeout 10 seconds. The queue has no capacity
                    // limit, so tasks beyond the three running ones wait in the queue instead of
                    // starting extra threads.
                    threadPool = new ThreadPoolExecutor(cpuNumbers, cpuNumbers * 2, keepAliveTime,
                            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable r) {
                            return new Thread(r, "aliplayer_" + r.hashCode());
                        }
                    });
                }
            }
        }
        return threadPool;
    }

    public static void stop() {
        if (threadPool != null) {
            // shutdown lets queued tasks finish but makes the executor reject new ones.
            threadPool.shutdown();
        }
    }


}
