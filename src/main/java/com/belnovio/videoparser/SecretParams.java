/*
 * Carries the player URL and its key between steps of DanceCenterVideoParser; both start empty,
 * not null.
 */
package com.belnovio.videoparser;

final class SecretParams
{
	public String url;
	public String key;
	final DanceCenterVideoParser owner;
	
	SecretParams(DanceCenterVideoParser danceCenterVideoParser)
	{
		super();
		owner = danceCenterVideoParser;
		url = "";
		key = "";
	}
}
