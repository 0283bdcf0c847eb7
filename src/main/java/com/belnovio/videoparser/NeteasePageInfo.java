/*
 * Holds the video id, topic id and direct stream URL gathered from one page, tied to the parser
 * that created it.
 */
package com.belnovio.videoparser;

final class NeteasePageInfo
{

    private NeteasePageInfo(NeteaseVideoParser neteasevideoparser)
    {
        parser = neteasevideoparser;
    }

    NeteasePageInfo(NeteaseVideoParser neteasevideoparser, byte unused)
    {
        this(neteasevideoparser);
    }

    public String vid;
    public String topicId;
    public String directUrl;
    final NeteaseVideoParser parser;
}
