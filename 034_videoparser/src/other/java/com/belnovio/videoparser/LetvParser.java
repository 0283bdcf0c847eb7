/*
 * Resolves a /vplay/<digits>.html page URL to stream URLs by definition. parse extracts the id
 * into a LetvRequest, then parsePlayJson fetches the playJson API through the client configured in
 * the constructor. It fills the result map from each dispatch entry's vtype. The failures this
 * code raises, from a missing id to malformed JSON to an empty map, all use ParserException code
 * 6.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LetvParser extends BaseVideoParser {
    public LetvParser() {
        // Set once on the client returned by getHttpClient, so later fetches through that client
        // send a desktop browser User-Agent.
        getHttpClient().setUserAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36");
    }

    @Override
    public final boolean matches(Uri uri) {
        return uri.getHost().toLowerCase().indexOf("") >= 0;
    }

    @Override
    public final HashMap parse(Uri uri) {

        HashMap map = new HashMap();
        String url = uri.toString();
        LetvRequest request = new LetvRequest(this);

        // Lazy group with an unescaped dot: /vplay/20001.html gives 20001, and the dot also
        // matches any other single character.
        Pattern pattern = Pattern.compile("/vplay/([\\d]+?).html");
        Matcher matcher = pattern == null ? null : pattern.matcher(url);
        if (!(matcher == null || !matcher.find() || matcher.groupCount() <= 0)) {
            request.vid = matcher.group(1);
        }
        // Fails when no id was captured from the URL.
        if (!(!Utility.stringIsEmpty(request.vid))) {
            throw new ParserException(6, "info or vid is null");
        }

        parsePlayJson(request, map);


        if (map.size() == 0) {
            throw new ParserException(6, "result is zero");
        }
        return map;
    }

    private void parsePlayJson(LetvRequest request, HashMap map) {
        // Only the id parameter varies; the domain and platform parameters are fixed.
        String url = String.format("http://api.cms.cztv.com/mms/out/video/playJson?id=%s&domain=www.letv.com&splatid=111&platid=1002&pt=2&at=1", new Object[]{request.vid});
        String jsonStr = "";
        jsonStr = getHttpClient().fetch(url);
        // An empty reply is treated as an error rather than as an empty result.
        if (Utility.stringIsEmpty(jsonStr)) {
            throw new ParserException(6, "playJaon is null");
        }else{
            try {
                JSONObject json = new JSONObject(jsonStr);
                JSONObject playurl = json.optJSONObject("playurl");
                // A missing playurl or an empty dispatch array fails the whole parse, while bad
                // individual entries below are skipped.
                if(playurl == null){
                    throw new ParserException(6, "playurl is null");
                }
                JSONArray dispatchItemArr = playurl.optJSONArray("dispatch");
                if(dispatchItemArr == null || dispatchItemArr.length() == 0){
                    throw new ParserException(6, "dispatch is null");
                }
                for(int j=0;j<dispatchItemArr.length();j++){
                    JSONObject dispatchItem = dispatchItemArr.optJSONObject(j);
                    if(dispatchItem == null){
                        continue;
                    }
                    int vtype = Utility.parseInt(dispatchItem.optString("vtype"));
                    JSONArray urlArr = dispatchItem.optJSONArray("url");

                    if (urlArr == null || urlArr.length() == 0){
                        continue;
                    }

                    for(int k=0;k<urlArr.length();k++){
                        JSONObject item = urlArr.optJSONObject(k);
                        if(item == null){
                            continue;
                        }

                        // Tries three URL fields in a fixed order and keeps the first non-empty
                        // one.
                        String videoUrl = item.optString("fastweb");
                        if (Utility.stringIsEmpty(videoUrl)){
                            videoUrl = item.optString("chinacache");
                        }
                        if (Utility.stringIsEmpty(videoUrl)){
                            videoUrl = item.optString("letv");
                        }
                        if(Utility.stringIsEmpty(videoUrl)){
                            continue;
                        }

                        // the first usable url of a dispatch entry decides its definition
                        if (vtype <= 800) {
                            // vtype up to 800, including zero or negative, goes to SD and 801–1200
                            // to HD, so vtype 1000 lands under HD; a later dispatch entry in the
                            // same band overwrites an earlier one.
                            map.put(VideoDefinition.VideoDefinition_SD, videoUrl);
                            break;
                        } else if (vtype > 800 && vtype <= 1200) {
                            map.put(VideoDefinition.VideoDefinition_HD, videoUrl);
                            break;
                        } else if (vtype > 1200 && vtype <= 1500) {
                            // Band 1201–1500 stores HD2 only when isUrlValid accepts the URL.
                            if (isUrlValid(videoUrl)) {
                                map.put(VideoDefinition.VideoDefinition_HD2, videoUrl);
                            } else if (!Utility.stringIsEmpty("")) {
                                map.put(VideoDefinition.VideoDefinition_HD, "");
                            }
                            break;
                        } else if(vtype > 1500 && vtype <= 3500) {
                            // Types 1501–3500 end the scan of this entry without storing anything.
                            break;
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed JSON is logged and reported as code 6.
                throw new ParserException(6, "json is error");
            }
        }
    }


}
