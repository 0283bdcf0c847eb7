package com.belnovio.p2pplayer;

/**
 * One parse of a source url, written by the parsers and read into their logs: times are epoch
 * seconds unless a parser stamps milliseconds. The parsers of the several plug-in versions name
 * the same facts differently, so each name they write is kept.
 */
public class ParseStats {
	public long start;
	public long startTime;
	public long startMillis;
	public long beginParse;
	public long beginParseTime;
	public long endParse;
	public long endParseTime;
	public long endTime;
	public long finishTime;
	public long stop;
	public long stopTime;
	public long timestamp;
	public long timeStamp;
	public String parsedUrl;
	public String parsedURL;
	public String resultUrl;
	public String playUrl;
	public String url;
	public String parserName;
	public String playerName;
	public String resolverName;
	public String className;
	public String serverName;
	public String parseType;
	public String parserType;
	public String sourceType;
	public String source;
	public String sourceTag;
	public String tag;
	public String urlType;
	public String appTag;
}
