package com.ixraren.epg.detail;

import java.io.Serializable;

/**
 * One play link (episode) of a PPTV title, from a playlink2 element of the detail XML.
 */
public class PlaylinkObj extends Video implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String sloturl;
	private String date;
	private String createTime;

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSloturl() {
		return sloturl;
	}

	public void setSloturl(String sloturl) {
		this.sloturl = sloturl;
	}

	/** Date of the episode as yyyyMMdd, empty when the detail gives none. */
	public String getDate() {
		return date == null ? "" : date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	@Override
	public boolean isVirtual() {
		return false;
	}

	@Override
	public String toString() {
		return "PlaylinkObj [id=" + id + ", title=" + title + "]";
	}
}
