package com.belnovio.videoparser;

/**
 * What a bilibili page gives about one video: its av id (aid), part (page) and comment id (cid),
 * the episode and duration of a bangumi entry, and, for videos hosted elsewhere, the source type
 * (vtype) with that site's ids (vid, plid, videoId) or its original URL (oriUrl).
 */
final class BilibiliVideoInfo {
	final VideoParserBase owner;
	public String pageUrl = "";
	public String aid = "";
	public String cid = "";
	public String page = "";
	public String episodeId = "";
	public String duration = "";
	public String vtype = "";
	public String vid = "";
	public String plid = "";
	public String videoId = "";
	public String oriUrl = "";

	BilibiliVideoInfo(VideoParserBase owner) {
		this.owner = owner;
	}
}
