package com.ixraren.epg.play.model;

import java.io.Serializable;
import java.util.List;

/**
 * The live stream of a play document (stream element): delay and interval in seconds as given,
 * the current ft (cft) and one item per ft.
 */
public class Stream implements Serializable {
	private static final long serialVersionUID = 1L;

	public String delay;
	public String interval;
	public int cft;
	private List<FileItem> itemList;

	public List<FileItem> getItemList() {
		return itemList;
	}

	public void setItemList(List<FileItem> itemList) {
		this.itemList = itemList;
	}

	@Override
	public String toString() {
		return "Stream [delay=" + delay + ", interval=" + interval + ", cft=" + cft + ", itemList=" + itemList + "]";
	}
}
