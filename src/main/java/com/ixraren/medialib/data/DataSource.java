/*
 * Holds shared constants, namely view-source codes, Chinese section labels, player tags, integers
 * named by their value, network-state and channel-type codes, and keys for storing or passing
 * data, plus isLongVideo, which tests a channel type against four of those codes.
 */
package com.ixraren.medialib.data;

/**
 * 静态常量定义。
 */
public class DataSource {


    /**扫描二维码，从手机推送到tv*/
    public static final int VIEW_FROM_PUSH = 10;
    /**从手机download，推送小窗下载列表*/
    public static final int VIEW_FROM_DOWNLOAD = 9;
    /**从小窗进入，最近播放*/
    public static final int VIEW_FROM_WIDGET = 8;
    /**from play history*/
    public static final int VIEW_FROM_HISTORY = 5;
    /**from cover*/
    public static final int VIEW_FROM_COVER = 0;
    /**from recommend*/
    public static final int VIEW_FROM_RECOMMEND = 1;
    /**from category launch*/
    public static final int VIEW_FROM_CATEGORY = 2;
    /**from rank launch*/
    public static final int VIEW_FROM_RANK = 3;
    /**from search*/
    public static final int VIEW_FROM_SEARCH = 4;
    /**from favorite*/
    public static final int VIEW_FROM_FAVORITE = 6;
    /**from unknown*/
    public static final int VIEW_FROM_UNKNOWN = -1;
    /**intent extra: launched from DLNA*/
    public static final String EXTRA_FROM_DLNA = "from_dlna";

    /**
     * These are display labels in Chinese; code that compares against them must match the exact
     * characters.
     */
    public static final String SEARCH = "搜索";
    public static final String RANK = "排行榜";
    public static final String UPDATE = "最近更新";
    public static final String FILM = "电影";
    public static final String ONLINE = "在线影视";
    public static final String TV = "电视剧";
    public static final String PLAY = "综艺";
    public static final String COMIC = "动漫";
    public static final String SPORT = "体育";
    public static final String GAME = "游戏";
    public static final String NEWS = "新闻";
    public static final String INFO = "资讯";

    /**
     * LAUNCHER holds a full activity class name, while the VIDEOPLAYER strings are short tags that
     * share the videoPlayer prefix.
     */
    public static final String LAUNCHER = "com.tv.ChannelSelectTVactivity";
    public static final String VIDEOPLAYER = "videoPlayer";
    public static final String VIDEOPLAYER_SUBVIDEO = "videoPlayer_subvideo";
    public static final String VIDEOPLAYER_LIVEVIDEO = "videoPlayer_LiveVideo";
    public static final String VIDEOPLAYER_FILE = "videoPlayer_file";

    // 系统常量
    public static final int MAGIC_NUM0 = 0;
    /**
     * Each MAGIC_NUMn equals n, and MAGIC_NUM0 above is 0; ChannelDetailInfo compares a list size
     * with MAGIC_NUM0.
     */
    public static final int MAGIC_NUM1 = 1;
    public static final int MAGIC_NUM2 = 2;
    public static final int MAGIC_NUM3 = 3;
    public static final int MAGIC_NUM4 = 4;
    public static final int MAGIC_NUM5 = 5;
    public static final int MAGIC_NUM6 = 6;
    public static final int MAGIC_NUM7 = 7;
    public static final int MAGIC_NUM8 = 8;
    public static final int MAGIC_NUM9 = 9;
    public static final int MAGIC_NUM10 = 10;
    public static final int MAGIC_NUM22 = 22;
    public static final int MAGIC_NUM24 = 24;
    public static final int MAGIC_NUM100 = 100;
    public static final int MAGIC_NUM1000 = 1000;
    public static final int MAGIC_NUM5000 = 5000;

    // 频道常量
    public static final int NO_SIMCARD = 1;
    public static final int NO_WIFI = 2;
    public static final int NETWORKOK = 0;
    /**
     * TYPE_FILM through TYPE_GAME run from 1 to 7; TYPE_FILM and TYPE_TV reuse the values of
     * NO_SIMCARD and NO_WIFI, so a bare int cannot tell these groups apart.
     */
    public static final int TYPE_FILM = 1;
    public static final int TYPE_TV = 2;
    public static final int TYPE_COMIC = 3;
    public static final int TYPE_PLAY = 4;
    public static final int TYPE_SPORT = 5;
    public static final int TYPE_NEWS = 6;
    public static final int TYPE_GAME = 7;
    /**
     * These four codes are large values outside the 1–7 range above, and isLongVideo returns false
     * for them.
     */
    public static final int TYPE_SHENHUA = 210625;
    public static final int TYPE_DOCUMENTARY = 210548;
    public static final int TYPE_DUBI = 210660;
    public static final int TYPE_VIP = 75099;


    //存取数据
    public static final String SELECT = "channelInfo";
    /**
     * SELECT is the key "channelInfo" and CHANNEL_INFO is the different key "channel_info_player",
     * so they are not interchangeable.
     */
    public static final String DETAIL = "detail";
    public static final String CHANNEL_INFO = "channel_info_player";
    public static final String PLAY_POSITION = "play_position";
    public static final String SELECT_SUBVIDEO = "select_subvideo";
    public static final String SELECT_SUBVIDEO_INDEX = "select_subvideo_index";

    public static final String VIEW_FROM = "view_from";


    /**
     * 是否为长视频：综艺、动漫、电影、电视剧
     */
    public static boolean isLongVideo(int which) {
        // True only for 4 (TYPE_PLAY), 3 (TYPE_COMIC), 1 (TYPE_FILM) and 2 (TYPE_TV); for example,
        // TYPE_SPORT (5) or TYPE_VIP (75099) gives false.
        if(which == TYPE_PLAY || which == TYPE_COMIC || which == TYPE_FILM || which == TYPE_TV){
            return true;
        }
        return  false;
    }
}
