package com.belnovio.videoparser;

final class PlayInfo2
{
	public String vid;
	final CztvParser owner;

	PlayInfo2(CztvParser parser)
	{
		owner = parser;
	}
}
