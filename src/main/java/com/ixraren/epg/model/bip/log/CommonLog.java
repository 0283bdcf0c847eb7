/*
 * Base class for the batched log records. The constructor copies device and app details from a
 * LogFactory. generateLog first fills mMetaMap with the common fields (type, version, terminal,
 * device, channel and serial values), then calls the subclass's generateItemData to fill mItemMap.
 * It then copies both maps into entry arrays and hands them to a DataLog built with source Box,
 * which returns the log string. Both maps are reused and cleared on each call, so one instance can
 * generate its log more than once.
 */
package com.ixraren.epg.model.bip.log;

import com.ixraren.epg.model.bip.entity.LogType;
import com.ixraren.epg.model.bip.model.LogFactory;
import com.ixraren.epg.model.logclient.DataLog;
import com.ixraren.epg.model.logclient.DataLogSource;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class CommonLog {
    private static final String TYPE_STR = "t";
    private static final String VERSION_STR = "v";
    private static final String TERMINALCATEGORY_STR = "C";//终端类型
    private static final String DEVICE_TYPE_STR = "device";
    private static final String DEVICE_ID_STR = "did";//设备唯一标示
    private static final String OP_VERSION_STR = "_sosv";
    private static final String TERMINALVERSION_STR = "E";//软件版本号
    private static final String ROMCHANNEL_STR = "Y7";
    private static final String LAUNCHERCHANNEL_STR = "Y1";
    private static final String SWTYPE_STR = "C1";
    private static final String CONTROLMODE_STR = "C2";
    private static final String SERIAL_STR = "C3";

    protected static final String TAG = "Gank";
    protected static final String EQUAL = "=";
    protected static final String DIVIDER = "&";
    protected Map<String, String> mMetaMap = new HashMap<String, String>();
    protected Map<String, String> mItemMap = new HashMap<String, String>();
    private int mVersion = 1;// 版本号

    /**
     * The initializer values here and on mVersion, mSwtype and mControlmode are all replaced by
     * the factory's values in the constructor.
     */
    public int mTerminalcategory = 11;// 终端类型
    private String mDeviceType;
    public String mDeviceId = null;//设备唯一标识
    public String mOpVersion = null;
    public String mTerminalversion = null;//软件版本
    public String mRomchannel = null;
    public String mLauncherchannel = null;
    public int mSwtype = 7;
    public int mControlmode = 0;
    public String mSerial = null;

    private Enum<LogType> mType;

    protected LogFactory mLogFactory;

    /**
     * logFactory must not be null, because the constructor reads its fields straight away.
     */
    public CommonLog(Enum<LogType> type, LogFactory logFactory) {
        this.mLogFactory = logFactory;

        this.mType = type;

        this.mVersion = mLogFactory.mVersion;

        this.mTerminalcategory = mLogFactory.mTerminalcategory;
        this.mDeviceType = mLogFactory.mDeviceType;
        this.mDeviceId = mLogFactory.mDeviceId;
        this.mOpVersion = mLogFactory.mOpVersion;
        this.mTerminalversion = mLogFactory.mTerminalversion;
        this.mRomchannel = mLogFactory.mRomchannel;
        this.mLauncherchannel = mLogFactory.mLauncherchannel;
        this.mSwtype = mLogFactory.mSwtype;
        this.mControlmode = mLogFactory.mControlmode;
        this.mSerial = mLogFactory.mSerial;
    }

    public String generateLog() {
        generateMetaData();
        generateItemData();
        int i = 0;
        // The array is sized to the map, and entries are filled in HashMap iteration order, not in
        // the order the keys were put.
        Map.Entry<String, String>[] metaItems = new Map.Entry[mMetaMap.size()];
        Set<Map.Entry<String, String>> entries = mMetaMap.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            metaItems[i] = entry;
            ++i;
        }
        i = 0;
        Map.Entry<String, String>[] items = new Map.Entry[mItemMap.size()];
        entries = mItemMap.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            items[i] = entry;
            ++i;
        }
        // A new DataLog is created on each call. The metadata and item arrays are passed
        // separately.
        DataLog log = new DataLog(DataLogSource.Box);
        return log.getLogUrl(metaItems, items);

    }

    public void generateMetaData() {
        mMetaMap.clear();
        // Writes the LogType's ordinal, not its name. Example: boot is third in LogType
        // (default_type 0, activation 1, boot 2), so "t" becomes "2".
        mMetaMap.put(TYPE_STR, String.valueOf(mType.ordinal()));
        mMetaMap.put(VERSION_STR, String.valueOf(mVersion));
        mMetaMap.put(TERMINALCATEGORY_STR, String.valueOf(mTerminalcategory));
        // A null string field is written as "", so every metadata key is always present.
        mMetaMap.put(DEVICE_TYPE_STR, mDeviceType == null ? "" : mDeviceType);
        mMetaMap.put(DEVICE_ID_STR, mDeviceId == null ? "" : mDeviceId);
        mMetaMap.put(OP_VERSION_STR, mOpVersion == null ? "" : mOpVersion);
        mMetaMap.put(TERMINALVERSION_STR, mTerminalversion == null ? "" : mTerminalversion);
        mMetaMap.put(ROMCHANNEL_STR, mRomchannel == null ? "" : mRomchannel);
        mMetaMap.put(LAUNCHERCHANNEL_STR, mLauncherchannel == null ? "" : mLauncherchannel);
        mMetaMap.put(SWTYPE_STR, String.valueOf(mSwtype));
        mMetaMap.put(CONTROLMODE_STR, String.valueOf(mControlmode));
        mMetaMap.put(SERIAL_STR, mSerial == null ? "" : mSerial);
    }

    /**
     * Subclasses must fill mItemMap here. generateLog calls it after generateMetaData.
     */
    public abstract void generateItemData();
}
