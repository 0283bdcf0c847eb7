/*
 * Holds the identifiers of one video page and moves them between the page HTML, JSON text and a
 * remote cache. parseFromPage extracts them with regular expressions, and toString turns them into
 * JSON. saveToCache stores that JSON under a key built from the page URL, and parseFromCache reads
 * it back using the same field names. definitionMap and isSupportedDefinition cover the same
 * numeric definition codes, grouping several codes under each VideoDefinition.
 */
package com.belnovio.videoparser;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.util.MD5Util;
import com.belnovio.android.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在html解析result信息
 */
public final class VrsVideoInfo {
    public static final HashMap definitionMap = new HashMap();

    static {
        definitionMap.put("1", VideoDefinition.VideoDefinition_SD);
        definitionMap.put("96", VideoDefinition.VideoDefinition_SD);
        definitionMap.put("2", VideoDefinition.VideoDefinition_HD);
        definitionMap.put("21", VideoDefinition.VideoDefinition_HD);
        definitionMap.put("4", VideoDefinition.VideoDefinition_HD2);
        definitionMap.put("14", VideoDefinition.VideoDefinition_HD2);
        definitionMap.put("17", VideoDefinition.VideoDefinition_HD2);
        definitionMap.put("5", VideoDefinition.VideoDefinition_1080P);
    }

    /**
     * This matches the keys of definitionMap, so every code accepted here has a mapping there.
     */
    public static boolean isSupportedDefinition(String def) {
        return def.equals("1") // 标清
                || def.equals("96") // 标清
                || def.equals("2") // 高清
                || def.equals("21") // 高清
                || def.equals("4") // 超清
                || def.equals("14") // 超清
                || def.equals("17") // 超清
                || def.equals("5"); // 1080p
    }

    public String vrsAlbumId = "";
    public String vrsTvId = "";
    public String episodeNumber = "";
    public int categoryId = 0;
    public String pageType = "";
    public String sourceId = "";
    public String qipuId = "";
    public String defaultVideoId = "";

    /**
     * A missing or empty cache entry, or malformed JSON, gives an instance with every field at its
     * default, never null.
     */
    public static VrsVideoInfo parseFromCache(String url) {
        RemoteCacheParser cache = new RemoteCacheParser();
        String info = cache.getCache(cacheKey(url), url);
        VrsVideoInfo result = new VrsVideoInfo();
        if (!Utility.stringIsEmpty(info)) {
            try {
                JSONObject jsonObject = new JSONObject(info);
                result.vrsAlbumId = jsonObject.optString("vrsAlbumId");
                result.vrsTvId = jsonObject.optString("vrsTvId");
                result.defaultVideoId = jsonObject.optString("defaultVideoId");
                result.episodeNumber = jsonObject.optString("epiNum");
                // toString writes cid as a number, and optString reads it back as text before it
                // is parsed.
                result.categoryId = Utility.parseInt(jsonObject.optString("cid").trim());
                result.pageType = jsonObject.optString("pageType");
                result.sourceId = jsonObject.optString("sourceId");
                result.qipuId = jsonObject.optString("qipuId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private static String cacheKey(String url) {
        // The MD5 of the URL gives a key of fixed shape whatever the URL's length or characters,
        // and the same URL always maps to the same entry.
        return "vrsqiyiparser_" + MD5Util.getMD5String(url) + "_info";
    }

    public final void saveToCache(String url) {
        String cacheStr = toString();
        // toString never returns an empty string, so this check does not stop an instance with
        // default values from being cached.
        if (!Utility.stringIsEmpty(cacheStr)) {
            RemoteCacheParser cache = new RemoteCacheParser();
            cache.putCache(cacheKey(url), cacheStr, 259200, url);
        }
    }

    @Override
    public final String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("vrsAlbumId", vrsAlbumId);
            jsonObject.putOpt("vrsTvId", vrsTvId);
            jsonObject.putOpt("defaultVideoId", defaultVideoId);
            jsonObject.putOpt("epiNum", episodeNumber);
            // These keys must match the ones read in parseFromCache, including the short names
            // epiNum and cid.
            jsonObject.putOpt("cid", categoryId);
            jsonObject.putOpt("pageType", pageType);
            jsonObject.putOpt("sourceId", sourceId);
            jsonObject.putOpt("qipuId", qipuId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public List items = new ArrayList();

    public static VrsVideoInfo parseFromPage(String url, String html) {
        String albumId = null;
        String tvId = null;

        // A curid parameter in the URL supplies tvId directly and takes precedence over the page.
        if (url.contains("curid")) {
            // 移动版
            tvId = RegexUtils.matchGroups("curid=([0-9]+)", url)[1];
        }

        String scope = html;

        // Narrows the search to the text after the playPageInfo marker, up to the next closing
        // script tag. If the marker is missing or at index 0, the whole page is searched; if there
        // is no closing tag, the rest of the page is kept.
        int i = html.indexOf("Q.PageInfo.playPageInfo");
        if (i > 0) {
            scope = html.substring(i + "Q.PageInfo.playPageInfo".length());
            i = scope.indexOf("</script>");
            if (i > 0) {
                scope = scope.substring(0, i);
            }
        }

        // Matches forms such as albumId":"123" or albumId: 123 and captures only the digits.
        albumId = RegexUtils.matchGroups("albumId\"?:[\\s]*?\"?([0-9]+)", scope)[1];

        if (Utility.stringIsEmpty(tvId)) {
            // PC版
            tvId = RegexUtils.matchGroups("tvId\"?:[\\s]*?\"?([0-9]+)", scope)[1];
        }

        String categoryId = RegexUtils.matchGroups("cid\"?:[\\s]*?\"?([0-9]+)", scope)[1];

        // Captures everything up to the next comma, then removes quotes and surrounding spaces, so
        // videoId:"ab12", becomes ab12.
        String videoId = RegexUtils.matchGroups("videoId\"?:([^,]+)", scope)[1].replaceAll("\"", "").trim();

        String pageType = RegexUtils.matchGroups("pageType\"?:['\"]?([^'\"]+)", scope)[1];
        String sourceId = RegexUtils.matchGroups("sourceId\"?:([^,]+)", scope)[1];
        String qipuId = RegexUtils.matchGroups("qipuId\"?:([^,]+)", scope)[1];

        // Fallbacks run in order: first a categoryId key inside the scope, then data- attributes
        // searched across the whole HTML rather than the narrowed scope.
        if (Utility.stringIsEmpty(categoryId)) {
            // PC版
            categoryId = RegexUtils.matchGroups("categoryId\"?:[\\s]*?\"?([0-9]+)", scope)[1];
        }

        if (Utility.stringIsEmpty(albumId)) {
            // data-html格式
            albumId = RegexUtils.matchGroups("data-player-albumid=\"([0-9]+)\"", html)[1];
        }
        if (Utility.stringIsEmpty(tvId)) {
            // data-html格式
            tvId = RegexUtils.matchGroups("data-player-tvid=\"([0-9]+)\"", html)[1];
        }
        if (Utility.stringIsEmpty(categoryId)) {
            // data-html格式
            categoryId = RegexUtils.matchGroups(
                    "data-errorqiyu-cid=\"([0-9]+)\"", html)[1];
        }
        if (Utility.stringIsEmpty(videoId)) {
            // data-html格式
            videoId = RegexUtils.matchGroups(
                    "data-player-videoid=\"([^\"]+)\"", html)[1];
        }
        VrsVideoInfo info = new VrsVideoInfo();
        // Without an album id nothing is copied, and the instance keeps its empty defaults even if
        // other ids were found.
        if (!Utility.stringIsEmpty(albumId)) {
            info.vrsTvId = tvId;
            info.vrsAlbumId = albumId;
            info.categoryId = Utility.parseInt(categoryId.trim());
            // The episode number is read only from the full HTML, from an episodeNumber attribute
            // followed by content.
            info.episodeNumber = RegexUtils.matchGroups(
                    "episodeNumber\"[\\s]*content=\"([0-9]+)\"", html)[1];
            info.defaultVideoId = videoId;
            info.pageType = pageType;
            info.sourceId = sourceId;
            info.qipuId = qipuId;
        }
        return info;
    }
}
