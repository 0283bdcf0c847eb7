/*
 * Carries a parsed video id and label, tied to the parser that created it.
 */
package com.belnovio.videoparser;

public final class VideoIdHolder {
	public String videoId;
	public String label;
	final VideoParserBase owner;

	protected VideoIdHolder(VideoParserBase owner) {
		this.owner = owner;
		videoId = "";
		label = "";
	}
}
