/*
 * Collects the common fields of every playback analytics event in one process-wide instance.
 * Device and app facts such as versions, screen size, guid and chip are read once in the
 * constructor. Per-playback fields are set by callers and cleared by reset. fillParams writes both
 * kinds, plus values read at call time such as uuid, network type, timestamp and the ad report,
 * into the caller's map under the report's key names. setPlayCode turns player error codes into
 * the reported play code.
 */
package com.yunos.tv.player.ut;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.youku.aliplayer.AliPlayerFactory;
import com.yunos.tv.common.network.NetworkManager;
import com.yunos.tv.player.OTTPlayer;
import com.yunos.tv.player.ad.YkAdUtils;
import com.yunos.tv.player.config.OttSystemConfig;
import com.yunos.tv.player.error.ErrorCodes;
import com.yunos.tv.player.tools.SystemProUtils;

import java.util.Map;

public class UtParams {
    /**
     * 渠道号
     */
    public String channel = OTTPlayer.getPid();

    /**
     * appKey
     */
    public String appKey = OTTPlayer.getUTAppKey();
    /**
     * pid
     */
    public String pid = OTTPlayer.getPid();
    /**
     * 应用id
     */
    public String appId = OTTPlayer.getAppId();
    /**
     * 应用版本号
     */
    public String appVer = String.valueOf(OTTPlayer.getCurAppInfo().appVersion);
    /**
     * 应用名称
     */
    public String appName = OTTPlayer.getCurAppInfo().appName;

    /**
     * 应用包名
     */
    public String apkName = OTTPlayer.getCurAppInfo().packageName;
    /**
     * 操作系统名称
     */
    public String os = "android";
    /**
     * 操作系统版本号
     */
    public String osVer = Build.VERSION.RELEASE;

    /**
     * 播放器版本号
     */
    public String playerVersion;

    /**
     * 应用版本号
     */
    public String appVersion;

    /**
     * dna版本号(ali media player版本号)
     */
    public String dnaVersion;

    /**
     * 设备序列号
     */
    public String uuid;

    /**
     * 屏幕高度
     */
    public int screenHeight;

    /**
     * 屏幕宽度
     */
    public int screenWidth;
    
    /**
     * yk_guid(tvguid)
     */
    public String guid;

    /**
     * 平台标识
     */
    public String platform = "64";

    /**
     * 日志版本
     */
    public String logVersion;

    /**
     * license
     */
    public int license;

    /**
     * p2p版本
     */
    public String p2pVersion;

    /**
     * 播放码，默认 200，由 {@link #setPlayCode(int)} 根据错误码设置
     */
    public int playCodes = 200;

    /**
     * 用户的ID
     */
    public String userId;

    /**
     * yt_id
     */
    public String ytId;

    /**
     * 视频id
     */
    public String videoId;

    /**
     * 剧集id
     */
    public String albumId;

    /**
     * 影片id
     */
    public String showId;

    /**
     * sessionId
     */
    public String sessionId;


    /**
     * 播放标识
     */
    public int playFlag;

    /**
     * pst
     */
    public int pst;


    /**
     * 播放类型
     */
    public int playType = 0;

    /**
     * 是否直播
     */
    public boolean isLive;

    /**
     * 视频分类
     */
    public int videoType = 0;

    /**
     * 是否试看
     */
    public boolean isTrial;

    /**
     * 免费时长
     */
    public long freeTime;

    /**
     * 是否支持付费观看
     */
    public boolean isFeeView;

    /**
     * 解码方式
     */
    public int playDecoding;

    /**
     * 是否支持p2p加速
     */
    public boolean isP2p;

    /**
     * 视频总时长
     */
    public long videoAllTime;
    /**
     * 是否开通会员
     */
    public boolean isMember;

    /**
     * 视频来源
     */
    public String dataSource;

    /**
     * 播放方式
     */
    public String playMode;

    /**
     * 下载速度
     */
    public long downloadSpeed;

    /**
     * cdnip
     */
    public String cdnIp;

    /**
     * 码率
     */
    public String bitrate = "HD_h264";

    /**
     * 是否是广告
     */
    public boolean isAdPlay;

    /**
     * wifi 信号强度
     */
    public String wifiInfo;

    /**
     * 视频格式
     */
    public int videoFormatCode = 2;

    /**
     * 是否全屏（1 全屏 0 非全屏）
     */
    public boolean isFullscreen = false;

    /**
     * ts 数量
     */
    public long tsCount;

    /**
     * ts 长度
     */
    public long tsLength;

    /**
     * psid
     */
    public String psid;

    /**
     * 硬件型号 androidprop: ro.hardware
     */
    public String deviceChip;

    /**
     * 播放url地址
     */
    public String playUrl;

    /**
     * 画质
     */
    public int definition;

    /**
     * Created lazily by getInstance; the field initializers above read OTTPlayer only at that
     * moment, so later changes there are not picked up.
     */
    public static UtParams instance;

    /**
     * The first call builds the instance from OTTPlayer.getAppContext(), so it must come after the
     * player has a context; later calls return the same object.
     */
    public static UtParams getInstance() {
        if (instance == null) {
            instance = new UtParams(OTTPlayer.getAppContext());
        }
        return instance;
    }

    /**
     * readAppVersion gives null if the com.yunos.adoplayer.service package is not installed, and
     * fillParams then sends that null as player_version.
     */
    private UtParams(Context context) {
        playerVersion = readAppVersion(context);
        dnaVersion = AliPlayerFactory.getVersion();
        uuid = OttSystemConfig.getUUID();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        guid = YkAdUtils.getYkGuid(context);
        logVersion = "" + OTTPlayer.getCurAppInfo().logVersion;
        license = OTTPlayer.getLicense();
        p2pVersion = "";
        deviceChip = SystemProUtils.getSystemProperties("ro.hardware");
    }

    /**
     * Clears per-playback fields between videos. Device facts, wifiInfo, psid, playFlag and
     * isFullscreen are kept, so they carry over into the next playback.
     */
    public void reset() {
        userId = "";
        ytId = "";
        videoId = "";
        albumId = "";
        showId = "";
        sessionId = "";
        playType = 0;
        isLive = false;
        pst = 0;
        isTrial = false;
        freeTime = 0;
        isFeeView = false;
        // These defaults differ from the field initializers: playDecoding becomes 2 and playMode
        // "fix", so a never-reset instance reports 0 and null for them instead.
        playDecoding = 2;
        isP2p = false;
        videoAllTime = 0;
        isMember = false;
        dataSource = "";
        playMode = "fix";
        downloadSpeed = 0;
        cdnIp = "";
        bitrate = "HD_h264";
        isAdPlay = false;
        videoFormatCode = 2;
        tsCount = 0;
        tsLength = 0;
        playCodes = 200;
        playUrl = null;
        videoType = 0;
        isTsProxy = false;
        definition = 0;
    }

    private String readAppVersion(Context context) {
        String versionName = null;
        PackageManager pm = context.getPackageManager();

        try {
            versionName = pm.getPackageInfo("com.yunos.adoplayer.service", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    /**
     * NetworkManager type 9 gives the wired label; any other value gives the wireless one.
     */
    private String networkTypeName() {
        int type = NetworkManager.getNetworkType(OTTPlayer.getAppContext());
        String isWireNet = "无线";
        if (type == 9) {
            isWireNet = "有线";
        }
        return isWireNet;
    }

    /**
     * Reports the absolute RSSI as text, e.g. -55 becomes "55"; any exception, such as a missing
     * Wi-Fi service, leaves "-1".
     */
    private String wifiRssi() {
        int rssi = -1;
        try {
            WifiManager wifiManager = (WifiManager) OTTPlayer.getAppContext().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            rssi = Math.abs(wifiManager.getConnectionInfo().getRssi());
        } catch (Exception e) {
        }
        return String.valueOf(rssi);
    }

    /**
     * Each put overwrites the same key, so a map reused across events shows only the latest
     * values, apart from play_url below.
     */
    public void fillParams(String event, Map<String, String> params) {
        params.put("channel", channel);
        params.put("app_key", appKey);
        params.put("pid", pid);
        params.put("app_id", appId);
        params.put("app_ver", appVer);
        params.put("app_name", appName);
        params.put("apk_name", apkName);
        params.put("os", os);
        params.put("os_ver", osVer);
        params.put("player_version", playerVersion);
        params.put("app_version", appVersion);
        params.put("dna_version", dnaVersion);
        params.put("ott_sdk_version", "1.0.1.77");
        // uuid is re-read from OttSystemConfig on each report instead of using the field cached in
        // the constructor.
        params.put("uuid", OttSystemConfig.getUUID());
        params.put("dvh", String.valueOf(screenHeight));
        params.put("dvw", String.valueOf(screenWidth));
        params.put("guid", guid);
        params.put("platform", platform);
        params.put("log_version", logVersion);
        params.put("license", String.valueOf(license));
        params.put("p2pVersion", p2pVersion);

        params.put("user_id", userId);
        params.put("yt_id", ytId);
        params.put("videoID", videoId);
        params.put("albumID", albumId);
        params.put("show_id", showId);
        params.put("session_id", sessionId);
        params.put("pf", String.valueOf(playFlag));
        params.put("pst", String.valueOf(pst));
        params.put("pt", String.valueOf(playType));
        params.put("isLive", String.valueOf(isLive));
        params.put("istrial", (isTrial ? "true" : "false"));
        // wifiInfo is measured on the first report and then reused, since reset never clears it.
        if (TextUtils.isEmpty(wifiInfo)) {
            wifiInfo = wifiRssi();
        }
        params.put("wifi_info", wifiInfo);
        params.put("free_time", String.valueOf(freeTime));
        params.put("isFeeView", isFeeView ? "1" : "0");
        params.put("play_decoding", String.valueOf(playDecoding));
        params.put("isp2p", isP2p ? "1" : " 0");
        params.put("video_all_time", "" + videoAllTime);
        params.put("is_member", isMember ? "true" : "false");
        params.put("eventID", event);
        params.put("systs", "" + System.currentTimeMillis());
        params.put("play_mode", playMode);
        params.put("downloadSpeed", downloadSpeed + "");
        params.put("cdnIP", cdnIp);
        params.put("bitrate", bitrate);
        params.put("is_ad_play", (isAdPlay ? "true" : "false"));
        // The ad flag, count and impression URL come from the ad report held by UtTracker, not
        // from this instance.
        params.put("is_ad", UtTracker.getInstance().adReport.isAd ? "true" : "false");
        params.put("ad_cnt", String.valueOf(UtTracker.getInstance().adReport.adCount));
        params.put("ads_sus", UtTracker.getInstance().adReport.adsSus);
        params.put("net_type", networkTypeName());
        params.put("video_format", String.valueOf(videoFormatCode));
        params.put("ts_cnt", String.valueOf(tsCount));
        params.put("ts_length", String.valueOf(tsLength));
        params.put("is_fullscreen", isFullscreen ? "1" : "0");
        params.put("play_codes", String.valueOf(playCodes));
        params.put("psid", psid);
        params.put("device_model", Build.MODEL);
        params.put("device_chip", deviceChip);
        params.put("ccode", OTTPlayer.getCCode());
        params.put("product_name", OTTPlayer.getProductName());
        // play_url is written only when set, so a reused map keeps a play_url from an earlier
        // event.
        if (!TextUtils.isEmpty(playUrl)) {
            params.put("play_url", playUrl);
        }
        params.put("vt", String.valueOf(videoType));
        params.put("isTsProxy", isTsProxy ? "1" : "0");
        params.put("ts_proxy_version", "1.1.0");
        params.put("definition", String.valueOf(definition));
        params.put("isThirdParty", OTTPlayer.externalMode ? "1" : "0");
    }

    /**
     * 将错误码映射为上报用的播放码
     *
     * @param code
     */

    public void setPlayCode(int code) {
        // Checks run top to bottom and group known error codes into one negative play code each,
        // e.g. DNA_UPS_ERR_201002004 gives -102 and MTOP_NoSupportedTrialResource gives -112; any
        // other code is reported unchanged.
        if ((code == ErrorCodes.DNA_UPS_ERR_201002002.getCode())
                || (code == ErrorCodes.DNA_UPS_ERR_201002003.getCode())) {
            playCodes = -105;
        } else if (code == ErrorCodes.DNA_UPS_ERR_201002004.getCode()) {
            playCodes = -102;
        } else if (code == ErrorCodes.DNA_UPS_ERR_201001004.getCode()
                || code == ErrorCodes.DNA_UPS_ERR_201003003.getCode()
                || code == ErrorCodes.DNA_UPS_ERR_200000404.getCode()
                ) {
            playCodes = -106;
        } else if (code == ErrorCodes.DNA_UPS_ERR_201003006.getCode()
                || code == ErrorCodes.DNA_UPS_ERR_200026003.getCode()
                || code == ErrorCodes.DNA_UPS_ERR_200000401.getCode()
                ) {
            playCodes = -107;
        } else if (code == ErrorCodes.DNA_UPS_ERR_201003007.getCode()
                || code == ErrorCodes.DNA_UPS_ERR_201003001.getCode()
                || code == ErrorCodes.MTOP_NoSupportedTrialResource.getCode()
                ) {
            playCodes = -112;
        } else if (code == ErrorCodes.DNA_UPS_ERR_200100001.getCode()) {
            playCodes = -202;
        }else if (code == ErrorCodes.DNA_UPS_ERR_200020101.getCode()) {
            playCodes = -100;

        }else {
            playCodes = code;
        }
    }

    /**
     * 播放url地址是否是边下边播
     */
    public boolean isTsProxy;
}
