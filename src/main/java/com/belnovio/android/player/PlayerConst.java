/*
 * Shared integer and string constants for the player: notification names, media and playback event
 * codes, user action tags, playback states, scaling modes and player types. It also has one method
 * that maps a media event code back to its constant's name. Several families reuse the same
 * numbers, so a code only has a meaning together with the channel or field it arrives in.
 * BasePlaySource.isVR compares the parsed playerType extra with TYPE_SYSTEM_PLAYER_VR.
 */
package com.belnovio.android.player;

public class PlayerConst {

    // ---当前active播放器的状态  start
    public static final int EVENT_PLAYERVOLUMECHANGED = 0;
    /**
     * Each int event in this group is paired with a string used as its notification name;
     * EVENT_PLAYERVOLUMECHANGED is 0, the same value as MEDIAPLAYERSTATESTOPPED.
     */
    public static final String NOTIFY_PLAYERVOLUME_CHANGED = "notify_playervolume_changed";
    
    public static final int EVENT_PLAYERBRIGHTNESSCHANGED = 1;
    /**
     * This string is spelled notify_playerbrighness_changed, and anyone matching on it must use
     * that exact text.
     */
    public static final String NOTIFY_PLAYERBRIGHTNESS_CHANGED = "notify_playerbrighness_changed";
    
    /**
     * The lock and message-click events have no notification string of their own.
     */
    public static final int EVENT_PLAYERLOCKED = 2;
    
    public static final int EVENT_PLAYERMSGCLICKED = 3;
    
    /**
     * A general notification name for play events, separate from the volume and brightness names.
     */
    public static final String NOTIFY_PLAYEVENT = "notify_playevent";
    // ---当前active播放器的状态  end    
    
    
    // ---player状态
    public static final int EVENT_MEDIA_END = 304;//播放结束了
    /**
     * Codes in this group are not assigned in the order they are declared: 300 to 321 sit mixed
     * with 502 to 509, so a new code must be checked against every value here and in the 8xx and
     * 9xx groups.
     */
    public static final int EVENT_MEDIA_PLAY = 300;//播放
    public static final int EVENT_MEDIA_STOP = 301;//停止
    public static final int EVENT_MEDIA_PAUSE = 302;//暂停
    public static final int EVENT_MEDIA_POSCHANGE = 303;//位置改变
    public static final int EVENT_MEDIA_CACHECHANGE = 311;//缓存持续改变
    public static final int EVENT_MEDIA_BUFFERINGCHANGED = 308;//播放缓冲变
    public static final int EVENT_MEDIA_SUBTITLE = 306;//字幕
    public static final int EVENT_MEDIA_ERROR = 305;//播放出错
    public static final int EVENT_MEDIA_SEEKCHANGE = 310;//播放位置改变
    public static final int EVENT_MEDIA_SWITCHSOURCE = 503;//切换源
    public static final int EVENT_MEDIA_NETSPEED = 309;//网速更改发送给UI刷新
    public static final int EVENT_MEDIA_OPEN = 505;
    public static final int EVENT_MEDIA_RECONNECT = 504;//连接服务器
    public static final int EVENT_MEDIA_LOWNETSPEED = 506;//网速低时候的消息提示
    public static final int EVENT_MEDIA_NETWORKDISCONNECTED = 508;//网络连接断开的消息提示
    public static final int EVENT_MEDIA_NETWORKRECONNECTED = 507;//网络重新连接上的消息提示
    public static final int EVENT_MEDIA_STARTP2PPARSE = 509;
    public static final int EVENT_BATTERY_CHANGED = 502;//电池电量变化消息
    public static final int EVENT_MEDIA_BEFORELOAD = 315;//初始化加载消息
    /**
     * This is 10, well below the other media events, so range checks such as 300 to 399 would miss
     * it.
     */
    public static final int EVENT_MEDIAOPEN_COMPLETED = 10;//打开完毕
    public static final int EVENT_MEDIA_FRAMESTEPLOADING = 316;
    public static final int EVENT_MEDIA_FIRSTFRAME = 317;
    public static final int EVENT_MEDIA_FASTFORWARD = 318;
    public static final int EVENT_MEDIA_FASTBACK = 319;
    public static final int EVENT_MEDIA_WAITNEXT = 320;
    public static final int EVENT_MEDIA_PLAYNEXT = 321;
    
    // ---player状态

    public static final int EVENT_CONVERSION_DECODING = 805;

    /**
     * Navigation and player state change events, numbered from 801 to 805 together with
     * EVENT_CONVERSION_DECODING.
     */
    public static final int EVENT_PLAYPREVIOUS = 801;
    public static final int EVENT_PLAYNEXT = 802;
    public static final int EVENT_PLAYERSTATECHANGED = 803;
    public static final int EVENT_RESTART_SWPLAYER = 804;
    
    /**
     * Brightness has a second event here, 900, besides EVENT_PLAYERBRIGHTNESSCHANGED (1).
     */
    public static final int EVENT_BRIGHTNESSCHANGED = 900;
    public static final int EVENT_HANDLEERROR = 920;

    // ---action状态
    public static final int TAG_PLAY = 1000;
    /**
     * Action tags run from 1000 to 1043 with no gaps, though they are not declared in numeric
     * order (1002 comes before 1001, and 1011 before 1010).
     */
    public static final int TAG_FASTBACK = 1002;
    public static final int TAG_PAUSE = 1001;
    public static final int TAG_FASTFORWARD = 1003;
    public static final int TAG_PREV = 1004;
    public static final int TAG_NEXT = 1005;
    public static final int TAG_RENDER = 1006;
    public static final int TAG_CAPTURE = 1007;
    public static final int TAG_LOCK = 1008;
    public static final int TAG_FRAME = 1009;
    public static final int TAG_SETTING = 1011;
    public static final int TAG_LONGCLICK = 1010;
    public static final int TAG_PLAYLIST = 1012;
    public static final int TAG_PLAYLISTSTYLE = 1013;
    public static final int TAG_BACK = 1014;
    public static final int TAG_SWITCHDECODING = 1015;
    public static final int TAG_PLAYERSPEED = 1016;
    public static final int TAG_AUDIOTRACK = 1017;
    public static final int TAG_AUDIOCHANEL = 1018;
    public static final int TAG_ANGLEINFO = 1019;
    public static final int TAG_RESTOREPLAYER = 1020;
    public static final int TAG_PLAYINBACKGROUND = 1021;
    public static final int TAG_SWITCHVIDEOSUBTITLE = 1022;
    public static final int TAG_DRAG = 1023;
    public static final int TAG_ZOOM = 1024;
    public static final int TAG_ZOOM_START = 1025;
    public static final int TAG_ZOOM_END = 1026;
    public static final int TAG_DOUBLETAP = 1027;
    public static final int TAG_STEPMODE = 1028;
    public static final int TAG_STEP = 1029;
    public static final int TAG_SEEKMODE = 1030;
    public static final int TAG_SEEKPREVIEW = 1031;
    public static final int TAG_VIDEOSOURCE = 1032;
    public static final int TAG_PROVINCE = 1033;
    public static final int TAG_FAVORITE = 1034;
    
    /**
     * Three tags that mark the start, the progress and the end of a gesture seek, numbered 1035 to
     * 1037.
     */
    public static final int TAG_GESTURE_STARTSEEK = 1035;
    public static final int TAG_GESTURE_SEEK = 1036;
    public static final int TAG_GESTURE_ENDSEEK = 1037;
    
    public static final int TAG_VIDEODEFINITION = 1038;
    public static final int TAG_VIDEOSITE = 1039;
    public static final int TAG_SPORTS = 1040;
    public static final int TAG_WEBVIDEOPLAYLIST = 1041;
    public static final int TAG_SPORTSCATEGORY = 1042;
    public static final int TAG_STEREOTYPE = 1043;
    // ---action状态
    
    // ---player结果状态
    public static final int MEDIAPLAYERSTATESTOPPED = 0;
    /**
     * Playback states run from 0 (stopped) to 3 (paused), and they overlap with the values of the
     * volume, brightness, lock and message events above.
     */
    public static final int MEDIAPLAYERSTATEPREPARETOPLAY = 1;
    public static final int MEDIAPLAYERSTATEPLAYING = 2;
    public static final int MEDIAPLAYERSTATEPAUSED = 3;

    // ---player小菜单状态
    public static final int MSG_PROGRESSBAR_SHOW = 80;
    /**
     * The progress bar show and close messages use 80 and 81, next to the choice view values 82
     * and 83.
     */
    public static final int MSG_PROGRESSBAR_CLOSE = 81;
    
    // ---show video tab
    public static final int CHOICEVIEW_VERTIAL = 82;
    public static final int CHOICEVIEW_HORIZONTAL = 83;
    
    /**
     * Scaling modes numbered 1 to 3; they share values with TYPE_SYSTEM_PLAYER through
     * TYPE_CIBNPAID_PLAYER, so the two must not be confused.
     */
    public static final int VIDEO_CENTER = 1;
    public static final int VIDEO_FIT = 2;
    public static final int VIDEO_FILL = 3;
    
    /**
     * Player type codes from 1 to 8, matched against the integer parsed from a source's playerType
     * extra.
     */
    public static final int TYPE_SYSTEM_PLAYER = 1;
    public static final int TYPE_SOFTWARE_PLAYER = 2;    
    /**
     * getPlayerType must return this value for isVR to report true.
     */
    public static final int TYPE_SYSTEM_PLAYER_VR = 3; 
    public static final int TYPE_CIBNPAID_PLAYER = 4;       
    public static final int TYPE_YOUKU_PLAYER = 5;   
    public static final int TYPE_SEG_PLAYER = 6;   
    public static final int TYPE_PPTV_PLAYER = 7;   
    public static final int TYPE_SOHU_PLAYER = 8;     
    
    /**
     * These equal TAG_PAUSE (1001) and TAG_FASTBACK (1002), so ad events can only be told apart
     * from action tags by the path they arrive on.
     */
    public static final int EVENT_AD_SHOW_START   = 1001;//开始显示广告
    public static final int EVENT_AD_SHOW_END   = 1002;//广告显示结束

    /**
     * Turns a code into the name of its constant through a switch; for example, 305 gives
     * EVENT_MEDIA_ERROR. Only some of the media and battery events are listed, so codes such as
     * 320 (EVENT_MEDIA_WAITNEXT) or 310 fall to the default branch and come back as their decimal
     * text, such as "320".
     */
    public static String getPlayerEventString(int what){
        // The empty string is always overwritten, because the default branch also assigns a value.
        String value = "";
        switch(what){
            // Case labels must be distinct constants, so adding a code whose value equals one
            // already listed here will not compile.
            case PlayerConst.EVENT_MEDIA_CACHECHANGE:
                value  = "EVENT_MEDIA_CACHECHANGE";
                break;
            case PlayerConst.EVENT_MEDIA_RECONNECT:
                value  = "EVENT_MEDIA_RECONNECT";
                break;
            case PlayerConst.EVENT_MEDIA_NETSPEED:
                value  = "EVENT_MEDIA_NETSPEED";
                break;
            case PlayerConst.EVENT_MEDIAOPEN_COMPLETED:
                value  = "EVENT_MEDIAOPEN_COMPLETED";
                break;
            case PlayerConst.EVENT_MEDIA_SWITCHSOURCE:
                value  = "EVENT_MEDIA_SWITCHSOURCE";
                break;
            case PlayerConst.EVENT_MEDIA_BUFFERINGCHANGED:
                value  = "EVENT_MEDIA_BUFFERINGCHANGED";
                break;
            case PlayerConst.EVENT_MEDIA_BEFORELOAD:
                value  = "EVENT_MEDIA_BEFORELOAD";
                break;
            case PlayerConst.EVENT_MEDIA_END:
                value  = "EVENT_MEDIA_END";
                break;                
            case PlayerConst.EVENT_MEDIA_ERROR:
                value  = "EVENT_MEDIA_ERROR";
                break;                
            case PlayerConst.EVENT_MEDIA_FASTBACK:
                value  = "EVENT_MEDIA_FASTBACK";
                break;                
            case PlayerConst.EVENT_MEDIA_FASTFORWARD:
                value  = "EVENT_MEDIA_FASTFORWARD";
                break;                
            case PlayerConst.EVENT_MEDIA_FIRSTFRAME:
                value  = "EVENT_MEDIA_FIRSTFRAME";
                break;                
            case PlayerConst.EVENT_MEDIA_FRAMESTEPLOADING:
                value  = "EVENT_MEDIA_FRAMESTEPLOADING";
                break;
            case PlayerConst.EVENT_MEDIA_LOWNETSPEED:
                value  = "EVENT_MEDIA_LOWNETSPEED";
                break;
            case PlayerConst.EVENT_MEDIA_NETWORKDISCONNECTED:
                value  = "EVENT_MEDIA_NETWORKDISCONNECTED";
                break;
            case PlayerConst.EVENT_MEDIA_NETWORKRECONNECTED:
                value  = "EVENT_MEDIA_NETWORKRECONNECTED";
                break;
           case PlayerConst.EVENT_MEDIA_OPEN:
                value  = "EVENT_MEDIA_OPEN";
                break;                
            case PlayerConst.EVENT_MEDIA_PAUSE:
                value  = "EVENT_MEDIA_PAUSE";
                break;                
            case PlayerConst.EVENT_MEDIA_PLAY:
                value  = "EVENT_MEDIA_PLAY";
                break;                
            case PlayerConst.EVENT_MEDIA_POSCHANGE:
                value  = "EVENT_MEDIA_POSCHANGE";
                break;
            case PlayerConst.EVENT_MEDIA_STARTP2PPARSE:
                value  = "EVENT_MEDIA_STARTP2PPARSE";
                break;                
            case PlayerConst.EVENT_MEDIA_STOP:
                value  = "EVENT_MEDIA_STOP";
                break;                
            case PlayerConst.EVENT_MEDIA_SUBTITLE:
                value  = "EVENT_MEDIA_SUBTITLE";
                break;                
            case PlayerConst.EVENT_BATTERY_CHANGED:
                value  = "EVENT_BATTERY_CHANGED";
                break;                
            // Any code not listed, including all action tags and states, becomes
            // String.valueOf(what), so the result is never null.
            default:
                value  = String.valueOf(what);
                break;
                
        }
        // The result is either a constant name or the number as text, and callers cannot tell from
        // the string which family the code came from.
        return value;
        
    }
    
}
