package com.belnovio.videoparser;

public final class VideoIdHolder {
	public String videoId;
	final YinyuetaiParser owner;
	
	public VideoIdHolder(YinyuetaiParser parser) {
		this.owner = parser;
		this.videoId = "";
	}
}
