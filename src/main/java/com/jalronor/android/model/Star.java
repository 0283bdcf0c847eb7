/*
 * Maps a JSON object with an image URL, a "startId" and a name onto a Star, and maps a JSON array
 * onto a list of them. parserJsonArray passes each object element to the JSONObject constructor.
 */
package com.jalronor.android.model;

import com.belnovio.android.util.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Star {

    public String name;

    public String icon;

    public int id;

    public Star() {
    }

    public Star(JSONObject jsonObject) {
        // Null or empty input leaves the defaults: null strings and id 0.
        if (jsonObject == null || jsonObject.length() == 0)
            return;
        try {
            if (jsonObject.has("imageUrl"))
                icon = jsonObject.getString("imageUrl");
            if (jsonObject.has("startId"))
                id = Utility.parseInt(jsonObject.get("startId"));
            if (jsonObject.has("name"))
                name = jsonObject.getString("name");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static ArrayList<Star> parserJsonArray(JSONArray jsonArr) {
        // A null or empty array returns null, not an empty list, so callers must check for null.
        if (jsonArr == null || jsonArr.length()==0)   return null;
        ArrayList<Star> stars = new ArrayList<Star>();
        try {
            int len = jsonArr.length();
            for (int i = 0;i<len;i++){
                 Object o = jsonArr.get(i);
                 // Elements of other types are skipped, so [{"name":"A"}, 5] yields one Star.
                 if (o == null || !(o instanceof  JSONObject))
                     continue;
                stars.add(new Star((JSONObject)o));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return  stars;
    }
}
