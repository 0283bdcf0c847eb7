package com.belnovio.videoparser;

public final class VideoInfo4 {
	/**
	 * Every field starts as an empty string, so emptiness checks never meet null.
	 */
	protected VideoInfo4(IfengParser parser) {
		this.parser = parser;
		this.pageUrl = "";
		this.infoId = "";
		this.vid = "";
		this.duration = "";
		this.skey = "";

	}

	final IfengParser parser;
	public String pageUrl;
	public String infoId;
	public String vid;
	public String duration;
	public String skey;

};
