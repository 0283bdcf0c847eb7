/*
 * Extracts one standard-definition stream URL in three steps. First it fetches the page with the
 * iPad Safari user agent set in the constructor. Next it reads the player id from a
 * showPlayer({id:"..."}) call. Finally it queries the player XML endpoint with that id and takes
 * the URL quoted inside playForMobile('...'). Each missing piece raises a ParserException: code 8
 * for page problems and code 9 for endpoint problems.
 */
package com.belnovio.videoparser;

import android.net.Uri;
import android.text.TextUtils;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.util.HashMap;

public final class PeopleTvParser extends VideoParserBase {
    public PeopleTvParser() {
        getHttpHelper()
                .setUserAgent(
                        "Mozilla/5.0 (iPad; CPU OS 7_1_1 like Mac OS X) AppleWebKit/537.51.2 (KHTML, like Gecko) Version/7.0 Mobile/11D201 Safari/9537.53");
    }

    @Override
    public final boolean accepts(Uri uri) {
        if (uri.getHost().toLowerCase().indexOf("") >= 0) {
            return true;
        }
        return false;
    }

    @Override
    public final HashMap parseVideoInfo(Uri uri) {
        HashMap vdurlMap = new HashMap();
        String url = uri.toString();
        String locResultStr = "";
        try {
            // A failed page fetch is only logged here; the empty result then raises the code 8
            // exception below.
            locResultStr = getHttpHelper().fetchUrl(url);
        } catch (ParserException e) {
            e.printStackTrace();
        }
        if (Utility.stringIsEmpty(locResultStr)) {
            throw new ParserException(8, "page url empty error");
        }
        String pathValue = RegexUtil.matchGroups(
                "showPlayer\\(\\{id:\"([^\"]+)", locResultStr)[1];
        if (TextUtils.isEmpty(pathValue)) {
            throw new ParserException(8, "page contennt error");
        }
        String apiUrl = String
                .format("http://tvplayer.people.com.cn/getXML.php?path=%s&callback=playForMobile&ios=1",
                        pathValue);
        // A ParserException from this second fetch is not caught and reaches the caller as thrown.
        locResultStr = getHttpHelper().fetchUrl(apiUrl);
        if (TextUtils.isEmpty(locResultStr)) {
            throw new ParserException(9, "api result null");
        }
        String randomUrl = RegexUtil
                .matchGroups("playForMobile\\('([^']+)", locResultStr)[1];
        if (TextUtils.isEmpty(randomUrl)) {
            throw new ParserException(9, "api can not find url");
        }
        vdurlMap.put(VideoDefinition.VideoDefinition_SD, randomUrl);
        return vdurlMap;
    }
}
