/*
 * Defines the int codes and string keys that player components pass to one another, plus three
 * callback interfaces through which a player reports errors, buffering, messages and decode
 * changes and hands video views, ad details and a pause-ad listener to ad code. The class holds
 * only static constants and nested interfaces, with no state or methods, so nothing here depends
 * on call order. Codes are grouped by hex prefix: errors under 0x81, player states under 0x88 and
 * messages under 0x80. These ranges do not overlap, so one int can be told apart by its value
 * alone.
 */
package com.youku.player.manager;

import android.graphics.Bitmap;

import com.youku.player.entity.AdInfo;
import com.youku.player.player.BasePlayer;
import com.youku.player.widget.PauseAdvertView;
import com.youku.player.widget.VideoView;

/**
 * Shared constants and callback interfaces for player state, messages and errors.
 */
public class PlayEvent {
    /**
     * Quality levels, ordered from undefined (0) up to 4K (5).
     */
    public static final int PE_QUALITY_UNDEFINED = 0;
    /**
     * Values 1 to 5 are consecutive, so a level can be compared or stepped by plus or minus one;
     * any int outside 0 to 5 matches none of these names.
     */
    public static final int PE_QUALITY_FLUENCY = 1;
    public static final int PE_QUALITY_HIGH = 2;
    public static final int PE_QUALITY_HD2 = 3;
    public static final int PE_QUALITY_1080P = 4;
    public static final int PE_QUALITY_4K = 5;

    /**
     * Error types all share the 0x81 prefix. The codes jump from 0x810009 to 0x810010, so they
     * must be compared as whole values and not read as a decimal sequence.
     */
    final public static int ERROR_TYPE_UNKNOWN = 0x810000;
    /**
     * Every type value stays below 0x810100, so a type code never equals ERROR_PARAM_UNKNOWN or
     * any PE_STATE_* or PE_MSG_* value declared here.
     */
    final public static int ERROR_TYPE_PLAYER = 0x810001;
    final public static int ERROR_TYPE_NETWORK = 0x810002;
    final public static int ERROR_TYPE_FILESYSTEM = 0x810003;
    final public static int ERROR_TYPE_DLNA = 0x810004;
    final public static int ERROR_TYPE_DECODE = 0x810005;
    final public static int ERROR_TYPE_NO_SUPPORT = 0x810006;
    final public static int ERROR_TYPE_SYS_IO = 0x810007;
    final public static int ERROR_TYPE_SYS_PREPARED_TIMEOUT = 0x810008;
    final public static int ERROR_TYPE_SYS_BUFFER_TIMEOUT = 0x810009;
    final public static int ERROR_TYPE_SYS_PLAYER_ERROR = 0x810010;
    /**
     * Parameter errors start at 0x810100, separate from the error types above.
     */
    final public static int ERROR_PARAM_UNKNOWN = 0x810100;


    /**
     * Key names for domain and SDK switch settings.
     */
    public static final String OTT_DOMAIN_AD_CONFIG = "ott_domain_ad_config";
    /**
     * Each key string is the lowercase form of its constant's name; for example, OTT_DOMAIN_PLAY
     * holds ott_domain_play.
     */
    public static final String OTT_DOMAIN_P2P = "ott_domain_p2p";
    public static final String OTT_DOMAIN_PLAY = "ott_domain_play";
    public static final String OTT_DOMAIN_STATIS = "ott_domain_statis";
    public static final String OTT_DOMAIN_STORE = "ott_domain_store";
    public static final String OTT_DOMAIN_TV = "ott_domain_tv";
    public static final String OTT_DOMAIN_TYPE = "ott_domain_type";
    public static final String OTT_SDK_P2P_SWITCH = "ott_sdk_p2p_switch";
    public static final String OTT_SDK_UT_APP_KEY = "ott_sdk_ut_app_key";
    public static final String OTT_SDK_UT_APP_SECRET = "ott_sdk_ut_app_secret";
    public static final String OTT_SDK_UT_INIT_SWITCH = "ott_sdk_ut_init_switch";
    public static final String OTT_SDK_UT_SWITCH = "ott_sdk_ut_switch";
    public static final String OTT_SDK_DETAIL_VIP = "ott_sdk_detail_vip";
    //--------------------------------------------player status--------------------------------------------
    public static final int PE_STATE_PREPARING = 0x880000;
    /**
     * With PE_STATE_PREPARING these five states run from 0x880000 to 0x880004 in declaration
     * order; PE_STATE_STOPED keeps that spelling, so code matching on the name must use it as
     * written.
     */
    public static final int PE_STATE_PREPARED = 0x880001;
    public static final int PE_STATE_PLAYING = 0x880002;
    public static final int PE_STATE_PAUSED = 0x880003;
    public static final int PE_STATE_STOPED = 0x880004;
    //--------------------------------------------player callback--------------------------------------------

    public static final int PE_MSG_STATE_CHANGED = 0x800101;
    /**
     * Like the error types, these codes count in decimal-looking hex: 0x800106 is never defined,
     * so PE_MSG_QUALITY_INFO is 0x800107, and PE_MSG_UPDATE_VOLUME_PROGRESS follows 0x800109 as
     * 0x800110.
     */
    public static final int PE_MSG_PREPARED = 0x800102;
    public static final int PE_MSG_SKIP_HEADER = 0x800103;
    public static final int PE_MSG_SKIP_TAIL = 0x800104;
    public static final int PE_MSG_UPDATE_PROGRESS = 0x800105;
    public static final int PE_MSG_QUALITY_INFO = 0x800107;
    public static final int PE_MSG_AD_COUNT_DOWN = 0x800108;
    public static final int PE_MSG_AD_START = 0x800109;
    public static final int PE_MSG_UPDATE_VOLUME_PROGRESS = 0x800110;
    public static final int PE_MSG_TRY_VIDEO = 0x800111;
    //--------------------------------------------player message--------------------------------------------
    public static final int PE_MSG_NEXT = 0x800007;
    /**
     * These navigation codes sit in the 0x8000xx block, below the 0x8001xx callback block above,
     * so the two groups can be split by value.
     */
    public static final int PE_MSG_PREV = 0x800008;
    public static final int PE_MSG_INDEX = 0x800009;
    //--------------------------------------------player quality type--------------------------------------------
    public static final int PE_MSG_CHANGE_QUALITY = 0x800010;
    //--------------------------------------------player language type--------------------------------------------
    public static final int PE_MSG_CHANGE_LANGUAGE = 0x800011;
    /**
     * Codes from 0x800007 to 0x800022 skip every value whose last hex digit is A to F, so after
     * 0x800019 the next code is 0x800020; compare them as exact values.
     */
    public static final int PE_MSG_AD_NEXT = 0x800012;
    public static final int PE_MSG_AD_COMPLETE = 0x800013;
    public static final int PE_MSG_COMPLETE = 0x800014;
    public static final int PE_MSG_OVER = 0x800015;
    public static final int PE_MSG_AD_ERROR = 0x800016;
    public static final int PE_MSG_SEEK_COMPLETED = 0x800017;
    public static final int PE_MSG_PAUSE_AD_SHOW = 0x800018;
    public static final int PE_MSG_PAUSE_AD_DISMISS = 0x800019;

    /**
     * 中间广告提醒是否出现
     */
    public static final int PE_MSG_MID_AD_TIPS = 0x800020;
    public static final int PE_MSG_CLOSE_PRE_SKIP_AD = 0x800021;
    public static final int PE_MSG_SHOW_LOADING_PAGE = 0x800022;
    /**
     * Interface members are implicitly public and abstract, so an implementer must supply all five
     * methods; nothing here limits type to the ERROR_TYPE_* values.
     */
    public interface PlayerStateListener {
        void onError(int type, int arg1, int arg2);

        void onBufferingSize(int size);

        /**
         * Event and argument are plain ints; the PE_MSG_* values are the only message codes
         * declared in this class.
         */
        void onMessage(int event, int arg);

        void onBuffering(int percent, boolean needUpdate, int bufferCount);

        /**
         * needUpdate is an int here but a boolean in onBuffering, so the two must not be handled
         * as the same kind of flag.
         */
        void onDecodeChanged(boolean isSystemDecode, int decodeType, int needUpdate);
    }

    public interface FinishCallback {
        /**
         * A single no-argument signal with no result or error path, so the receiver must know from
         * context what finished.
         */
        void onFinish();
    }

    public interface AdViewListener {
        void onBuild(VideoView videoView);
        void onPlay(PauseAdvertView.PauseAdvertListener tl);
        /**
         * Unlike onPlay, this call also passes the ad's details and a cover bitmap along with the
         * same kind of PauseAdvertView listener.
         */
        void onPause(AdInfo adInfo, Bitmap cover, PauseAdvertView.PauseAdvertListener tl);

        /**
         * Receives both the BasePlayer and a VideoView together with two int values, range and
         * status, whose meanings this interface does not fix.
         */
        void onScreenRange(BasePlayer player, VideoView videoView,int range, int status);

        void waterMarkEnable(boolean enable);//是否显示水印
    }

    /**
     * Success is 0 and failure is 1.
     */
    public static final int PE_RET_QUALITY_INFO_FAIL = 1;
    /**
     * PE_RET_QUALITY_INFO_SUCCESS is zero, the same as PE_QUALITY_UNDEFINED, so a quality level
     * and a result code cannot be told apart by value alone.
     */
    public static final int PE_RET_QUALITY_INFO_SUCCESS = 0;



    /**
     * spherical video orientation down
     */
    public static final int VR_VIDEO_ORIENTATION_DOWN = 102;
    /**
     * spherical video orientation up
     */
    public static final int VR_VIDEO_ORIENTATION_UP = 101;
    /**
     * spherical video orientation left
     */
    public static final int VR_VIDEO_ORIENTATION_LEFT = 103;
    /**
     * spherical video orientation right
     */
    public static final int VR_VIDEO_ORIENTATION_RIGHT = 104;
    /**
     * spherical video orientation reset
     */
    public static final int VR_VIDEO_ORIENTATION_RESET = 105;

    /**
     * video buffering
     */
    public static final int PE_BUFFERING = 1;
    /**
     * video buffer over
     */
    public static final int PE_BUFFER_END = 2;
    /**
     * video buffer start
     */
    public static final int PE_BUFFER_START = 0;
}
