/*
 * Reads a numeric video id from the page and queries a JSON info endpoint for it. Each splitInfo
 * entry with a nonzero def code and a nonempty first URL yields an m3u8 URL built from the id and
 * that code; codes 1, 2 and 4 map to SD, HD and HD2, and other codes add nothing. Bad JSON, any
 * other failure, or an empty result becomes ParserException code 10.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Video17173Parser extends VideoParser2 {

    /**
     * Sets the user agent on the client, which the get calls below then use without passing one.
     */
    public Video17173Parser() {
        getHttpClient().setUserAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36");
    }

    /**
     * For id "123" and definition 2 the path ends in "123-2.m3u8".
     */
    private static String buildM3u8Url(String vid, int definition) {
        return String.format("http://v.17173.com/api/%s-%d.m3u8", vid, Integer.valueOf(definition));
    }

    private void fetchDefinitions(Video17173Request request, HashMap result) {
        String url = "http://v.17173.com/api/video/vInfo/id/" + request.videoId;
        String content = getHttpClient().get(url);
        try {
            JSONObject jsonObj = new JSONObject(content);
            // optInt returns 0 for a missing key, so a response without "success" is rejected too.
            if (jsonObj.optInt("success") != 1)
                throw new ParserException(10, url);
            JSONObject data = jsonObj.optJSONObject("data");
            if (data != null) {
                JSONArray splitInfo = data.optJSONArray("splitInfo");
                if (splitInfo != null && splitInfo.length() > 0) {
                    for (int i = 0; i < splitInfo.length(); i++) {
                        JSONObject itemObj = splitInfo.getJSONObject(i);
                        if (itemObj != null) {
                            int def = itemObj.optInt("def");
                            if (def == 0)
                                continue;
                            JSONArray infoAry = itemObj.optJSONArray("info");
                            if (infoAry != null && infoAry.length() != 0) {
                                // Only the first info entry's first URL is checked, and only for
                                // presence; the stored URL is built from the id and code instead.
                                JSONArray urlAry = infoAry.getJSONObject(0).optJSONArray("url");
                                if (urlAry == null || urlAry.length() == 0 || Utility.stringIsEmpty(urlAry.getString(0)))
                                    continue;
                                if (def == 1)
                                    result.put(VideoDefinition.VideoDefinition_SD, buildM3u8Url(request.videoId, def));
                                else if (def == 2)
                                    result.put(VideoDefinition.VideoDefinition_HD, buildM3u8Url(request.videoId, def));
                                else if (def == 4)
                                    result.put(VideoDefinition.VideoDefinition_HD2, buildM3u8Url(request.videoId, def));
                            }
                        }
                    }

                }
            }
        } catch (JSONException e) {
            throw new ParserException(10, url);
        } catch (Exception e) {
            throw new ParserException(10, e.getMessage());
        }
        // result is the caller's map, so parse returns whatever this loop stored.
        if (result.size() == 0) {
            throw new ParserException(10, url);
        }
    }

    @Override
    public final boolean accepts(Uri uri) {
        String host = uri.getHost().toLowerCase();
        return host.indexOf("17173.tv.sohu.com") >= 0;
    }

    @Override
    public final HashMap parse(Uri uri) {
        HashMap result = new HashMap();
        String url = uri.toString();
        String content = getHttpClient().get(url);
        Video17173Request request = new Video17173Request(this);
        // Matches text such as videoId: '123' and captures "123".
        String vid = RegexUtil.match("videoId[\\s]*:[\\s]*['\"]?([\\d]+)['\"]?", content)[1];
        request.videoId = vid;
        if (Utility.stringIsEmpty(request.videoId))
            throw new ParserException(8, "can not find video id");
        fetchDefinitions(request, result);
        return result;
    }
}
