package com.belnovio.p2pplayer;

import android.text.TextUtils;

public class LntvParser extends BaseParser {
	String result = null;
	private Thread worker = null;

	public LntvParser() {
		super();
	}

	/**
	 * Same steps as LntvParseTask.run but synchronous.
	 */
	private void parse(String url) {
		if(TextUtils.isEmpty(url)) {
			result = "error://url=null";
			this.recordStats();
			return;
		}
		this.stats.startTime = System.currentTimeMillis() / 1000;
		String fetchURL = url.substring(7);
		String html = HttpHelper.getContent2(fetchURL, null, true);
		if(TextUtils.isEmpty(html)) {
			// One retry on an empty or failed response before giving up.
			html = HttpHelper.getContent2(fetchURL, null, true);
		}
		if(!TextUtils.isEmpty(html)) {
			result = P2pUtils.extractGroup(html, "var playurl='(.*?)'");
		}
		// A page without a playurl ends as this error, so result is never null after a parse.
		result = (result == null ? "error://proxy=null" : result);
		this.recordStats();
		return;
	}
	@Override
	public final synchronized void startParse(String url) {
		super.startParse(url);
		if(result != null) {
			result = null;
		}
		(worker = new Thread(new LntvParseTask(this, url))).start();
		return;
	}

	@Override
	public final synchronized void endParse(String url) {
		super.endParse(url);
		// Clears the result so hasResult is false after the parse ends.
		worker = null;
		result = null;
	}

	/**
	 * Stores a worker's result only while that worker's parse is the current one.
	 */
	final synchronized void publish(String url) {
		if(worker == Thread.currentThread()) {
			result = url;
		}
	}

	@Override
	public final boolean canParse(String url) {
		return !TextUtils.isEmpty(url) && url.contains("lntv://http://");
	}

	@Override
	public final boolean hasResult(String url) {
		return result != null;
	}

	@Override
	public final String getParsedUrl(String url) {
		return result;
	}

	/**
	 * Despite the name, this fills stats with the end time and result; nothing is cleared.
	 */
	final void recordStats() {
		if(this.stats != null) {
			this.stats.endTime = System.currentTimeMillis() / 1000;
			this.stats.parsedUrl = result;
			this.stats.parseType = "_lntv_m3u8";
			this.stats.parserName = LntvParser.class.getSimpleName();
		}
	}
}
