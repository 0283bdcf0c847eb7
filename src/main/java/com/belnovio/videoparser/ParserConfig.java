package com.belnovio.videoparser;

/**
 * Holds per-parser request settings. Every string starts empty except prefix, which defaults to
 * "mplay_".
 */
final class ParserConfig {
    final FunshionParser owner;
    public String prefix;

    public String name;
    public String url;
    public String userAgent;
    public String referer;
    public String extra;

    public ParserConfig(FunshionParser parser) {
        this.owner = parser;
        this.name = "";
        this.prefix = "mplay_";
        this.url = "";
        this.userAgent = "";
        this.referer = "";
        this.extra = "";
    }
}
