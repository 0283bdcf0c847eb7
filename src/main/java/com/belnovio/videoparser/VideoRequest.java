/*
 * Carries the scraped video id from Video17173Parser.parse into fillDefinitions; the id starts
 * empty.
 */
package com.belnovio.videoparser;

public final class VideoRequest {
	final Video17173Parser owner;
	public String videoId;
	
	public VideoRequest(Video17173Parser owner) {
		this.owner = owner;
		this.videoId = "";
	}
}
