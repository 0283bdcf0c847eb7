package com.belnovio.videoparser;

/**
 * Holds per-call parse state. vid starts as "" rather than null, so it works with
 * Utility.stringIsEmpty.
 */
final class ParseContext3 {
	public String vid;
	
	final Site56Parser owner;

	public ParseContext3(Site56Parser owner) {
		this.owner = owner;
		vid = "";
	}
}
