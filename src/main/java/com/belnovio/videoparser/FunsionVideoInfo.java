/*
 * Carries ids, episode, source URL and hash id through one parse; config defaults to mplay_ and
 * goes into the statistics report.
 */
package com.belnovio.videoparser;

/**
 * 保存解析视频所用的参数
 */
final class FunsionVideoInfo
{
	public String url;
	public String config;
	public String mediaId;
	public String videoId;
	public String hashId;
	public String episode;
	
	final FunsionParser parser;
	
	public FunsionVideoInfo(FunsionParser parser)
	{
		this.parser = parser;
		url = "";
		config = "mplay_";
		mediaId = "";
		videoId = "";
		hashId = "";
		episode = "";
	}
}
