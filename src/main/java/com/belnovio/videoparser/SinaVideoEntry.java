package com.belnovio.videoparser;

 final class SinaVideoEntry  {
	final SinaVideoParser owner;
	public String fileId;
	public String fileApi;
	public String definition;
	public String type;
	public SinaVideoEntry(SinaVideoParser parser) {
		this.owner = parser;
		fileId = "";
		fileApi = "";
		definition = "";
		type = "";
	}
}
