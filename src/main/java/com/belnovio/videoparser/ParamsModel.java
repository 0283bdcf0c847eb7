package com.belnovio.videoparser;

/**
 * Tells ParserHelper.extractParam whether the value after "=" in the post URL is wanted.
 */
final class ParamsModel {
	public boolean useValue;
}
