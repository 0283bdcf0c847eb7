package com.belnovio.videoparser;

/**
 * The security data of a Youku play request: the sid and token that wrap the video id in the
 * ep parameter, and the security value (oip) sent along with it.
 */
final class YoukuSidData {
	final VideoParserBase owner;
	public String encryptHead = "";
	public String encryptTail = "";
	public String securityValue = "";

	YoukuSidData(VideoParserBase owner) {
		this.owner = owner;
	}
}
