package com.belnovio.videoparser;

/**
 * Holds the two values found while parsing; both start empty, never null.
 */
final class LetvYunParseInfo {

    LetvYunParseInfo(LetvYunVideoParser letvyunvideoparser) {
        parser = letvyunvideoparser;
        secretUrl = "";
        secretKey = "";
    }

    final LetvYunVideoParser parser;
    public String secretUrl;
    public String secretKey;
}
