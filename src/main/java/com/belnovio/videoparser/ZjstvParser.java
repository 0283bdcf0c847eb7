/*
 * Adapts the Letv parser to zjstv.com pages. parseHtml finds the embedded Letv cloud player URL
 * and returns its uu and vu query values as a LetvVideoSource, or null when the player URL or
 * either value is missing. The constructor sets an iPad user agent on the shared HTTP helper
 * before any page is fetched.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.util.Utility;

public final class ZjstvParser extends LetvVideoParser {
    @Override
    protected final LetvVideoSource parseHtml(String html) {
        // The vlink paragraph is tried first, then the embed src value. Either is narrowed to its
        // first src="..." attribute.
        String src = RegexUtils.matchGroups("<p\\sclass=\"vlink\">[\\s\\S]+?</p>", html)[0];
        if (Utility.stringIsEmpty(src))
            src = RegexUtils.matchGroups("<embed\\ssrc=\"([^\"]+)", html)[1];
        src = RegexUtils.matchGroups("src=\"[^\"]+\"", src)[0];
        int urlStart = src.indexOf("http://yuntv.letv.com/bcloud.swf?");
        // At index 0 or absent, the prefix is rejected. A match inside src="..." always starts
        // after the attribute name.
        if (urlStart <= 0)
            return null;
        // skip the player URL prefix to get its query string
        String szin = src.substring(urlStart + 33, src.length() - 1);
        String[] sz = szin.split("[&]");
        String uu = "";
        String vu = "";
        for (String item : sz) {
            // Pairs lacking a key or a value are skipped. Keys other than uu and vu are ignored.
            String[] sp = item.split("[=]");
            String key = sp.length > 0 ? sp[0] : "";
            String value = sp.length > 1 ? sp[1] : "";
            if (Utility.stringIsEmpty(key) || Utility.stringIsEmpty(value))
                continue;
            if (key.equals("uu"))
                uu = value;
            else if (key.equals("vu"))
                vu = value;
        }
        if (Utility.stringIsEmpty(uu) || Utility.stringIsEmpty(vu))
            return null;
        return new LetvVideoSource(uu, vu);
    }

    public ZjstvParser() {
        super();
        getHttpHelper().setUserAgent("Mozilla/5.0 (iPad; CPU OS 7_1_1 like Mac OS X) AppleWebKit/537.51.2 (KHTML, like Gecko) Version/7.0 Mobile/11D201 Safari/9537.53");
    }

    @Override
    public boolean accepts(Uri uri) {
        String host = uri.getHost().toLowerCase();
        if (host.indexOf("zjstv.com") >= 0)
            return true;
        return false;
    }
}
