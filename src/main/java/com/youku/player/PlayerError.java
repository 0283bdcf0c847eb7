package com.youku.player;

/**
 * The kind of a playback error, as reported to the PlayerMonitor.
 */
public enum PlayerError {
    UNKNOWN,
    INTERNAL,
    NETWORK,
    FILESYSTEM,
    NO_SUPPORT,
    SYS_OPEN_IO,
    SYS_OPEN_TIMEOUT,
    SYS_BUFFER_TIMEOUT,
    SYS_PLAY_ONERROR
}
