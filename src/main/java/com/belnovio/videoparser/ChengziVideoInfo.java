/*
 * Holds the video and category ids parsed from a page URL, both starting empty.
 */
package com.belnovio.videoparser;

final class ChengziVideoInfo
{
	public String videoId;
	public String cateId;

	public ChengziVideoInfo(VideoParserBase parser)
	{
		this.owner = parser;
		this.videoId = "";
		this.cateId = "";
	}

	final VideoParserBase owner;

}
