package com.belnovio.videoparser;

/**
 * Request fields for the play API. The token is fixed at "123", and mediaId starts empty until a
 * vid is found.
 */
final class HotcastInfo {
    final HotcastParser owner;
    public String token;
    public String mediaId;

    public HotcastInfo(HotcastParser parser) {
        this.owner = parser;
        this.mediaId = "";
        this.token = "123";
    }
}
