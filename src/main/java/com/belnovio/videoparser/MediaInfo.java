/*
 * Holds one video's identifiers and its stream URLs for three quality levels plus a fallback, tied
 * to the parser that created it.
 */
package com.belnovio.videoparser;

final class MediaInfo
{

    private MediaInfo(PptvVideoParser pptvVideoParser)
    {
        parser = pptvVideoParser;
        // A new instance starts not ready, and the field stays public for callers to set.
        ready = false;
    }

    /**
     * The byte argument is ignored and only makes this package-visible constructor distinct from
     * the private one.
     */
    MediaInfo(PptvVideoParser pptvVideoParser, byte unused)
    {
        this(pptvVideoParser);
    }

    public String vid;
    public String topicId;
    public String sdUrl;
    public String hdUrl;
    public String hd2Url;
    public String fallbackUrl;
    final PptvVideoParser parser;
    public boolean ready;
}
