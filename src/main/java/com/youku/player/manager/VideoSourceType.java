package com.youku.player.manager;

/**
 * Where a played uri comes from: the network or the device.
 */
public enum VideoSourceType {
    VIDEO_TYPE_NET, VIDEO_TYPE_LOCAL
}
