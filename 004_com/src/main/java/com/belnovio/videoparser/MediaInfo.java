package com.belnovio.videoparser;

final class MediaInfo
{

    private MediaInfo(PptvParser pptvparser)
    {
        parser = pptvparser;
        ready = false;
    }

    MediaInfo(PptvParser pptvparser, byte unused)
    {
        this(pptvparser);
    }

    public String vid;
    public String topicId;
    public String sdUrl;
    public String hdUrl;
    public String hd2Url;
    public String fallbackUrl;
    final PptvParser parser;
    public boolean ready;
}
