/*
 * Carries a direct URL or the video and topic ids that NeteaseParser fills in.
 */
package com.belnovio.videoparser;

final class NeteaseVideoInfo{
	NeteaseVideoInfo(NeteaseParser parser){
		this.owner = parser;
	}
	final NeteaseParser owner;
	public String videoId;
	public String topicId;
	public String directUrl;
}
