/*
 * Mutable string holder for one video's sign, id, URLs, format and token, bound to its owning
 * PptvVideoParser.
 */
package com.belnovio.videoparser;

final class FullVideoInfo{
	FullVideoInfo(PptvVideoParser parser){
		this.owner = parser;
	}
	final PptvVideoParser owner;
	public String sign;
	public String videoId;
	public String fileUrl;
	public String format;
	public String token;
	public String cdnUrl;
}
