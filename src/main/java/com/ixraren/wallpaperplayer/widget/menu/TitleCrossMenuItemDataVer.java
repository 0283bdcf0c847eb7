package com.ixraren.wallpaperplayer.widget.menu;

/**
 * One choice in a menu column.
 */
public class TitleCrossMenuItemDataVer extends BaseCrossItemData {

	public TitleCrossMenuItemDataVer(String title) {
		super(title);
	}
}
