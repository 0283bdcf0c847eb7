package com.belnovio.p2pplayer;

/**
 * Background body of P2pMediaSource.open: a dopool url is looked up in the dopool api, a stars url
 * is played through the P2P engine; any failure still sets proxyUrl, so the source turns ready.
 */
final class P2pOpenTask implements Runnable {
	final P2pMediaSource source;
	final String url;

	P2pOpenTask(P2pMediaSource source, String url) {
		this.source = source;
		this.url = url;
	}

	@Override
	public final void run() {
		try {
			if (url.startsWith("moli-cibn_dopool://")) {
				source.resolveChannelUrl(url);
			} else {
				source.resolveVideoUrl(url);
			}
			source.reportStats();
		} catch (Throwable e) {
			source.publish("error://Throwable");
		}
	}
}
