/*
 * Holds a title and a URL, the URL defaulting to empty, for its owning parser.
 */
package com.belnovio.videoparser;

final class ParseResult {
    final AutohomeVideoParser owner;
    public String title;
    public String url;

    ParseResult(AutohomeVideoParser owner) {
        this.owner = owner;
        url = "";
    }
}
