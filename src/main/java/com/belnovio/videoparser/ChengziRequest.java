/*
 * Carries the video and category ids that ChengziParser.parse extracts; both start as empty
 * strings.
 */
package com.belnovio.videoparser;

final class ChengziRequest {
    final ChengziParser owner;
    public String videoId;
    public String cateId;

    public ChengziRequest(ChengziParser cz) {
        owner = cz;
        videoId = "";
        cateId = "";
    }
}
