/*
 * Carries the vid found for one Site56Parser parse, starting empty.
 */
package com.belnovio.videoparser;

final class Site56ParseContext {
	public String vid;
	
	final Site56Parser owner;

	public Site56ParseContext(Site56Parser owner) {
		this.owner = owner;
		vid = "";
	}
}
