/*
 * Carries a page's vid and referer from UtovrParser.parse to fetchVideos, both starting empty.
 */
package com.belnovio.videoparser;

final class UtovrInfo {
	public String vid;
	public String referer;
	
	final UtovrParser owner;

	public UtovrInfo(UtovrParser parser) {
		this.owner = parser;
		vid = "";
		referer = "";
	}
}
