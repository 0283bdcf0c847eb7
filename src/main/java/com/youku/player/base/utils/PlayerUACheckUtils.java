/*
 * Stores and reads a device decode config that was saved as a JSON string joined to a millisecond
 * timestamp by a fixed separator. getSaveUARequest builds that stored form, checkSaveUAIsValid
 * checks its age, and getSavePlayerDecode parses it and caches the result in a static field. Most
 * capability queries (P2P, HLS v3, H265, max definition, ad timeouts, app reporting) go through
 * that cache and fall back to fixed defaults when nothing parsed. ReleaseConfig flags can force
 * the decode type before the saved config is read. The P2P switch is stored the same way, as "1"
 * or "0" plus a timestamp.
 */
package com.youku.player.base.utils;

import android.content.Context;
import android.text.TextUtils;

import com.youku.jni.MediaCodecPlayer;
import com.youku.player.base.api.RequestParam;
import com.youku.player.base.api.validator.OpenAPIValidator;
import com.youku.player.base.logger.LG;
import com.youku.player.base.parser.JSONParser;
import com.youku.player.entity.PlayerDecodeConfig;
import com.youku.player.entity.PlayerTypes;
import com.youku.player.entity.RequestResult;
import com.youku.player.manager.AppContext;
import com.youku.player.manager.PlayEvent;
import com.youku.player.setting.PlayerSettings;
import com.youku.player.setting.ReleaseConfig;

/**
 * 播放器动态UA校验验证
 */
public class PlayerUACheckUtils {

    private static final String TAG = "PlayerUACheckUtils";

    /***
     * 保存内容与保存时间戳之间的分隔符
     */
    private static final String UA_SPLIT = "_currentSystemTimeSplit_";
    /**** UA 有效时间24小时 */
    private static final long UA_TIME_OUT = 24 * 60 * 60 * 1000;
    /**** 测试环境UA有效时间1小时 */
    private static final long UA_TIME_OUT_TEST = 60 * 60 * 1000;

    /**** P2P UA 有效时间6小时 */
    private static final long UA_TIME_OUT_P2P = 6 * 60 * 60 * 1000;


    /**
     * 设置UA的时间戳
     *
     * @param saveUA 要设置的UA
     * @return 带有当前时间戳的保存内容
     */
    public static String getSaveUARequest(String saveUA) {
        // The separator and wall-clock milliseconds are appended so readers can split the string
        // into exactly two parts and measure its age, e.g. "{json}" becomes
        // "{json}_currentSystemTimeSplit_<millis>". If saveUA itself contains the separator, the
        // split yields more than two parts and every reader rejects it.
        long systemUPTime = (System.currentTimeMillis());
        return saveUA + UA_SPLIT + systemUPTime;
    }

    /**
     * 获取最大的解码能力值
     *
     * @param context 上下文
     * @return 可用的解码器类型（最高可用能力）
     */
    public static PlayerTypes getPlayerSaveUA(final Context context) {
        // The order of precedence is the system-decode flag, then the VR system flag, then a
        // forced decode type, then the saved config, and finally type 0.
        PlayerTypes playerType = null;
        if (ReleaseConfig.PLAYER_DECODE_TYPE_SYSTEM) {
            LG.d(TAG, "getPlayerSaveUA  System Decode. defalut system player ");
            playerType = new PlayerTypes(0);
            return playerType;
        } else if (ReleaseConfig.PLAYER_VR_DECODE_TYPE_SYSTEM) {
            LG.d(TAG, "getPlayerSaveUA  System Decode. vr system player ");
            playerType = new PlayerTypes(0);
            return playerType;
        } else {
            LG.dd(TAG, true, "getPlayerSaveUA  PLAYER_DECODE_TYPE_VALUE :  " + ReleaseConfig.PLAYER_DECODE_TYPE_VALUE);
            // -1 means no forced type. A forced value outside 0..7 is clamped to 0, e.g. 9 becomes
            // new PlayerTypes(0).
            if (ReleaseConfig.PLAYER_DECODE_TYPE_VALUE != -1) {
                int decodeType = ReleaseConfig.PLAYER_DECODE_TYPE_VALUE;
                if (decodeType < 0 || decodeType > 7) {
                    decodeType = 0;
                }
                playerType = new PlayerTypes(decodeType);
                return playerType;
            }
        }

        // This point is reached only when neither system flag is set and the forced type is -1.
        PlayerDecodeConfig savePlayerDecode = getSavePlayerDecode(context);
        if (null != savePlayerDecode && null != savePlayerDecode.player_types) {
            return savePlayerDecode.player_types;
        } else {
            LG.d(TAG, "getPlayerSaveUA  defalut system player ");
            PlayerTypes pt = new PlayerTypes(0);
            return pt;
        }
    }

    /**
     * Set only after a successful parse and then returned without reading storage again, so later
     * changes to the saved UA are not seen in this process. While it is null, every call rereads
     * and reparses storage.
     */
    private static PlayerDecodeConfig sPlayerDecodeConfig;

    public static PlayerDecodeConfig getSavePlayerDecode(final Context context) {
        // Because a non-null cache returns here, the cache is still null on every failure path
        // below. Callers therefore get null for a null context, empty storage, a missing
        // separator, a wrong part count, empty JSON or a failed parse.
        if (null != sPlayerDecodeConfig) {
            return sPlayerDecodeConfig;
        }

        if (null != context) {
        } else {
            LG.d(TAG, "getSavePlayerDecode context is null. ");
            return sPlayerDecodeConfig;
        }

        // Only this object's parser is used below, to turn the JSON into a RequestResult.
        RequestParam<RequestResult> param = new RequestParam<RequestResult>(new JSONParser<RequestResult>(RequestResult.class), new OpenAPIValidator(),
                true);
        //取本地的存储
        String saveUA = null;
        String saveUAContent = PlayerSettings.getPlayerUA(context);
        if (TextUtils.isEmpty(saveUAContent)) {
            LG.d(TAG, "getSavePlayerDecode saveUAContent is null. ");
            return sPlayerDecodeConfig;
        } else {
            // The separator check runs first, so content saved without getSaveUARequest is
            // rejected before splitting.
            if (saveUAContent.contains(UA_SPLIT)) {
            } else {
                LG.d(TAG, "getSavePlayerDecode saveUAContent no SPLIT. ");
                return sPlayerDecodeConfig;
            }
            // split drops trailing empty parts, so "{json}_currentSystemTimeSplit_" gives one part
            // and is rejected. The timestamp is ignored here; expiry is checked only by
            // checkSaveUAIsValid, so expired content still parses.
            String sContents[] = saveUAContent.split(UA_SPLIT);
            if (null != sContents && sContents.length == 2) {
                saveUA = sContents[0];
            } else {
                LG.d(TAG, "getSavePlayerDecode saveUA is null. ");
                return sPlayerDecodeConfig;
            }
        }

        if (TextUtils.isEmpty(saveUA)) {
            LG.d(TAG, "getSavePlayerDecode saveUAStr is null. is not valid.");
            return sPlayerDecodeConfig;
        }

        try {
            RequestResult result = JSONUtil.consume(param.parser, saveUA);
            PlayerDecodeConfig decodeConfig = (PlayerDecodeConfig) result.getResult(PlayerDecodeConfig.class);
            // A config counts only if it has player_types; a config without it is not cached.
            if (null != decodeConfig && null != decodeConfig.player_types) {
                LG.d(TAG, "getSavePlayerDecode parser save content config : " + decodeConfig.player_types.toString());
            } else {
                LG.d(TAG, "getSavePlayerDecode saveUAContent parser exception. ");
                return sPlayerDecodeConfig;
            }
            sPlayerDecodeConfig = decodeConfig;
            return sPlayerDecodeConfig;
        } catch (Exception e) {
            e.printStackTrace();
        }
        LG.d(TAG, "getSavePlayerDecode saveUAContent parser exception. ");
        return sPlayerDecodeConfig;
    }

    /***
     * 是否有效可用的UA
     *
     * @param context 上下文
     * @return 是否有效
     */
    public static boolean checkSaveUAIsValid(final Context context) {
        if (null != context) {
        } else {
            LG.d(TAG, "checkSaveUAIsValid context is null. is not valid.");
            return false;
        }

        //取本地的存储
        String saveUA = null;
        String saveUATime = null;
        String saveUAContent = PlayerSettings.getPlayerUA(context);
        if (TextUtils.isEmpty(saveUAContent)) {
            LG.d(TAG, "checkSaveUAIsValid saveUAContent is null. is not valid.");
            return false;
        } else {
            // Here there is no separator check before the split. Content without the separator
            // splits into one part and fails the length test.
            String sContents[] = saveUAContent.split(UA_SPLIT);
            if (null != sContents && sContents.length == 2) {
                saveUA = sContents[0];
                saveUATime = sContents[1];
            } else {
                LG.d(TAG, "checkSaveUAIsValid saveUA error. is not valid.");
                return false;
            }
        }

        if (TextUtils.isEmpty(saveUA)) {
            LG.d(TAG, "checkSaveUAIsValid saveUAStr is null. is not valid.");
            return false;
        }

        if (TextUtils.isEmpty(saveUATime)) {
            LG.d(TAG, "checkSaveUAIsValid saveUATime is null. is not valid.");
            return false;
        }

        // If the timestamp does not parse, this stays 0, so its distance from now far exceeds
        // either timeout and the content is invalid.
        long currentSystemUPTime = 0;
        try {
            currentSystemUPTime = Long.parseLong(saveUATime);
        } catch (final NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        // The official domain allows 24 hours; otherwise the limit is 1 hour.
        long setUA_TIME_OUT = ReleaseConfig.PLAYER_SDK_CORE_OFFICIAL_DOMAIN ? UA_TIME_OUT : UA_TIME_OUT_TEST;
        // With abs, a timestamp in the future also expires once it is beyond the window, e.g. 2
        // hours ahead with the 1-hour test limit is invalid.
        if (Math.abs(System.currentTimeMillis() - currentSystemUPTime) > setUA_TIME_OUT) {
            LG.d(TAG, "checkSaveUAIsValid time out. is not valid.");
            return false;
        }

        LG.d(TAG, "checkSaveUAIsValid saveContent is valid.");
        return true;
    }

    /**
     * 是否打开P2P设备
     *
     * @param context 上下文
     * @return 是否打开P2P设备
     */
    public static boolean isOpenP2PDevice(final Context context) {
        PlayerDecodeConfig decodeConfig = getSavePlayerDecode(context);
        if (null != decodeConfig) {
            // Only the value 1 turns P2P on; 0 or any other number counts as off.
            final boolean isOpen = decodeConfig.p2p == 1;
            LG.d(TAG, "isOpenP2PDevice isOpen : " + isOpen);
            return isOpen;
        }

        return false;
    }

    /**
     * 是否支持HLS V3设备
     *
     * @param context 上下文
     * @return 是否支持HLS V3设备
     */
    public static boolean isSupportHLS_V3_Device(final Context context) {

        PlayerDecodeConfig decodeConfig = getSavePlayerDecode(context);
        if (null != decodeConfig) {

            final boolean isSupport = decodeConfig.hls_v3 == 1;
            LG.d(TAG, "isSupportHLS_V3_Device isSupport : " + isSupport);

            return isSupport;
        } else {
            LG.d(TAG, "isSupportHLS_V3_Device default false : ");
            return false;
        }
    }

    /**
     * 是否支持 h265协议的设备
     *
     * @param context 上下文
     * @return 是否支持 h265协议的设备
     */
    public static boolean isSupportH265Device(final Context context) {

        boolean isSupport = false;
        PlayerDecodeConfig decodeConfig = getSavePlayerDecode(context);
        if (null != decodeConfig) {
            isSupport = decodeConfig.h265 == 1;
            if (isSupport) {
                // H265 needs both a config value of 1 and a positive answer from
                // MediaCodecPlayer.supportHEVCDecoder.
                final boolean isRealSupport = MediaCodecPlayer.supportHEVCDecoder();
                LG.d(TAG, "isSupportH265Device isRealSupport : " + isRealSupport);
                return isRealSupport;
            } else {
                LG.d(TAG, "isSupportH265Device isSupport : " + isSupport);
                return isSupport;
            }
        } else {
            LG.d(TAG, "isSupportH265Device default false : ");
            return isSupport;
        }
    }

    /**
     * 支持的最大分辨率等级，无配置时默认为3
     */
    public static int isSupportMaxDefinition(final Context context) {
        // 3 is used only when there is no config. A config value is returned unchanged, even
        // outside 0..4.
        int resolution = 3;
        PlayerDecodeConfig decodeConfig = getSavePlayerDecode(context);
        if (null != decodeConfig) {
            LG.d(TAG, "isSupportMaxDefinition : " + decodeConfig.resolution);
            resolution = decodeConfig.resolution;
            return resolution;
        } else {
            return resolution;
        }
    }

    public static String isSupportMaxDefinitionFormat(final Context context) {
        String formatStr = "";
        int supportMaxDefinition = isSupportMaxDefinition(context);

        // Each level adds one code to the previous list. A level outside 0..4, e.g. 7 or -1, gets
        // the same list as level 3.
        if (supportMaxDefinition == 4) {
            formatStr = "1,5,6,7,8,9";
        } else if (supportMaxDefinition == 3) {
            formatStr = "1,5,6,7,8";
        } else if (supportMaxDefinition == 2) {
            formatStr = "1,5,6,7";
        } else if (supportMaxDefinition == 1) {
            formatStr = "1,5,6";
        } else if (supportMaxDefinition == 0) {
            formatStr = "5,6";
        } else {
            formatStr = "1,5,6,7,8";
        }

        LG.d(TAG, "isSupportMaxDefinitionFormat formatStr : " + formatStr);

        return formatStr;
    }

    /**
     * Public, so outside code can set it false to make the next isSupportYoukuPlayer call
     * recompute.
     */
    public static boolean isSupportYoukuPlayerInit = false;
    private static boolean isSupportYoukuPlayerMask = false;

    /**
     * 是否支持优酷播放器
     *
     * @param context 上下文
     * @return 是否支持优酷播放器
     */
    public static boolean isSupportYoukuPlayer(final Context context) {
        // Only the first call computes the answer. Later calls return the stored answer even if
        // the preferred definition or the saved config changes.
        if (isSupportYoukuPlayerInit) {
        } else {
            isSupportYoukuPlayerInit = true;
            isSupportYoukuPlayerMask = isSupportYoukuPlayerAction(context);
        }
        return isSupportYoukuPlayerMask;
    }

    private static boolean isSupportYoukuPlayerAction(final Context context) {
        PlayerTypes playerType = getPlayerSaveUA(context);
        if (null != playerType) {
        } else {
            LG.d(TAG, "isSupportYoukuPlayer false.");
            return false;
        }
        int currentDefinition = PlayerSettings.getPreferDefinition();
        LG.d(TAG, "isSupportYoukuPlayer currentDefinition  : " + currentDefinition);

        // Any nonzero field for the preferred definition counts as supported. An unknown
        // definition falls back to the hd2 field.
        switch (currentDefinition) {
            case PlayEvent.PE_QUALITY_FLUENCY:
                return playerType.flvhd != 0 ? true : false;
            case PlayEvent.PE_QUALITY_HIGH:
                return playerType.hd != 0 ? true : false;
            case PlayEvent.PE_QUALITY_HD2:
                return playerType.hd2 != 0 ? true : false;
            case PlayEvent.PE_QUALITY_1080P:
                return playerType.hd3 != 0 ? true : false;
            case PlayEvent.PE_QUALITY_4K:
                return playerType.h265 != 0 ? true : false;
            default:
                return playerType.hd2 != 0 ? true : false;
        }

    }

    /**
     * 是否使用优酷播放器
     *
     * @param context 上下文
     * @return 是否使用优酷播放器
     */
    public static boolean isYoukuPlayer4Stagefright(final Context context) {
        PlayerTypes playerType = getPlayerSaveUA(context);
        if (null != playerType) {
        } else {
            LG.d(TAG, "isYoukuPlayer4Stagefright false.");
            return false;
        }
        int currentDefinition = PlayerSettings.getPreferDefinition();
        LG.d(TAG, "isYoukuPlayer4Stagefright currentDefinition  : " + currentDefinition);

        // Unlike isSupportYoukuPlayerAction, which accepts any nonzero value, this needs the field
        // to equal exactly 2.
        switch (currentDefinition) {
            case PlayEvent.PE_QUALITY_FLUENCY:
                return playerType.flvhd == 2 ? true : false;
            case PlayEvent.PE_QUALITY_HIGH:
                return playerType.hd == 2 ? true : false;
            case PlayEvent.PE_QUALITY_HD2:
                return playerType.hd2 == 2 ? true : false;
            case PlayEvent.PE_QUALITY_1080P:
                return playerType.hd3 == 2 ? true : false;
            case PlayEvent.PE_QUALITY_4K:
                return playerType.h265 == 2 ? true : false;
            default:
                return playerType.hd2 == 2 ? true : false;
        }

    }

    /**
     * Reads the P2P switch store with the same format and checks as checkSaveUAIsValid. The
     * official-domain window here is 6 hours instead of 24.
     */
    public static boolean checkSaveP2PIsValid(final Context context) {
        if (null != context) {
        } else {
            LG.d(TAG, "checkSaveP2PIsValid context is null. is not valid.");
            return false;
        }

        //取本地的存储
        String saveUA = null;
        String saveUATime = null;
        String saveUAContent = PlayerSettings.getPlayP2PSwitch(context);
        if (TextUtils.isEmpty(saveUAContent)) {
            LG.d(TAG, "checkSaveP2PIsValid saveUAContent is null. is not valid.");
            return false;
        } else {
            String sContents[] = saveUAContent.split(UA_SPLIT);
            if (null != sContents && sContents.length == 2) {
                saveUA = sContents[0];
                saveUATime = sContents[1];
            } else {
                LG.d(TAG, "checkSaveP2PIsValid saveUA error. is not valid.");
                return false;
            }
        }

        if (TextUtils.isEmpty(saveUA)) {
            LG.d(TAG, "checkSaveP2PIsValid saveUAStr is null. is not valid.");
            return false;
        }

        if (TextUtils.isEmpty(saveUATime)) {
            LG.d(TAG, "checkSaveP2PIsValid saveUATime is null. is not valid.");
            return false;
        }

        long currentSystemUPTime = 0;
        try {
            currentSystemUPTime = Long.parseLong(saveUATime);
        } catch (final NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        long setUA_TIME_OUT = ReleaseConfig.PLAYER_SDK_CORE_OFFICIAL_DOMAIN ? UA_TIME_OUT_P2P : UA_TIME_OUT_TEST;
        if (Math.abs(System.currentTimeMillis() - currentSystemUPTime) > setUA_TIME_OUT) {
            LG.d(TAG, "checkSaveP2PIsValid time out. is not valid.");
            return false;
        }

        LG.d(TAG, "checkSaveP2PIsValid saveContent is valid.");
        return true;
    }

    public static boolean checkP2PSwitch(final Context context) {
        if (null != context) {
        } else {
            LG.d(TAG, "checkSaveP2PIsValid context is null. is not valid.");
            return false;
        }

        //取本地的存储
        String saveUA = null;
        // Only the switch value is read; the timestamp is ignored, so an expired entry still
        // counts.
        String saveUAContent = PlayerSettings.getPlayP2PSwitch(context);
        if (TextUtils.isEmpty(saveUAContent)) {
            LG.d(TAG, "checkSaveP2PIsValid saveUAContent is null. is not valid.");
            return false;
        } else {
            String sContents[] = saveUAContent.split(UA_SPLIT);
            if (null != sContents && sContents.length == 2) {
                saveUA = sContents[0];
            } else {
                LG.d(TAG, "checkSaveP2PIsValid saveUA error. is not valid.");
                return false;
            }
        }

        if (TextUtils.isEmpty(saveUA)) {
            LG.d(TAG, "checkSaveP2PIsValid saveUAStr is null. is not valid.");
            return false;
        }

        // Only "1", as written by P2PSaveContent(true), counts as open; any other value is closed.
        if ("1".equals(saveUA)) {
            LG.d(TAG, "checkSaveP2PIsValid switch is open.");
            return true;
        } else {
            LG.d(TAG, "checkSaveP2PIsValid switch is close.");
            return false;
        }
    }

    /**
     * P2P开关状态的保存内容
     */
    public static String P2PSaveContent(boolean isOPen) {
        // Produces "1" or "0" plus the separator and current milliseconds. checkSaveP2PIsValid
        // reads this back for age, and checkP2PSwitch reads it for state.
        long systemUPTime = (System.currentTimeMillis());
        if (isOPen) {
            return "1" + UA_SPLIT + systemUPTime;
        } else {
            return "0" + UA_SPLIT + systemUPTime;
        }
    }

    public static boolean isSupportAppSend(final Context context) {
        PlayerDecodeConfig decodeConfig = getSavePlayerDecode(context);
        if (null != decodeConfig) {
            LG.d(TAG, "isSupportApp config.enable : " + decodeConfig.enable);
            return decodeConfig.enable;
        } else {
            LG.d(TAG, "isSupportApp default false : ");
            return false;
        }
    }

    public static int getSupportAppSendTimer(final Context context) {

        PlayerDecodeConfig decodeConfig = getSavePlayerDecode(context);

        if (null != decodeConfig) {
            LG.d(TAG, "getSupportAppSendTimer time : " + decodeConfig.report_period);
            return decodeConfig.report_period;
        } else {
            LG.d(TAG, "getSupportAppTimer default : ");
            // Without a config the period falls back to 48.
            return 48;
        }
    }

    public static boolean getSupportAdvertDetail(final Context context) {
        PlayerDecodeConfig decodeConfig = getSavePlayerDecode(context);

        if (null != decodeConfig) {
            LG.d(TAG, "getSupportAdvertDetail ad_detail : " + decodeConfig.ad_detail);
            // Only 1 enables the ad detail.
            final boolean isAdAdvertDetail = decodeConfig.ad_detail == 1;
            return isAdAdvertDetail;
        } else {
            LG.d(TAG, "getSupportAdvertDetail ad_detail false : ");
            return false;
        }
    }

    public static int getAdvertTimeout(final Context context) {
        PlayerDecodeConfig decodeConfig = getSavePlayerDecode(context);

        if (null != decodeConfig) {
            LG.d(TAG, "getAdvertTimeout getAdvertTimeout : " + decodeConfig.ad_time_out);
            return decodeConfig.ad_time_out;
        } else {
            LG.d(TAG, "getAdvertTimeout default 30s: ");
            // Without a config the fallback is 15000.
            return 15000;
        }
    }

    public static int getMidAdvertTimeout(final Context context) {
        PlayerDecodeConfig decodeConfig = getSavePlayerDecode(context);

        if (null != decodeConfig) {
            LG.d(TAG, "getMidAdvertTimeout getMidAdvertTimeout : " + decodeConfig.midad_time_out);
            return decodeConfig.midad_time_out;
        } else {
            LG.d(TAG, "getMidAdvertTimeout default 10s: ");
            // Without a config the fallback is 10000.
            return 10000;
        }
    }

    public static boolean isStartP2PVod() {
        final boolean isOpen;
        // The system-decode flag treats the device as P2P-capable without reading the saved
        // config. The result still needs P2PAcceleraterUtils to report VOD as started.
        if (ReleaseConfig.PLAYER_DECODE_TYPE_SYSTEM) {
            isOpen = true;
        } else {
            isOpen = PlayerUACheckUtils.isOpenP2PDevice(AppContext.getContext());
        }

        return P2PAcceleraterUtils.getP2PAccVodIsStart() && isOpen;
    }

    /**
     * 是否开启预加载，与点播P2P的开启状态一致
     *
     * @return 是否开启预加载
     */
    public static boolean isStartPreload() {
        // Preloading is on exactly when VOD P2P is on.
        return isStartP2PVod();
    }

    public static boolean isStartP2PLive() {
        final boolean isOpen;
        // Same as isStartP2PVod, except it checks the live-start flag.
        if (ReleaseConfig.PLAYER_DECODE_TYPE_SYSTEM) {
            isOpen = true;
        } else {
            isOpen = PlayerUACheckUtils.isOpenP2PDevice(AppContext.getContext());
        }

        return P2PAcceleraterUtils.getP2PAccLiveIsStart() && isOpen;
    }

}
