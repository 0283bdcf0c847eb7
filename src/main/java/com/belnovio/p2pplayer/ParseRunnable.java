/*
 * Calls FjtvPlayer.resolveUrl for one url on whichever thread runs it.
 */
package com.belnovio.p2pplayer;

final class ParseRunnable implements Runnable
{
	final String url;
	final FjtvPlayer parser;
	
	ParseRunnable(FjtvPlayer fjtvPlayer, String url)
	{
		parser = fjtvPlayer;
		this.url = url;
	}
	@Override
	public final void run()
	{
		parser.resolveUrl(url);
	}
}
