package com.ixraren.ottplayer.ad.entity;

/**
 * Stand-in for the ad service's ad description: only the kinds of ad material (PlayMode).
 */
public class VastAdInfo {

    public static class PlayMode {
        public static final int UNKNOW = 0;
        public static final int IMAGE = 1;
        public static final int VIDEO = 2;
    }
}
