/*
 * Records an exit event. It takes the app name, end type, access type, passport ID, user mode and
 * usage time from the LogFactory, and generateItemData writes them as item fields. The base class
 * adds the common metadata and builds the log string.
 */
package com.ixraren.epg.model.bip.log;

import com.ixraren.epg.model.bip.entity.LogType;
import com.ixraren.epg.model.bip.model.LogFactory;

public class EndLog extends CommonLog {
    private static final String APPNAME_STR = "appname";
    private static final String APP_CATE_STR = "appcate";
    private static final String AT_STR = "at";
    private static final String PASSPORTID_STR = "D2";
    private static final String USERMODE_STR = "D3";
    private static final String TIME_STR = "apputime";
    private static final String END_TYPE_STR = "k";

    /**
     * The values for mAppname and mEndtype are replaced in the constructor. mAppcate is not set
     * there, so "appcate" is always "2".
     */
    public String mAppname = "1";
    public String mEndtype = "0";
    public String mAppcate = "2";
    public int mAccesstype;
    public String mPassportid;
    public int mUsermode;
    public int mTime;


    public EndLog(Enum<LogType> type, LogFactory logFactory) {
        super(type, logFactory);
        mAppname = logFactory.mAppName;
        mAccesstype = logFactory.mAccessType;
        mPassportid = logFactory.mPassportid;
        mUsermode = logFactory.mUsermode;

        // The cast to int keeps only values within int range unchanged.
        mTime = (int) logFactory.mApputime;
        mEndtype = logFactory.mEndtype;
    }

    @Override
    public void generateItemData() {
        mItemMap.clear();
        // Null strings are written as "", so every item key is always present.
        mItemMap.put(APPNAME_STR, mAppname == null ? "" : mAppname);
        mItemMap.put(END_TYPE_STR, mEndtype == null ? "" : mEndtype);
        mItemMap.put(AT_STR, String.valueOf(mAccesstype));
        mItemMap.put(APP_CATE_STR, mAppcate == null ? "" : mAppcate);
        mItemMap.put(PASSPORTID_STR, mPassportid == null ? "" : mPassportid);
        mItemMap.put(USERMODE_STR, String.valueOf(mUsermode));
        mItemMap.put(TIME_STR, String.valueOf(mTime));


    }
}
