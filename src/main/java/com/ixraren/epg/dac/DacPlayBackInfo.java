/*
 * Collects playback statistics for one play session and serializes them in getfill, which appends
 * each value under a short key through the inherited fillMeta. Most string fields are appended
 * only when non-empty, while counters, durations and several device fields are always written.
 * Callers fill an instance through public fields and setters before serialization. viewFrom and ks
 * are static, so every instance shares them, and they are set through setViewFrom or DacStatics.
 * distributionId, the ROM fields, serial, devicetype and d3 are read once, when the instance is
 * constructed.
 */
package com.ixraren.epg.dac;

import android.os.Build;
import android.text.TextUtils;

import com.ixraren.epg.model.bip.utils.LogConfig;
import com.ixraren.epg.utils.LogUtils;
import com.ixraren.epg.utils.UriUtils;

public class DacPlayBackInfo extends DacBaseInfo {

    /**
     * F1_* are string values for f1, which is emitted as F1; the default "1" equals F1_REAL.
     */
    public static final String F1_REAL = "1";
    public static final String F1_VIRTUAL = "0";

    /**
     * LH_* are string values for lh, emitted as LH only when non-empty.
     */
    public static final String LH_CDN = "1";
    public static final String LH_LOCAL = "2";
    public static final String LH_CDN_LOCAL = "3";

    public static final String PLAY_FAIL = "0";
    public static final String PLAY_SUCCESS = "1";

    public static final String PM_CDN = "-1";

    /**
     * PP_* and PT_* are string values for pp and pt, which are always emitted; both default to
     * "0".
     */
    public static final String PP_HTTP = "0";
    public static final String PP_RTSP = "1";
    public static final String PP_M3U8 = "2";
    public static final String PP_CAPI = "3";
    public static final String PP_FILE = "4";
    public static final String PP_OTHER = "5";

    public static final String PT_SYSTEM = "0";
    public static final String PT_OUR = "1";
    public static final String PT_SOFTWARE = "2";
    public static final String PT_WEBVIEW = "3";

    public static final String R1_ERROR = "0";
    public static final String R1_NET = "1";
    public static final String R1_WEB = "2";

    public static final int VIEW_FROM_COVER = 0;
    public static final int VIEW_FROM_RECOMMEND = 1;   //推荐
    public static final int VIEW_FROM_CATEGORY = 2;
    public static final int VIEW_FROM_RANK = 3;
    public static final int VIEW_FROM_SEARCH = 4;
    public static final int VIEW_FROM_HISTORY = 5;
    public static final int VIEW_FROM_FAVORITE = 6;
    /**
     * VIEW_FROM_UNKNOWN and VIEW_FROM_LOCAL are both -1, so a reported K of -1 cannot tell them
     * apart.
     */
    public static final int VIEW_FROM_UNKNOWN = -1; // 未知来源
    public static final int VIEW_FROM_LOCAL = -1;     // 本地视频播放
    public static final int VIEW_FROM_DOWNLOAD_LOCAL = -2;   // 本地缓存
    public static final int VIEW_FROM_WIDGET = 8;
    public static final int VIEW_FROM_DOWNLOAD = 9;
    public static final int VIEW_FROM_PUSH = 10;   // 推送
    public static final int VIEW_FROM_SUBJECT = 11;   // 专题
    public static final int VIEW_FROM_CAROUSEL = 41;   // 轮播图
    public static final int VIEW_FROM_NEW_CAROUSEL = 42;   // 轮播图
    public static final int VIEW_FROM_CROSS = 43;   // 跨界
    public static final int VIEW_FROM_SINGLE = 25;

    public static final int VIEW_FROM_THIRD_PARTY = 26;
    public static final int VIEW_FROM_PUSH_AIRPLAY = 23;
    public static final int VIEW_FROM_HTC = 24;
    /**
     * These two are strings while the other sources are ints, so they can be assigned straight to
     * viewFrom.
     */
    public static final String VIEW_FROM_DMC_PPTV = "21";
    public static final String VIEW_FROM_DMC = "22";


    public static final int REASON_COMPLETE = 0;
    public static final int REASON_HUMAN = 1;
    public static final int REASON_ERROR = 2;

    /**
     * 用户点击的来源, 用户有时会带宽不够, 来自于tv的点击流, 来自搜索得点击流 等, 所以分账号来统计
     */
    private String channelType;

    private String channelId;
    private String channelName;
    private long startuptimeVideoplay;
    private int bufferTime;
    public int bufferNum;
    public int seekBufferTime;
    public int q;
    private int videoviewTime;
    private int seekNum;
    private int averageDownloadSpeed;

    public String blockPosition;
    public String succeedJumpVideoUrl;
    private int timeJumpVideoUrl;
    public boolean succeedVideoPlay;

    public String fileName;

    /**
     * Static and shared by all instances; DacStatics.clearSource resets it to "-1" and setSource
     * writes any int as text.
     */
    public static String viewFrom;
    /**
     * Static; emitted as KS only when non-empty, and DacStatics.clearThridSource sets it back to
     * null.
     */
    public static String ks;
    public int playStopReason;
    public long playToQuitDuration; // 播放到退出时长

    public String pt = "0";
    public String pp = "0";
    public String lh;
    public String f1 = "1"; // 正式和测试
    public String f2;
    public String distributionId = LogConfig.getLauncherChannel(); // 分发渠道
    public String g1;
    public String userControlMode = "0";

    public String pm;
    public String pw;
    public String pd;
    public String pk;
    public String d5;
    public String playerVerCode;
    public String r1;
    public String r2;
    public String r3;
    public String r4;

    public String device = Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.DEVICE;  // 设备信息
    public int osVer = Build.VERSION.SDK_INT;  // Android版本号
    public String serverAddrass;  //服务器地址
    public String userAddrass;  //用户地址
    public String d1 = "0"; // 网络类型 （无线、有线）
    public String d2;
    /**
     * Computed when the instance is constructed: UserLevel "0" gives 1, and any other value,
     * including null, gives 2.
     */
    public int d3 = "0".equals(UriUtils.UserLevel) ? 1 : 2;  //1为普通用户2为VIP
    public String videoSecond;

    public String dataType;
    public String screenResolution;

    public String errorcode;

    public String mac;
    public String y7;
    public String y8;
    public String devicetype = LogConfig.getTerminalName(); // 终端类型
    public String romVersion = LogConfig.getRomVersion();  // ROM版本号
    public String romChannel = LogConfig.getRomChannel(); // ROM渠道号
    public String serial = LogConfig.getSerial(); // 设备序列号
    public String apkName = "1"; // 加入客户端类型，1表示新版本
    private String vvid;
    private String ft;
    private String bitrate;

    public String k1;
    public String keywords;

    public long uiInitDuration;
    public long requestDetailDuration;
    public long requestAdInfoDuration;
    public long downloadAdMaterialDuration;
    public long displayAdDuration;
    public long timeBetweenPlayAndStart;
    public String roundchannelid = null; //轮播图id

    public DacPlayBackInfo() {
        super();
    }

    /**
     * Passes the given report to the base constructor; none of this class's own fields are taken
     * from it.
     */
    public DacPlayBackInfo(DacBaseInfo info) {
        super(info);
    }

    @Override
    protected StringBuffer getfill() {
        StringBuffer buffer = super.getfill();
        if (!TextUtils.isEmpty(channelType)) {
            fillMeta("F", channelType, buffer);
        }

        if (!TextUtils.isEmpty(channelId)) {
            fillMeta("G", channelId, buffer);
        }

        if (!TextUtils.isEmpty(channelName)) {
            fillMeta("H", channelName, buffer);
        }

        fillMeta("I", Integer.toString(videoviewTime), buffer);

        if (!TextUtils.isEmpty(fileName)) {
            fillMeta("J", fileName, buffer);
        }

        // With no source set, K is still written, as "-1".
        if (!TextUtils.isEmpty(viewFrom)) {
            fillMeta("K", viewFrom, buffer);
        } else {
            fillMeta("K", "-1", buffer);
        }

        if (!TextUtils.isEmpty(ks)) {
            fillMeta("KS", ks, buffer);
        }

        fillMeta("L", startuptimeVideoplay, buffer);
        fillMeta("M", Integer.toString(bufferTime), buffer);
        fillMeta("N", "" + bufferNum, buffer);
        fillMeta("O", Integer.toString(seekNum), buffer);
        fillMeta("P", "" + seekBufferTime, buffer);
        fillMeta("Q", "" + q, buffer);

        // Resolves the S status in priority order: played, then an explicit "0" jump result, then
        // a startup time above 15, otherwise 3. For example, with succeedVideoPlay false,
        // succeedJumpVideoUrl "1" and startuptimeVideoplay 20, the result is 2. These four values
        // match ErrorCode's DAC_S_* constants.
        int success = 3;
        if (succeedVideoPlay) {
            success = 1;
        } else if (succeedJumpVideoUrl != null && "0".equals(succeedJumpVideoUrl)) {
            success = 0;
        } else if (startuptimeVideoplay > 15) {
            success = 2;
        } else {
            success = 3;
        }
        // S is written with fill, not with fillMeta like every other key here.
        fill("S", success, buffer);

        // The same jump result and time go out twice, under T/U and under L1/L2.
        if (!TextUtils.isEmpty(succeedJumpVideoUrl)) {
            fillMeta("T", succeedJumpVideoUrl, buffer);
            fillMeta("U", "" + timeJumpVideoUrl, buffer);
            fillMeta("L1", succeedJumpVideoUrl, buffer);
            fillMeta("L2", "" + timeJumpVideoUrl, buffer);
        }

        if (!TextUtils.isEmpty(blockPosition)) {
            fillMeta("L3", blockPosition, buffer);
        }


        fillMeta("V", Integer.toString(averageDownloadSpeed), buffer);

        fillMeta("W", "" + playStopReason, buffer);

        // 播放到退出时长
        fillMeta("W1", playToQuitDuration, buffer);

        if (!TextUtils.isEmpty(vvid)) {
            fillMeta("VVID", vvid, buffer);
        }

        if (!TextUtils.isEmpty(ft)) {
            fillMeta("FT", ft, buffer);
        }

        if (!TextUtils.isEmpty(bitrate)) {
            fillMeta("FN", bitrate, buffer);
        }

        if (!TextUtils.isEmpty(videoSecond)) {
            fillMeta("FM", videoSecond, buffer);
        }

        if (!TextUtils.isEmpty(pm)) {
            fillMeta("PM", pm, buffer);
        }

        fillMeta("PT", pt, buffer);
        fillMeta("PP", pp, buffer);

        if (!TextUtils.isEmpty(lh)) {
            fillMeta("LH", lh, buffer);
        }

        if (!TextUtils.isEmpty(f1)) {
            fillMeta("F1", f1, buffer);
        }

        if (!TextUtils.isEmpty(f2)) {
            fillMeta("F2", f2, buffer);
        }

        if (!TextUtils.isEmpty(g1)) {
            fillMeta("G1", g1, buffer);
        }

        fillMeta("Y2", device, buffer);

        if (!TextUtils.isEmpty(mac)) {
            fillMeta("Y5", mac, buffer);
        }

        if (!TextUtils.isEmpty(y7)) {
            fillMeta("Y7", y7, buffer);
        }

        if (!TextUtils.isEmpty(y8)) {
            fillMeta("Y8", y8, buffer);
        }

        if (!TextUtils.isEmpty(pw)) {
            fillMeta("PW", pw, buffer);
        }

        if (!TextUtils.isEmpty(pk)) {
            fillMeta("PK", pk, buffer);
        }

        if (!TextUtils.isEmpty(pd)) {
            fillMeta("PD", pd, buffer);
        }

        if (!TextUtils.isEmpty(playerVerCode)) {
            fillMeta("PV", playerVerCode, buffer);
        }

        // R and RL are written without an emptiness check, unlike the guarded keys around them.
        fillMeta("R", dataType, buffer);

        fillMeta("RL", screenResolution, buffer);

        if (!TextUtils.isEmpty(r1)) {
            fillMeta("R1", r1, buffer);
        }

        if (!TextUtils.isEmpty(r2)) {
            fillMeta("R2", r2, buffer);
        }

        if (!TextUtils.isEmpty(r3)) {
            fillMeta("R3", r3, buffer);
        }

        if (!TextUtils.isEmpty(r4)) {
            fillMeta("R4", r4, buffer);
        }

        if (!TextUtils.isEmpty(errorcode)) {
            fillMeta("W2", errorcode, buffer);
        }

        if (!TextUtils.isEmpty(userControlMode)) {
            fillMeta("C2", userControlMode, buffer);
        }

        if (!TextUtils.isEmpty(keywords)) {
            fillMeta("KW", keywords, buffer);
        }

        if (!TextUtils.isEmpty(k1)) {
            fillMeta("K1", k1, buffer);
        }

        if (!TextUtils.isEmpty(d5)) {
            fillMeta("D5", d5, buffer);
        }

        // Logs both addresses on every serialization, even when they are null.
        LogUtils.i("", "debug serverAddrass:" + serverAddrass + "  userAddrass:" + userAddrass);
        if (!TextUtils.isEmpty(serverAddrass)) {
            fillMeta("PH", serverAddrass, buffer);
        }
        if (!TextUtils.isEmpty(userAddrass)) {
            fillMeta("PU", userAddrass, buffer);
        }

        // These device and build fields are always written, whatever their value.
        fillMeta("Y1", distributionId, buffer);
        fillMeta("Y3", romVersion, buffer);
        fillMeta("Y10", romChannel, buffer);
        fillMeta("D6", devicetype, buffer);

        fillMeta("C3", serial, buffer);
        fillMeta("D7", apkName, buffer);

        fillMeta("D1", d1, buffer);

        // D2 is written only when d1 is "1" or "2", so with the default "0" it is left out.
        if ("1".equals(d1) || "2".equals(d1)) {
            fillMeta("D2", d2, buffer);
        }

        // Setting d3 to -1 through setD3 suppresses D3; the constructor only ever assigns 1 or 2.
        if (d3 != -1) {
            fillMeta("D3", "" + d3, buffer);
        }

        // Each timing duration is written unconditionally, so an unset one appears as 0.
        fillMeta("UI", uiInitDuration, buffer);
        fillMeta("L4", requestDetailDuration, buffer);
        fillMeta("AR", requestAdInfoDuration, buffer);
        fillMeta("AD1", downloadAdMaterialDuration, buffer);
        fillMeta("AD2", displayAdDuration, buffer);
        fillMeta("UL", timeBetweenPlayAndStart, buffer);

        if (!TextUtils.isEmpty(roundchannelid)) {
            fillMeta("rdch", roundchannelid, buffer);
        }
        return buffer;
    }

    public void setBufferTime(int bufferTime) {
        this.bufferTime = bufferTime;
    }

    public void setSucceedJumpVideoUrl(String s) {
        this.succeedJumpVideoUrl = s;
    }

    public void setAverageDownloadSpeed(int averageDownloadSpeed) {
        this.averageDownloadSpeed = averageDownloadSpeed;
    }

    public void setChannelType(String s) {
        this.channelType = s;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelId(String s) {
        this.channelId = s;
    }

    /**
     * Stores the numeric id as its decimal text, so 42 becomes "42".
     */
    public void setChannelId(long id) {
        this.channelId = "" + id;
    }

    public void setChannelName(String s) {
        this.channelName = s;
    }

    public void setVideoviewTime(int time) {
        this.videoviewTime = time;
    }

    public int getVideoviewTime() {
        return videoviewTime;
    }

    public void setFileName(String s) {
        this.fileName = s;
    }

    /**
     * Writes the static field even though this is an instance method, so it changes K for every
     * instance serialized afterwards.
     */
    public void setViewFrom(String from) {
        DacPlayBackInfo.viewFrom = from;
    }

    public void setStartuptimeVideoplay(long millis) {
        this.startuptimeVideoplay = millis;
    }

    public void setSeekNum(int num) {
        this.seekNum = num;
    }

    public void setSucceedVideoPlay(boolean b) {
        this.succeedVideoPlay = b;
    }

    public void setTimeJumpVideoUrl(int timeJumpVideoUrl) {
        this.timeJumpVideoUrl = timeJumpVideoUrl;
    }

    public void setVvid(String vv) {
        this.vvid = vv;
    }

    public void setFt(String ft) {
        this.ft = ft;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setD1(String d1) {
        this.d1 = d1;
    }

    public void setD2(String d2) {
        this.d2 = d2;
    }

    public void setD3(int d3) {
        this.d3 = d3;
    }

}
