package com.belnovio.videoparser;

public final class VideoParseInfo
{
	final SohuVideoParser parser;
	
	public VideoParseInfo(SohuVideoParser sohuVideoParser) {
		this.parser = sohuVideoParser;
		this.uid = "";
		this.session = "";
		this.platform = "20";
		this.partnerId = "";
		this.referer = "";
		this.videoId = "";
		this.albumId = "";
		this.categoryCode = "";
		this.payFlag = "0";
	}
	public String uid;
	public String session;
	public String platform;
	public String partnerId;
	public String referer;
	public String videoId;
	public String albumId;
	public String categoryCode;
	public String payFlag;
}
