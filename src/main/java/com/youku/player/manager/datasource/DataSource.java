/*
 * Declares the contract for a player data source, which keeps a playlist of PlayItem entries built
 * from PlayItemBuilder objects, tracks the current item and moves to the next or previous one.
 * Work is started through request(action, extra). The action is one of the REQUEST_TYPE_* codes,
 * and the Bundle holds values under the REQUEST_EXTRA_* keys. Results come back through three
 * channels: LoadingStateListener reports start, completion, failure and next/previous
 * availability, each tagged with a BizzType, while CallBack reports play start, the built PlayInfo
 * and the pause advert. The listener and callback setters are declared alongside the request and
 * navigation methods.
 */
package com.youku.player.manager.datasource;

import android.os.Bundle;

import com.youku.player.entity.LanguageBean;
import com.youku.player.entity.PlayItemBuilder;
import com.youku.player.manager.PlayInfo;

import java.util.ArrayList;

public abstract interface DataSource {
    
    /**
     * Key names for the Bundle passed to request and setCurrent; the type of value stored under
     * each key is decided by implementations.
     */
    public static final String REQUEST_EXTRA_VID = "vid";
    public static final String REQUEST_EXTRA_DEFINITION = "definition";
    public static final String REQUEST_EXTRA_TITLE = "title";
    public static final String REQUEST_EXTRA_LOCALLIST = "locallist";
    public static final String REQUEST_EXTRA_URISTRING = "uri";
    public static final String REQUEST_EXTRA_CURRENTPOSITION = "currentposition";
    public static final String REQUEST_EXTRA_PROTO_VIDEO_INDEX = "proto_video_index";
    /** start position */
    public static final String REQUEST_EXTRA_STARTPOSITION = "startposition";
    /** keyword */
    public static final String REQUEST_EXTRA_KEYWORD = "keyword";
    /** page */
    public static final String REQUEST_EXTRA_PAGE = "page";
    public static final String REQUEST_EXTRA_PAGESIZE = "pagesize";
    public static final String REQUEST_EXTRA_CID = "cid";
    public static final String REQUEST_EXTRA_REFRESH = "refresh";
    public static final String REQUEST_EXTRA_SID = "sid";
    public static final String REQUEST_EXTRA_TVID = "tvid";
    public static final String REQUEST_EXTRA_INDEX = "index";
    public static final String REQUEST_EXTRA_DIRECTORY = "directory";
    public static final String REQUEST_EXTRA_PASSPORT = "passport";
    public static final String REQUEST_EXTRA_VIDEO_LIST = "video_list";
    public static final String REQUEST_EXTRA_CHANGE_LANGUAGE = "changeLanguage";

    /**
     * Receives the progress of one data request; each call carries a BizzType telling which kind
     * of request it belongs to.
     */
    public interface LoadingStateListener {

        /**
         * Codes passed as the code argument of onLoadingFailed; they run from 4000 to 4012, with a
         * gap before ERROR_PLAYINFO_PLAY_CODE at 4020.
         */
        public static final int ERROR_UNKNOWN = 4000;
        public static final int ERROR_APP_PERMISSION = 4001;
        public static final int ERROR_SERVER_FAIL = 4002;
        public static final int ERROR_NETWORK = 4003;
        // video ip limit
        public static final int ERROR_IPLIMIT = 4004;
        public static final int ERROR_MOBILELIMIT = 4005;
        // video play info is empty
        public static final int ERROR_PLAYINFO_EMPTY = 4006;
        public static final int ERROR_NEXT_NOT_EXIST = 4007;
        public static final int ERROR_VIDEOINFO_ERROR = 4008;
        public static final int ERROR_ALBUMINFO_EMPTY = 4009;
        public static final int ERROR_TOO_FAST = 4010;
        public static final int ERROR_NOTSUPPORT = 4011;
        public static final int ERROR_PREVIOUSE_NOT_EXIST = 4012;
        public static final int ERROR_PLAYINFO_PLAY_CODE=4020;

        /**
         * Kind of request a loading event belongs to; the declaration order matters because
         * valueOf(int) maps by ordinal.
         */
        public static enum BizzType {
            /** while get video playinfo */
            PLAYINFO,
            /** while get the next video list */
            NEXTPREVIOUS,
            /** while get episode list */
            ALBUMVIDEOLIST,
            /** while get 指定视频 option */
            VIDEOAT,
            /** while get ad list */
            PADVERT;
            
            /**
             * Overloads the enum's built-in valueOf(String) with a lookup by position: it scans
             * values() linearly and returns null when no constant matches, so valueOf(1) gives
             * NEXTPREVIOUS while valueOf(5) or valueOf(-1) give null.
             */
            public static BizzType valueOf(int ordinal) {
                for (BizzType type : BizzType.values()) {
                    if (ordinal == type.ordinal()) {
                        return type;
                    }
                }
                return null;
            }
        }
        
        /**
         * 开始数据请求
         * @param type
         *                请求业务类型
         * @see BizzType
         */
        public void onStartLoading(BizzType type);

        /**
         * 请求完成
         * @param type
         *                请求业务类型
         * @param response
         *                请求回调数据
         */
        public void onLoadingComplete(BizzType type, Object response);
        
        /**
        * 查询失败
        * @param type
        *                请求业务类型
        * @param code
        *                错误码
        * @param msg
        *                错误信息
        */
       public void onLoadingFailed(BizzType type, int code, String msg, String realm, Object response);

        /**
         * Video next and perious callback
         * @param hasNext
         *            has next video
         * @param hasPrevious
         *            has previous video
         */
        public void notifyNextPreviousState(boolean hasNext, boolean hasPrevious);

    }
    
    /**
     * Player-side callback: onStart receives the item and an int play flow, onPlayInfo the
     * PlayInfo built for it, and onPadAdvert takes no data.
     */
    public interface CallBack {

        public void onStart(PlayItem playItem, int playFlow);

        public void onPlayInfo(PlayInfo info);
        
        public void onPadAdvert();

    }
    
    public static final int INVALID_ID = -1;
    /**
     * Both page sizes are 15 items.
     */
    public static final int PAGESIZE = 15;
    public static final int RELATIVE_PAGESIZE = 15;
    
    public static final String TAG = "PlayerDataSource";

    /**
     * Action codes for request(action, extra); the value 5 is not assigned to any of them.
     */
    public static final int REQUEST_TYPE_CURRENT = 0;
    public static final int REQUEST_TYPE_NEXT = 1;
    public static final int REQUEST_TYPE_PREV = 2;
    public static final int REQUEST_TYPE_INDEX = 3;
    public static final int REQUEST_TYPE_VIDEOLIST = 4;
    public static final int REQUEST_TYPE_RELATIVE = 6;
    
    /**
     * Language is kept by the data source; PlayItem also carries its own language field.
     */
    public void setLanguage(LanguageBean language);
    
    public LanguageBean getLanguage();

    public void setPlayItemlistener(PlayItemListener mPlayItemListener);

    public void setPlaylistListener(PlaylistListener mPlaylistListener);

    public void setPlayerCallback(CallBack mCallback);

    public void setOnLoadingstateListener(LoadingStateListener mLoadingStistener);

    /**
     * Set playout list
     * @param list
     *                play list
     * @param index
     *                play index
     */
    public void setDataSource(ArrayList<PlayItemBuilder> list, int index);
    
    /**
     * Sets the kind of playlist being served, separately from the items given to setDataSource.
     */
    public void setDataSourcePlayListType(PlayListType mPlayListType);

    /**
     * Set single data source
     * @param itemBuilder
     */
    public void setDataSource(PlayItemBuilder itemBuilder);

    /**
     * Append overloads take a list or a single builder, alongside the setDataSource overloads that
     * install a list with a start index or a single item.
     */
    public void appendDataSource(ArrayList<PlayItemBuilder> list);

    public void appendDataSource(PlayItemBuilder itemBuilder);

    /**
     * Sync of perious , next and event detail
     * @param action
     * @param extra
     */
    public void request(int action, Bundle extra);

    /** set current play item */
    public void setCurrent(Bundle extra) throws IllegalArgumentException;
    
    /** get current play item */
    public PlayItem getCurrentItem();

    /**
     * release and pause have no arguments or results; their effect is left to the implementation.
     */
    public void release();

    public void pause();

    /** Check is has next video */
    public boolean isNextExist();
    
    /**
     * Counterpart of isNextExist for the item before the current one.
     */
    public boolean isPreviousExist();
    
    /**
     * Returns the playlist as a PlayList, whose cursor and paging fields travel with it.
     */
    public PlayList<PlayItem> getVideoList();

    /**
     * The advert result is delivered through the listener argument, not returned.
     */
    public void getPlayAdImage(final PlayAdInfoListener mPlayAdInfoListener);

    /**
     * Sync the play list
     */
    public void requestVideoList();

}
