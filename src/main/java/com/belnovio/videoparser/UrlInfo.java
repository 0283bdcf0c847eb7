/*
 * Pairs a video id with a file key, owned by the PptvVideoParser that created it.
 */
package com.belnovio.videoparser;

final class UrlInfo{
	UrlInfo(PptvVideoParser parser){
		this.owner = parser;
	}
	final PptvVideoParser owner;
	public String videoId;
	public String fileKey;
}
