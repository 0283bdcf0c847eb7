package com.belnovio.videoparser;

import java.util.List;

/**
 * The Youku ids of one video: the encoded video id, the client id and embsig of the embedded
 * player, and the definitions it offers.
 */
final class YoukuVideoInfo {
	final VideoParserBase owner;
	public String videoId = "";
	public String clientId = "";
	public String embsig = "";
	public String player = "";
	public String sign = "";
	public List definitions;
	public YoukuSidData sidData;

	YoukuVideoInfo(VideoParserBase owner) {
		this.owner = owner;
	}
}
