package com.belnovio.videoparser;

/**
 * Trailer id and page url from the fallback path; both start empty, never null.
 */
final class DoubanTrailerInfo {

    public DoubanTrailerInfo(VideoParserBase doubanvideoparser) {
        owner = doubanvideoparser;
        trailerId = "";
        pageUrl = "";
    }

    public String trailerId;
    public String pageUrl;
    final VideoParserBase owner;
}
