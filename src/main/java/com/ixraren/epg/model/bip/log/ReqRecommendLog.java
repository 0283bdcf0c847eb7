/*
 * Adds the recommendation request item fields: action, source, current channel id and title, and
 * uuid. They are copied from the factory at construction, and generateItemData places them in the
 * item map that generateLog sends.
 */
package com.ixraren.epg.model.bip.log;

import com.ixraren.epg.model.bip.model.RecommendLogFactory;

public class ReqRecommendLog extends RecommendLog {
    private static final String ACTION_STR = "act";
    private static final String SOURCE_STR = "sc";
    private static final String CURRENT_CHANNELID_STR = "chnCurID";
    private static final String CURRENT_CHANNEL_TITLE_STR = "chnCurTitle";
    private static final String UUID_STR = "uuid";

    private String action;
    private int source;
    private int currentchannelid;
    private String currentchanneltitle;
    private String uuid;

    public ReqRecommendLog(RecommendLogFactory recommendLogFactory) {
        super(recommendLogFactory);

        this.action = recommendLogFactory.action;
        this.source = recommendLogFactory.source;
        this.currentchannelid = recommendLogFactory.currentchannelid;
        this.currentchanneltitle = recommendLogFactory.currentchanneltitle;
        this.uuid = recommendLogFactory.uuid;
    }

    @Override
    public void generateItemData() {
        // Cleared first because generateLog may run more than once on the same object.
        mItemMap.clear();
        mItemMap.put(ACTION_STR, null == action ? "" : action);
        mItemMap.put(SOURCE_STR, source + "");
        // A channel id of -1 is written as an empty value; any other id, for example 42, is
        // written as "42".
        mItemMap.put(CURRENT_CHANNELID_STR, (currentchannelid == -1 ? "" : (currentchannelid + "")));
        mItemMap.put(CURRENT_CHANNEL_TITLE_STR, null == currentchanneltitle ? "" : currentchanneltitle);
        mItemMap.put(UUID_STR, null == uuid ? "" : uuid);
    }
}
