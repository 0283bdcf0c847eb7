/*
 * Holds, as static state, the device and user fields sent with statistics reports, plus flags for
 * upload progress. Device id, terminal code, ROM version, launcher version, ROM channel and serial
 * are computed on first request from system properties and helper utilities and then cached for
 * the process. User kind, user mode, passport id and swtype are reread on every call. Terminal
 * detection from the build id feeds the is* checks, which decide through isNewRomStandard how the
 * ROM version string is built. An end flag and the app use time live in a private
 * SharedPreferences file, so the previous exit type can be read on the next start.
 */
package com.ixraren.epg.model.bip.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixraren.epg.passport.UserInfo;
import com.ixraren.epg.sp.UserInfoFactory;
import com.ixraren.epg.utils.AtvUtils;
import com.ixraren.epg.utils.CommonUtils;
import com.ixraren.epg.utils.NetWorkUtil;
import com.ixraren.epg.way.WayPreference;

/**
 * 统计上报相关配置信息类
 */
public class LogConfig {

    public static final boolean DEBUG = true;
    /**
     * Must be set before saveAppUTime, which reaches preferences through this field instead of a
     * parameter.
     */
    public static Context sContext;
    //正在获取
    public static boolean isGeting = false;
    //已获取
    public static boolean isGeted = false;
    //已上传开机
    public static boolean isUploadStartLog = false;
    //正在上传开机
    public static boolean isUploadingStartLog = false;
    //已上传结束
    public static boolean isUploadEndLog = false;
    //正在上传结束
    public static boolean isUploadingEndLog = false;
    //正在联网
    public static boolean isNetConnecting = false;

    // 设备类型终端号
    /** PPBOX_MINI **/
    public static final String TERMINAL_NAME_PPBOXMINI = "1";
    /** PPBOX_1S **/
    public static final String TERMINAL_NAME_PPBOX1S = "2";
    /** SMARTTV **/
    public static final String TERMINAL_NAME_SMARTTV = "3";
    /** HZCOSDK-81B **/
    public static final String TERMINAL_NAME_DEFAULT = "4";
    /** 50P **/
    public static final String TERMINAL_NAME_50P = "5";
    /** 4K **/
    public static final String TERMINAL_NAME_PPBOX_4K = "6";
    /** 55P **/
    public static final String TERMINAL_NAME_55P = "7";
    /** UNDERWRITING **/
    public static final String TERMINAL_NAME_UNDERWRITING = "8";
    /** 55T **/
    public static final String TERMINAL_NAME_55T = "9";
    /** 43P **/
    public static final String TERMINAL_NAME_43P = "10";
    /** 55P PRO**/
    public static final String TERMINAL_NAME_55P_PRO = "11";
    /** 32C2 **/
    public static final String TERMINAL_NAME_32C2 = "12";
    /** 40C2 **/
    public static final String TERMINAL_NAME_40C2 = "13";
    /** 50C2 **/
    public static final String TERMINAL_NAME_50C2 = "14";
    /** 49P2 **/
    public static final String TERMINAL_NAME_49P2 = "15";
    /** 65POLED **/
    public static final String TERMINAL_NAME_65POLED = "16";
    /** 43P PRO**/
    public static final String TERMINAL_NAME_43P_PRO = "17";

    //默认的DAC接口类型
    public static final int DEFAULT_DAC_INTERFACE = 0x1;

    // 应用使用时长存储键
    private static final String APP_USE_TIME = "mcan_use_time";

    // 结束记录存储键
    private static final String END_FLAG = "mcan_end_safe_flag";

    // 初始化
    private static final int END_LOG_FLAG_NULL = 0;

    // 发送过，未记录
    private static final int END_LOG_FLAG_UNSEND = 1;

    // 已发送，已记录
    private static final int END_LOG_FLAG_SENDED = 2;

    // 存储键
    private static final String PREFERENCE_END_FILENAME = "preference_end_flag";

    //default tv launcher常量
    public static final String LAUNCHER_PKG = "com.ixraren.launcher";

    //default tv launcher 启动类型 0、激活 1、通知
    public static final String LAUNCHER_STARTTYPE_ACTIVE = "0";
    public static final String LAUNCHER_STARTTYPE_NOTIFY = "1";

    //HOME Key IR Filter
    public static final String HOME_KEY_FILTER = "com.amlogic.dvbplayer.homekey";

    // **************BIP日志上报参数************* //
    //设备id
    private static String deviceid = null;

    //固件类型  PPBOX_MINI-1、PPBOX_1S-2、SmartTV-3、HZCOSDK-81B-4、PP_CVTE50P-5、PPBOX_4K-6、PP_CVTE55P-7、UNDERWRITING-8、CVTE55T-9、PP_CVTE43P-10、PP_CVTE55P_PRO-11
    // TV_32C2-12、TV_40C2-13、TV_50C2-14、TV_49P2-15、TV_65POLED-16、43P_PRO-17
    private static String terminalName = null;

    //固件版本
    private static String romVersion = null;

    //launcher版本
    private static String launcherVersion = null;

    //固件经销商
    private static String romChannel = null;

    //App 经销商
    private static String launcherChannel = null;

    //用户登陆类型   0：未登陆 1：免费 2：vip
    private static int userkind;

    //用户培训模式  0、培训模式 1、商用模式
    private static int usermode = -1;

    //passport id  同步到OTT上面的用户ID
    private static String passportid;

    //生产安全标识  0：硬件生产安全 1：硬件出厂非安全
    public static int SWTYPE_SAFE = 0;
    public static int SWTYPE_PRISION = 1;
    /**
     * Starts at SWTYPE_SAFE, but getSwtype overwrites it on every call.
     */
    private static int swtype = SWTYPE_SAFE;

    //Android SN
    private static String serial;

    //launcher启动类型  0、激活 1、通知
    private static int launcherstarttime = 0;


    public static long sLauncherlastTime = 0;

    //launcher启动类型  0、后台激活 1、一般启动
    private static int launcherstatus = 0;

    //保存开机apk的名称
    private static String mApkName = LogConfig.APK_NAME_LAUNCHER;

    //开机APK名字  1、launcher
    public static final String APK_NAME_LAUNCHER = "1";
    public static final String APK_NAME_HILAUNCHER = "8";
    //第三方apk接入 mcan
    public static final String APK_NAME_MCAN = "9";
    public static final String APK_NAME_CABBAGE = "10";

    // 正常退出标识
    public static String END_TYPE_SAFE = "0";

    // 异常退出
    public static String END_TYPE_EXCEPTION = "1";

    //上次退出类型
    private static String mAppExitType = END_TYPE_SAFE;

    public static String getDeviceid(Context context) {

        // Built once from the first caller's context as a generated UUID, a vertical bar and the
        // MAC address; contexts passed later are ignored.
        if (deviceid == null) {
            deviceid = AtvUtils.generateUUID() + "|" + NetWorkUtil.getMacAddress(context);
        }

        return deviceid;
    }

    /**
     * 设置设备终端信息
     *
     **/
    public static void setTerminalName(String terminal) {
        // Null or empty input keeps the current value, leaving detection possible; any other
        // string, including one outside the known codes, replaces it.
        if (terminal != null && !terminal.equals("")) {
            terminalName = terminal;
        }
    }

    /**
     * 获取设备终端信息
     **/
    public static String getTerminalName() {
        // Detection runs only while terminalName is null; if ro.build.id is null nothing is
        // cached, so the next call tries again and every is* check returns false meanwhile.
        if (terminalName == null) {
            // build id 第一个下划线前的部分为设备类型
            String build_id = CommonUtils
                    .getSystemPropty("ro.build.id");
            if (build_id != null) {
                try {
                    // A build id without an underscore makes indexOf return -1, substring throws,
                    // and the catch sets the default code "4".
                    terminalName = build_id.substring(0, build_id.indexOf('_'));
                    if (terminalName != null) {
                        // The first three checks look only at the prefix before the first
                        // underscore and are case-sensitive; the rest look at the whole build id
                        // uppercased, because the model part follows the underscore.
                        if (terminalName.contains("ppbox1s")) {
                            terminalName = TERMINAL_NAME_PPBOX1S;
                        } else if (terminalName.contains("ppboxmini")) {
                            terminalName = TERMINAL_NAME_PPBOXMINI;
                        } else if (terminalName.contains("smarttv")) {
                            terminalName = TERMINAL_NAME_SMARTTV;
                        } else if (build_id.toUpperCase().contains("PPTV_55PPRO")) {
                            terminalName = TERMINAL_NAME_55P_PRO;
                        } else if (build_id.toUpperCase().contains("PR_CVT_55P") ||
                                build_id.toUpperCase().contains("PPTV_55P")) {
                            terminalName = TERMINAL_NAME_55P;
                        } else if (build_id.toUpperCase().contains("PPTV_43PPRO")) {
                            terminalName = TERMINAL_NAME_43P_PRO;
                        } else if (build_id.toUpperCase().contains("PPTV_43P")) {
                            terminalName = TERMINAL_NAME_43P;
                        } else if (build_id.toUpperCase().contains("PR_CVT") || build_id.toUpperCase().contains("PPTV_50P")) {
                            terminalName = TERMINAL_NAME_50P;
                        } else if (build_id.toUpperCase().contains("PPTV_55T")) {
                            terminalName = TERMINAL_NAME_55T;
                        } else if (build_id.toUpperCase().contains("PPBOX_4K")) {
                            terminalName = TERMINAL_NAME_PPBOX_4K;
                        } else if (build_id.toUpperCase().contains("PPTV_CVTE32C2")) {
                            terminalName = TERMINAL_NAME_32C2;
                        } else if (build_id.toUpperCase().contains("PPTV_CVTE40C2")) {
                            terminalName = TERMINAL_NAME_40C2;
                        } else if (build_id.toUpperCase().contains("PPTV_50C2")) {
                            terminalName = TERMINAL_NAME_50C2;
                        } else if (build_id.toUpperCase().contains("PPTV_49P2")) {
                            terminalName = TERMINAL_NAME_49P2;
                        } else {
                            // Detection never yields codes "8" or "16"; only setTerminalName can
                            // set them.
                            terminalName = TERMINAL_NAME_DEFAULT;
                        }
                    }
                } catch (Exception e) {
                    terminalName = TERMINAL_NAME_DEFAULT;
                }
            }
        }

        return terminalName;
    }

    public static boolean is50P() {
        // Each is* check goes through getTerminalName, so it triggers detection while no code is
        // cached.
        return (TERMINAL_NAME_50P.equals(getTerminalName())) ? true : false;
    }

    public static boolean is55P() {
        return (TERMINAL_NAME_55P.equals(getTerminalName())) ? true : false;
    }

    public static boolean is43P() {
        return (TERMINAL_NAME_43P.equals(getTerminalName())) ? true : false;
    }

    public static boolean is55T() {
        return (TERMINAL_NAME_55T.equals(getTerminalName())) ? true : false;
    }

    public static boolean isMini() {
        return (TERMINAL_NAME_PPBOXMINI.equals(getTerminalName())) ? true
                : false;
    }

    public static boolean is4K() {
        return (TERMINAL_NAME_PPBOX_4K.equals(getTerminalName())) ? true : false;
    }

    public static boolean is1S() {
        return (TERMINAL_NAME_PPBOX1S.equals(getTerminalName())) ? true : false;
    }

    // 55PPRO
    public static boolean is55PPro() {
        return (TERMINAL_NAME_55P_PRO.equals(getTerminalName())) ? true : false;
    }

    public static boolean is32C2() {
        return (TERMINAL_NAME_32C2.equals(getTerminalName())) ? true : false;
    }

    public static boolean is40C2() {
        return (TERMINAL_NAME_40C2.equals(getTerminalName())) ? true : false;
    }

    public static boolean is50C2() {
        return (TERMINAL_NAME_50C2.equals(getTerminalName())) ? true : false;
    }

    public static boolean is43PPro() {
        return (TERMINAL_NAME_43P_PRO.equals(getTerminalName())) ? true : false;
    }

    public static boolean is49P2() {
        return (TERMINAL_NAME_49P2.equals(getTerminalName())) ? true : false;
    }

    /**
     * 判断是否属于新固件标准
     **/
    public static boolean isNewRomStandard() {
        // Decides which format getRomVersion uses.
        return is50P() || is55P() || is4K() || is32C2() || is40C2() || is43PPro() || is49P2();
    }

    /**
     * 获取ROM版本号
     **/
    public static String getRomVersion() {
        if (romVersion == null) {
            // Example: build id "PPTV_50P_B1" detects as 50P, and with product version "1.0", app
            // version name "2.0", channel "c", market "cn", build date "X" and build type "user"
            // the result is "PPTV_50P_B1_V1.0_P2.0_c_CN_BX_USER".
            if (isNewRomStandard()) {
                // 新固件标准：由build id、版本、渠道、地区、编译日期和类型拼接
                String PRODUCT_ID = CommonUtils.getSystemPropty("ro.build.id");
                // Missing version and market properties fall back to "0.0.0" and "CN"; the region
                // is always uppercased.
                String PRODUCT_VERSION = CommonUtils.getSystemPropty("ro.product.version", "0.0.0");
                String PRODUCT_NUMBER = "_P" + AtvUtils.getAppVersionName();
                String PRODUCT_CHANNEL = "_" + LogConfig.getRomChannel();
                String PRODUCT_REGION = "_" + CommonUtils.getSystemPropty("ro.product.market", "CN").toUpperCase();
                String BUILD_DATE = "_B" + SystemInfoUtils.getBuildDate();
                String BUILD_TYPE = "_"+CommonUtils.getSystemPropty("ro.build.type").toUpperCase();
                romVersion = PRODUCT_ID + "_V" + PRODUCT_VERSION + PRODUCT_NUMBER +
                        PRODUCT_CHANNEL + PRODUCT_REGION + BUILD_DATE+BUILD_TYPE;
            } else {
                // Other terminals report the raw build id; if that is null nothing is cached, and
                // it is read again next call.
                romVersion = CommonUtils
                        .getSystemPropty("ro.build.id");
            }
        }

        return romVersion;
    }

    /**
     * 获取launcher版本信息
     **/
    public static String getLauncherVersion() {
        if (launcherVersion == null) {
            // E.g. version name "3.1" and version code 42 give "3.1.42".
            launcherVersion = AtvUtils.getAppVersionName() + "."
                    + AtvUtils.getAppVersionCode();
        }
        return launcherVersion;
    }

    /**
     * 获取经销商信息
     **/
    public static String getRomChannel() {
        if (romChannel == null) {
            // Read once from SystemInfoUtils and reused, including inside getRomVersion.
            romChannel = SystemInfoUtils.getRomChannel();
        }
        return romChannel;
    }

    /**
     * 获取经销商信息
     **/
    public static String getLauncherChannel() {
        // Returns only what setLauncherChannel stored; null until then.
        return launcherChannel;
    }

    /**
     * 设置经销商信息
     *
     **/
    public static void setLauncherChannel(String channel) {
        launcherChannel = channel;
    }

    /**
     * 获取用户类型 0：未登陆 1：免费 2：vip
     **/
    public static int getUserkind(Context context) {

        // Recomputed each call: 2 for a logged-in user with valid VIP, 1 for any other logged-in
        // user, 0 when no user is logged in.
        UserInfo userInfo = new UserInfoFactory(context).getLoginedUserInfo();
        if (userInfo != null) {
            userkind = userInfo.isVipValid ? 2 : 1;
        } else {
            userkind = 0;
        }

        return userkind;

    }

    /**
     * 获取用户模式 0、培训模式 1、商用模式
     **/
    public static int getUsermode(Context context) {

        // Reread every call, so the -1 initial value is never returned.
        usermode = WayPreference.getUserType(context);

        return usermode;
    }

    /**
     * passport id
     **/
    public static String getPassportid(Context context) {
        UserInfo userInfo = new UserInfoFactory(context).getLoginedUserInfo();
        // Null when no user is logged in.
        passportid = userInfo != null ? userInfo.username : null;
        return passportid;
    }

    /**
     * 获取swtype
     **/
    public static int getSwtype() {

        // A true prison status maps to SWTYPE_SAFE (0) and false to SWTYPE_PRISION (1).
        if (AtvUtils.getPrisonStatus()) {
            swtype = SWTYPE_SAFE;
        } else {
            swtype = SWTYPE_PRISION;
        }

        return swtype;
    }

    /**
     * 设备serial
     **/
    public static String getSerial() {
        if (serial == null) {
            // Cached once read; a null property is not kept, so it is read again next time.
            serial = CommonUtils.getSystemPropty("ro.serialno");
        }
        return serial;
    }

    /**
     * 获取设备登陆类型 0、激活 1、通知
     **/
    public static int getLauncherstarttime() {
        return launcherstarttime;
    }

    /**
     * 设置设备登陆类型
     *
     **/
    public static void setLauncherstarttime(int starttime) {
        launcherstarttime = starttime;
    }

    /**
     * 获取设备启动状态
     **/
    public static int getLauncherstatus() {
        return launcherstatus;
    }

    /**
     * 获取开机apk的名称
     */
    public static String getApkName() {
        return mApkName;
    }

    /**
     * 设置开机启动apk的名称
     *
     **/
    public static void setApkName(String apkName) {
        // Stored as given, with no check for null or empty.
        mApkName = apkName;
    }

    public static String getAppExitType() {
        return mAppExitType;
    }

    public static void setAppExitType(Context context) {
        // Reads the flag as last saved: UNSEND gives END_TYPE_EXCEPTION, while SENDED or no record
        // gives END_TYPE_SAFE.
        if (!getEndFlag(context)) {
            mAppExitType = END_TYPE_EXCEPTION;
        } else {
            mAppExitType = END_TYPE_SAFE;
        }
    }

    /**
     * 存储结束标识 true = 正常退出
     *
     **/
    public static void saveEndFlag(Context context, boolean flag) {
        SharedPreferences sp = null;
        SharedPreferences.Editor editor = null;

        // The same private preferences file holds both the end flag and the app use time.
        sp = context.getSharedPreferences(PREFERENCE_END_FILENAME,
                context.MODE_PRIVATE);
        editor = sp.edit();

        // true stores SENDED and false stores UNSEND; the NULL state exists only before the first
        // save.
        if (flag) {
            editor.putInt(END_FLAG, END_LOG_FLAG_SENDED);
        } else {
            editor.putInt(END_FLAG, END_LOG_FLAG_UNSEND);
        }

        // commit writes synchronously and returns a success flag, which this method does not
        // check.
        editor.commit();
    }

    /**
     * 读取结束标识 true = 正常退出
     *
     **/
    public static boolean getEndFlag(Context context) {
        int flag = context.getSharedPreferences(PREFERENCE_END_FILENAME,
                context.MODE_PRIVATE).getInt(END_FLAG, END_LOG_FLAG_NULL);
        // Only UNSEND reads as an abnormal exit; NULL (never saved) and SENDED both return true.
        return !(flag == END_LOG_FLAG_UNSEND);
    }

    /**
     * 存储 APP 时长
     *
     **/
    public static void saveAppUTime(long uTime) {
        SharedPreferences sp = null;
        SharedPreferences.Editor editor = null;
        // Goes through the static sContext, so calling this before sContext is set throws a
        // NullPointerException.
        sp = sContext.getSharedPreferences(PREFERENCE_END_FILENAME,
                Context.MODE_PRIVATE);
        editor = sp.edit();

        editor.putLong(APP_USE_TIME, uTime);
        editor.commit();
    }

    /**
     * 获取APP 时长
     **/
    public static long getAppUseTime(Context context) {
        // Returns 0 when no use time has been saved.
        return context.getSharedPreferences(PREFERENCE_END_FILENAME,
                Context.MODE_PRIVATE).getLong(APP_USE_TIME, 0);

    }

}
