/*
 * Data for one entry of a video-detail side list: a title string resource id, a pair of image ints
 * and a list of child strings.
 */
package com.jalronor.android.model;

import java.util.ArrayList;

public class VideoDetailLeftListViewItem {
	private int[]                 images;
	private ArrayList<String>          childs;
	private int titleResId;
	
	public VideoDetailLeftListViewItem(int title, int [] images, ArrayList<String> childs) {
		super();
		this.titleResId = title;
		this.images = images;
		this.childs = childs;
	}

	public int getTitleResId() {
		return titleResId;
	}

	public void setTitleResId(int titleResId) {
		this.titleResId = titleResId;
	}

	/**
	 * Index 0 is the normal image and index 1 the selected one, so the array must hold at least
	 * two values or these getters throw.
	 */
	public int getDefaultImage() {
		return images[0];
	}

	public int getSelectedImage() {
		return images[1];
	}
	
	public ArrayList<String> getChilds() {
		return childs;
	}
	
	public void setChilds(ArrayList<String> childs) {
		this.childs = childs;
	}
}
