package com.ixraren.epg.play.model;

import java.io.Serializable;
import java.util.List;

/**
 * The points of a program (point element).
 */
public class Point implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<PointItem> itemList;

	public List<PointItem> getItemList() {
		return itemList;
	}

	public void setItemList(List<PointItem> itemList) {
		this.itemList = itemList;
	}
}
