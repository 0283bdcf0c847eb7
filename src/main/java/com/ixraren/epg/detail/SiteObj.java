package com.ixraren.epg.detail;

import java.io.Serializable;
import java.util.List;

/**
 * One third-party site of a virtual title with its episodes, from a site element of the detail
 * XML; total is the site's episode count, which may be more than the episodes listed.
 */
public class SiteObj implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private String siteId;
	private int total;
	private List<EpisodeObj> episList;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<EpisodeObj> getEpisList() {
		return episList;
	}

	public void setEpisList(List<EpisodeObj> episList) {
		this.episList = episList;
	}
}
