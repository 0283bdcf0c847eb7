/*
 * Prunes a resource directory's JSON layout files so that only content whose "cd" conditions hold
 * on this device and at this moment is kept. filterResourceDir reads config.json and drops failing
 * panels, along with the tab-file widget children at the same indexes. It then drops failing,
 * replaced or duplicate-layout tiles from each panel and its panel file, and finally removes the
 * posters of everything dropped from images.json. matchCdConditions decides each case by chaining
 * the match* helpers, each of which takes a list of rules plus a flag saying whether a match is
 * required or forbidden. All members are static and no state is kept between calls, so each run
 * works from what is on disk.
 */
package com.belnovio.dataplugin;

import com.belnovio.android.common.BaseContentProvider;
import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 滤掉配置中cd条件不满足的tab
 */
public final class PanelConfigFilter {

    /**
     * Returns a new list of the non-empty entries of ja, lowercased and in order; a null array
     * yields an empty list, so callers never receive null.
     */
    private static ArrayList<String> toLowerStringList(JSONArray ja) {
        ArrayList<String> a = new ArrayList<String>();
        if (ja != null) {
            for (int i = 0; i < ja.length(); i++) {
                String v = JsonUtil.getJsonString(ja, i);
                if (!Utility.stringIsEmpty(v))
                    a.add(v.toLowerCase());
            }
        }
        return a;
    }

    /**
     * Collects the poster references of one tile definition: a string "poster" is added as is,
     * while an array contributes each of its non-empty string entries. Any other type, a missing
     * key or a null tile yields an empty list; the result feeds the poster list that
     * filterResourceDir later uses to prune images.json.
     */
    private static ArrayList<String> getPosterUrls(JSONObject tile_def) {
        ArrayList<String> result = new ArrayList<String>();
        if (tile_def != null && tile_def.has("poster")) {
            Object data = null;
            try {
                data = tile_def.get("poster");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (data != null) {
                if (data instanceof String) {
                    result.add((String) data);
                    Utility.LogD("Debug", "found invalid image: " + data);
                } else if (data instanceof JSONArray) {
                    for (int i = 0; i < ((JSONArray) data).length(); i++) {
                        String url = JsonUtil.getJsonString(((JSONArray) data), i);
                        if (!Utility.stringIsEmpty(url)) {
                            result.add(url);
                            Utility.LogD("Debug", "found invalid image: " + url);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 根据配置过滤掉不符合的tab
     */
    public static boolean filterResourceDir(String resourceDir) {
        // Returns true only after every phase has run. False means it stopped early (no parsable
        // config, no tab file name or file, no panels, no children array in the tab file) or a
        // Throwable was caught, in which case any files already saved stay written.
        try {
            long startTime = System.currentTimeMillis();
            String configFile = Utility.combinePath(resourceDir, "config.json");
            String configContent = Utility.readFile(configFile);
            JSONObject json = JsonUtil.getJsonObject(configContent);
            if (json == null)
                return false;
            String tabFile = null;
            // tab.file names the tab layout file relative to resourceDir; tab.startindex, default
            // 0, is an index into panels that is shifted down when earlier panels are removed.
            tabFile = JsonUtil.getJsonString(JsonUtil.getJsonObject(json, "tab"), "file");
            if (Utility.stringIsEmpty(tabFile))
                return false;
            int tabIndex = JsonUtil.getJsonInt(JsonUtil.getJsonObject(json, "tab"), "startindex", 0);
            boolean bTabIndexChanged = false;
            String tabInfoFile = Utility.combinePath(resourceDir, tabFile);
            if (!Utility.isFileExists(tabInfoFile))
                return false;
            JSONArray panels = JsonUtil.getJsonArray(json, "panels");
            if (panels == null || panels.length() == 0)
                return false;
            ArrayList<String> poster_list = new ArrayList<String>();
            ArrayList<JSONObject> new_panels = new ArrayList<JSONObject>();
            ArrayList<Integer> panelIndex2remove = new ArrayList<Integer>();
            int countTabBeforeIndex = 0;//tabindex之前的tab有被清除的数量
            // Phase one: each panel whose cd fails is recorded by its index in panels, and the
            // poster URLs of all its tiles are queued for removal from images.json; null entries
            // are skipped and so end up in neither list.
            for (int i = 0; i < panels.length(); i++) {
                JSONObject panel = JsonUtil.getJsonObject(panels, i);
                if (panel == null)
                    continue;
                JSONObject cd = JsonUtil.getJsonObject(panel, "cd");
                // "cocos2d" is the data type every cd in this class is checked against, so dt and
                // dt_ rules are compared with that value.
                if (!matchCdConditions(cd, "cocos2d")) {
                    panelIndex2remove.add(i);
                    // Only removals strictly before the start index shift it; e.g. startindex 3
                    // with panels 0 and 2 removed gives a count of 2 and a new startindex of 1,
                    // while removing panel 3 itself leaves the value at 3.
                    if (tabIndex > 0) {
                        if (tabIndex > i)
                            countTabBeforeIndex++;
                    }
                    poster_list.addAll(getTileImageUrls(panel));
                    Utility.LogD("Debug", "remove invalid panel, index=" + String.valueOf(i));
                } else
                    new_panels.add(panel);
            }
            if (countTabBeforeIndex > 0) {
                tabIndex -= countTabBeforeIndex;
                if (tabIndex < 0)
                    tabIndex = 0;
                bTabIndexChanged = true;
            }
            // The tab file's widgetTree.children are taken to line up index for index with the
            // panels array, so the indexes recorded above are dropped there too before both files
            // are rewritten.
            if (panelIndex2remove.size() > 0) {
                String panelInfoStr = Utility.readFile(tabInfoFile);
                JSONObject panelInfo = JsonUtil.getJsonObject(panelInfoStr);
                JSONObject widgetTree = JsonUtil.getJsonObject(panelInfo, "widgetTree");
                JSONArray children = JsonUtil.getJsonArray(widgetTree, "children");
                if (children == null)
                    return false;
                ArrayList<JSONObject> new_children = new ArrayList<JSONObject>();
                for (int i = 0; i < children.length(); i++) {
                    // contains on a list of Integer with an int argument autoboxes, so this
                    // compares index values, not list positions.
                    if (!panelIndex2remove.contains(i))
                        new_children.add(JsonUtil.getJsonObject(children, i));
                    else
                        Utility.LogD("Debug", "remove invalid tab, index=" + String.valueOf(i));
                }
                try {
                    widgetTree.put("children", new JSONArray(new_children));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // From here on panels holds only the kept panels, so phase two visits just the
                // panels that survived phase one; with no removals it is still the original array.
                panels = new JSONArray(new_panels);
                try {
                    json.put("panels", panels);
                    // startindex is written back only when an earlier panel was removed, and only
                    // if the tab object exists.
                    if (bTabIndexChanged) {
                        JSONObject tabObject = JsonUtil.getJsonObject(json, "tab");
                        if (tabObject != null) {
                            tabObject.put("startindex", tabIndex);
                            json.put("tab", tabObject);
                            Utility.LogD("Debug", "change startindex, startindex=" + String.valueOf(tabIndex));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Saved only when at least one panel was removed; a JSONException from a put above
                // is printed and the save still happens.
                Utility.saveFile(tabInfoFile, panelInfo.toString());
                Utility.saveFile(configFile, json.toString());
            }
            // Phase two, for each surviving panel that names an existing panel file and has
            // tile_defs: tags to drop are gathered in tile_ids, then removed from the panel's
            // tile_defs in config.json and from the panel file's widgets.
            for (int i = 0; i < panels.length(); i++) {
                JSONObject panel = JsonUtil.getJsonObject(panels, i);
                if (panel == null)
                    continue;
                String panelFile = JsonUtil.getJsonString(panel, "file");
                if (Utility.stringIsEmpty(panelFile))
                    continue;
                panelFile = Utility.combinePath(resourceDir, panelFile);
                if (!Utility.isFileExists(panelFile))
                    continue;
                JSONArray tile_defs = JsonUtil.getJsonArray(panel, "tile_defs");
                if (tile_defs == null || tile_defs.length() == 0)
                    continue;
                ArrayList<Integer> tile_ids = new ArrayList<Integer>();
                ArrayList<String> already_layouts = new ArrayList<String>();
                // First pass: a tile with a positive tag that fails its cd is dropped. A tile that
                // passes and names replace > 0 causes the tile whose tag equals replace to be
                // dropped instead. Tags of 0 or less are never dropped, and a tag already in
                // tile_ids is not evaluated again.
                for (int k = 0; k < tile_defs.length(); k++) {
                    JSONObject td = JsonUtil.getJsonObject(tile_defs, k);
                    if (td == null)
                        continue;
                    int tag = JsonUtil.getJsonInt(td, "tag", 0);
                    int replace = JsonUtil.getJsonInt(td, "replace", 0);
                    if (tag <= 0 || tile_ids.contains(tag))
                        continue;
                    JSONObject cd = JsonUtil.getJsonObject(td, "cd");
                    if (!matchCdConditions(cd, "cocos2d")) {
                        tile_ids.add(tag);
                        Utility.LogD("Debug", "found invalid tile, tag=" + String.valueOf(tag));
                    } else if (replace > 0 && !tile_ids.contains(replace)) {
                        tile_ids.add(replace);
                        Utility.LogD("Debug", "found replaced tile, tag=" + String.valueOf(replace));
                    }
                }
                // Second pass: among tiles still kept, only the first one with a given non-empty
                // layout stays; e.g. tags 5 and 6 both with layout "grid" keep 5 and drop 6. Tiles
                // dropped in the first pass do not claim their layout.
                for (int k = 0; k < tile_defs.length(); k++) {
                    JSONObject td = JsonUtil.getJsonObject(tile_defs, k);
                    if (td == null)
                        continue;
                    int tag = JsonUtil.getJsonInt(td, "tag", 0);
                    if (tag <= 0 || tile_ids.contains(tag))
                        continue;
                    String layout = JsonUtil.getJsonString(td, "layout");
                    if (Utility.stringIsEmpty(layout))
                        continue;
                    if (!already_layouts.contains(layout)) {
                        already_layouts.add(layout);
                    } else {
                        tile_ids.add(tag);
                        Utility.LogD("Debug", "found duplicated tile, tag=" + String.valueOf(tag));
                    }
                }
                // Rewrites happen only when something is dropped; the posters of dropped tiles
                // join poster_list so their images can be pruned in phase three.
                if (tile_ids.size() > 0) {
                    ArrayList<JSONObject> tds = new ArrayList<JSONObject>();
                    for (int k = 0; k < tile_defs.length(); k++) {
                        JSONObject td = JsonUtil.getJsonObject(tile_defs, k);
                        if (td == null)
                            continue;
                        int tag = JsonUtil.getJsonInt(td, "tag", 0);
                        // Matching is by tag value, so every definition sharing a dropped tag is
                        // removed, not just the first.
                        if (tile_ids.contains(tag)) {
                            Utility.LogD("Debug", "remove invalid tile, tag=" + String.valueOf(tag));
                            poster_list.addAll(getPosterUrls(td));
                        } else
                            tds.add(td);
                    }
                    try {
                        panel.put("tile_defs", new JSONArray(tds));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // If the panel file does not parse or yields no tileItems array, this panel is
                    // skipped before its config save below, though its tile_defs in the in-memory
                    // config have already been replaced.
                    String panelFileStr = Utility.readFile(panelFile);
                    JSONObject panelInfo = JsonUtil.getJsonObject(panelFileStr);
                    if (panelInfo == null)
                        continue;
                    // The tile widgets are expected as the children of the first child of
                    // widgetTree in the panel file.
                    JSONObject root = JsonUtil.getJsonObject(JsonUtil.getJsonArray(JsonUtil.getJsonObject(panelInfo, "widgetTree"), "children"), 0);
                    JSONArray tileItems = JsonUtil.getJsonArray(root, "children");
                    if (tileItems == null)
                        continue;
                    ArrayList<JSONObject> new_child = new ArrayList<JSONObject>();
                    // An item is kept only when it has an options object whose tag is not in
                    // tile_ids; null items and items without options are dropped as well.
                    for (int k = 0; k < tileItems.length(); k++) {
                        JSONObject item = JsonUtil.getJsonObject(tileItems, k);
                        if (item == null)
                            continue;
                        JSONObject options = JsonUtil.getJsonObject(item, "options");
                        if (options != null) {
                            int tag = JsonUtil.getJsonInt(options, "tag", 0);
                            if (!tile_ids.contains(tag))
                                new_child.add(item);
                            else
                                Utility.LogD("Debug", "remove invalid tile panel, tag=" + String.valueOf(tag));
                        }
                    }
                    tile_defs = new JSONArray(new_child);
                    try {
                        root.put("children", tile_defs);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Utility.saveFile(panelFile, panelInfo.toString());
                }
                // config.json is rewritten after each panel that gets this far, so tile_defs
                // changes reach disk as each panel is processed.
                Utility.saveFile(configFile, json.toString());
            }
            // Phase three: images.json is a flat JSON array of strings. An entry is removed when
            // Utility.getFileName of it is found in poster_list, and the file is rewritten only if
            // it had at least one entry.
            if (poster_list.size() > 0) {
                String imageListFile = Utility.combinePath(resourceDir, "images.json");
                JSONArray imagesJson = JsonUtil.getJsonArray(Utility.readFile(imageListFile));
                if (imagesJson != null && imagesJson.length() > 0) {
                    ArrayList<String> imagelist = new ArrayList<String>();
                    for (int i = 0; i < imagesJson.length(); i++) {
                        String img = JsonUtil.getJsonString(imagesJson, i);
                        if (Utility.stringIsEmpty(img))
                            continue;
                        if (!poster_list.contains(Utility.getFileName(img)))
                            imagelist.add(img);
                        else
                            Utility.LogD("Debug", "remove invalid image: " + img);
                    }
                    Utility.saveFile(imageListFile, new JSONArray(imagelist).toString());
                }
            }
            Utility.LogD("Debug", "handleIndexRes duration=" + String.valueOf(System.currentTimeMillis() - startTime));
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判定当前时间是否在指定的时间范围之内
     *
     * @param dateTime 时间范围，格式: yyyy-MM-dd HH:mm:ss~yyyy-MM-dd HH:mm:ss
     */
    private static boolean isInDateRange(String dateTime, long now) {
        // Both bounds are inclusive and now is in epoch milliseconds, parsed with
        // SimpleDateFormat's default time zone. A string that does not split into exactly two
        // parts, or that fails to parse, leaves result true, so it counts as in range.
        boolean result = true;
        try {
            String[] datetimeRange = dateTime.split("~");
            if (datetimeRange.length == 2) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                long beginTime = dateFormat.parse(datetimeRange[0]).getTime();
                long endTime = dateFormat.parse(datetimeRange[1]).getTime();
                if (now < beginTime || now > endTime)
                    result = false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    // "1" requires a TV device, "0" a non-TV device; negative or unparsable values always pass
    private static boolean matchTV(String jsonTV, boolean positive) {
        // Returns positive when the device's TV state equals the requested one and !positive
        // otherwise; e.g. "1" on a TV device gives true for the tv key and false for tv_.
        boolean ret = true;
        int tv = Utility.parseInt(jsonTV, -1);
        if (tv >= 0) {
            boolean bTV = (tv == 1);
            boolean bIsTV = Utility.isTV();
            ret = ((bIsTV == bTV) == positive);
            if (Utility.DEBUG) {
                Utility.LogD("Debug", String.format("checkTV ret=%s, positive=%s, json=%s", String.valueOf(ret), String.valueOf(positive), jsonTV));
            }
        }
        return ret;
    }

    /**
     * Rules are an exact version code such as "120" or an inclusive range "100-200"; a bound
     * Utility.parseInt cannot read falls back to 0 below or Integer.MAX_VALUE above, so "-200" and
     * "100-" are open-ended. Starting from !positive, the first rule matching the local code flips
     * the result to positive: for v the device must match a rule, for v_ it must match none. E.g.
     * local 150 with ["120","100-200"] matches on the second rule. A null or empty array, or one
     * with only empty strings, passes.
     */
    private static boolean matchVersion(JSONArray versions, boolean positive) {
        boolean ret = true;
        if (versions != null && versions.length() != 0) {
            ArrayList<String> versionStrings = toLowerStringList(versions);
            if (versionStrings == null || versionStrings.size() == 0)
                return ret;
            int local = Utility.getVersionCode();
            ret = !positive;
            for (int v = 0; v < versionStrings.size(); v++) {
                String versionString = versionStrings.get(v);
                if (Utility.stringIsEmpty(versionString))
                    continue;
                int index = versionString.indexOf("-");
                if (index < 0) {
                    if (local == Utility.parseInt(versionString)) {
                        ret = positive;
                        break;
                    }
                } else {
                    if (local >= Utility.parseInt(versionString.substring(0, index), 0) && local <= Utility.parseInt(versionString.substring((index + 1)), Integer.MAX_VALUE)) {
                        ret = positive;
                        break;
                    }
                }
            }

            if (Utility.DEBUG) {
                Utility.LogD("Debug", String.format("checkVersion ret=%s, positive=%s, json=%s", String.valueOf(ret), String.valueOf(positive), versions.toString()));
            }
        }
        return ret;
    }

    /**
     * Each rule is either a date-time range read by isInDateRange, which matches when now falls
     * inside it, or a "!"-separated list of ranges, which matches when now falls inside none of
     * them. The result starts at !positive and becomes positive at the first matching rule, so
     * time requires a match and time_ forbids one.
     */
    private static boolean matchDateTime(JSONArray dateTimeRanges, boolean positive, long now) {
        boolean ret = true;
        if (dateTimeRanges != null && dateTimeRanges.length() != 0) {
            ArrayList<String> dateTimeStrings = toLowerStringList(dateTimeRanges);
            if (dateTimeStrings == null || dateTimeStrings.size() == 0)
                return ret;
            ret = !positive;
            for (int v = 0; v < dateTimeStrings.size(); v++) {
                String dateTimeString = dateTimeStrings.get(v);
                if (Utility.stringIsEmpty(dateTimeString))
                    continue;
                if (!dateTimeString.contains("!")) {
                    if (isInDateRange(dateTimeString, now)) {
                        ret = positive;
                        break;
                    }
                } else {
                    String[] rangeArray = dateTimeString.split("!");
                    boolean isInannualDate = false;
                    if (rangeArray != null && rangeArray.length > 0) {
                        for (String rangeString : rangeArray) {
                            if (Utility.stringIsEmpty(rangeString))
                                continue;
                            if (isInDateRange(rangeString, now)) {
                                isInannualDate = true;
                                break;
                            }
                        }
                    }
                    if (!isInannualDate) {
                        ret = positive;
                        break;
                    }
                }
            }
            if (Utility.DEBUG) {
                Utility.LogD("Debug", String.format("checkDateTime now=%d, ret=%s, positive=%s, json=%s", now,
                        String.valueOf(ret), String.valueOf(positive), dateTimeRanges.toString()));
            }
        }
        return ret;
    }

    /**
     * Same rule shape, comparing cd_data_type case-insensitively: a plain rule matches when equal,
     * and a "!" rule such as "!a!b" matches any type other than a and b (the empty piece before
     * the first "!" is skipped). An empty cd_data_type, or a null or empty array, passes.
     */
    private static boolean matchCDDataType(JSONArray s, boolean positive, String cd_data_type) {
        boolean ret = true;
        if (!Utility.stringIsEmpty(cd_data_type) && s != null && s.length() != 0) {
            ArrayList<String> cdStrings = toLowerStringList(s);
            if (cdStrings == null || cdStrings.size() == 0)
                return ret;
            ret = !positive;
            for (int v = 0; v < cdStrings.size(); v++) {
                String str = cdStrings.get(v);
                if (Utility.stringIsEmpty(str))
                    continue;
                if (!str.contains("!")) {
                    if (cd_data_type.equalsIgnoreCase(str)) {
                        ret = positive;
                        break;
                    }
                } else {
                    String[] rangeArray = str.split("!");
                    boolean exsit = false;
                    if (rangeArray != null && rangeArray.length > 0) {
                        for (String value : rangeArray) {
                            if (Utility.stringIsEmpty(value))
                                continue;
                            if (cd_data_type.equalsIgnoreCase(value)) {
                                exsit = true;
                                break;
                            }
                        }
                    }
                    if (!exsit) {
                        ret = positive;
                        break;
                    }
                }
            }
            if (Utility.DEBUG) {
                Utility.LogD("Debug", String.format("checkCDDataType cdDataType=%s, ret=%s, positive=%s, json=%s", cd_data_type, String.valueOf(ret), String.valueOf(positive),
                        s.toString()));
            }
        }
        return ret;
    }

    /**
     * A null cd object passes. Otherwise each pair uses the plain key to require a match and the
     * key with a trailing underscore to forbid one, and all must pass. && stops at the first
     * failure, so later checks and their debug logs do not run. now is read once so every date and
     * time-of-day check sees the same instant.
     */
    private static boolean matchCdConditions(JSONObject json, String cd_data_type) {
        boolean pass = true;
        if (json != null) {
            long now = System.currentTimeMillis();
            pass = matchCDDataType(JsonUtil.getJsonArray(json, "dt"), true, cd_data_type)
                    && matchCDDataType(JsonUtil.getJsonArray(json, "dt_"), false, cd_data_type)
                    && matchTV(JsonUtil.getJsonString(json, "tv"), true)
                    && matchTV(JsonUtil.getJsonString(json, "tv_"), false)
                    && matchVersion(JsonUtil.getJsonArray(json, "v"), true)
                    && matchVersion(JsonUtil.getJsonArray(json, "v_"), false)
                    && matchMarket(JsonUtil.getJsonArray(json, "mc"), true)
                    && matchMarket(JsonUtil.getJsonArray(json, "mc_"), false)
                    && matchBus(JsonUtil.getJsonArray(json, "bus"), true)
                    && matchBus(JsonUtil.getJsonArray(json, "bus_"), false)
                    && matchBuildType(JsonUtil.getJsonArray(json, "bt"), true)
                    && matchBuildType(JsonUtil.getJsonArray(json, "bt_"), false)
                    && matchDateTime(JsonUtil.getJsonArray(json, "time"), true, now)
                    && matchDateTime(JsonUtil.getJsonArray(json, "time_"), false, now)
                    && matchTimeInDay(JsonUtil.getJsonArray(json, "timeinday"), true, now)
                    && matchTimeInDay(JsonUtil.getJsonArray(json, "timeinday_"), false, now)
                    && matchRegion(JsonUtil.getJsonArray(json, "region"), true)
                    && matchRegion(JsonUtil.getJsonArray(json, "region_"), false);
        }
        return pass;
    }

    /**
     * Gathers the poster references of every tile in a panel, used when the whole panel is
     * dropped; null tile entries add nothing because getPosterUrls returns an empty list for them.
     */
    private static ArrayList<String> getTileImageUrls(JSONObject panel) {
        ArrayList<String> result = new ArrayList<String>();
        JSONArray tile_defs = JsonUtil.getJsonArray(panel, "tile_defs");
        if (tile_defs != null) {
            for (int k = 0; k < tile_defs.length(); k++) {
                JSONObject tile_def = JsonUtil.getJsonObject(tile_defs, k);
                ArrayList<String> images = getPosterUrls(tile_def);
                if (images != null && images.size() > 0)
                    result.addAll(images);
            }
        }
        return result;
    }

    /**
     * Like isInDateRange, but each side holds only a time of day, which is prefixed with the date
     * of now to form two instants on the same day. E.g. "22:00:00~06:00:00": at 03:00 the start
     * moves back one day, so now is inside; at 23:00 the end moves forward one day, so now is
     * inside; at 12:00 the end moves to the next day but now is before 22:00, so the result is
     * false. Malformed input leaves the result true.
     */
    private static boolean isInDayTimeRange(String dateTime, long now) {
        boolean result = true;
        try {
            String[] datetimeRange = dateTime.split("~");
            if (datetimeRange.length == 2) {
                String today = new SimpleDateFormat("yyyy-MM-dd ").format(new Date(now));
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                long beginTime = dateFormat.parse(today + datetimeRange[0]).getTime();
                long endTime = dateFormat.parse(today + datetimeRange[1]).getTime();
                // a range whose end is not after its start runs into the next day
                if (endTime <= beginTime) {
                    if (now <= endTime)
                        beginTime -= 86400000L;
                    else
                        endTime += 86400000L;
                }
                if (now < beginTime || now > endTime)
                    result = false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Compares the market channel from BaseSetting, passed through Utility.checkNullString,
     * against the rules case-insensitively. A plain rule matches when equal, and a "!" rule
     * matches when the channel is none of its pieces; mc requires a match and mc_ forbids one.
     */
    private static boolean matchMarket(JSONArray markets, boolean positive) {
        boolean ret = true;
        if (markets != null && markets.length() != 0) {
            ArrayList<String> marketStrings = toLowerStringList(markets);
            if (marketStrings == null || marketStrings.size() == 0) {
                return ret;
            }
            String local = Utility.checkNullString(BaseSetting.getMarketChannel());
            ret = !positive;
            for (int v = 0; v < marketStrings.size(); v++) {
                String marketString = marketStrings.get(v);
                if (Utility.stringIsEmpty(marketString))
                    continue;
                if (!marketString.contains("!")) {
                    if (local.equalsIgnoreCase(marketString)) {
                        ret = positive;
                        break;
                    }
                } else {
                    String[] rangeArray = marketString.split("!");
                    boolean inBan = false;
                    if (rangeArray != null && rangeArray.length > 0) {
                        for (String ban : rangeArray) {
                            if (Utility.stringIsEmpty(ban))
                                continue;
                            if (local.equalsIgnoreCase(ban)) {
                                inBan = true;
                                break;
                            }
                        }
                    }
                    if (!inBan) {
                        ret = positive;
                        break;
                    }
                }
            }

            if (Utility.DEBUG) {
                Utility.LogD("Debug", String.format("checkMarket ret=%s, positive=%s, json=%s", String.valueOf(ret), String.valueOf(positive), markets.toString()));
            }
        }
        return ret;
    }

    /**
     * Rules are time-of-day ranges checked by isInDayTimeRange, or "!" lists that match when now
     * lies in none of the listed ranges. The result is handled as in matchDateTime, with timeinday
     * requiring and timeinday_ forbidding a match.
     */
    private static boolean matchTimeInDay(JSONArray times, boolean positive, long now) {
        boolean ret = true;
        if (times != null && times.length() != 0) {
            ArrayList<String> timeStrings = toLowerStringList(times);
            if (timeStrings == null || timeStrings.size() == 0) {
                return ret;
            }
            ret = !positive;
            for (int v = 0; v < timeStrings.size(); v++) {
                String timeString = timeStrings.get(v);
                if (Utility.stringIsEmpty(timeString))
                    continue;
                if (!timeString.contains("!")) {
                    if (isInDayTimeRange(timeString, now)) {
                        ret = positive;
                        break;
                    }
                } else {
                    String[] rangeArray = timeString.split("!");
                    boolean inBan = false;
                    if (rangeArray != null && rangeArray.length > 0) {
                        for (String ban : rangeArray) {
                            if (Utility.stringIsEmpty(ban))
                                continue;
                            if (isInDayTimeRange(ban, now)) {
                                inBan = true;
                                break;
                            }
                        }
                    }
                    if (!inBan) {
                        ret = positive;
                        break;
                    }
                }
            }

            if (Utility.DEBUG) {
                Utility.LogD("Debug", String.format("checkTimeInDay now=%d, ret=%s, positive=%s, json=%s", now,
                        String.valueOf(ret), String.valueOf(positive), times.toString()));
            }
        }
        return ret;
    }

    /**
     * Same matching as matchMarket, but against BaseSetting.getBus(); bus requires a match and
     * bus_ forbids one.
     */
    private static boolean matchBus(JSONArray buses, boolean positive) {
        boolean ret = true;
        if (buses != null && buses.length() != 0) {
            ArrayList<String> busStrings = toLowerStringList(buses);
            if (busStrings == null || busStrings.size() == 0) {
                return ret;
            }
            String local = Utility.checkNullString(BaseSetting.getBus());
            ret = !positive;
            for (int v = 0; v < busStrings.size(); v++) {
                String busString = busStrings.get(v);
                if (Utility.stringIsEmpty(busString))
                    continue;
                if (!busString.contains("!")) {
                    if (local.equalsIgnoreCase(busString)) {
                        ret = positive;
                        break;
                    }
                } else {
                    String[] rangeArray = busString.split("!");
                    boolean inBan = false;
                    if (rangeArray != null && rangeArray.length > 0) {
                        for (String ban : rangeArray) {
                            if (Utility.stringIsEmpty(ban))
                                continue;
                            if (local.equalsIgnoreCase(ban)) {
                                inBan = true;
                                break;
                            }
                        }
                    }
                    if (!inBan) {
                        ret = positive;
                        break;
                    }
                }
            }

            if (Utility.DEBUG) {
                Utility.LogD("Debug", String.format("checkBus ret=%s, positive=%s, json=%s", String.valueOf(ret), String.valueOf(positive), buses.toString()));
            }
        }
        return ret;
    }

    /**
     * Matching here is by substring: a plain rule matches when the local region string contains
     * it, and a "!" rule matches when the string contains none of its pieces. E.g. with a local
     * value of "x,y", the rule "y" matches and "!x" does not.
     */
    private static boolean matchRegion(JSONArray regions, boolean positive) {
        boolean ret = true;
        if (regions != null && regions.length() != 0) {
            ArrayList<String> regionStrings = toLowerStringList(regions);
            if (regionStrings == null || regionStrings.size() == 0)
                return ret;
            // The local value comes from the default content provider and is passed through
            // Utility.decode. When it is absent or empty, a built-in comma-separated default is
            // used, so a device with no stored region still has something to match.
            String local = BaseContentProvider.Default == null ? null : (String) BaseContentProvider.Default.getData(101, null);
            if (!Utility.stringIsEmpty(local)) {
                local = Utility.decode(local);
            }
            if (Utility.stringIsEmpty(local))
                local = "\u5317\u4eac,\u4e0a\u6d77,\u5e7f\u5dde,\u6df1\u5733";
            ret = !positive;
            for (int v = 0; v < regionStrings.size(); v++) {
                String regionString = regionStrings.get(v);
                if (Utility.stringIsEmpty(regionString))
                    continue;
                if (!regionString.contains("!")) {
                    if (local.contains(regionString)) {
                        ret = positive;
                        break;
                    }
                } else {
                    String[] rangeArray = regionString.split("!");
                    boolean inBan = false;
                    if (rangeArray != null && rangeArray.length > 0) {
                        for (String ban : rangeArray) {
                            if (Utility.stringIsEmpty(ban))
                                continue;
                            if (local.contains(ban)) {
                                inBan = true;
                                break;
                            }
                        }
                    }
                    if (!inBan) {
                        ret = positive;
                        break;
                    }
                }
            }

            if (Utility.DEBUG) {
                Utility.LogD("Debug", String.format("checkRegion ret=%s, positive=%s, region=%s, json=%s", String.valueOf(ret),
                        String.valueOf(positive), local, regions.toString()));
            }
        }
        return ret;
    }

    /**
     * Rules are integers compared with the ordinal of BaseSetting.getBuildType(), so reordering
     * that enum's constants changes which builds match. A "!" rule such as "!0!2" matches any
     * build whose ordinal is neither 0 nor 2; bt requires a match and bt_ forbids one.
     */
    private static boolean matchBuildType(JSONArray buildTypes, boolean positive) {
        boolean ret = true;
        if (buildTypes != null && buildTypes.length() != 0) {
            ArrayList<String> buildTypeStrings = toLowerStringList(buildTypes);
            if (buildTypeStrings == null || buildTypeStrings.size() == 0)
                return ret;
            int local = BaseSetting.getBuildType().ordinal();
            ret = !positive;
            for (int v = 0; v < buildTypeStrings.size(); v++) {
                String buildType = buildTypeStrings.get(v);
                if (Utility.stringIsEmpty(buildType))
                    continue;
                if (!buildType.contains("!")) {
                    if (local == Utility.parseInt(buildType)) {
                        ret = positive;
                        break;
                    }
                } else {
                    String[] rangeArray = buildType.split("!");
                    boolean exist = false;
                    if (rangeArray != null && rangeArray.length > 0) {
                        for (String value : rangeArray) {
                            if (Utility.stringIsEmpty(value))
                                continue;
                            if (local == Utility.parseInt(value)) {
                                exist = true;
                                break;
                            }
                        }
                    }
                    if (!exist) {
                        ret = positive;
                        break;
                    }
                }
            }
            if (Utility.DEBUG) {
                Utility.LogD("Debug", String.format("checkBT ret=%s, positive=%s, json=%s", String.valueOf(ret), String.valueOf(positive), buildTypes.toString()));
            }
        }
        return ret;
    }
}
