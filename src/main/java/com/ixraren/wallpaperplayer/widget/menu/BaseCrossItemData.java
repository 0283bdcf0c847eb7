package com.ixraren.wallpaperplayer.widget.menu;

/**
 * Data of one item of a cross selector (SelectCrossView): its title, and the text the item view
 * shows.
 */
public class BaseCrossItemData {
	public String mTitle;

	public BaseCrossItemData(String title) {
		mTitle = title;
	}

	public String getText() {
		return mTitle;
	}
}
