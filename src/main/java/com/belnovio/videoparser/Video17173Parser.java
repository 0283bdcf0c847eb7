package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resolves a page to m3u8 URLs by looking up the numeric video id in the page, then querying the
 * site's vInfo API for its definitions.
 */
public final class Video17173Parser extends VideoParserBase {
    private static String buildUrl(String videoId, int definition) {
        return String.format("http://v.17173.com/api/%s-%d.m3u8", videoId, definition);
    }

    public Video17173Parser() {
        this.getHttpHelper().setUserAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36");
    }

    /**
     * Fills SD, HD and HD2 from def codes 1, 2 and 4. Other codes are skipped, as are entries with
     * no first URL. The URL built uses only the id and def; the URL in the response is only
     * checked for being non-empty. Every failure, including the success check, surfaces as
     * ParserException 10. An empty result also throws.
     */
    private void fillDefinitions(Video17173Info videoInfo, HashMap mapDefinitions) {
        String apiPage = "http://v.17173.com/api/video/vInfo/id/" + videoInfo.videoId;
        String response = this.getHttpHelper().fetchUrl(apiPage);
        try {
            JSONObject jsonObj = new JSONObject(response);
            if (jsonObj.optInt("success") != 1) {
                throw new ParserException(10, apiPage);
            }

            JSONObject info = jsonObj.optJSONObject("data");
            if (info != null) {
                JSONArray arrInfo = info.optJSONArray("splitInfo");
                if (arrInfo != null && arrInfo.length() > 0) {
                	int urlCount = arrInfo.length();
                    for (int i = 0; i < urlCount; i++) {
                        JSONObject obj = arrInfo.getJSONObject(i);
                        if (obj == null) {
                            continue;
                        }
                        int definition = obj.optInt("def");
                        if (definition == 0) {
                            continue;
                        }
                        JSONArray listInfo = obj.optJSONArray("info");
                        if (listInfo == null || listInfo.length() == 0) {
                            continue;
                        }
                        JSONObject urlObj = listInfo.getJSONObject(0);
                        JSONArray urlList = urlObj.optJSONArray("url");
                        if (urlList == null || urlList.length() == 0 || Utility.stringIsEmpty(urlList.getString(0))) {
                            continue;
                        }
                        if (definition== 1) {
                            mapDefinitions.put(VideoDefinition.VideoDefinition_SD, buildUrl(videoInfo.videoId, definition));
                        } else if (definition == 2) {
                            mapDefinitions.put(VideoDefinition.VideoDefinition_HD,
                                    buildUrl(videoInfo.videoId, definition));
                        } else if (definition == 4) {
                            mapDefinitions.put(VideoDefinition.VideoDefinition_HD2,buildUrl(videoInfo.videoId, definition));
                        }
                    }
                }
            }
        } catch (JSONException je) {
            throw new ParserException(10, apiPage);
        }catch (Exception e) {
            // The ParserException from the success check also lands here, so its message becomes
            // the exception's own message rather than apiPage.
            throw new ParserException(10, e.getMessage());
        }
        if (mapDefinitions.size() == 0) {
            throw new ParserException(10, apiPage);
        }
    }

    @Override
    public boolean accepts(Uri sourceUri) {
        String host = sourceUri.getHost();
        return host != null && host.toLowerCase().indexOf("17173.tv.sohu.com") >= 0;
    }

    @Override
    public HashMap parseVideoInfo(Uri sourceUri) {
        HashMap definitions = new HashMap();
        String response = this.getHttpHelper().fetchUrl(sourceUri.toString());
        Video17173Info videoInfo = new Video17173Info(this);
        // Group 1 is the digits after "videoId:", with optional quotes around them.
        videoInfo.videoId = RegexUtils.matchGroups(
                "videoId[\\s]*:[\\s]*['\"]?([\\d]+)['\"]?", response)[1];
        if (Utility.stringIsEmpty(videoInfo.videoId)) {
            throw new ParserException(8, "can not find video id");
        }
        this.fillDefinitions(videoInfo, definitions);
        return definitions;
    }

}
