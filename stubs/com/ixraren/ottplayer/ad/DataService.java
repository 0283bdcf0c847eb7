package com.ixraren.ottplayer.ad;

/**
 * Stand-in for the ad service's request settings: the channel and ad platform ad requests would
 * carry.
 */
public class DataService {
    private static String sChannel;
    private static String sPlatform;

    public static void setChannel(String channel) {
        sChannel = channel;
    }

    public static void setPlatForm(String platform) {
        sPlatform = platform;
    }
}
