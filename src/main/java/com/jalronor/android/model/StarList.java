/*
 * Holds one page of stars read from a JSON object. "total" goes into totalCount, and the "list"
 * array goes to Star.parserJsonArray. outofDate and timeLabel are not set here.
 */
package com.jalronor.android.model;

import com.belnovio.android.util.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StarList {

    public int totalCount;
    public boolean outofDate;
    public String timeLabel;
    public ArrayList<Star> stars;

    public static StarList parseJson(JSONObject jSonObject){
        // A null object gives null. Any other object gives a StarList, even if it has neither key.
        if (jSonObject == null) return null;
        StarList starList = new StarList();
        try {
            if (jSonObject.has("total")) {
                starList.totalCount = Utility.parseInt(jSonObject.get("total"));
            }
            if (jSonObject.has("list")) {
                JSONArray arr = jSonObject.getJSONArray("list");
                // stars stays null when "list" is missing or empty.
                if (arr != null && arr.length() > 0) {
                    starList.stars = Star.parserJsonArray(arr);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  starList;
    }

}
