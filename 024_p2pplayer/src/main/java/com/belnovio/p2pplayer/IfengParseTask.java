package com.belnovio.p2pplayer;

final class IfengParseTask implements Runnable
{
	final IfengPlayer owner;
	final String url;

	IfengParseTask(IfengPlayer paramIfengPlayer, String paramString)
	{
		this.owner = paramIfengPlayer;
		this.url = paramString;
	}

	@Override
	public final void run()
	{
		try {
			this.owner.parseUrl(this.url);
			this.owner.reportLog();
		} catch (Throwable localThrowable) {
			this.owner.publish("error://Throwable");
		}
	}
}
