package com.belnovio.videoparser;

/**
 * Carries the numeric video id between the page parse and the API call. It starts empty.
 */
public final class Video17173Info {

    final Video17173Parser owner;
    public String videoId;

    public Video17173Info(Video17173Parser parser) {
        this.owner = parser;
        this.videoId = "";
    }

}
