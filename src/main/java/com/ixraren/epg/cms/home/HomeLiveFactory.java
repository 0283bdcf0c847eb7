/*
 * Reads a JSON object whose "data" array lists live channels and turns each element into a
 * TelevisionLiveInfo, added to the result as a HomeInfo. Each entry gets the LIVE item type, the
 * MIDDLE layout and the LIVE content type before its keys are read. The channel id, name, icon,
 * background and current program are then copied from the matching keys. Top-level keys other than
 * "data", and unknown keys inside an element, are skipped.
 */
package com.ixraren.epg.cms.home;

import android.text.TextUtils;
import android.util.JsonReader;

import com.ixraren.epg.HttpJsonFactoryBase;
import com.ixraren.epg.cms.home.live.TelevisionLiveInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HomeLiveFactory extends HttpJsonFactoryBase<ArrayList<HomeInfo>> {

    public HomeLiveFactory(String filePath) {
        super(filePath);
    }

    @Override
    protected ArrayList<HomeInfo> analysisData(JsonReader jsonReader) throws IOException {
        ArrayList<HomeInfo> dataList = new ArrayList<HomeInfo>(10);
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String name = jsonReader.nextName();
            if (name.equals("data")) {
                jsonReader.beginArray();
                while (jsonReader.hasNext()) {
                    jsonReader.beginObject();
                    TelevisionLiveInfo info = new TelevisionLiveInfo();
                    info.item_type = HomeInfo.HOME_ITEM_TYPE_LIVE;
                    info.layout_type = HomeInfo.HOME_LAYOUT_TYPE_MIDDLE;
                    info.content_type = HomeInfo.HOME_CONTENT_TYPE_LIVE;
                    // Each key's value must be consumed or skipped before the next nextName call,
                    // or the reader falls out of step and throws.
                    while (jsonReader.hasNext()) {
                        String subName = jsonReader.nextName();
                        if (subName.equals("tv_id")) {
                            info.content_id = jsonReader.nextInt();
                        } else if (subName.equals("tv_name")) {
                            String value = jsonReader.nextString();
                            // An empty string leaves the field unchanged, here and for the other
                            // text keys below.
                            if (!TextUtils.isEmpty(value)) {
                                info.title = value;
                            }
                        } else if (subName.equals("tv_icon")) {
                            String value = jsonReader.nextString();
                            if (!TextUtils.isEmpty(value)) {
                                info.icon = value;
                            }
                        } else if (subName.equals("tv_img")) {//大背景
                            String value = jsonReader.nextString();
                            if (!TextUtils.isEmpty(value)) {
                                info.bg = value;
                            }
                        } else if (subName.equals("current_begin")) {
                            String value = jsonReader.nextString();
                            if (!TextUtils.isEmpty(value)) {
                                info.programTime = value;
                            }
                        } else if (subName.equals("current_end")) {
                            String value = jsonReader.nextString();
                            if (!TextUtils.isEmpty(value)) {
                                // Appends to whatever current_begin stored, so key order matters:
                                // "19:30" then "20:15" gives "19:30-20:15", while an end that
                                // arrives first is overwritten when the begin comes.
                                info.programTime += ("-" + value);
                            }
                        } else if (subName.equals("current_play")) {
                            String value = jsonReader.nextString();
                            if (!TextUtils.isEmpty(value)) {
                                info.programName = value;
                            }
                        } else {
                            jsonReader.skipValue();
                        }
                    }
                    // An element with none of the known keys still becomes an entry that carries
                    // only the three fixed type codes.
                    dataList.add(info);
                    jsonReader.endObject();
                }
                jsonReader.endArray();
            } else {
                jsonReader.skipValue();
            }
        }
        jsonReader.endObject();
        return dataList;
    }

    @Override
    protected String createUri(List<String> params) {
        return null;
    }

    @Override
    public String getAssertFileName() {
        return "_live.json";
    }

    public static void main(String[] args) {
        System.out.println("test");
    }
}
