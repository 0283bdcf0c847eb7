package com.youku.player.manager;

/**
 * Counts of the current view's playback events (buffering stalls), reset when its statistics
 * are sent.
 */
public class PlayerEventCenter {
    private static int bufferCount = 0;

    public static synchronized void onBufferingStart() {
        bufferCount++;
    }

    public static synchronized int getBufferCount() {
        return bufferCount;
    }

    public static synchronized void reset() {
        bufferCount = 0;
    }
}
