/*
 * Holds the parameters of the channel now playing, plus string codes for its playback status. The
 * constructor calls reset, so a new instance starts with all fields null and status set to
 * STATUS_DEFAULT. Callers fill the fields with setters and can call reset to clear them again.
 */
package com.ixraren.epg.model.bip.entity;

public class ChannelParams {

    public static final String STATUS_START = "1";
    public static final String STATUS_BUFFER = "2";

    public static final String STATUS_PAUSE = "3";

    /**
     * 正在播放
     */
    public static final String STATUS_PLAYING = "4";


    /**
     * 频道正常播放结束的时候
     */
    public static final String STATUS_STOP = "5";

    /**
     * 当非自主开始播放的时候，默认
     */
    public static final String STATUS_DEFAULT = "6";

    /**
     * Has the same string value "5" as STATUS_STOP, so a bare "5" reads the same under either
     * name.
     */
    public static final String BCS_LOOP_PLAY = "5";

    private String vvid;//视频内容的唯一识别
    private String channelid;//频道ID
    private String channelname;//频道名称
    private String channelcatid;//频道分类ID
    private String broadcaststatus;//直播状态
    /**
     * This initializer is set again by reset, which the constructor calls.
     */
    private String status = STATUS_DEFAULT;//状态

    private static final String NULLSTR = "";

    public ChannelParams() {
        reset();
    }

    /**
     * Returns "" in place of null. The other getters return their field as stored, which may be
     * null.
     */
    public String getBroadcaststatus() {
        return broadcaststatus != null ? broadcaststatus : NULLSTR;
    }

    public void setBroadcaststatus(String broadcaststatus) {
        this.broadcaststatus = broadcaststatus;
    }

    public String getVvid() {
        return vvid;
    }

    public void setVvid(String vvid) {
        this.vvid = vvid;
    }

    public String getChannelid() {
        return channelid;
    }

    public void setChannelid(String channelid) {
        this.channelid = channelid;
    }

    public String getChannelname() {
        return channelname;
    }

    public void setChannelname(String channelname) {
        this.channelname = channelname;
    }

    public String getChannelcatid() {
        return channelcatid;
    }

    public void setChannelcatid(String channelcatid) {
        this.channelcatid = channelcatid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * status goes back to STATUS_DEFAULT, not null, so after reset getStatus returns a value until
     * setStatus(null) is called.
     */
    public void reset() {

        this.broadcaststatus = null;//直播状态
        this.vvid = null;
        this.channelid = null;//频道ID
        this.channelname = null;//频道名称
        this.channelcatid = null;//频道分类ID
        this.status = STATUS_DEFAULT;//状态
    }
}
