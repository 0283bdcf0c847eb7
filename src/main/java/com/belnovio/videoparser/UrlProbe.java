package com.belnovio.videoparser;

import com.belnovio.android.model.VideoDefinition;

import java.util.HashMap;

/**
 * Checks in its own thread whether a URL answers with content. Callers start one probe per
 * candidate URL and take the first one that finished and is reachable.
 */
final class UrlProbe implements Runnable {
	private final String url;
	private volatile boolean finished = false;
	private volatile boolean reachable = false;

	UrlProbe(String url) {
		this.url = url;
	}

	@Override
	public void run() {
		try {
			reachable = VideoParserBase.isUrlReachable(url);
		} finally {
			finished = true;
		}
	}

	public String getUrl() {
		return url;
	}

	public boolean isFinished() {
		return finished;
	}

	public boolean isReachable() {
		return reachable;
	}

	/**
	 * Probes url at once: a reachable URL is returned as the SD entry, otherwise the map is empty.
	 */
	public static HashMap resolve(String url) {
		HashMap result = new HashMap();
		if (VideoParserBase.isUrlReachable(url))
			result.put(VideoDefinition.VideoDefinition_SD, url);
		return result;
	}
}
