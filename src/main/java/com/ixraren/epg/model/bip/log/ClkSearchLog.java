/*
 * Records a click on a search result or keyword. The constructor copies every search-click field
 * from a SearchLogFactory. generateItemData maps those fields onto short keys in the inherited
 * mItemMap: null strings become "", and ints are always written as decimals. The metadata and the
 * final log string come from the base class's generateLog, which calls this method after building
 * the metadata.
 */
package com.ixraren.epg.model.bip.log;

import com.ixraren.epg.model.bip.model.SearchLogFactory;

public class ClkSearchLog extends SearchLog {
    private static final String ACTION_STR = "act";
    private static final String KEYWORD_STR = "kw";
    private static final String SOURCE_STR = "sc";
    private static final String JUMP_STR = "jump";
    private static final String CHANNELID_STR = "chn";
    private static final String TITLE_STR = "title";
    private static final String RANK_STR = "rk";
    private static final String CATALOG_STR = "cata";
    private static final String SUBCATALOG_STR = "subcata";
    private static final String PAGE_STR = "pg";
    private static final String CHANNELSOURCE_STR = "chnsc";
    private static final String CHANNELTYPE_STR = "chntype";
    private static final String VIDEOSOURCE_STR = "vsc";
    private static final String CONTEXT_STR = "context";


    public String action;
    public String keyword;
    public int source;
    public byte jump;
    public String channelid;
    public String title;
    public int rank;
    public String catalog;
    public String subcatalog;
    public int page;
    public int channelsource;
    public int channeltype;
    public String videosource;
    public String context;

    /**
     * The fields are copied at construction, so later changes to the factory do not reach this
     * instance.
     */
    public ClkSearchLog(SearchLogFactory mSearchLogFactory) {
        super(mSearchLogFactory);
        this.action = mSearchLogFactory.action;
        this.keyword = mSearchLogFactory.keyword;
        this.source = mSearchLogFactory.source;
        this.jump = mSearchLogFactory.jump;
        this.channelid = mSearchLogFactory.channelid;
        this.title = mSearchLogFactory.title;
        this.rank = mSearchLogFactory.rank;
        this.catalog = mSearchLogFactory.catalog;
        this.subcatalog = mSearchLogFactory.subcatalog;
        this.page = mSearchLogFactory.page;
        this.channelsource = mSearchLogFactory.channelsource;
        this.channeltype = mSearchLogFactory.channeltype;
        this.videosource = mSearchLogFactory.videosource;
        this.context = mSearchLogFactory.context;
    }

    @Override
    public void generateItemData() {
        // The map is cleared so that repeated generateLog calls start from an empty item set.
        mItemMap.clear();
        mItemMap.put(ACTION_STR, action == null ? "" : action);// 点击动作
        mItemMap.put(KEYWORD_STR, keyword == null ? "" : keyword);// 关键词
        mItemMap.put(SOURCE_STR, "" + source);// 数据源
        // The byte is cast to int and written as a decimal. Example: jump 1 gives "1".
        mItemMap.put(JUMP_STR, "" + (int) jump);// 跳转类型
        // A null channel ID becomes "", and any other value is written as it is.
        mItemMap.put(CHANNELID_STR, channelid != null ? "" + channelid : "");// 点击的频道ID
        mItemMap.put(TITLE_STR, title == null ? "" : title);// 频道标题或关键词下载地址
        mItemMap.put(RANK_STR, "" + rank);// 位置
        mItemMap.put(CATALOG_STR, catalog == null ? "" : catalog);// 频道类型、关键词被点击时所在的大栏目
        mItemMap.put(SUBCATALOG_STR, subcatalog == null ? "" : subcatalog);// 如果频道类型为电视剧、动漫、综艺、电影，关键词被点击时所在的小栏目
        // page, channelsource and channeltype are written even when 0, so these keys are always
        // present.
        mItemMap.put(PAGE_STR, "" + page);// 当前页
        mItemMap.put(CHANNELSOURCE_STR, "" + channelsource);// 频道来源
        mItemMap.put(CHANNELTYPE_STR, "" + channeltype);// 只有频道才有这个类型标识（点播，直播，轮播，TB）
        mItemMap.put(VIDEOSOURCE_STR, videosource == null ? "" : videosource);
        mItemMap.put(CONTEXT_STR, context == null ? "" : context);// 搜索上下文内容
    }
}
