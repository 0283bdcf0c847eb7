/*
 * Runs one IfengPlayer URL parse on a worker thread, then records timing, publishing an error
 * result if anything throws.
 */
package com.belnovio.p2pplayer;

final class IfengParseTask implements Runnable
{
	final IfengPlayer owner;
	final String url;

	IfengParseTask(IfengPlayer owner, String url)
	{
		this.owner = owner;
		this.url = url;
	}

	@Override
	public final void run()
	{
		try {
			this.owner.parseUrl(this.url);
			this.owner.reportLog();
		} catch (Throwable e) {
			this.owner.publish("error://Throwable");
		}
	}
}
