package com.belnovio.p2pplayer;

import android.text.TextUtils;

final class LntvParseTask implements Runnable {
	final LntvParser parser;
	final String url;

	LntvParseTask(LntvParser lntvParser, String url) {
		this.parser = lntvParser;
		this.url = url;
	}

	@Override
	public final void run() {
		String result = null;
		if(TextUtils.isEmpty(url)) {
			result = "error://url=null";
		}
		else {
			// Assumes stats is set; unlike recordStats there is no null check here.
			this.parser.stats.startTime = System.currentTimeMillis() / 1000;
			String fetchURL = url.substring("lntv://".length());
			String html = HttpHelper.getContent2(fetchURL, null, true);
			if(TextUtils.isEmpty(html)) {
				html = HttpHelper.getContent2(fetchURL, null, true);
			}
			if(!TextUtils.isEmpty(html)) {
				// publish stores the value only for the parser's current worker, so the result
				// read next reflects this run.
				this.parser.publish(P2pUtils.extractGroup(html, "var playurl='(.*?)'"));
			}
			result = (this.parser.result == null ? "error://proxy=null" : this.parser.result);
		}
		this.parser.publish(result);
		this.parser.recordStats();
	}
}
