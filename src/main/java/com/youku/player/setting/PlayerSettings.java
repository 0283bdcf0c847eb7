/*
 * Keeps the player's options as static getter and setter pairs, so no instance is ever created.
 * Most Context-taking pairs bind one fixed key string to PreferencesUtil.save and
 * PreferencesUtil.load, and each load passes the value to return when nothing has been saved yet.
 * The pairs without a Context, plus skip header and skip tail, read and write fields of the
 * PlayerConfig that getPlayerConfig() picks for the current partner. No call order is required:
 * configs are created on first access, and preference reads fall back to their defaults.
 */
package com.youku.player.setting;

import android.content.Context;

import com.youku.player.base.utils.PreferencesUtil;
import com.youku.player.common.Constants;
import com.youku.player.manager.Subtitle;
import com.youku.player.manager.PlayerConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Player settings in two stores. Context-taking accessors persist through PreferencesUtil and
 * survive restarts. The rest live in an in-memory PlayerConfig per partner and reset when the process ends.
 * The Context parameter of the skip-header and skip-tail accessors is never used.
 */
public class PlayerSettings {

    public static final String TAG = "PlayerSettings";

    /**
     * Shared by every thread and touched only inside the synchronized getPlayerConfig(String),
     * because HashMap itself has no locking. Entries are never removed, so each partner value
     * keeps the same PlayerConfig until the process ends.
     */
    private static Map<String, PlayerConfig> playerConfigs = new HashMap<String, PlayerConfig>();

    /**
     * Synchronized so two threads asking for a new partner at once get the same PlayerConfig. Without the
     * lock both could miss the check and one put would overwrite the other, losing its settings. A
     * null partner is accepted by HashMap and gets its own entry.
     */
    private static synchronized PlayerConfig getPlayerConfig(String partner) {
        if (playerConfigs.containsKey(partner)) {
            return playerConfigs.get(partner);
        } else {
            // A fresh PlayerConfig carries whatever its constructor sets, and every in-memory
            // getter returns those values for this partner until a setter runs.
            PlayerConfig config = new PlayerConfig();
            playerConfigs.put(partner, config);
            return config;
        }
    }

    /**
     * All in-memory accessors go through Constants.SUB_PARTNER. If that value changes at runtime,
     * later reads see a different, possibly fresh PlayerConfig, and settings made earlier seem to vanish.
     */
    private static PlayerConfig getPlayerConfig() {
        return getPlayerConfig(Constants.SUB_PARTNER);
    }

    public static String channel_recommend_pwd = "";

    /**
     * Writes to the config of the partner that is current at call time, so a later read under
     * another SUB_PARTNER value will not see it.
     */
    public static void setNeedSkipHeader(Context context, boolean isNeedSkip) {
        getPlayerConfig().setSkipHeader(isNeedSkip);
    }

    public static boolean getNeedSkipHeader(Context context) {
        return getPlayerConfig().isSkipHeader();
    }

    public static void setNeedSkipTail(Context context, boolean isNeedSkip) {
        getPlayerConfig().setSkipTail(isNeedSkip);
    }

    public static boolean getNeedSkipTail(Context context) {
        return getPlayerConfig().isSkipTail();
    }

    /**
     * The key strings are the names stored in preferences. Renaming one leaves older saved values
     * unreachable, and the getter falls back to its default. Each key is always saved and loaded
     * with the same value type.
     */
    private static final String KEY_NEED_AUTO_NEXT = "isNeedAutoNext";

    public static void setNeedAutoNext(Context context, boolean isNeedAutoNext) {
        PreferencesUtil.save(context, KEY_NEED_AUTO_NEXT, isNeedAutoNext);

    }

    public static boolean getNeedAutoNext(Context context) {
        // Defaults to false, so auto-next is off until someone saves true.
        return PreferencesUtil.load(context, KEY_NEED_AUTO_NEXT, false);
    }

    private static final String KEY_NEED_SUBTITLE_LANG = "isNeedSubtitleLang";

    public static void setSubtitleLangcode(Context context, String langcode) {
        PreferencesUtil.save(context, KEY_NEED_SUBTITLE_LANG, langcode);
    }

    public static String getSubtitleLangcode(Context context) {
        // An empty string here means no subtitle language has been chosen, so callers should treat
        // "" as unset.
        return PreferencesUtil.load(context, KEY_NEED_SUBTITLE_LANG, "");
    }

    private static final String KEY_NEED_SUBTITLE_SIZE = "isNeedSubtitleSize";

    public static void setSubtitleSize(Context context, int size) {
        PreferencesUtil.save(context, KEY_NEED_SUBTITLE_SIZE, size);
    }

    public static int getSubtitleSize(Context context) {
        // Stores an enum ordinal, not the enum itself. Inserting a Subtitle.Size constant ahead of
        // an existing one changes which size an int that is already saved maps to.
        return PreferencesUtil.load(context, KEY_NEED_SUBTITLE_SIZE,
                Subtitle.Size.MIDDLE.ordinal());
    }

    private static final String KEY_NEED_SUBTITLE_COLOR = "isNeedSubtitleColor";

    public static void setSubtitleColor(Context context, int color) {
        PreferencesUtil.save(context, KEY_NEED_SUBTITLE_COLOR, color);
    }

    public static int getSubtitleColor(Context context) {
        // Uses the same ordinal scheme as the size, with Subtitle.Color.WHITE's index returned
        // before any save.
        return PreferencesUtil.load(context, KEY_NEED_SUBTITLE_COLOR,
                Subtitle.Color.WHITE.ordinal());
    }

    private static final String KEY_NEED_PLAY_AUTH = "isNeedPlayAuth";

    public static void setPlayAuth(Context context, boolean isNeedPlayAuth) {
        PreferencesUtil.save(context, KEY_NEED_PLAY_AUTH, isNeedPlayAuth);
    }

    public static boolean getPlayAuth(Context context) {
        // Unlike most flags here this defaults to true, so play auth stays on unless false has
        // been saved explicitly.
        return PreferencesUtil.load(context, KEY_NEED_PLAY_AUTH, true);
    }

    private static final String KEY_NEED_SO_UPDATE = "isNeedSoUpdate";

    public static boolean getNeedSoUpdate(Context context) {
        // Defaults to false, so no update is requested until setNeedSoUpdate(context, true) has
        // been saved.
        return PreferencesUtil.load(context, KEY_NEED_SO_UPDATE, false);
    }

    public static void setNeedSoUpdate(Context context, boolean isNeedUpdate) {
        PreferencesUtil.save(context, KEY_NEED_SO_UPDATE, isNeedUpdate);
    }

    private static final String KEY_NEED_SDK_VERSION = "isNeedSdkVersion";

    public static void setSdkVersion(Context context, String version) {
        PreferencesUtil.save(context, KEY_NEED_SDK_VERSION, version);
    }

    public static String getSdkVersion(Context context) {
        // Returns "" until a version string has been saved. The same holds for the so version
        // below.
        return PreferencesUtil.load(context, KEY_NEED_SDK_VERSION, "");
    }

    private static final String KEY_NEED_SO_VERSION = "isNeedSoVersion";

    public static void setSoVersion(Context context, String version) {
        PreferencesUtil.save(context, KEY_NEED_SO_VERSION, version);
    }

    public static String getSoVersion(Context context) {
        return PreferencesUtil.load(context, KEY_NEED_SO_VERSION, "");
    }

    private static final String KEY_NEED_SUBTITLE_ENABLE = "isNeedSubtitleEnable";

    public static void setNeedSubtitleEnable(Context context, boolean isEnable) {
        PreferencesUtil.save(context, KEY_NEED_SUBTITLE_ENABLE, isEnable);
    }

    public static boolean getNeedSubtitleEnable(Context context) {
        return PreferencesUtil.load(context, KEY_NEED_SUBTITLE_ENABLE, false);
    }

    /**
     * Despite the key's name, this key stores the UA string itself, not a flag.
     */
    private static final String KEY_NEED_PLAYER_UA_CHECK = "isNeedPlayerUaCheck";

    public static String getPlayerUA(Context context) {
        return PreferencesUtil.load(context, KEY_NEED_PLAYER_UA_CHECK, "");
    }

    public static void setPlayerUA(Context context, String ua) {
        PreferencesUtil.save(context, KEY_NEED_PLAYER_UA_CHECK, ua);
    }

    /**
     * This is the only public key, so code outside this class can read or write the same
     * preference directly with it.
     */
    public static final String KEY_NEED_SDK_BUILD_TIME = "key_need_sdk_build_time";

    public static String getPlayerSDKBuildTime(Context context) {
        return PreferencesUtil.load(context, KEY_NEED_SDK_BUILD_TIME, "");
    }

    public static void setPlayerSDKBuildTime(Context context, String time) {
        PreferencesUtil.save(context, KEY_NEED_SDK_BUILD_TIME, time);
    }

    /**
     * The cookie and the two tokens below live only in memory for the current partner. They are
     * gone after a restart and must be set again.
     */
    public static void setUserCookie(String ycookie) {
        getPlayerConfig().setUserCookie(ycookie);
    }

    public static String getUserCookie() {
        return getPlayerConfig().getUserCookie();
    }

    public static void setUserCookiePToken(String pToken) {
        getPlayerConfig().setPToken(pToken);
    }

    public static String getUserCookiePToken() {
        return getPlayerConfig().getPToken();
    }

    public static void setUserCookieSToken(String sToken) {
        getPlayerConfig().setSToken(sToken);
    }

    public static String getUserCookieSToken() {
        return getPlayerConfig().getSToken();
    }

    /**
     * Kept as a plain int with no range check here, so the meaning of each value is decided by
     * PlayerConfig and its callers.
     */
    public static void setPreferDefinition(int definition) {
        getPlayerConfig().setPreferDefinition(definition);
    }

    public static int getPreferDefinition() {
        return getPlayerConfig().getPreferDefinition();
    }

    /**
     * The in-memory continue-play and advert flags are not persisted. Their values before any set
     * depend on PlayerConfig's initial state.
     */
    public static boolean getNeedContinuePlay() {
        return getPlayerConfig().isContinuePlay();
    }

    public static void setNeedContinuePlay(boolean isNeedContinuePlay) {
        getPlayerConfig().setContinuePlay(isNeedContinuePlay);
    }

    public static boolean getNeedPlayAdvert() {
        return getPlayerConfig().isPlayAdvert();
    }

    public static void setNeedPlayAdvert(boolean isNeedPlayAdvert) {
        getPlayerConfig().setPlayAdvert(isNeedPlayAdvert);
    }

    public static boolean getNeedPlayMidAdvert() {
        return getPlayerConfig().isPlayMidAdvert();
    }

    public static void setNeedPlayMidAdvert(boolean isNeedPlayMidAdvert) {
        getPlayerConfig().setPlayMidAdvert(isNeedPlayMidAdvert);
    }

    public static boolean getNeedSerial() {
        return getPlayerConfig().isSerial();
    }

    public static void setNeedSerial(boolean isNeedSerial) {
        getPlayerConfig().setSerial(isNeedSerial);
    }

    public static boolean getNeedPlayPauseAdvert() {
        return getPlayerConfig().isPlayPauseAdvert();
    }

    public static void setNeedPlayPauseAdvert(boolean isNeedPlayPauseAdvert) {
        getPlayerConfig().setPlayPauseAdvert(isNeedPlayPauseAdvert);
    }

    /**
     * This ad cookie is persisted, unlike the in-memory user cookie set by setUserCookie, so it
     * survives a restart.
     */
    private static final String KEY_NEED_PLAY_REQUEST_AD_COOKIE = "isNeedPlayRequestAdCookie";

    public static void setPlayRequestAdCookie(Context context, String ycookie) {
        PreferencesUtil
                .save(context, KEY_NEED_PLAY_REQUEST_AD_COOKIE, ycookie);
    }

    public static String getPlayRequestAdCookie(Context context) {
        return PreferencesUtil.load(context, KEY_NEED_PLAY_REQUEST_AD_COOKIE,
                "");
    }


    private static final String KEY_NEED_P2P_SWITCH = "isNeedP2PSwitch";

    /**
     * The switch state is saved as a string rather than a boolean, and "" is returned before the
     * first save.
     */
    public static void setPlayP2PSwitch(Context context, String switchstate) {
        PreferencesUtil.save(context, KEY_NEED_P2P_SWITCH,
                switchstate);
    }

    public static String getPlayP2PSwitch(Context context) {
        return PreferencesUtil.load(context, KEY_NEED_P2P_SWITCH,
                "");
    }

    /**
     * The small-player state is in memory only and is not written to preferences.
     */
    public static boolean getPlayerIsSmall() {
        return getPlayerConfig().isPlayerIsSmall();
    }

    public static void setPlayerIsSmall(boolean isSmall) {
        getPlayerConfig().setPlayerIsSmall(isSmall);
    }

    private static final String KEY_NEED_ALI_APP = "isNeedAliApp";

    public static boolean getFromAliAPP(Context context) {
        return PreferencesUtil.load(context, KEY_NEED_ALI_APP, false);
    }

    public static void setFromAliAPP(Context context, boolean isAli) {
        PreferencesUtil.save(context, KEY_NEED_ALI_APP, isAli);
    }

    private static final String KEY_NEED_YOUKU_CIBN_APP = "isNeedYoukuCibnApp";

    public static boolean getFromYOUKUCIBNAPP(Context context) {
        return PreferencesUtil.load(context, KEY_NEED_YOUKU_CIBN_APP, false);
    }

    public static void setFromYOUKUCIBNAPP(Context context, boolean isCibn) {
        PreferencesUtil.save(context, KEY_NEED_YOUKU_CIBN_APP, isCibn);
    }

    private static final String KEY_UPLOAD_GLEAN_TIME = "uploadGleanTime";

    /**
     * Saved as a long, and the getter returns 0L when nothing has been stored.
     */
    public static void setUploadGleanTime(Context context, long timer) {
        PreferencesUtil.save(context, KEY_UPLOAD_GLEAN_TIME, timer);
    }

    public static long getUploadGleanTime(Context context) {
        return PreferencesUtil.load(context, KEY_UPLOAD_GLEAN_TIME, 0L);
    }

    private static final String KEY_NEED_PLAY_TYPE_M3U8 = "isNeedPlayM3U8";

    public static boolean getPlayTypeM3U8(Context context) {
        // M3U8, FLV and DASH all default to true, so every stream type counts as allowed until it
        // is switched off. The decode flags below default to false.
        return PreferencesUtil.load(context, KEY_NEED_PLAY_TYPE_M3U8, true);
    }

    public static void setPlayTypeM3U8(Context context, boolean isM3U8) {
        PreferencesUtil.save(context, KEY_NEED_PLAY_TYPE_M3U8, isM3U8);
    }

    private static final String KEY_NEED_PLAY_TYPE_FLV = "isNeedPlayFLV";

    public static boolean getPlayTypeFLV(Context context) {
        return PreferencesUtil.load(context, KEY_NEED_PLAY_TYPE_FLV, true);
    }

    public static void setPlayTypeFLV(Context context, boolean isFLV) {
        PreferencesUtil.save(context, KEY_NEED_PLAY_TYPE_FLV, isFLV);
    }

    private static final String KEY_NEED_PLAY_TYPE_DASH = "isNeedPlayDASH";

    public static boolean getPlayTypeDASH(Context context) {
        return PreferencesUtil.load(context, KEY_NEED_PLAY_TYPE_DASH, true);
    }

    public static void setPlayTypeDASH(Context context, boolean isDASH) {
        PreferencesUtil.save(context, KEY_NEED_PLAY_TYPE_DASH, isDASH);
    }

    private static final String KEY_NEED_PLAY_DECODE_H264 = "isNeedPlayDecodeH264";

    public static boolean getPlayTypeDecodeH264(Context context) {
        return PreferencesUtil.load(context, KEY_NEED_PLAY_DECODE_H264, false);
    }

    public static void setPlayTypeDecodeH264(Context context, boolean isDecode) {
        PreferencesUtil.save(context, KEY_NEED_PLAY_DECODE_H264, isDecode);
    }

    private static final String KEY_NEED_PLAY_DECODE_H265 = "isNeedPlayDecodeH265";

    public static boolean getPlayTypeDecodeH265(Context context) {
        return PreferencesUtil.load(context, KEY_NEED_PLAY_DECODE_H265, false);
    }

    public static void setPlayTypeDecodeH265(Context context, boolean isDecode) {
        PreferencesUtil.save(context, KEY_NEED_PLAY_DECODE_H265, isDecode);
    }

    private static final String KEY_NEED_PLAY_DECODE_CLIENT = "isNeedPlayDecodeClient";

    public static boolean getPlayTypeDecodeClient(Context context) {
        return PreferencesUtil.load(context, KEY_NEED_PLAY_DECODE_CLIENT, false);
    }

    public static void setPlayTypeDecodeClient(Context context, boolean isDecode) {
        PreferencesUtil.save(context, KEY_NEED_PLAY_DECODE_CLIENT, isDecode);
    }

    private static final String KEY_NEED_PLAY_SHOW_H264_H265 = "isNeedPlayShowH264H265";

    public static String getPlayTypeShowH264H265(Context context) {
        // Returns the text "no" rather than a boolean when unset, so callers compare strings. The
        // M3U8/FLV show value below works the same way.
        return PreferencesUtil.load(context, KEY_NEED_PLAY_SHOW_H264_H265, "no");
    }

    public static void setPlayTypeShowH264H265(Context context, String showValue) {
        PreferencesUtil.save(context, KEY_NEED_PLAY_SHOW_H264_H265, showValue);
    }

    private static final String KEY_NEED_PLAY_SHOW_M3U8_FLV = "isNeedPlayShowM3U8FLV";

    public static String getPlayTypeShowM3U8FLV(Context context) {
        return PreferencesUtil.load(context, KEY_NEED_PLAY_SHOW_M3U8_FLV, "no");
    }

    public static void setPlayTypeShowM3U8FLV(Context context, String showValue) {
        PreferencesUtil.save(context, KEY_NEED_PLAY_SHOW_M3U8_FLV, showValue);
    }

    private static final String KEY_NEED_SHOW_COMPILE_TIME = "key_need_show_compile_time";

    public static String getPlayCompileTime(Context context) {
        // Returns "" until a compile time has been saved.
        return PreferencesUtil.load(context, KEY_NEED_SHOW_COMPILE_TIME, "");
    }

    public static void setPlayCompileTime(Context context, String compileTime) {
        PreferencesUtil.save(context, KEY_NEED_SHOW_COMPILE_TIME, compileTime);
    }

    private static final String KEY_NEED_PLAY_RGUID = "key_need_play_rguid";

    public static String getPlayRGUID(Context context) {
        // Returns "" until a value has been saved with setPlayRGUID.
        return PreferencesUtil.load(context, KEY_NEED_PLAY_RGUID, "");
    }

    public static void setPlayRGUID(Context context, String rguid) {
        PreferencesUtil.save(context, KEY_NEED_PLAY_RGUID, rguid);
    }
}
