/*
 * Carries the page's video id and its URL, which fillFromApi sends as Referer.
 */
package com.belnovio.videoparser;

final class UtovrVideoInfo
{
	final UtovrParser owner;
	
	public String videoId;
	public String referer;
	
	public UtovrVideoInfo(UtovrParser owner) 
	{
		this.owner = owner;
		this.videoId = "";
		this.referer = "";
	}
}
