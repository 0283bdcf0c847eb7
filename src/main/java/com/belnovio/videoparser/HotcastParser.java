package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.util.HashMap;

import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the vid from the source URL, together with a fixed token, to the play API. It then maps
 * sd_url, hd_url and shd_url to SD, HD and HD2.
 */
public final class HotcastParser extends VideoParserBase {

    @Override
    public boolean accepts(Uri sourceUri) {
        String host = sourceUri.getHost();
        return host.toLowerCase().indexOf("hotcast.cn") >= 0;
    }

    @Override
    public HashMap parseVideoInfo(Uri sourceUri) {
        HashMap videoUrlDefinitions = new HashMap();
        String url = sourceUri.toString();

        ParserException pe = null;
        if (videoUrlDefinitions.size() == 0) {
            try {
                HotcastInfo videoInfo = new HotcastInfo(this);
                // Only lowercase letters and digits after "vid=" are taken. An empty match leaves
                // mediaId empty, and no request is made.
                Object[] tmpMatch = RegexUtils.matchGroups("vid=([0-9a-z]+)",url);
                String tmpMediaId = (String) tmpMatch[1];
                if (!Utility.stringIsEmpty(tmpMediaId))
                    videoInfo.mediaId = tmpMediaId;

                if (!Utility.stringIsEmpty(videoInfo.mediaId) && !Utility.stringIsEmpty(videoInfo.mediaId)) {
                    String data = "token="+videoInfo.token+"&media_id="+videoInfo.mediaId;
                    this.getHttpHelper();
                    String response = WebSourceFetcher.postRequest("http://api2.hotcast.cn/index.php?r=webapi/web/play", 
                    		data,
                    		new BasicHeader("User-Agent", "Mozilla/5.0 (iPad; CPU OS 6_0 like Mac OS X) AppleWebKit/536.26 (KHTML, like Gecko) Version/6.0 Mobile/10A5376e Safari/8536.25"),
                    		new BasicHeader("Origin", "http://www.hotcast.cn")
                    );

                    if (!Utility.stringIsEmpty(response)) {
                        // Keeps the text from the first "{" to the last "}" so any wrapper around
                        // the JSON is dropped. With no braces, substring throws, the catch below
                        // logs it, and the result ends up as ParserException 6.
                        response = response.substring(response.indexOf("{"), response.lastIndexOf("}")+1);

                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            JSONObject info = jsonObj.optJSONObject("urls");
                            if (info != null) {
                                // pairs of response key and definition
                                tmpMatch = new Object[] {
                                        "sd_url",
                                        VideoDefinition.VideoDefinition_SD,
                                        "hd_url",
                                        VideoDefinition.VideoDefinition_HD,
                                        "shd_url",
                                        VideoDefinition.VideoDefinition_HD2 };
                                // tmpMatch is read as key/definition pairs, so its length must
                                // stay even. Missing or empty URLs are skipped.
                                for (int i = 0, count = tmpMatch.length / 2; i < count; i++) {
                                    String videoUrl = info.optString((String) tmpMatch[i * 2]);
                                    if (Utility.stringIsEmpty(videoUrl)) continue;
                                    videoUrlDefinitions.put(tmpMatch[i * 2 + 1],videoUrl);
                                }
                            }
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                    }
                }
            } catch (ParserException pe1) {
                pe = pe1;
                pe1.printStackTrace();
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }
        // Only a ParserException caught above is rethrown. Any other failure, or an empty map,
        // becomes error 6.
        if (videoUrlDefinitions.size() == 0)
            if (pe != null)
                throw pe;
            else
                throw new ParserException(6, "result is zero");
        return videoUrlDefinitions;
    }
}
