/*
 * Collects per-page data for IfengParser: page URL, info id, vid, duration and skey, each starting
 * as an empty string.
 */
package com.belnovio.videoparser;

public final class IfengVideoInfo {
	protected IfengVideoInfo(IfengParser parser) {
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
