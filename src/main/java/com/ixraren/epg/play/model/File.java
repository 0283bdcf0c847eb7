/*
 * Serializable pair of an int cur and a FileItem list. Within this package the name File means
 * this class, so java.io.File needs its full name here.
 */
package com.ixraren.epg.play.model;

import java.io.Serializable;
import java.util.List;

public class File implements Serializable {
	private static final long serialVersionUID = 1L;
	private int cur;
	private List<FileItem> itemList;

	@Override
	public String toString() {
		return "File [cur=" + cur + ", itemList=" + itemList + "]";
	}

	public File() {
		super();
	}

	/**
	 * Keeps the given list reference itself.
	 */
	public File(int cur, List<FileItem> item) {
		super();
		this.cur = cur;
		this.itemList = item;
	}

	public int getCur() {
		return cur;
	}

	public void setCur(int cur) {
		this.cur = cur;
	}

	public List<FileItem> getItemList() {
		return itemList;
	}

	public void setItemList(List<FileItem> item) {
		this.itemList = item;
	}

}
