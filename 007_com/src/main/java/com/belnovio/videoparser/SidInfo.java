package com.belnovio.videoparser;

public final class SidInfo {
	public String oip;
	public String sid;
	public String token;
	final CibnParser owner;
	
	protected SidInfo(CibnParser parser) {
		this.owner = parser;
	}
}
