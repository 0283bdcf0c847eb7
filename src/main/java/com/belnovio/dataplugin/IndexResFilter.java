/*
 * Prunes the JSON files in an index directory, in place, so they match the running device and
 * build. handleIndexRes reads config.json and tests each panel's and tile's "cd" condition object
 * with isPanelAllowed. isPanelAllowed ANDs the TV, version, market, bus, build-type and region
 * checks. handleIndexRes then rewrites config.json, the tab file and each panel file to drop
 * whatever failed. Poster images of dropped panels and tiles are collected along the way and
 * finally removed from images.json. All state lives in the locals of one handleIndexRes call,
 * chiefly the config object, its panels array and the poster list.
 */
package com.belnovio.dataplugin;

import com.belnovio.android.common.BaseContentProvider;
import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods; handleIndexRes is the single public entry point, and the remaining
 * methods are helpers for it.
 */
public final class IndexResFilter {

    /**
     * Builds the list that every check matches against. Empty entries are dropped and the rest are
     * lowercased, and a null array yields an empty list, so a caller never receives null.
     */
    private static ArrayList<String> toLowerStringList(JSONArray array){
        ArrayList<String> list = new ArrayList<String>();
        if(array != null) {
            for (int i = 0; i < array.length(); ++i) {
                String value = JsonUtil.getJsonString(array, i);
                if(!Utility.stringIsEmpty(value)) {
                    list.add(value.toLowerCase());
                }
            }
        }
        return list;
    }

    /**
     * Collects the poster references of one tile. "poster" may be a single string or an array of
     * strings, and any other type adds nothing. A single string is added as it stands, even when
     * empty, whereas empty array entries are skipped.
     */
    private static ArrayList<String> getPosterImages(JSONObject tile){
        ArrayList<String> images = new ArrayList<String>();
        if(tile != null && tile.has("poster")){
            Object object = null;
            try {
                object = tile.get("poster");
            } catch (JSONException e) {
                // If reading the value fails, object stays null and the method returns an empty
                // list instead of propagating the error.
                e.printStackTrace();
            }
            if(object != null){
                if(object instanceof String){
                    images.add((String)object);
                    Utility.LogD("Debug", "found invalid image: " + object);
                } else if(object instanceof JSONArray){
                    for(int i = 0; i < ((JSONArray)object).length(); ++i){
                        String url = JsonUtil.getJsonString((JSONArray)object, i);
                        if(!Utility.stringIsEmpty(url)) {
                            images.add(url);
                            Utility.LogD("Debug", "found invalid image: " + url);
                        }
                    }
                }
            }
        }
        return images;
    }

    /**
     * Returns false when config.json is unreadable, when the tab entry has no file name or its
     * file is missing, when "panels" is absent or empty, or when anything throws. Otherwise it
     * returns true, including when nothing needed removing. Panel-level pruning runs before
     * tile-level pruning, so tiles are only examined inside panels that survived.
     */
    public static boolean handleIndexRes(String indexDir){
        long start = System.currentTimeMillis();
        try{
            String configPath = Utility.combinePath(indexDir, "config.json");
            JSONObject config = JsonUtil.getJsonObject(Utility.readFile(configPath));
            if(config == null) {
                return false;
            }
            // These checks all happen before any file is written, so a malformed config leaves the
            // directory untouched.
            JSONObject tab = JsonUtil.getJsonObject(config, "tab");
            String tabFile = JsonUtil.getJsonString(tab, "file");
            if(Utility.stringIsEmpty(tabFile)) {
                return false;
            }
            String tabFilePath = Utility.combinePath(indexDir, tabFile);
            if(!Utility.isFileExists(tabFilePath)){
                return false;
            }
            JSONArray panels = JsonUtil.getJsonArray(config, "panels");
            if(panels == null || panels.length() == 0) {
                return false;
            }

            // Holds poster strings from every removed panel and tile; it is consumed at the end
            // against images.json.
            ArrayList<String> posters = new ArrayList<String>();

            {//remove invalid panel and its tab
                ArrayList<JSONObject> validPanels = new ArrayList<JSONObject>();
                ArrayList<Integer> invalidTabs = new ArrayList<Integer>();
                // Position i in "panels" is taken to be the same position in the tab file's
                // widgetTree children. A disallowed panel at index 2 therefore removes tab child
                // 2.
                for(int i = 0; i < panels.length(); ++i) {
                    JSONObject panel = JsonUtil.getJsonObject(panels, i);
                    if(panel == null){
                        continue;
                    }

                    JSONObject cd = JsonUtil.getJsonObject(panel, "cd");
                    if(isPanelAllowed(cd)){
                        validPanels.add(panel);
                    } else {
                        invalidTabs.add(i);
                        // A removed panel takes all its tiles with it, so every poster under its
                        // tile_defs is queued for removal from images.json.
                        posters.addAll(getTileImages(panel));
                        Utility.LogD("Debug", "remove invalid panel, index=" + String.valueOf(i));
                    }
                }

                // The tab file is read and both files are rewritten only when at least one panel
                // failed its conditions.
                if(invalidTabs.size() > 0){
                    JSONObject indexRoot = JsonUtil.getJsonObject(Utility.readFile(tabFilePath));
                    JSONObject widgetRoot = JsonUtil.getJsonObject(indexRoot, "widgetTree");
                    JSONArray children = JsonUtil.getJsonArray(widgetRoot, "children");
                    // This exit happens before either file is saved, so config.json and the tab
                    // file are left as they were on disk.
                    if(children == null){
                        return false;
                    }

                    {//remove invalid tabs
                        ArrayList<JSONObject> validTabs = new ArrayList<JSONObject>();
                        for(int i = 0; i < children.length(); ++i){
                            // invalidTabs holds boxed Integers, and contains(i) autoboxes i, so
                            // the comparison is by value.
                            if(!invalidTabs.contains(i)){
                                JSONObject tabChild = JsonUtil.getJsonObject(children, i);
                                validTabs.add(tabChild);
                            } else {
                                Utility.LogD("Debug", "remove invalid tab, index=" + String.valueOf(i));
                            }
                        }

                        try {
                            widgetRoot.put("children", new JSONArray(validTabs));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    {//remove invalid panels
                        {
                            // Reassigning panels means the tile pass below walks only the kept
                            // panels, in their new order.
                            panels = new JSONArray(validPanels);
                            try {
                                config.put("panels", panels);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The tab file and config.json are saved together here so they stay in line;
                    // config.json is saved again inside the tile pass when a kept panel's file
                    // exists on disk.
                    Utility.saveFile(tabFilePath, indexRoot.toString());
                    Utility.saveFile(configPath, config.toString());
                }
            }

            // Tile pass: for each surviving panel whose own file exists, tiles are marked invalid
            // in two scans and then removed from both tile_defs and the panel file.
            for(int i = 0; i < panels.length(); ++i) {//remove invalid tile
                JSONObject panel = JsonUtil.getJsonObject(panels, i);
                if(panel == null){
                    continue;
                }
                String fileName = JsonUtil.getJsonString(panel, "file");
                if(Utility.stringIsEmpty(fileName)) {
                    continue;
                }
                String panelFile = Utility.combinePath(indexDir, fileName);
                // If the panel's file is missing, the panel is skipped entirely and config.json is
                // not re-saved on its behalf.
                if(Utility.isFileExists(panelFile)) {
                    JSONArray tileDefs = JsonUtil.getJsonArray(panel, "tile_defs");
                    if(tileDefs == null || tileDefs.length() == 0) {
                        continue;
                    }

                    ArrayList<Integer> invalidTiles = new ArrayList<Integer>();
                    ArrayList<String> usedLayouts = new ArrayList<String>();
                    // First scan marks tiles whose own conditions fail and, for allowed tiles, the
                    // tag named by their "replace" field.
                    for(int j = 0; j < tileDefs.length(); ++j) {
                        JSONObject tile = JsonUtil.getJsonObject(tileDefs, j);
                        if(tile == null){
                            continue;
                        }

                        int tag = JsonUtil.getJsonInt(tile, "tag", 0);
                        int replace = JsonUtil.getJsonInt(tile, "replace", 0);
                        // A tile already marked invalid is skipped, so it cannot mark its own
                        // replace target. Example: tile tag 1 replaces 2, and tile tag 2 replaces
                        // 3. The first marks 2, the second is then skipped, and tag 3 survives.
                        if(tag <= 0 || invalidTiles.contains(tag)){
                            continue;
                        }

                        JSONObject cd = JsonUtil.getJsonObject(tile, "cd");
                        if(!isPanelAllowed(cd)){
                            invalidTiles.add(tag);
                            Utility.LogD("Debug", "found invalid tile, tag=" + String.valueOf(tag));
                        } else if(replace > 0 && !invalidTiles.contains(replace)){
                            invalidTiles.add(replace);
                            Utility.LogD("Debug", "found replaced tile, tag=" + String.valueOf(replace));
                        }
                    }

                    // Second scan keeps the first surviving tile for each layout value and marks
                    // later ones with the same layout. Example: tags 4, 5 and 6 all with layout
                    // "x" leave only 4. Tiles with an empty layout are never deduplicated.
                    for(int j = 0; j < tileDefs.length(); ++j) {
                        JSONObject tile = JsonUtil.getJsonObject(tileDefs, j);
                        if(tile == null){
                            continue;
                        }

                        int tag = JsonUtil.getJsonInt(tile, "tag", 0);
                        if(tag <= 0 || invalidTiles.contains(tag)){
                            continue;
                        }

                        String layout = JsonUtil.getJsonString(tile, "layout");

                        if(Utility.stringIsEmpty(layout)){
                            continue;
                        }
                        if(!usedLayouts.contains(layout)) {
                            usedLayouts.add(layout);
                        } else {
                            invalidTiles.add(tag);
                            Utility.LogD("Debug", "found duplicated tile, tag=" + String.valueOf(tag));
                        }
                    }

                    // Nothing is rewritten for this panel unless at least one tag was marked.
                    if(invalidTiles.size() > 0){
                        ArrayList<JSONObject> validTiles = new ArrayList<JSONObject>();

                        for(int j = 0; j < tileDefs.length(); ++j){
                            JSONObject tile = JsonUtil.getJsonObject(tileDefs, j);
                            if(tile == null){
                                continue;
                            }

                            // Tiles with no tag read as 0, which is never added to invalidTiles,
                            // so they are always kept here.
                            int tag = JsonUtil.getJsonInt(tile, "tag", 0);
                            if(invalidTiles.contains(tag)) {
                                Utility.LogD("Debug", "remove invalid tile, tag=" + String.valueOf(tag));
                                posters.addAll(getPosterImages(tile));
                            } else {
                                validTiles.add(tile);
                            }
                        }

                        try {
                            // This change is to the in-memory config. It is saved to disk below
                            // even if the panel file turns out to be unreadable.
                            panel.put("tile_defs", new JSONArray(validTiles));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        JSONObject panelRoot = JsonUtil.getJsonObject(Utility.readFile(panelFile));
                        if(panelRoot == null){
                            continue;
                        }

                        JSONObject widgetRoot = JsonUtil.getJsonObject(panelRoot, "widgetTree");
                        JSONArray children = JsonUtil.getJsonArray(widgetRoot, "children");

                        // The tile widgets live one level deeper: in the children of the first
                        // child of widgetTree.
                        widgetRoot = JsonUtil.getJsonObject(children, 0);
                        children = JsonUtil.getJsonArray(widgetRoot, "children");
                        if(children == null){
                            continue;
                        }

                        {
                            ArrayList<JSONObject> providers = new ArrayList<JSONObject>();
                            // Each child's tag is read from its "options" object. A child that is
                            // null or lacks options is not copied into the new list, so it is
                            // removed as well.
                            for(int j = 0; j < children.length(); ++j) {
                                JSONObject provider = JsonUtil.getJsonObject(children, j);
                                if(provider == null){
                                    continue;
                                }
                                JSONObject options = JsonUtil.getJsonObject(provider, "options");
                                if(options == null){
                                    continue;
                                }
                                int tag = JsonUtil.getJsonInt(options, "tag", 0);

                                if(!invalidTiles.contains(tag)) {
                                    providers.add(provider);
                                } else {
                                    Utility.LogD("Debug", "remove invalid tile panel, tag=" + String.valueOf(tag));
                                }
                            }

                            children = new JSONArray(providers);
                            try {
                                widgetRoot.put("children", children);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The panel file is written only after its tile_defs entry and its widget
                        // list have both been filtered with the same invalidTiles set.
                        Utility.saveFile(panelFile, panelRoot.toString());
                    }

                    // config.json is rewritten for every panel that has an existing file and
                    // non-empty tile_defs, even when none of its tiles were removed.
                    Utility.saveFile(configPath, config.toString());
                }
            }

            // images.json is only touched when something was removed and it already holds at least
            // one entry.
            if(posters.size() > 0){
                String imagesLogPath = Utility.combinePath(indexDir, "images.json");
                JSONArray imagesLog = JsonUtil.getJsonArray(Utility.readFile(imagesLogPath));
                if(imagesLog != null && imagesLog.length() > 0){
                    ArrayList<String> validImages = new ArrayList<String>();
                    for(int i = 0; i < imagesLog.length(); ++i){
                        String url = JsonUtil.getJsonString(imagesLog, i);
                        if(Utility.stringIsEmpty(url)){
                            continue;
                        }
                        // Each entry is reduced to its file name with Utility.getFileName before
                        // the lookup. It is dropped only when that name equals one of the
                        // collected poster strings exactly.
                        if(!posters.contains(Utility.getFileName(url))) {
                            validImages.add(url);
                        } else {
                            Utility.LogD("Debug", "remove invalid image: " + url);
                        }
                    }
                    Utility.saveFile(imagesLogPath, new JSONArray(validImages).toString());
                }
            }
            Utility.LogD("Debug", "handleIndexRes duration=" + (System.currentTimeMillis() - start));
            return true;
        }
        catch(Throwable ex){
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * An absent or non-numeric value parses to -1 and imposes no constraint. Value 1 means "is a
     * TV", and any other non-negative value means "is not a TV". pos true ("tv") passes on a
     * match, and pos false ("tv_") passes on a mismatch.
     */
    private static boolean checkTV(String jv, boolean pos){
        int tv = Utility.parseInt(jv, -1);
        boolean ret = true;
        if(tv >= 0){
            // Example: "tv":"0" on a non-TV device gives false == false, which is true, so it
            // passes. "tv_":"0" on the same device returns false, and the panel is rejected.
            boolean isTV = Utility.isTV() == (tv == 1);
            ret = isTV == pos;
            if(Utility.DEBUG) Utility.LogD("Debug", String.format("checkTV ret=%s, positive=%s, json=%s", String.valueOf(ret), String.valueOf(pos), jv));
        }
        return ret;
    }

    /**
     * Passes when the array is absent or has no usable entries. Otherwise the app version code is
     * matched against each entry, either a single number or a "min-max" range, and the first match
     * decides.
     */
    private static boolean checkVersion(JSONArray array, boolean pos){
        boolean ret = true;
        if(array != null && array.length() != 0) {
            ArrayList<String> list = toLowerStringList(array);
            if(list == null || list.size() == 0){
                return ret;
            }

            // a match yields pos, no match yields !pos
            ret = !pos;
            int versionCode = Utility.getVersionCode();
            for(int i = 0; i < list.size(); ++i) {
                String item = list.get(i);
                if(Utility.stringIsEmpty(item)){
                    continue;
                }
                // In a range, a missing bound takes its default. "-150" means 0 to 150, and "300-"
                // means 300 up to Integer.MAX_VALUE. Both ends are inclusive.
                int dash = item.indexOf("-");
                if(dash < 0){//single version
                    if(versionCode == Utility.parseInt(item)){
                        ret = pos == true;
                        break;
                    }
                } else {
                    int min = Utility.parseInt(item.substring(0, dash), 0);
                    int max = Utility.parseInt(item.substring(dash + 1), Integer.MAX_VALUE);
                    if(versionCode >= min && versionCode <= max) {
                        ret = pos == true;
                        break;
                    }
                }
            }
            if(Utility.DEBUG) Utility.LogD("Debug", String.format("checkVersion ret=%s, positive=%s, json=%s", String.valueOf(ret), String.valueOf(pos), array.toString()));
        }
        return ret;
    }

    /**
     * Gathers the posters of every tile in a panel's tile_defs, used when the whole panel is
     * removed. A null entry contributes nothing because getPosterImages returns an empty list for
     * it.
     */
    private static ArrayList<String> getTileImages(JSONObject panel){
        ArrayList<String> images = new ArrayList<String>();
        JSONArray tileDefs = JsonUtil.getJsonArray(panel, "tile_defs");
        if(tileDefs != null) {
            for (int i = 0; i < tileDefs.length(); ++i) {
                ArrayList<String> imgs = getPosterImages(JsonUtil.getJsonObject(tileDefs, i));
                if (imgs != null && imgs.size() > 0) {
                    images.addAll(imgs);
                }
            }
        }
        return images;
    }

    /**
     * Matches the market channel from BaseSetting. A plain entry matches when it equals the
     * channel, ignoring case. An entry containing "!" is an exclusion set that matches when the
     * channel equals none of its names. The first matching entry sets the result to pos.
     */
    private static boolean checkMarket(JSONArray array, boolean pos){
        boolean ret = true;
        if(array != null && array.length() != 0) {
            ArrayList<String> list = toLowerStringList(array);
            if(list == null || list.size() == 0){
                return ret;
            }

            ret = !pos;
            String marketChannel = Utility.checkNullString(BaseSetting.getMarketChannel());
            for(int i = 0; i < list.size(); ++i) {
                String item = list.get(i);
                if(Utility.stringIsEmpty(item)){
                    continue;
                }
                if(!item.contains("!")){
                    if(marketChannel.equalsIgnoreCase(item)) {
                        ret = pos == true;
                        break;
                    }
                } else {
                    // Example: "!a!b" splits to "", "a" and "b". The empty part is skipped.
                    // Channel "c" leaves found true and matches, while channel "a" resets found to
                    // false and does not match.
                    String[] subset = item.split("!");
                    boolean found = false;
                    // An entry made only of "!" characters splits to an empty array, because
                    // String.split drops trailing empty strings, so it matches any channel.
                    if(subset == null || subset.length <= 0){
                        found = true;
                    } else {
                        for(String channel : subset) {
                            if(Utility.stringIsEmpty(channel)){
                                continue;
                            }
                            if(marketChannel.equalsIgnoreCase(channel)){
                                found = false;
                                break;
                            } else {
                                found = true;
                            }
                        }
                    }

                    if(found){
                        ret = pos == true;
                        break;
                    }
                }
            }

            if(Utility.DEBUG) Utility.LogD("Debug", String.format("checkMarket ret=%s, positive=%s, json=%s", String.valueOf(ret), String.valueOf(pos), array.toString()));
        }
        return ret;
    }

    /**
     * Same rules as checkMarket, but compared against BaseSetting.getBus().
     */
    private static boolean checkBus(JSONArray array, boolean pos){
        boolean ret = true;
        if(array != null && array.length() != 0) {
            ArrayList<String> list = toLowerStringList(array);
            if(list == null || list.size() == 0){
                return ret;
            }

            ret = !pos;
            String bus = Utility.checkNullString(BaseSetting.getBus());
            for(int i = 0; i < list.size(); ++i) {
                String item = list.get(i);
                if(Utility.stringIsEmpty(item)){
                    continue;
                }
                if(!item.contains("!")){
                    if(bus.equalsIgnoreCase(item)) {
                        ret = pos == true;
                        break;
                    }
                } else {
                    String[] subset = item.split("!");
                    boolean found = false;
                    if(subset == null || subset.length <= 0){
                        found = true;
                    } else {
                        for(String channel : subset) {
                            if(Utility.stringIsEmpty(channel)){
                                continue;
                            }
                            if(bus.equalsIgnoreCase(channel)){
                                found = false;
                                break;
                            } else {
                                found = true;
                            }
                        }
                    }

                    if(found){
                        ret = pos == true;
                        break;
                    }
                }
            }

            if(Utility.DEBUG) Utility.LogD("Debug", String.format("checkBus ret=%s, positive=%s, json=%s", String.valueOf(ret), String.valueOf(pos), array.toString()));
        }
        return ret;
    }

    /**
     * A missing condition object allows everything. Otherwise every positive key and its
     * underscore-suffixed negative twin must pass. Each check passes when its key is absent, and
     * evaluation stops at the first failure.
     */
    private static boolean isPanelAllowed(JSONObject cd){
        if(cd == null){
            return true;
        }

        return checkTV(JsonUtil.getJsonString(cd, "tv"), true)
                && checkTV(JsonUtil.getJsonString(cd, "tv_"), false)
                && checkVersion(JsonUtil.getJsonArray(cd, "v"), true)
                && checkVersion(JsonUtil.getJsonArray(cd, "v_"), false)
                && checkMarket(JsonUtil.getJsonArray(cd, "mc"), true)
                && checkMarket(JsonUtil.getJsonArray(cd, "mc_"), false)
                && checkBus(JsonUtil.getJsonArray(cd, "bus"), true)
                && checkBus(JsonUtil.getJsonArray(cd, "bus_"), false)
                && checkBuildType(JsonUtil.getJsonArray(cd, "bt"), true)
                && checkBuildType(JsonUtil.getJsonArray(cd, "bt_"), false)
                && checkRegion(JsonUtil.getJsonArray(cd, "region"), true)
                && checkRegion(JsonUtil.getJsonArray(cd, "region_"), false);
    }

    /**
     * Same plain and "!" entry rules as checkMarket. The difference is that entries are tested as
     * substrings of the region string rather than compared for equality.
     */
    private static boolean checkRegion(JSONArray array, boolean pos){
        boolean ret = true;
        if(array != null && array.length() != 0) {
            ArrayList<String> list = toLowerStringList(array);
            if(list == null || list.size() == 0){
                return ret;
            }

            // The region comes from the default content provider when one exists and is decoded
            // when non-empty. If it is still empty, a fixed comma-separated default list is used
            // instead.
            String region = null;
            if(BaseContentProvider.Default != null){
                region = (String)BaseContentProvider.Default.getData(101, null);
            }
            if(!Utility.stringIsEmpty(region)){
                region = Utility.decode(region);
            }
            if(Utility.stringIsEmpty(region)){
                region = "北京,上海,广州,深圳";
            }

            ret = !pos;
            for(int i = 0; i < list.size(); ++i) {
                String item = list.get(i);
                if(Utility.stringIsEmpty(item)){
                    continue;
                }
                if(!item.contains("!")){
                    // contains is a case-sensitive substring test against the whole list, so an
                    // entry matches if it appears anywhere within it.
                    if(region.contains(item)) {
                        ret = pos == true;
                        break;
                    }
                } else {
                    String[] subset = item.split("!");
                    boolean found = false;
                    if(subset == null || subset.length <= 0){
                        found = true;
                    } else {
                        for(String filter : subset) {
                            if(Utility.stringIsEmpty(filter)){
                                continue;
                            }
                            if(region.contains(filter)){
                                found = false;
                                break;
                            } else {
                                found = true;
                            }
                        }
                    }

                    if(found){
                        ret = pos == true;
                        break;
                    }
                }
            }

            if(Utility.DEBUG) Utility.LogD("Debug", String.format("checkRegion ret=%s, positive=%s, region=%s, json=%s", String.valueOf(ret), String.valueOf(pos), region, array.toString()));
        }
        return ret;
    }

    /**
     * Same plain and "!" entry rules as checkMarket, but each entry is parsed as an integer and
     * compared with the build type's position.
     */
    private static boolean checkBuildType(JSONArray array, boolean pos){
        boolean ret = true;
        if(array != null && array.length() != 0) {
            ArrayList<String> list = toLowerStringList(array);
            if(list == null || list.size() == 0){
                return ret;
            }

            ret = !pos;
            // The ordinal of the enum constant is used, so the numbers in the JSON depend on the
            // declaration order of BaseSetting's build-type enum.
            int buildType = BaseSetting.getBuildType().ordinal();
            for(int i = 0; i < list.size(); ++i) {
                String item = list.get(i);
                if(Utility.stringIsEmpty(item)){
                    continue;
                }
                if(!item.contains("!")){
                    if(buildType == Utility.parseInt(item)) {
                        ret = pos == true;
                        break;
                    }
                } else {
                    String[] subset = item.split("!");
                    boolean found = false;
                    if(subset == null || subset.length <= 0){
                        found = true;
                    } else {
                        for(String bt : subset) {
                            if(Utility.stringIsEmpty(bt)){
                                continue;
                            }
                            if(buildType == Utility.parseInt(bt)){
                                found = false;
                                break;
                            } else {
                                found = true;
                            }
                        }
                    }

                    if(found){
                        ret = pos == true;
                        break;
                    }
                }
            }

            if(Utility.DEBUG) Utility.LogD("Debug", String.format("checkBT ret=%s, positive=%s, json=%s", String.valueOf(ret), String.valueOf(pos), array.toString()));
        }
        return ret;
    }
}
