/*
 * Holds per-parse settings tied to the parser that created them; every string starts empty except
 * prefix, which has a fixed default.
 */
package com.belnovio.videoparser;

final class ParseConfig {
	final VideoParser parser;
	public String videoUrl;
	public String prefix;
	public String title;
	public String subtitle;
	public String format;
	public String quality;
	
	public ParseConfig(VideoParser parser) {
		this.parser = parser;
		this.videoUrl = ""; 
		this.prefix = "mplay_";	
		this.title = ""; 
		this.subtitle = "";
		this.format = ""; 
		this.quality = ""; 
	}
}
