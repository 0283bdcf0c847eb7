/*
 * Per-call state for TucaoParser: the episode index, starting at 1, plus the play group, type and
 * vid, all starting empty.
 */
package com.belnovio.videoparser;

final class TucaoParseState {
    public int index;
    public String pageUrl;
    public String playGroup;
    public String type;
    public String vid;
    final TucaoParser owner;

    TucaoParseState(TucaoParser owner) {
        this.owner = owner;
        index = 1;
        pageUrl = "";
        playGroup = "";
        type = "";
        vid = "";
    }
}
