package com.jalronor.android.model;

/**
 * A video page that a web search found: the page to parse, the site it is on and its title.
 */
public final class WebpageVideo {
	private final String pageUrl;
	private final String siteName;
	private final String siteUrl;
	private final String title;

	public WebpageVideo(String pageUrl, String siteName, String siteUrl, String title) {
		this.pageUrl = pageUrl;
		this.siteName = siteName;
		this.siteUrl = siteUrl;
		this.title = title;
	}

	public final String getPageUrl() {
		return pageUrl;
	}

	public final String getSiteName() {
		return siteName;
	}

	public final String getSiteUrl() {
		return siteUrl;
	}

	public final String getTitle() {
		return title;
	}
}
