/*
 * Answers channel and configuration questions from two shared sources: the channel string in
 * UriUtils.Channel and the ChannelManageInfo in cminfo. cminfo starts as the default configuration
 * and init replaces it.
 */
package com.ixraren.epg.utils;

import com.ixraren.epg.config.ChannelManageInfo;

public class BuildUtils {

	static {
	    initDefaultInfo();
	}
	
    /**
     * The static block runs before this declaration in textual order, and the declaration has no
     * initializer, so the default survives; adding "= null" here would wipe it.
     */
    public static ChannelManageInfo cminfo;

    public static boolean isBoxChannel() {
        return "230".equals(UriUtils.Channel);
    }

    public static boolean isBoxMiniChannel() {
        return "229".equals(UriUtils.Channel);
    }

    public static boolean isBoxOrMiniChannel() {
        return isBoxChannel() || isBoxMiniChannel();
    }

    /**
     * Unlike the box checks, these trim the channel string, so surrounding spaces still match.
     */
    public static boolean channel9105(){
        return "9105".equals(UriUtils.Channel.trim());
    }

    public static boolean channel9149(){
        return "9149".equals(UriUtils.Channel.trim());
    }
    
    public static void init(ChannelManageInfo info) {
    		cminfo = info;
    }

    /**
     * Only safelevel 2 yields "tvfree"; every other level gives "atv".
     */
    public static String getPlatform() {
        String ret = "atv";
        switch (cminfo.safelevel) {
            case 2: ret = "tvfree";
                break;
        }

        return ret;
    }
    
    public static boolean isLive() {
    	synchronized (cminfo) {
    		return cminfo.isLive;	
        }
    }

    public static boolean isSportLive() {
        synchronized (cminfo) {
            return cminfo.isSportsLive;
        }
    }
    
    public static String isVirtual() {
    	synchronized (cminfo) {
    		return cminfo.isVirtual ? "1" : "0";
        }
    }

    public static boolean isStartPush() {
        return cminfo.isPush;
    }
    
    private static void initDefaultInfo() {
        cminfo = ChannelManageInfo.defaultConfig();
    }
}
