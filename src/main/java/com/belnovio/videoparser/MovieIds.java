/*
 * Holds the movie id and sub-movie id scraped from a page; both must be set.
 */
package com.belnovio.videoparser;

final class MovieIds {
	public String vid;
	public String subVid;
	final KankanParser parser;

	MovieIds(KankanParser parser) {
		this.parser = parser;
	}
}
