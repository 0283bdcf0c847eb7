/*
 * Carries one page parse's state between the steps of its owning parser; strings start empty and
 * indexes at zero.
 */
package com.belnovio.videoparser;

final class Ds77ParseInfo {
	public String url;
	public int lineIndex;
	public int episodeIndex;
	public String playUrl;
	
	public String id;
	public String type;
	
	final Ds77VideoParser owner;
	Ds77ParseInfo(Ds77VideoParser parser) {
		owner = parser;
		
		url = "";
		lineIndex = 0;
		episodeIndex = 0;
		
		playUrl = "";
		
		type = "";
		id = "";
	}
}
