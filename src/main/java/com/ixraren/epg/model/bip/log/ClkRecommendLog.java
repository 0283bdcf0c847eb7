/*
 * Records a click on a recommended channel. The constructor copies the click details from a
 * RecommendLogFactory into public fields. generateItemData writes those fields into the inherited
 * mItemMap under short keys. The base class adds the shared metadata and builds the final log
 * string in generateLog.
 */
package com.ixraren.epg.model.bip.log;

import com.ixraren.epg.model.bip.model.RecommendLogFactory;

public class ClkRecommendLog extends RecommendLog {
    private static final String ACTION_STR = "act";
    private static final String JUMP_STR = "jump";
    private static final String SOURCE_STR = "sc";
    private static final String CURRENTCHANNELID_STR = "chnCurID";
    private static final String CURRENTCHANNELTITLE_STR = "chnCurTitle";
    private static final String ALLOFCHANNELIDS_STR = "chnAll";
    private static final String NUMBEROFCHANNEL_STR = "chnNum";
    private static final String CHANNELID_STR = "chn";
    private static final String TITLE_STR = "title";
    private static final String UUID_STR = "uuid";
    private static final String RANK_STR = "rk";
    private static final String ALGORITHM_STR = "al";
    private static final String VIDEOSOURCE_STR = "vsc";


    public String action;
    /**
     * Kept as a byte and written to the map as its decimal number.
     */
    public byte jump;// byte
    public int source;
    public int currentchannelid;
    public String currentchanneltitle;
    public String allofchannelids;
    public int numberofchannel;
    public int channelid;
    public String title;
    public String uuid;
    public int rank;
    public String algorithm;
    public String videosource;

    /**
     * The values are copied once, at construction. Changing the factory later does not change this
     * log, but the public fields can still be set directly before the log is generated.
     */
    public ClkRecommendLog(RecommendLogFactory mRecommendLogFactory) {
        super(mRecommendLogFactory);
        this.action = mRecommendLogFactory.action;
        this.jump = mRecommendLogFactory.jump;
        this.source = mRecommendLogFactory.source;
        this.currentchannelid = mRecommendLogFactory.currentchannelid;
        this.currentchanneltitle = mRecommendLogFactory.currentchanneltitle;
        this.allofchannelids = mRecommendLogFactory.allofchannelids;
        this.numberofchannel = mRecommendLogFactory.numberofchannel;
        this.channelid = mRecommendLogFactory.channelid;
        this.title = mRecommendLogFactory.title;
        this.uuid = mRecommendLogFactory.uuid;
        this.rank = mRecommendLogFactory.rank;
        this.algorithm = mRecommendLogFactory.algorithm;
        this.videosource = mRecommendLogFactory.videosource;
    }

    @Override
    public void generateItemData() {
        // The map is cleared first so that a second generateLog call on the same instance does not
        // keep entries from the first.
        mItemMap.clear();
        mItemMap.put(ACTION_STR, action == null ? "" : action);// 点击动作
        mItemMap.put(JUMP_STR, "" + (int) jump);// 跳转类型
        mItemMap.put(SOURCE_STR, "" + source);// 数据源
        // -1 marks "no current channel" and is written as "". Any other value, including 0, is
        // written as a number.
        mItemMap.put(CURRENTCHANNELID_STR, currentchannelid == -1 ? "" : "" + currentchannelid);// 当前频道ID
        mItemMap.put(CURRENTCHANNELTITLE_STR, currentchanneltitle == null ? "" : currentchanneltitle);// 当前频道标题
        // Stored as given, with no null-to-empty substitution, unlike the string fields around it.
        mItemMap.put(ALLOFCHANNELIDS_STR, allofchannelids);// 曝光的频道列表
        mItemMap.put(NUMBEROFCHANNEL_STR, "" + numberofchannel);// 曝光的频道数量
        // channelid, rank and numberofchannel are always written, even when 0, because ints cannot
        // be null.
        mItemMap.put(CHANNELID_STR, "" + channelid);// 点击的频道ID
        mItemMap.put(TITLE_STR, title == null ? "" : title);// 点击的频道标题
        mItemMap.put(UUID_STR, uuid == null ? "" : uuid);
        mItemMap.put(RANK_STR, "" + rank);// 位置
        mItemMap.put(ALGORITHM_STR, algorithm == null ? "" : algorithm);// 算法ID
        mItemMap.put(VIDEOSOURCE_STR, videosource == null ? "" : videosource);
    }
}
