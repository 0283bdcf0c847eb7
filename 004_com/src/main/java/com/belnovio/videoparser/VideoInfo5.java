package com.belnovio.videoparser;

final class VideoInfo5
{

    private VideoInfo5(NeteaseVideoParser neteasevideoparser)
    {
        parser = neteasevideoparser;
    }

    VideoInfo5(NeteaseVideoParser neteasevideoparser, byte unused)
    {
        this(neteasevideoparser);
    }

    public String vid;
    public String topicId;
    public String directUrl;
    final NeteaseVideoParser parser;
}
