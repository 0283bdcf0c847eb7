package com.youku.player.manager.datasource;

/**
 * What kind of list the data source plays: single videos, an album, or a carousel (live-like)
 * list.
 */
public enum PlayListType {
    NORMAL, ALBUM, CAROUSEL
}
