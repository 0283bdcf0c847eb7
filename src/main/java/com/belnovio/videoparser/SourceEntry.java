package com.belnovio.videoparser;

/**
 * The mv hash (url) and title found on a Kugou page.
 */
final class SourceEntry {
	final VideoParserBase owner;
	public String title = "";
	public String url = "";

	SourceEntry(VideoParserBase owner) {
		this.owner = owner;
	}
}
