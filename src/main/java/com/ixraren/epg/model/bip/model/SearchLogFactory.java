/*
 * Shared, lazily created holder of the values search logs need. Both generate methods run init,
 * set the action to "sreq" or "sclk", and store the event values. The algorithm argument is kept
 * in the field named context, which ReqSearchLog sends under the "context" key. A SearchLog copies
 * the fields at construction, so it must be built after the generate call.
 */
package com.ixraren.epg.model.bip.model;

import android.content.Context;

import com.ixraren.epg.model.bip.utils.LogConfig;

public class SearchLogFactory {

    public static final int SOURCE_FROM_HOT = 10;
    public static final int SOURCE_FROM_SEARCH_ACTIVE = 1;

    public static final String ACTION_FROM_SREQ = "sreq";
    public static final String ACTION_FROM_SCLK = "sclk";

    public static final byte JUMP_TO_SEARCH = 0;
    public static final byte JUMP_TO_JUMP = 1;

    public static final int CHANNEL_SOURCE_REAL = 0;
    public static final int CHANNEL_TYPE_PPVOD = 0;
    public static final int CHANNEL_TYPE_LIVE = 1;

    private static SearchLogFactory sInstance;

    // search
    public String puid;
    public int vip;
    public String uid;
    public int usertype;
    public String adr;
    public String radr;
    public String softwareversion;
    public String platform;
    public String devicetype;
    public String channel;

    // req
    public String action;
    public int source;
    public String keyword;
    public String context;

    // clk else
    public byte jump;
    public String channelid;
    public int channelsource;
    public int page;
    public int channeltype;
    public String videosource;
    public String title;
    public int rank;
    public String catalog;
    public String subcatalog;

    /**
     * Nothing in this class changes adr and radr from ""; usertype stays -1 until the first init,
     * and channelsource starts at CHANNEL_SOURCE_REAL, which is 0.
     */
    private SearchLogFactory(Context context) {
        this.adr = "";
        this.radr = "";
        this.usertype = -1;
        this.platform = "box";
        this.channelsource = CHANNEL_SOURCE_REAL;
    }

    /**
     * The context passed is used only on the first creation; later calls return the existing
     * instance.
     */
    public static synchronized SearchLogFactory getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SearchLogFactory(context);
        }
        return sInstance;
    }

    private void init(Context context) {
        // puid, softwareversion, devicetype and channel are loaded once and cached, while vip, uid
        // and usertype are re-read on every call.
        if (this.puid == null) {
            this.puid = LogConfig.getDeviceid(context);
        }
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
     * Rewrites only the request fields; click fields from an earlier generateClkSearchLog stay on
     * the shared instance.
     */
    public void generateReqSearchLog(Context context, int source, String keyword, String algorithm) {
        init(context);
        this.action = ACTION_FROM_SREQ;
        this.source = source;
        this.keyword = keyword;
        this.context = algorithm;
    }

    /**
     * Sets every click field on each call, including channelsource, which overrides its
     * CHANNEL_SOURCE_REAL default.
     */
    public void generateClkSearchLog(Context context, int source, String keyword, byte jump,
            String channelid, String title, int rank, String catalog, String subcatalog, int page,
            int channelsource, int channeltype, String videosource, String algorithm) {
        init(context);
        this.action = ACTION_FROM_SCLK;
        this.source = source;
        this.keyword = keyword;
        this.jump = jump;
        this.channelid = channelid;
        this.title = title;
        this.rank = rank;
        this.catalog = catalog;
        this.subcatalog = subcatalog;
        this.page = page;
        this.channelsource = channelsource;
        this.channeltype = channeltype;
        this.videosource = videosource;
        this.context = algorithm;
    }
}
