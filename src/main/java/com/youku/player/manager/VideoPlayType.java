package com.youku.player.manager;

/**
 * How much of the video may be played: all of it, a trial part, or nothing (a paid video without
 * trial). The ordinals travel in player events.
 */
public enum VideoPlayType {
    VIDEO_NORMAL, VIDEO_TRY, VIDEO_CANNOT_TRY
}
