/*
 * Resolves a Baidu Pan link by URL-encoding it and passing it to a parse gateway, then reading one
 * playable URL back from the gateway's JSON reply. The gateway host comes from the serverdomain
 * setting, with a fallback host chosen by DefaultVideoParser.isCIBN(). accepts matches any host
 * containing pan.baidu.com. parseVideoInfo returns a map from VideoDefinition to URL that holds at
 * most one entry.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class BaiduPanParser extends VideoParserBase {

    @Override
    public HashMap parseVideoInfo(Uri uri) {
        HashMap videoSet = new HashMap();
        String source = URLEncoder.encode(uri.toString());
        String region = buildRegionQuery();
        String url = String.format("http://%s/moli20/moli-tv/parse?url=%s", BaseSetting.getConfig("serverdomain", DefaultVideoParser.isCIBN() ? "gateway.partner.example" : "gateway.service.example"), source);
        url += region;
        String ret = this.getHttpHelper().fetchUrl(url);
        JSONTokener jsonParser = new JSONTokener(ret);

        try {
            JSONObject result = (JSONObject) jsonParser.nextValue();
            // A missing vd defaults to 1 before VideoDefinition.valueOfInt maps it. A reply
            // without url yields an empty map, not an error.
            int vd = result.has("vd") ? result.getInt("vd") : 1;
            if (result.has("url")) {
                VideoDefinition definition = VideoDefinition.valueOfInt(vd);
                videoSet.put(definition, result.getString("url"));
            }

            return videoSet;
        } catch (JSONException e) {
            e.printStackTrace();
            // Unparseable text and a top-level value that is not an object both become
            // ParserException code 9, carrying the request URL.
            throw new ParserException(9, url);
        } catch (ClassCastException e) {
            e.printStackTrace();
            throw new ParserException(9, url);
        }
    }

    @Override
    public boolean accepts(Uri uri) {
        String host = uri.getHost().toLowerCase();
        if (host.indexOf("pan.baidu.com") >= 0)
            return true;

        return false;
    }

}
