package com.belnovio.p2pplayer;

import android.text.TextUtils;

import java.util.TimerTask;

/**
 * Ends TogicLiveParser's probing when no m3u8 candidate answered in time.
 */
final class M3u8TimeoutTask extends TimerTask {
	final TogicLiveParser parser;

	M3u8TimeoutTask(TogicLiveParser parser) {
		this.parser = parser;
	}

	@Override
	public final void run() {
		if (TextUtils.isEmpty(parser.resultUrl)) {
			parser.resultUrl = "error://M3u8HttpTimeOut";
			parser.updateStats();
		}
	}
}
