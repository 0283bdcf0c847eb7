/*
 * Live channel type built from JSON. It adds a cibnId and files itself under the LIVECIBN
 * category. It also holds fixed endpoint addresses for channel groups, channel lists by group id
 * and programs by channel id.
 */
package com.jalronor.android.model;

import com.belnovio.android.util.JsonUtil;

import org.json.JSONObject;

public class CIBNLiveChannel extends LiveChannel {

    public String cibnId = "";

    public static final String URL_CHANNELGROUP = "http://play.live.ott.cibntv.net:8080/broadcast/getChannelGroup";
    public static final String URL_CHANNELLIST = "http://play.live.ott.cibntv.net:8080/broadcast/getChannelList?channelGroupId=";
    public static final String URL_PROGRAMS = "http://play.live.ott.cibntv.net:8080/broadcast/getProgramAlltimeByChannelId?channelid=";
        
    public CIBNLiveChannel() {
        
    }
    
    public CIBNLiveChannel(JSONObject json) {
        super(json);
        this.cibnId = JsonUtil.getJsonString(json, "cibnId", "");
        // Set after super(json), so this value replaces any cid set there, and it is also appended
        // to categoryIds.
        this.cid = Category.LIVECIBN;
        this.categoryIds.add(this.cid);
    }
}
