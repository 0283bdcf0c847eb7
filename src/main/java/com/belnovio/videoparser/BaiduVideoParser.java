package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BaiduVideoParser extends VideoParserBase {
    @Override
    public HashMap parseVideoInfo(Uri uri) {
        String soureUrl = uri.toString();
        // The src found here replaces soureUrl, so if it is itself a v.baidu.com page the second
        // stage below handles it.
        if (!soureUrl.startsWith("http://v.baidu.com") && soureUrl.contains("/watch/")) {
            String pageHtml = getHttpHelper().fetchUrl(soureUrl);
            Pattern patternSrc = Pattern.compile("src[\\s]*=[\\s]*['\"]?([^'\"]+)['\"]?");
            Matcher patternMatcherSrc;
            if ((patternMatcherSrc = patternSrc.matcher(pageHtml)) != null && patternMatcherSrc.find() && patternMatcherSrc.groupCount() > 0) {
                soureUrl = patternMatcherSrc.group(1);
            }
        }
        // The page is fetched again because soureUrl may have changed above.
        String pageHtml = getHttpHelper().fetchUrl(soureUrl);
        Matcher patternMatcherSrc = null;
        if (soureUrl.startsWith("http://v.baidu.com") && soureUrl.contains("watch")) {
            Pattern patternSrc = Pattern.compile("location.href[\\s]*=[\\s]*['\"]?([^'\"]+)['\"]?");
            patternMatcherSrc = patternSrc.matcher(pageHtml);
        } else if (soureUrl.startsWith("http://v.baidu.com") && soureUrl.contains("link?")) {
            Pattern patternSrc = Pattern.compile("href[\\s]*=[\\s]*['\"]?([^'\"]+)['\"]?");
            patternMatcherSrc = patternSrc.matcher(pageHtml);
        }

        if (patternMatcherSrc != null && patternMatcherSrc.find() && patternMatcherSrc.groupCount() > 0) {
            soureUrl = patternMatcherSrc.group(1);
            if (!Utility.isHttpUrl(soureUrl)) {
                throw new ParserException(5, "soureUrl format error");
            }

            Uri realUri = Uri.parse(soureUrl);
            if (realUri == null) {
                throw new ParserException(5, "soureUrl format error");
            } else {
                VideoParserBase parser = new DefaultVideoParser().getParserByUrl(realUri);
                if (parser != null) {
                    return parser.parseVideoInfo(realUri);
                }
                throw new ParserException(7, "can not find parser for parsing " + uri.toString());
            }

        }
        throw new ParserException(8, "can not real url for page " + uri.toString());

    }

    @Override
    public boolean accepts(Uri uri) {
        String host = uri.getHost().toLowerCase();

        // Any host containing v.baidu.com qualifies. Other baidu. hosts qualify only when the URL
        // contains /watch/.
        if (host.indexOf("v.baidu.com") >= 0)
            return true;
        else
            return host.indexOf("baidu.") >= 0 && uri.toString().contains("/watch/");
    }
}
