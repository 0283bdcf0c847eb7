package com.torvizo.sdk.video;

/**
 * Stand-in for the screen-sharing SDK's video source kinds, sent across by their int value.
 */
public enum VideoSourceType {
    UNKNOWN(0), LOCAL(1), ONLINE(2), LIVE(3);

    public final int value;

    VideoSourceType(int value) {
        this.value = value;
    }

    public static VideoSourceType fromValue(int value) {
        for (VideoSourceType t : values()) {
            if (t.value == value) {
                return t;
            }
        }
        return UNKNOWN;
    }
}
