package com.belnovio.videoparser;

/**
 * One Baofeng episode file: its id (iid), size, update time, location, pay flag and sequence number, as the
 * site's JSON gives them.
 */
final class EpisodeInfo {
	final BaofengParser2 owner;
	public String iid = "";
	public String size = "";
	public String updateTime = "";
	public String location = "";
	public String ispay = "";
	public String seq = "";

	EpisodeInfo(BaofengParser2 owner) {
		this.owner = owner;
	}
}
