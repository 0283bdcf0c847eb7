/*
 * Describes one tile: its text, tag, image, an action type with its argument, a background
 * gradient, and a rectangle given as width, height, left and top. A tile is built either from
 * plain values or from a JSON object, and the JSON "type" number picks a TileDataType by its
 * position.
 */
package com.jalronor.android.model;

import android.graphics.Color;

import com.belnovio.android.util.Utility;

import org.json.JSONObject;

public class TileData {

    /**
     * The JSON "type" number selects a constant by position, from 0 to 18. Reordering or inserting
     * constants changes which type an existing number maps to.
     */
    public static enum TileDataType {
        Topic, WebVideoInfo, Episode, WebVideo, Live, User, Setting, LiveChannel, Star, MediaUrl, PageUrl, VideoUrl, LiveUrl, App,
        VodPlayList, Activity, Game, PlayEpisode, VodPlayListInfo
    }

    public String title;
    public String subTitle;
    public int index;
    public int tag;
    public String image;
    public String icon;
    public String arg;
    public TileDataType type;
    public int colorOrientation;
    public int startColor;
    public int endColor;
    public float top;
    public float left;
    public float width;
    public float height;

    public TileData(String title, int tag, float w, float h, float l, float t, TileDataType type) {
        this.title = title;
        this.tag = tag;
        this.type = type;
        this.width = w;
        this.height = h;
        this.left = l;
        this.top = t;
    }

    /**
     * "title", "tag" and "layout" are required. getString on a missing key throws, and that
     * exception reaches the caller.
     */
    public TileData(JSONObject item, TileDataType type) throws Exception {
        this.type = type;
        this.title = item.getString("title");
        String bgString;

        if (item.has("desc"))
            this.subTitle = item.getString("desc");

        if (item.has("type")) {
            int t = Utility.parseInt(item.get("type"));
            TileDataType[] types = TileDataType.values();
            // A number out of range keeps the type passed in. For example, 19 keeps it, because
            // the indexes stop at 18.
            if (t >= 0 && t < types.length)
                this.type = types[t];
        }
        if (item.has("arg")) {
            this.arg = item.getString("arg");
        }
        this.tag = Utility.parseInt(item.get("tag"));
        String layoutString = item.getString("layout");
        // "layout" must have exactly four parts in the order width, height, left, top. For
        // example, "2,1,0,3" gives width 2, height 1, left 0, top 3. Any other count leaves all
        // four at 0.
        String[] layout = layoutString.split(",");
        if (layout.length == 4) {
            this.width = Float.parseFloat(layout[0]);
            this.height = Float.parseFloat(layout[1]);
            this.left = Float.parseFloat(layout[2]);
            this.top = Float.parseFloat(layout[3]);
        }

        if (item.has("bg")) {
            bgString = item.getString("bg");
            // "bg" lists start color, end color and orientation, as in "#FF0000,#0000FF,1". A
            // single color sets only startColor. A color that Color.parseColor can't read throws
            // out of the constructor.
            String[] bg = bgString.split(",");
            if (bg.length > 0) {
                startColor = Color.parseColor(bg[0]);
            }
            if (bg.length > 1) {
                endColor = Color.parseColor(bg[1]);
            }
            if (bg.length > 2) {
                colorOrientation = Utility.parseInt(bg[2]);
            }
        }

        if (item.has("image"))
            this.image = item.getString("image");



    }


}
