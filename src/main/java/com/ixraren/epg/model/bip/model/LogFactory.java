/*
 * Collects device, user and app values for start and end logs. getInstance builds a new object on
 * every call, so each instance starts from the constructor defaults, and its first init finds the
 * device fields null and loads them from LogConfig. generateStartLog and generateEndLog both run
 * init and then fill the session values their log needs. One of them should run before a log is
 * built from the instance.
 */
package com.ixraren.epg.model.bip.model;

import android.content.Context;

import com.ixraren.epg.model.bip.utils.LogConfig;
import com.ixraren.epg.utils.NetWorkUtil;

public class LogFactory {

    public static final String DEFAULT_NAME = "ppbox";

    public int mVersion;
    public int mTerminalcategory;
    public String mDeviceType;
    public String mDeviceId;
    public String mOpVersion;
    public String mTerminalversion;
    public String mRomchannel;
    public String mLauncherchannel;
    public int mSwtype;
    public int mControlmode;
    public String mSerial;
    public int mUserkind;
    public String mPassportid;
    public int mUsermode;

    public String mAppName;
    public int mLauncherStarttime;
    public int mLauncherStatus;
    public int mAccessType;
    public String mEndtype;
    public long mApputime;

    private static LogFactory sLogFactory;

    /**
     * These defaults hold until a generate method runs: mAccessType -1, mUsermode 1,
     * mLauncherStatus 1 and mAppName "1". Fields that neither init nor the chosen generate method
     * sets keep them; for example, mApputime stays 0 after generateStartLog.
     */
    private LogFactory() {
        this.mVersion = 1;
        this.mTerminalcategory = 11;
        this.mDeviceType = null;
        this.mDeviceId = null;
        this.mOpVersion = null;
        this.mTerminalversion = null;
        this.mRomchannel = null;
        this.mLauncherchannel = null;
        this.mSwtype = 7;
        this.mControlmode = 0;
        this.mSerial = null;
        this.mUserkind = 0;
        this.mPassportid = null;
        this.mUsermode = 1;

        this.mAccessType = -1;
        this.mLauncherStarttime = 0;
        this.mLauncherStatus = 1;
        this.mAppName = "1";
        this.mApputime = 0;
    }

    /**
     * The static field is replaced on each call, so values set on an earlier instance are not
     * carried over; callers holding an older instance keep it.
     */
    public synchronized static LogFactory getInstance() {
        sLogFactory = new LogFactory();
        return sLogFactory;
    }

    private void init(Context context) {
        if (this.mDeviceType == null) {
            this.mDeviceType = LogConfig.getTerminalName();
        }

        if (this.mDeviceId == null) {
            this.mDeviceId = LogConfig.getDeviceid(context);
        }

        if (this.mOpVersion == null) {
            this.mOpVersion = LogConfig.getRomVersion();
        }

        if (this.mTerminalversion == null) {
            this.mTerminalversion = LogConfig.getLauncherVersion();
        }

        if (this.mRomchannel == null) {
            this.mRomchannel = LogConfig.getRomChannel();
        }

        if (this.mLauncherchannel == null) {
            this.mLauncherchannel = LogConfig.getLauncherChannel();
        }

        // These two are refreshed on every init, while the fields above are loaded only once per
        // instance.
        this.mSwtype = LogConfig.getSwtype();
        this.mSerial = LogConfig.getSerial();

    }

    public void generateStartLog(Context context) {
        init(context);
        this.mAppName = LogConfig.getApkName();
        this.mAccessType = NetWorkUtil.getNetworkTypeForBip(context);
        this.mPassportid = LogConfig.getPassportid(context);
        this.mUsermode = LogConfig.getUsermode(context);
        this.mLauncherStarttime = LogConfig.getLauncherstarttime();
        this.mLauncherStatus = LogConfig.getLauncherstatus();
    }

    /**
     * Sets app use time and exit type rather than start time and status, which keep their
     * constructor values of 0 and 1.
     */
    public void generateEndLog(Context context) {
        init(context);
        this.mAppName = LogConfig.getApkName();
        this.mAccessType = NetWorkUtil.getNetworkTypeForBip(context);
        this.mPassportid = LogConfig.getPassportid(context);
        this.mUsermode = LogConfig.getUsermode(context);
        this.mApputime = LogConfig.getAppUseTime(context);
        this.mEndtype = LogConfig.getAppExitType();
    }
}
