/*
 * Carries session, device and user values used by playback requests. The constructor requires a
 * non-empty appName, defaults a missing site and cType, and fills the UA, vendor, GUID, GDID and
 * OUID itself. Fields such as mac, userId, outerMap and language are public and left for callers
 * to set. verificationParams rechecks the required fields after callers may have changed them.
 */
package com.youku.player.manager;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.youku.YKAnTracker.tool.CommonUnitil;
import com.youku.player.base.logger.LG;
import com.youku.player.base.utils.Util;
import com.youku.player.entity.PlayerTypes;

import java.util.Map;

public class PlayDataParams {
    private static final String TAG = "PlayDataParams";
    //---------------------------------------------session data-----------------------------------------------
    //player id
    public static String pid = "YOUR_PLAYER_PID";

    public String sessionId = null;

    //---------------------------------------------internal play options-----------------------------------------------
    //record current decode type
    public int playerCurrentDecodeType = -1;

    public PlayerTypes mPlayerTypes = new PlayerTypes();
    //---------------------------------------------user options-----------------------------------------------
    public String language = "default";
    public String site = "1";
    public int isChangingLan = 0;//是否正在切换语言


    //--------------------------------------------Need user fill in------------------------------------------------
    //user agent
    public String User_Agent;
    //the manufacturer of your box
    public String vendor;
    //get unique id of devices
    public String GUID;
    public String GDID;
    /**
     * Not set by the constructor; stays null unless a caller fills it.
     */
    public String mac;
    //get serial number of devices
    public String OUID;
    //you box type
    public String cType;
    public String appName;
    public Map<Object, Object> outerMap;

    public String userId;

    /**
     * An empty or null appName throws NullPointerException. Example: a null site and a null cType
     * with appName "app" give site "1" and cType "30".
     */
    public PlayDataParams(Context context, Site site, String cType, String appName) {
        LG.d(TAG, "params site : " + site + " ,cType : " + cType + " ,appName : " + appName);
        if (TextUtils.isEmpty(appName)) {
            throw new NullPointerException("PlayDataParams field appName is null");
        }
        if (null == site) {
            site = Site.YOUKU;
        }
        if (TextUtils.isEmpty(cType))
            cType = "30";

        User_Agent = getUA();
        vendor = "Youku";
        GUID = CommonUnitil.getGUID(context);
        GDID = CommonUnitil.getGDID(context);
        OUID = getOUID();
        this.sessionId = "";
        this.site = site.getString();
        this.cType = cType;
        this.appName = appName;
    }


    //参数校验
    public void verificationParams() {
        // vendor is set in the constructor, so this check fails only if a caller clears it later.
        if (TextUtils.isEmpty(vendor)) {
            throw new NullPointerException("PlayDataParams field vendor is null");
        }
        if (TextUtils.isEmpty(appName)) {
            throw new NullPointerException("PlayDataParams field appName is null");
        }
    }

    public static String getOUID() {
        return "";
    }

    public static String getUA() {
        // Built fresh on each call from Build values; the constructor stores one result in
        // User_Agent.
        String ua = "Youku SmartTV PlayerSDK;2.2.0.150;Android;" + Build.VERSION.RELEASE + ";" + Util.URLEncoder(Build.MODEL);
        return ua;
    }
}
