/*
 * Loads TV station groups from the CMS live_list path and parses them into a TVStationGroups
 * holder. groupId picks the mode: zero asks for all groups and expects data as an array of groups.
 * Any other value asks for that one group and expects data as a single object, which is still
 * stored as a one-element list. The optional less value is added to the query, and each group's
 * content array is parsed into TVStation objects by praseGroupObj.
 */
package com.ixraren.epg.cms.television;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.Log;

import com.ixraren.epg.HttpJsonFactoryBase;
import com.ixraren.epg.cms.television.model.TVStation;
import com.ixraren.epg.cms.television.model.TVStationGroup;
import com.ixraren.epg.cms.television.model.TVStationGroups;
import com.ixraren.epg.utils.UriUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TVGroupFactory extends HttpJsonFactoryBase<TVStationGroups> {
    /**
     * Zero means all groups. This value decides both the URI path and whether data is read as an
     * array or an object, so the two always agree.
     */
    private long groupId = 0;
    /**
     * Appended as the less query value only when non-empty; null or empty leaves it out.
     */
    private String less = null;
    // 默认返回多个分组
    public TVGroupFactory() {

    }

    public TVGroupFactory(long groupId) {
        this.groupId = groupId;
    }

    public TVGroupFactory(long groupId, String less) {
        this.groupId = groupId;
        this.less = less;
    }

    /*********
     * {"code":0, "message":"搜索, "data"{ "id":3, "title":"搜索", "content" [
     * {"content_id": 2, "title": "搜索", "icon": "aaaaa", "current_play":
     * "搜索", "id": 1 },...... ] } }
     */
    @Override
    protected TVStationGroups analysisData(JsonReader reader) throws IOException {
        
        TVStationGroups tvGroup = new TVStationGroups();
        Log.e("-----","michael TVStationGroups AnalysisData");
        // A null reader returns an empty holder with no code, message or data set.
        if(reader != null) {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("code".equals(name)) {
                    int code = reader.nextInt();
                    tvGroup.setCode(code);
                } else if ("message".equals(name)) {
                    String messsage = reader.nextString();
                    tvGroup.setMessage(messsage);
                } else if ("data".equals(name)) {
                    List<TVStationGroup> data = new ArrayList<TVStationGroup>();
                    tvGroup.setData(data);    
                    // The data shape must match the request mode set by groupId; calling
                    // beginArray on an object, or beginObject on an array, makes JsonReader throw
                    // IllegalStateException.
                    if (groupId == 0) {
                        reader.beginArray();
                        while(reader.hasNext()) {
                            TVStationGroup group = praseGroupObj(reader);
                            data.add(group);
                        }
                        reader.endArray();
                    } else {
                        TVStationGroup group = praseGroupObj(reader);
                        data.add(group);
                    }
                } else if("count".equals(name)) {
                    // do nothing for count
                    reader.nextInt();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        }
        Log.e("------tv group  " ,  tvGroup == null?"null":tvGroup.toString());
        return tvGroup;
    }

    @Override
    protected String createUri(final List<String> args) {
        String tail_of_uri;
        if(groupId == 0) {
            // The current time in milliseconds is appended as a bare query item, so every call
            // yields a different URI. For groupId 7 and less "hd" the result is the CMS host
            // followed by live_list/7?&version=3&<millis>&less=hd. args is not used.
            tail_of_uri = "live_list?&version=3&" + System.currentTimeMillis();
        } else {
            tail_of_uri = "live_list/" + groupId + "?&version=3&" + System.currentTimeMillis();
        }
        if (!TextUtils.isEmpty(less)) {
            tail_of_uri += "&less=" + less;
        }
        Log.e("------live group: ", UriUtils.getCmsHost() + tail_of_uri);
        return UriUtils.getCmsHost() + tail_of_uri;
    }
    
    /**
     * Reads one group object: its title, its id and its content array of stations; unknown keys at
     * either level are skipped. Each TVStation is added to the list before its fields are read,
     * and fields missing from the JSON keep their defaults, zero or null.
     */
    private TVStationGroup praseGroupObj(JsonReader reader) throws IOException {
        String groupName = null;
        TVStationGroup group = new TVStationGroup();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if ("title".equals(name)) {
                groupName = reader.nextString();
                group.setTitle(groupName);
            } else if ("id".equals(name)) {
                long id = reader.nextLong();
                group.setId(id);
            } else if ("content".equals(name)) {
                // 频道分类的内容列表
                List<TVStation> tvStationList = new ArrayList<TVStation>();
                group.setContent(tvStationList);
                reader.beginArray();
                while (reader.hasNext()) {
                    TVStation tvStation = new TVStation();
                    tvStationList.add(tvStation);
                    reader.beginObject();
                    while (reader.hasNext()) {
                        name = reader.nextName();
                        if ("content_id".equals(name)) {
                            long content_id = reader.nextLong();
                            tvStation.setContent_id(content_id);
                        } else if ("title".equals(name)) {
                            String title = reader.nextString();
                            tvStation.setTitle(title);
                        } else if ("icon".equals(name)) {
                            String icon = reader.nextString();
                            tvStation.setIcon(icon);
                        } else if ("current_play".equals(name)) {
                            String current_play = reader.nextString();
                            tvStation.setCurrent_play(current_play);
                        } else if ("id".equals(name)) {
                            long id = reader.nextLong();
                            tvStation.setId(id);
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }

        }
        reader.endObject();
        return group;
    }
}
