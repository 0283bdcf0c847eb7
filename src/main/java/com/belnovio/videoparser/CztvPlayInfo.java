/*
 * Carries the numeric video id parsed from a play-page URL.
 */
package com.belnovio.videoparser;

final class CztvPlayInfo
{
	public String vid;
	final CztvParser owner;

	CztvPlayInfo(CztvParser parser)
	{
		owner = parser;
	}
}
