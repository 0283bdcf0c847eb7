/*
 * Builds the real-time count log. It sends only a metadata map, with no item section. The
 * constructor copies terminal, device, version, channel, user and playback-status values from a
 * CountLogFactory. generateLog builds the metadata map, copies its entries into an array and
 * passes it to a DataLog with source BoxCount, giving null for the items. Unlike CommonLog, most
 * null string fields are left out of the map entirely, not written as "". The two exceptions are
 * "bct" and "status", which are always put.
 */
package com.ixraren.epg.model.bip.log;

import com.ixraren.epg.model.bip.model.CountLogFactory;
import com.ixraren.epg.model.logclient.DataLog;
import com.ixraren.epg.model.logclient.DataLogSource;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 即时上传日志类
 */
public class CountLog {

    protected static final String TAG = "Gank";
    protected Map<String, String> mMetaMap = new HashMap<>();

    private static final String VERSION_STR = "B";
    private static final String TERMINALCATEGORY_STR = "C";//终端类型
    private static final String APKNAME_STR = "D7";
    private static final String DEVICE_TYPE_STR = "D6";
    private static final String DEVICEID_STR = "Y5";//设备唯一标示

    private static final String ROMVERSION_STR = "Y3";
    private static final String LAUNCHERVERSION_STR = "E";
    private static final String ROMCHANNEL_STR = "Y7";
    private static final String LAUNCHERCHANNEL_STR = "Y1";

    private static final String SWTYPE_STR = "C1";
    private static final String CONTROLMODE_STR = "C2";
    private static final String SERIAL_STR = "C3";
    private static final String USERKIND_STR = "uk";
    private static final String PASSPORTID_STR = "uid";

    private static final String BROADCASTSTATUS_STR = "bct";
    private static final String CHCATID_STR = "chcatid";
    private static final String CHANNELNAME_STR = "chname";
    private static final String CHANNELID_STR = "chid";
    private static final String STATUS_STR = "status";
    private static final String VVID_STR = "vvid";

    protected CountLogFactory mCountLogFactory;

    /**
     * Not taken from the factory, so "B" is always "1".
     */
    private int mVersion = 1;// 版本号

    /**
     * Kept as a String here, and skipped when null, unlike the int terminal category in CommonLog.
     */
    private String mTerminalcategory = "11";// 终端类型
    private String mDevicetype;
    private String mDeviceid;//设备唯一标示

    private String mRomVersion;
    private String mLauncherVersion;
    private String mRomChannel;
    private String mLauncherChannel;

    private int mSwtype;
    private int mControlMode;
    private String mSerial;


    /**
     * Also not set from the factory, so "D7" is always "1".
     */
    private String mApkname = "1";
    private int mUserkind = 0;
    private String mPassportid;

    /**
     * Public, so it can be changed after construction, and generateLog uses whatever value it
     * holds at call time.
     */
    public String mBroadcastStatus;

    private String mChcatId;
    private String mChannelName;
    private String mChannelId;
    private String mVVID;
    private String mStatus;


    /**
     * Copies every factory value except mVersion and mApkname, which keep their initializers. The
     * factory must not be null.
     */
    public CountLog(CountLogFactory countLogFactory) {
        super();
        this.mCountLogFactory = countLogFactory;
        this.mTerminalcategory = mCountLogFactory.mTerminalcategory;
        this.mDevicetype = mCountLogFactory.mDevicetype;
        this.mDeviceid = mCountLogFactory.mDeviceid;

        this.mRomVersion = mCountLogFactory.mRomVersion;
        this.mLauncherVersion = mCountLogFactory.mLauncherVersion;
        this.mRomChannel = mCountLogFactory.mRomChannel;
        this.mLauncherChannel = mCountLogFactory.mLauncherChannel;

        this.mSwtype = mCountLogFactory.mSwtype;
        this.mControlMode = mCountLogFactory.mControlMode;
        this.mSerial = mCountLogFactory.mSerial;
        this.mUserkind = mCountLogFactory.mUserkind;
        this.mPassportid = mCountLogFactory.mPassportid;

        this.mBroadcastStatus = mCountLogFactory.mBroadcastStatus;
        this.mChcatId = mCountLogFactory.mChcatId;
        this.mChannelName = mCountLogFactory.mChannelName;
        this.mChannelId = mCountLogFactory.mChannelId;
        this.mStatus = mCountLogFactory.mStatus;
        this.mVVID = mCountLogFactory.mVVID;
    }


    /**
     * 生成实时日志
     */
    public String generateLog() {
        generateMetaData();
        int i = 0;
        // The array is sized to the map and filled in HashMap iteration order.
        Map.Entry<String, String>[] metaItems = new Map.Entry[mMetaMap.size()];

        Set<Map.Entry<String, String>> entries = mMetaMap.entrySet();

        for (Map.Entry<String, String> entry : entries) {
            metaItems[i] = entry;
            ++i;
        }
        // Items are passed as null because this log carries only metadata.
        return new DataLog(DataLogSource.BoxCount).getCountLogUrl(metaItems, null);

    }


    /**
     * Clears the map first, so each generateLog call reflects the current field values only.
     */
    private void generateMetaData() {
        mMetaMap.clear();
        mMetaMap.put(VERSION_STR, String.valueOf(mVersion));

        // A null field leaves its key out. Example: a null mDeviceid means no "Y5" key at all.
        if (this.mTerminalcategory != null)
            mMetaMap.put(TERMINALCATEGORY_STR, mTerminalcategory);

        mMetaMap.put(APKNAME_STR, this.mApkname);
        if (this.mDevicetype != null)
            mMetaMap.put(DEVICE_TYPE_STR, this.mDevicetype);

        if (this.mDeviceid != null)
        mMetaMap.put(DEVICEID_STR, this.mDeviceid);

        if (this.mRomVersion != null)
        mMetaMap.put(ROMVERSION_STR, this.mRomVersion);

        if (this.mLauncherVersion != null)
        mMetaMap.put(LAUNCHERVERSION_STR, this.mLauncherVersion);

        if (this.mRomChannel != null)
        mMetaMap.put(ROMCHANNEL_STR, this.mRomChannel);

        if (this.mLauncherChannel != null)
        mMetaMap.put(LAUNCHERCHANNEL_STR, this.mLauncherChannel);

        // Int fields are always written, even when 0.
        mMetaMap.put(SWTYPE_STR, String.valueOf(mSwtype));
        mMetaMap.put(CONTROLMODE_STR, String.valueOf(mControlMode));

        if (this.mSerial != null)
        mMetaMap.put(SERIAL_STR, this.mSerial);

        mMetaMap.put(USERKIND_STR, String.valueOf(mUserkind));


        if (this.mPassportid != null)
        mMetaMap.put(PASSPORTID_STR, mPassportid);

        // Put without a null check, so a null broadcast status stays in the map as a key with a
        // null value. The same applies to "status" below.
        mMetaMap.put(BROADCASTSTATUS_STR, mBroadcastStatus);

        if (mChcatId != null)
            mMetaMap.put(CHCATID_STR, mChcatId);

        if (mChannelName != null)
            mMetaMap.put(CHANNELNAME_STR, mChannelName);

        if (mChannelId != null)
            mMetaMap.put(CHANNELID_STR, mChannelId);

        mMetaMap.put(STATUS_STR, mStatus);

        if (mVVID != null)
            mMetaMap.put(VVID_STR, mVVID);

    }
}
