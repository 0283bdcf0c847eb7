/*
 * Holds ChimeijuParser's state: ids from the page URL and the resolved play-page URL. groupIndex
 * and episodeIndex start null, the rest empty.
 */
package com.belnovio.videoparser;

 final class ChimeijuRequest {
    final ChimeijuParser owner;
    public String groupIndex;
    public String episodeIndex;
    public String seriesId;
    public String playPageUrl;

    ChimeijuRequest(ChimeijuParser parser) {
        this.owner = parser;
        seriesId = "";
        this.playPageUrl = "";
    }
}
