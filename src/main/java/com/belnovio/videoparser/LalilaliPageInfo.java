/*
 * Collects what the page parse finds; every field starts empty, not null.
 */
package com.belnovio.videoparser;

final class LalilaliPageInfo {
	public String pageUrl;
	public String videoId;
	public String m3u8Url;
	public String episode;
	public String fallbackUrl;

	public LalilaliPageInfo() {
		pageUrl = "";
		videoId = "";
		m3u8Url = "";
		episode = "";
		fallbackUrl = "";
	}
}
