package com.belnovio.videoparser;

import android.net.Uri;

import java.util.HashMap;

/**
 * PPTV pages. They are parsed by the gateway service, so parsing is handed to BaiduPanParser,
 * which asks that service for the page URL.
 */
public final class PptvVideoParser extends VideoParserBase {

    @Override
    public HashMap parseVideoInfo(Uri uri) {
        return new BaiduPanParser().parseVideoInfo(uri);
    }

    @Override
    public boolean accepts(Uri uri) {
        return uri.getHost().toLowerCase().indexOf("pptv.com") >= 0;
    }

}
