package com.youku.player.manager;

/**
 * Whether an advert starts or has completed.
 */
public enum AdvertShow {
    AD_SHOW_START, AD_SHOW_COMPLETE
}
