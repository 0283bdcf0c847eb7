/*
 * Shared, lazily created holder of the values a recommendation log needs. Each generate method
 * runs init and then stores the event values for a "show" or "clkd" action. A RecommendLog
 * subclass copies the values when it is constructed, so the generate call must come first. Because
 * the instance is shared, click-only fields such as jump or rank remain after a later show call.
 */
package com.ixraren.epg.model.bip.model;

import android.content.Context;

import com.ixraren.epg.model.bip.utils.LogConfig;

public class RecommendLogFactory {
    // /////////// show ///////////////////////////////////////////////////////
    public static final String ACTION_FROM_SHOW = "show";
    /**
     * Values for the source argument of the generate methods; ReqRecommendLog writes the chosen
     * value as text under the "sc" key.
     */
    public static final int SOURCE_FROM_DETAIL = 1;
    public static final int SOURCE_FROM_PAUSE = 2;
    public static final int SOURCE_FROM_SEARCH_NO_RESULT = 0;
    public static final int SOURCE_FROM_SEARCH_YE_RESULT = 3;
    public static final int SOURCE_FROM_SEARCH_PLAYER = 4;
    public static final int SOURCE_FROM_CATEGORY = 5;

    // //////// clkd ////////////////////////////////////////////////////////
    public static final String ACTION_FROM_CLKD = "clkd";

    /**
     * Values for the jump argument of generateClkRecommendLog.
     */
    public static final byte JUMP_TO_DETAIL = 1;
    public static final byte JUMP_TO_PLAYER = 2;

    // /////////// ALGORITHM ///////////////////////////////////////////////////
    public static final String ALGORITHM_ITEMS = "items";
    public static final String ALGORITHM_DEFAULT = "default";
    public static final String ALGORITHM_TAGREC = "tagrec";

    private static RecommendLogFactory sInstance;

    public String puid;
    public String uid;
    public int usertype;
    public int vip;
    public String platform;
    public String softwareversion;
    public String devicetype;
    public String channel;

    // req rec
    // show action source
    public String action;
    public int source;

    // show && clkd
    public int currentchannelid;
    public String currentchanneltitle;

    public String uuid;

    // clkd

    // channel jump
    public byte jump;
    public int channelid;
    public String title;

    // show action all of channel ids
    public String allofchannelids;
    // show action get some channel's number used int the impression.
    public int numberofchannel;
    // channel index in the arrays
    public int rank;
    public String algorithm;
    public String videosource;

    /**
     * usertype starts at -1 until the first init replaces it; nothing in this class changes
     * platform from "box".
     */
    private RecommendLogFactory(Context context) {
        this.usertype = -1;
        this.platform = "box";
    }

    /**
     * The context matters only on the first call; later calls return the same instance regardless
     * of the context passed.
     */
    public synchronized static RecommendLogFactory getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RecommendLogFactory(context);
        }

        return sInstance;
    }

    private void init(Context context) {
        // puid takes the device id and is cached after the first lookup; softwareversion,
        // devicetype and channel below are cached the same way.
        if (this.puid == null) {
            this.puid = LogConfig.getDeviceid(context);
        }

        // These three are re-read on every call, so a change of login or user mode shows in the
        // next log.
        this.vip = LogConfig.getUserkind(context);
        this.uid = LogConfig.getPassportid(context);
        this.usertype = LogConfig.getUsermode(context);

        if (this.softwareversion == null) {
            this.softwareversion = LogConfig.getLauncherVersion();
        }

        if (this.devicetype == null) {
            this.devicetype = LogConfig.getTerminalName();
        }

        if (this.channel == null) {
            this.channel = LogConfig.getLauncherChannel();
        }
    }

    /**
     * Sets action to "show" and writes only the request fields; click fields keep their earlier
     * values.
     */
    public void generateReqRecommendLog(Context context, int source, int currentchannelid,
            String currentchanneltitle, String uuid) {
        init(context);

        this.action = ACTION_FROM_SHOW;
        this.source = source;
        this.currentchannelid = currentchannelid;
        this.currentchanneltitle = currentchanneltitle;
        this.uuid = uuid;
    }

    /**
     * Writes the same fields as the request plus the click details, and sets action to "clkd".
     */
    public void generateClkRecommendLog(Context context, int source, int currentchannelid,
            String currentchanneltitle, String uuid, byte jump, int channelid, String title,
            String allofchannelids, int numberofchannel, int rank, String algorithm, String videosource) {
        init(context);

        this.action = ACTION_FROM_CLKD;
        this.source = source;
        this.currentchannelid = currentchannelid;
        this.currentchanneltitle = currentchanneltitle;
        this.uuid = uuid;
        this.jump = jump;
        this.channelid = channelid;
        this.title = title;
        this.allofchannelids = allofchannelids;
        this.numberofchannel = numberofchannel;
        this.rank = rank;
        this.algorithm = algorithm;
        this.videosource = videosource;
    }
}
