/*
 * Holds the state of one DjhuoVideoParser.parse call: the page URL, the resolved parse URL used as
 * fetch target and Referer, and the definition list that loadDefinitions fills and fillDefinitions
 * reads.
 */
package com.belnovio.videoparser;

import java.util.ArrayList;
import java.util.List;

final class ParseState {
    final DjhuoVideoParser owner;
    public String pageUrl;
    public String parseUrl;
    public List definitions;

    ParseState(DjhuoVideoParser djhuovideoparser) {
        owner = djhuovideoparser;
        pageUrl = "";
        parseUrl = "";
        definitions = new ArrayList();
    }
}
