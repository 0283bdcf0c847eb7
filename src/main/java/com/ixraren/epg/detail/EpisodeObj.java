package com.ixraren.epg.detail;

import java.io.Serializable;

/**
 * One episode of a virtual (third-party site) title, from an episode element of the detail XML.
 */
public class EpisodeObj extends Video implements Serializable {
	private static final long serialVersionUID = 1L;

	private String vid;
	private String title;
	private String url;
	private String extId;

	@Override
	public String getId() {
		return vid;
	}

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	@Override
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getExtId() {
		return extId;
	}

	public void setExtId(String extId) {
		this.extId = extId;
	}

	@Override
	public boolean isVirtual() {
		return true;
	}
}
