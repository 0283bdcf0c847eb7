package com.torvizo.sdk.video;

/**
 * Stand-in for the screen-sharing SDK's video quality levels, sent across by their int value.
 */
public enum VideoQuality {
    UNKNOWN(0), SD(1), HD(2), FHD(3), UHD(4);

    public final int value;

    VideoQuality(int value) {
        this.value = value;
    }

    public static VideoQuality fromValue(int value) {
        for (VideoQuality q : values()) {
            if (q.value == value) {
                return q;
            }
        }
        return UNKNOWN;
    }
}
