package com.ixraren.ottplayer.ad.cache;

import android.content.Context;

/**
 * Stand-in for the ad service's material cache: it keeps the app, user and device ids ad
 * material would be cached for; with no ad service nothing is cached.
 */
public class AdCacheMgr {
    private static AdCacheMgr sInstance;
    private String appid;
    private String userid;
    private String guid;

    public static synchronized AdCacheMgr getsInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AdCacheMgr();
        }
        return sInstance;
    }

    public void init(String appid, String userid, String guid) {
        this.appid = appid;
        this.userid = userid;
        this.guid = guid;
    }
}
