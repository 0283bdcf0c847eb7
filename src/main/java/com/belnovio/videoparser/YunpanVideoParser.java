package com.belnovio.videoparser;

import android.net.Uri;

import java.util.HashMap;

/**
 * 360 cloud-disk share links. Like Baidu pan links they are parsed by the gateway service, so
 * parsing is handed to BaiduPanParser.
 */
public final class YunpanVideoParser extends VideoParserBase {

    @Override
    public HashMap parseVideoInfo(Uri uri) {
        return new BaiduPanParser().parseVideoInfo(uri);
    }

    @Override
    public boolean accepts(Uri uri) {
        return uri.getHost().toLowerCase().indexOf("yunpan.360.cn") >= 0;
    }

}
