/*
 * Holds one shared set of device and channel-viewing values for counting logs.
 * generateTimeCountLog first fills the device fields through init and then copies the channel
 * fields from a ChannelParams when one is given. The instance is a lazily created singleton, so
 * values persist between calls.
 */
package com.ixraren.epg.model.bip.model;

import android.content.Context;

import com.ixraren.epg.model.bip.entity.ChannelParams;
import com.ixraren.epg.model.bip.utils.LogConfig;

public class CountLogFactory {
    private static CountLogFactory sLogFactory;

    public String mDevicetype;
    public String mDeviceid;
    public String mPassportid;
    public String mLauncherVersion;
    public String mLauncherChannel;
    public String mRomChannel;
    public String mRomVersion;
    public String mSerial;
    public String mTerminalcategory = "11";
    public int mControlMode = 0;
    public int mUserkind = 0;
    public int mSwtype;

    public String mChannelId;
    public String mChcatId;
    public String mVVID;
    public String mChannelName;
    public String mStatus;
    public String mBroadcastStatus;

    private CountLogFactory() {
    };

    /**
     * Synchronized so that two threads cannot each create an instance on first use.
     */
    public static synchronized CountLogFactory getInstance() {
        if (sLogFactory == null) {
            sLogFactory = new CountLogFactory();
        }
        return sLogFactory;
    }

    /**
     * Device values are read from LogConfig only while still null, so they are looked up once and
     * cached. mSwtype, mUserkind and mPassportid are re-read on every call.
     */
    private void init(Context context) {
        if (this.mDevicetype == null) {
            this.mDevicetype = LogConfig.getTerminalName();
        }

        if (this.mDeviceid == null) {
            this.mDeviceid = LogConfig.getDeviceid(context);
        }

        if (this.mRomVersion == null) {
            this.mRomVersion = LogConfig.getRomVersion();
        }

        if (this.mLauncherVersion == null) {
            this.mLauncherVersion = LogConfig.getLauncherVersion();
        }

        if (this.mRomChannel == null) {
            this.mRomChannel = LogConfig.getRomChannel();
        }

        if (this.mLauncherChannel == null) {
            this.mLauncherChannel = LogConfig.getLauncherChannel();
        }

        this.mSwtype = LogConfig.getSwtype();
        if (this.mSerial == null) {
            this.mSerial = LogConfig.getSerial();
        }
        this.mUserkind = LogConfig.getUserkind(context);
        this.mPassportid = LogConfig.getPassportid(context);

    }

    public void generateTimeCountLog(Context context, ChannelParams params) {
        init(context);
        // With null params, the channel fields keep whatever an earlier call set.
        if (params != null) {
            this.mBroadcastStatus = params.getBroadcaststatus();
            this.mChcatId = params.getChannelcatid();
            this.mChannelName = params.getChannelname();
            this.mChannelId = params.getChannelid();
            this.mStatus = params.getStatus();
            this.mVVID = params.getVvid();
        }
    }
}
