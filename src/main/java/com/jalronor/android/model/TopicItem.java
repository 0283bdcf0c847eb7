/*
 * Reads one entry of a topic list from JSON. The constructor first reads the shared display
 * fields, then uses the numeric "type", or the default type, to choose what goes into data: a
 * ParsePlayItem, WebVideoItem or AppItem built from the same object, an Integer id, a
 * liveChannelId string, or a TransferData built from the nested "data" object. parserTopicItems
 * maps a JSON array onto items. getDataName turns the stored data into text, and originalJson
 * keeps the source object.
 */
package com.jalronor.android.model;

import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicItem {
    /**
     * Types are compared by ordinal, so the JSON number is the position: 0 None, 1 TOPICPLAYITEM,
     * up to 9 TRANSFERDATA. None and TOPICWEBVIDEOCOLLECTION have no branch below, so their data
     * stays null. Reordering the constants changes what each number means.
     */
    public static enum TopicItemType {None, TOPICPLAYITEM, TOPICWEBVIDEOITEM, TOPICWEBVIDEO, TOPICLIVECHANNEL, TOPICSTAR, TOPIC, MARKET, TOPICWEBVIDEOCOLLECTION, TRANSFERDATA}
    public String icon;
    public String name;
    public String desc;
    public int id;
    public boolean isNew;
    public String albumDesc;
    public String author;
    public int videoDefinition;
    public String log_view;
    public String log_click;
    /**
     * Holds an Integer, a String, a ParsePlayItem, a WebVideoItem, an AppItem or a TransferData,
     * chosen by topicItemType, or stays null.
     */
    public Object data;
    public int topicItemType;
    public JSONObject originalJson;

    public TopicItem() {
    }

    public TopicItem(JSONObject jsonObject) {
        // Default type 0 is None, so an item without "type" built this way gets no data.
        this(jsonObject, 0);
    }

    public TopicItem(JSONObject jsonObject, int defaultType) {
        // Assigned before the null check, so null input leaves originalJson null and every field
        // at its default.
        originalJson = jsonObject;
        if (jsonObject == null) return;
        try {
            topicItemType = JsonUtil.getJsonInt(jsonObject, "type", defaultType);
            name = JsonUtil.getJsonString(jsonObject, "title", "");
            desc = JsonUtil.getJsonString(jsonObject, "label", "");
            albumDesc = JsonUtil.getJsonString(jsonObject, "desc", "");
            author = JsonUtil.getJsonString(jsonObject, "author", "");
            videoDefinition = JsonUtil.getJsonInt(jsonObject, "vd", 0);
            // "thumbnail" wins when both keys exist. icon is set only if one of the two keys is
            // present.
            if (jsonObject.has("thumbnail"))
                icon = JsonUtil.getJsonString(jsonObject, "thumbnail");
            else if (jsonObject.has("imageUrl"))
                icon = JsonUtil.getJsonString(jsonObject, "imageUrl");
            // Only the value 1 counts as new.
            isNew = JsonUtil.getJsonInt(jsonObject, "new", 0) == 1;
            log_view = JsonUtil.getJsonString(jsonObject, "log_view");
            log_click = JsonUtil.getJsonString(jsonObject, "log_click");

            if (this.topicItemType == TopicItemType.TOPICPLAYITEM.ordinal()) {
                this.data = new ParsePlayItem(jsonObject);
            } else if (this.topicItemType == TopicItemType.TOPICWEBVIDEOITEM.ordinal()) {
                this.data = new WebVideoItem(jsonObject);
            } else if (this.topicItemType == TopicItemType.TOPICWEBVIDEO.ordinal()) {
                // "vid" is preferred over "id". If neither key is present, data stays null.
                if (jsonObject.has("vid"))
                    this.data = JsonUtil.getJsonInt(jsonObject, "vid", 0);
                else if (jsonObject.has("id"))
                    this.data = JsonUtil.getJsonInt(jsonObject, "id", 0);
            } else if (this.topicItemType == TopicItemType.TOPICSTAR.ordinal()) {
                this.data = JsonUtil.getJsonInt(jsonObject, "starId", 0);
            } else if (this.topicItemType == TopicItemType.TOPICLIVECHANNEL.ordinal()) {
                this.data = JsonUtil.getJsonString(jsonObject, "liveChannelId", null);
            } else if (this.topicItemType == TopicItemType.TOPIC.ordinal()) {
                // "childTopicId" is preferred over "topicId", and the id is stored as an Integer.
                if (jsonObject.has("childTopicId"))
                    this.data = JsonUtil.getJsonInt(jsonObject, "childTopicId", 0);
                else if (jsonObject.has("topicId"))
                    this.data = JsonUtil.getJsonInt(jsonObject, "topicId", 0);
            } else if (this.topicItemType == TopicItemType.MARKET.ordinal()) {
                this.data = new AppItem(jsonObject);
            } else if (this.topicItemType == TopicItemType.TRANSFERDATA.ordinal()) {
                JSONObject dataobj = JsonUtil.getJsonObject(jsonObject, "data");
                if (dataobj != null) {
                    TransferData tdata = new TransferData(dataobj);
                    // A nested entry with an empty title takes the item's own title. For example,
                    // {"title":"News","data":{"type":2}} gives the TransferData the title "News".
                    if (Utility.stringIsEmpty(tdata.title)) {
                        tdata.title = this.name;
                    }
                    this.data = tdata;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static ArrayList<TopicItem> parserTopicItems(JSONArray jsonArr) {
        // The default type is TOPIC, ordinal 6, so untyped entries in a topic's list are read as
        // child topics.
        return parserTopicItems(jsonArr, TopicItemType.TOPIC.ordinal());
    }

    public static ArrayList<TopicItem> parserTopicItems(JSONArray jsonArr, int defaultType) {
        // A null or empty array returns null, not an empty list.
        if (jsonArr == null || jsonArr.length() == 0) return null;
        ArrayList<TopicItem> itemlist = new ArrayList<TopicItem>();
        try {
            int len = jsonArr.length();
            for (int i = 0; i < len; i++) {
                Object o = jsonArr.get(i);
                if (o == null || !(o instanceof JSONObject))
                    continue;
                JSONObject jsonObj = (JSONObject) o;
                itemlist.add(new TopicItem(jsonObj, defaultType));
            }
        } catch (Exception ex) {

        }
        return itemlist;
    }

    public String getDataName() {
        if (this.data != null) {
            // Ids stored as Integer or String are returned as text, so Integer 42 gives "42".
            if (this.data instanceof Integer || this.data instanceof String) {
                return String.valueOf(this.data);
            }
            if (this.data instanceof AppItem) {
                return ((AppItem) this.data).title;
            }
            if (this.data instanceof ParsePlayItem) {
                return ((ParsePlayItem) this.data).title;
            }
            if (this.data instanceof WebVideoItem) {
                // For web videos the name is the video id, not a title.
                return String.valueOf(((WebVideoItem) this.data).videoId);
            }
        }
        // Returns an empty string when data is null or of any other type, such as TransferData.
        return "";
    }
}
