/*
 * Pairs the movie id and sub-movie id scraped from a video page.
 */
package com.belnovio.videoparser;

final class KankanIds {
	public String movieId;
	public String subMovieId;
}
