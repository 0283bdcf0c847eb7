package com.ixraren.wallpaperplayer.widget.menu;

/**
 * A column head of the menu: the column title and, below it, the current choice.
 */
public class TitleCrossMenuItemDataHor extends BaseCrossItemData {
	private String mSubTitle;

	public TitleCrossMenuItemDataHor(String title, String subTitle) {
		super(title);
		mSubTitle = subTitle;
	}

	public void setSubTitle(String subTitle) {
		mSubTitle = subTitle;
	}

	public String getSubTitle() {
		return mSubTitle;
	}

	@Override
	public String getText() {
		return mSubTitle == null || mSubTitle.length() == 0 ? mTitle : mTitle + "\n" + mSubTitle;
	}
}
