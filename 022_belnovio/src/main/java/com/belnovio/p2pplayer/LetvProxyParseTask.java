package com.belnovio.p2pplayer;

final class LetvProxyParseTask implements Runnable {
	final FallbackPlayer service;
	final String url;

	LetvProxyParseTask(FallbackPlayer service, String url) {
		this.service = service;
		this.url = url;
	}

	@Override
	public final void run() {
		try {
			FallbackPlayer.resolveStream(service, url);
			FallbackPlayer.updateStats(service);
		} catch (Throwable e) {
			// Stats are not updated on this path, so they can lack the error result.
			service.resultUrl = "error://Throwable";
		}
	}
}
