package com.youku.player;

/**
 * Why loading a video's play info failed, as reported to the PlayerMonitor.
 */
public enum LoadFailure {
    OTHER,
    ERROR_APP_PERMISSION,
    NETWORK_FAILED,
    IP_LIMIT,
    MOBILE_LIMIT,
    UNREACHED,
    NEXT_NOT_EXIST,
    PREVIOUS_NOT_EXIST,
    VIDEOINFO_ERROR,
    PLAY_CONTROL
}
