/*
 * Mutable parameters for one episode lookup, all starting empty; quality is overwritten between
 * successive requests.
 */
package com.belnovio.videoparser;

final class EpisodeRequest {
    final RrmjParser parser;
    public String seasonId;//剧ID
    public String quality;//清晰度
    public String episodeSid;//剧集

    EpisodeRequest(final RrmjParser rrmjParser) {
        this.parser = rrmjParser;
        seasonId = "";
        quality = "";
        episodeSid = "";
    }
}
