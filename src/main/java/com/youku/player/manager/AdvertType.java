package com.youku.player.manager;

/**
 * The advert slot: before (pre-roll), in the middle of (mid-roll) or after the video (back).
 */
public enum AdvertType {
    ADVERT_PRE, ADVERT_MID, ADVERT_BACK
}
