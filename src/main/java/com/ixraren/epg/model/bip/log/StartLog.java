/*
 * Supplies the item fields of an app start log. The constructor passes the title and factory on to
 * CommonLog and copies app name, access type, passport id, user mode, start time and status from
 * the LogFactory. generateItemData writes these values, together with a fixed start type and app
 * category, into the item map.
 */
package com.ixraren.epg.model.bip.log;

import com.ixraren.epg.model.bip.entity.LogType;
import com.ixraren.epg.model.bip.model.LogFactory;

public class StartLog extends CommonLog {

    private static final String APP_NAME_STR = "appname";
    private static final String START_TYPE_STR = "k";
    private static final String APP_CATE_STR = "appcate";
    private static final String ACCESS_TYPE_STR = "at";
    private static final String PASSPORTID_STR = "D2";
    private static final String USERMODE_STR = "D3";
    private static final String TIME_STR = "time";
    private static final String STATUS_STR = "S";

    /**
     * The "1" here is replaced in the constructor by the factory's mAppName; mStarttype "0" and
     * mAppcate "2" keep their defaults, since nothing here reassigns them.
     */
    public String mAppname = "1";
    public String mStarttype = "0";
    public String mAppcate = "2";
    public int mAccesstype;
    public String mPassportid;
    public int mUsermode;
    public int mTime;
    public int mStatus;

    public StartLog(Enum<LogType> title, LogFactory logFactory) {
        super(title, logFactory);
        this.mAppname = logFactory.mAppName;
        this.mAccesstype = logFactory.mAccessType;
        this.mPassportid = logFactory.mPassportid;
        this.mUsermode = logFactory.mUsermode;
        this.mTime = logFactory.mLauncherStarttime;
        this.mStatus = logFactory.mLauncherStatus;
    }

    @Override
    public void generateItemData() {
        // Int fields are sent as decimal text, so an mAccesstype of -1 from a LogFactory on which
        // generateStartLog never ran is sent as "-1".
        mItemMap.clear();
        mItemMap.put(APP_NAME_STR, null == mAppname ? "" : mAppname);
        mItemMap.put(START_TYPE_STR, null == mStarttype ? "" : mStarttype);
        mItemMap.put(ACCESS_TYPE_STR, String.valueOf(mAccesstype));
        mItemMap.put(APP_CATE_STR, null == mAppcate ? "" : mAppcate);
        mItemMap.put(PASSPORTID_STR, null == mPassportid ? "" : mPassportid);
        mItemMap.put(USERMODE_STR, String.valueOf(mUsermode));
        mItemMap.put(TIME_STR, String.valueOf(mTime));
        mItemMap.put(STATUS_STR, String.valueOf(mStatus));
    }

}
