package com.belnovio.videoparser;

public final class SidInfo {
	public String oip;
	public String sid;
	public String token;
	final VideoParserBase owner;
	
	protected SidInfo(VideoParserBase parser) {
		this.owner = parser;
	}
}
