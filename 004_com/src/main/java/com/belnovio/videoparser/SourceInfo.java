package com.belnovio.videoparser;

final class SourceInfo
{

    private SourceInfo(PptvParser pptvparser)
    {
        parser = pptvparser;
    }

    SourceInfo(PptvParser pptvparser, byte unused)
    {
        this(pptvparser);
    }

    public String title;
    public String url;
    final PptvParser parser;
}
