package com.belnovio.videoparser;

final class SourceInfo
{

    private SourceInfo(PptvVideoParser pptvVideoParser)
    {
        parser = pptvVideoParser;
    }

    SourceInfo(PptvVideoParser pptvVideoParser, byte unused)
    {
        this(pptvVideoParser);
    }

    public String title;
    public String url;
    final PptvVideoParser parser;
}
