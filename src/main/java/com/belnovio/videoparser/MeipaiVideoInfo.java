/*
 * Carries the page URL and raw data-video value; both stay empty until fetchDataVideo finds the
 * attribute.
 */
package com.belnovio.videoparser;

final class MeipaiVideoInfo {
    final MeipaiParser owner;
    String url;
    String dataVideo;
    
    MeipaiVideoInfo(final MeipaiParser meipaiParser) {
        this.owner = meipaiParser;
        this.url = "";
        this.dataVideo = "";
    }
}
