/*
 * Turns an api.rrmj.tv episode link into stream URLs for each definition. parseVideoInfo reads
 * seasonId and episodeSid from the link and first requests the low quality. collectQualities then
 * reads the quality list from that answer and repeats the request for each other quality, reusing
 * and changing the same EpisodeRequest. Results are keyed by VideoDefinition through qualityMap,
 * with the URLs as values.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONObject;

public final class RrmjParser extends VideoParserBase {
    /**
     * Maps the service's quality names to definitions; a name not listed here becomes a null key
     * in the result map.
     */
    private static final HashMap qualityMap = new HashMap();

    static {
        qualityMap.put("low", VideoDefinition.VideoDefinition_SD);
        qualityMap.put("high", VideoDefinition.VideoDefinition_HD);
        qualityMap.put("super", VideoDefinition.VideoDefinition_HD2);
    }

    @Override
    public final boolean accepts(Uri uri) {
        String hostName = uri.getHost().toLowerCase();
        // This is a substring test, so any host that contains the API host name, such as a
        // subdomain of it, is accepted.
        return hostName.indexOf("api.rrmj.tv") >= 0;
    }

    @Override
    public final HashMap parseVideoInfo(Uri uri) {
        HashMap result = new HashMap();

        ParserException lastException = null;

        String url = uri.toString();

        EpisodeRequest item = new EpisodeRequest(this);
        item.quality = "low";
        item.seasonId = RegexUtils.matchGroups("seasonId=([^&]+)", url)[1];
        item.episodeSid = RegexUtils.matchGroups("episodeSid=([^&]+)", url)[1];

        if (!Utility.stringIsEmpty(item.seasonId)
                && !Utility.stringIsEmpty(item.quality)
                && !Utility.stringIsEmpty(item.episodeSid)) {
            // Failures that are not ParserException are wrapped with code 65535. Because result is
            // filled in place, entries added before a later request fails are still returned.
            try {
                JSONObject episode = requestEpisode(item);
                if (episode != null) {
                    collectQualities(item, episode, result);
                }
            } catch (ParserException e) {
                lastException = e;
            } catch (Throwable e) {
                lastException = new ParserException(65535, e
                        .getMessage());
            }
        }

        // An empty result rethrows the last failure. Code 6 is used when no request was made or
        // the request found no stream.
        if (result.size() == 0) {
            if (lastException != null) {
                throw lastException;
            } else {
                throw new ParserException(6,
                        "result is zero");
            }
        }
        return result;
    }

    /**
     * 请求剧集
     *
     * @param item EpisodeRequest
     * @return JSONObject
     */
    private JSONObject requestEpisode(EpisodeRequest item) {
        String url;
        try {
            url = "http://api.rrmj.tv/video/findM3u8ByEpisodeSid?seasonId="
                    + item.seasonId + "&quality=" + item.quality
                    + "&episodeSid=" + item.episodeSid;
            BasicHeader header = new BasicHeader("clientVersion",
                    "3.1.9");
            getHttpHelper();
            String videoList = WebSourceFetcher.getRequest(url, (Header) header);
            // A reply whose code field is not 0000 is rejected. That exception, and any network or
            // parse error, is caught below and rethrown with code 9, so every failure here
            // surfaces as code 9.
            String code = new JSONObject(videoList).optString("code");
            if ("0000".equals(code)) {
                if (!Utility.stringIsEmpty(videoList)) {
                    return new JSONObject(videoList);
                }
            } else {
                ParserException exception = new ParserException(9,
                        "data is null");
                throw exception;
            }
        } catch (Throwable e) {
            ParserException exception = new ParserException(9, e.getMessage());
            throw exception;
        }
        return null;
    }

    /**
     * 从一个json取出结果
     *
     * @param json JSONObject
     * @return JSONObject
     */
    private static JSONObject extractM3u8(JSONObject json) {
        JSONObject result = null;
        try {
            result = new JSONObject();
            if (null != json) {
                JSONObject data = json.optJSONObject("data");
                if (null != data) {
                    JSONObject m3u8 = data.optJSONObject("m3u8");
                    if (null != m3u8) {
                        String currentQuality = m3u8.optString("currentQuality");
                        String targetUrl = m3u8.optString("url");

                        // The URL goes through resolveRedirect with no extra headers; an empty
                        // result is normalised to an empty string so the check below rejects it.
                        targetUrl = VideoParserBase.resolveRedirect(targetUrl, (Map) null);
                        if (Utility.stringIsEmpty(targetUrl)) {
                            targetUrl = "";
                        }
                        JSONArray qualityArray = m3u8.optJSONArray("qualityArr");
                        // The answer is returned only if it has both a current quality and a
                        // resolved URL; otherwise, or on any exception, the method returns null.
                        if (!Utility.stringIsEmpty(currentQuality)
                                && !Utility.stringIsEmpty(targetUrl)) {
                            result.put("currentQuality", currentQuality);
                            result.put("url", targetUrl);
                            result.put("qualityArr", qualityArray);
                            return result;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    private void collectQualities(EpisodeRequest item, JSONObject episode, HashMap result) {
        // 从episode找其他清晰度
        JSONObject m3u8Result = extractM3u8(episode);

        if (m3u8Result != null) {
            String q = m3u8Result.optString("currentQuality");
            String u = m3u8Result.optString("url");
            // The first answer's URL is stored under its own quality before any more requests are
            // made.
            result.put(qualityMap.get(q), u);
            JSONArray qualityArr = m3u8Result.optJSONArray("qualityArr");
            for (int i = 0; i < qualityArr.length(); i++) {
                String item2 = qualityArr.optString(i);

                // Example: currentQuality low with qualityArr [low, high, super] skips low and
                // makes two more requests, ending with SD, HD and HD2 entries.
                if (!Utility.stringIsEmpty(item2) && !item2.equals(q)) {
                    // 再搜
                    item.quality = item2;
                    JSONObject episode2 = requestEpisode(item);

                    if (episode2 != null) {
                        JSONObject m3u8Result2 = extractM3u8(episode2);

                        if (m3u8Result2 != null) {
                            String u2 = m3u8Result2.optString("url");
                            result.put(qualityMap.get(item2), u2);
                        }
                    }

                }
            }
        }
    }
}
