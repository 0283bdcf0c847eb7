/*
 * Reads a topic header from JSON: id, title, poster, thumbnail, background, new flag and partner.
 * parserTopicData builds one topic and also fills topicItems from its "list" through
 * TopicItem.parserTopicItems. parserTopicDatas reads a "list" of topics and builds headers only,
 * so each topicItems stays null.
 */
package com.jalronor.android.model;

import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Topic {

    public static enum TopicType {
        Normal, VodPlayList
    }

    public int id;
    public String title;
    public String topicPosterImg;
    public String topicBg;
    public boolean isNew;
    public String thumbnail;
    public ArrayList<TopicItem> topicItems;
    public String partner;

    public Topic(JSONObject jsonObject) {
        // Null or empty input leaves the defaults: null strings, id 0, isNew false.
        if (jsonObject == null || jsonObject.length() == 0) return;
        // Keys are read in order. An exception stops the reads that follow and keeps the fields
        // already set.
        try {
            if (jsonObject.has("topicId")) id = Utility.parseInt(jsonObject.get("topicId"));
            if (jsonObject.has("title")) title = jsonObject.getString("title");
            if (jsonObject.has("posterImg")) topicPosterImg = jsonObject.getString("posterImg");
            if (jsonObject.has("thumbnail")) thumbnail = jsonObject.getString("thumbnail");
            if (jsonObject.has("topicBg")) topicBg = jsonObject.getString("topicBg");
            if (jsonObject.has("new")) isNew = Utility.parseBoolean(jsonObject.get("new"));
            // partner is assigned whether or not the key is present, using whatever
            // JsonUtil.getJsonString returns.
            this.partner = JsonUtil.getJsonString(jsonObject, "partner");
        } catch (Exception ex){

        }
    }

    public static Topic parserTopicData(JSONObject jSon) {
        // Null or empty input returns null rather than an empty Topic.
        if (jSon == null || jSon.length() == 0) return null;
        Topic td = new Topic(jSon);
        if (jSon.has("list"))
            td.topicItems = TopicItem.parserTopicItems(JsonUtil.getJsonArray(jSon, "list"));
        return td;
    }

    public static ArrayList<Topic> parserTopicDatas(JSONObject jSon) {
        // A missing "list" returns null. A "list" that is present but empty gives an empty list.
        if (jSon == null || jSon.length() == 0 || !jSon.has("list")) return null;
        ArrayList<Topic> datas = new ArrayList<Topic>();
        try {
            JSONArray jsonArr = jSon.getJSONArray("list");
            if (jsonArr != null && jsonArr.length() > 0) {
                int len = jsonArr.length();
                for (int i = 0;i<len;i++){
                    Object o = jsonArr.get(i);
                    // Non-object elements are skipped, so [{"title":"A"}, "x"] yields one Topic.
                    if (o == null || !(o instanceof JSONObject))
                        continue;
                    datas.add(new Topic((JSONObject)o));
                }
            }
        } catch (Exception e) {
        }
        return datas;
    }

}
