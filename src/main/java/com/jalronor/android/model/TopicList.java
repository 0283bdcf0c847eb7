/*
 * Holds one page of topics read from JSON. "total" goes into totalCount. When "list" is present,
 * the whole object goes to Topic.parserTopicDatas, which builds topic headers without their items.
 */
package com.jalronor.android.model;

import com.belnovio.android.util.Utility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicList {
    public int totalCount;
    public ArrayList<Topic> tpoics;

    public static TopicList parseJson(JSONObject jSonObject){
        if (jSonObject == null) return null;
        TopicList topicList = new TopicList();
        try {
            if (jSonObject.has("total")) {
                topicList.totalCount = Utility.parseInt(jSonObject.get("total"));
            }
            if (jSonObject.has("list")) {
              // The parent object is passed, not the array, because parserTopicDatas looks up
              // "list" itself.
              topicList.tpoics = Topic.parserTopicDatas(jSonObject);
            }
        } catch (JSONException e) {

        }
        return  topicList;
    }


}
