/*
 * Holds one cross-navigation group: a horizontal header item plus an optional list of vertical
 * items. toString only logs each item and returns Object's default string.
 */
package com.ixraren.epg.cms.home;

import java.util.ArrayList;

public class HomeCrossInfo {
	/**
	 * 标题
	 */
	public String title;
	/**
	 * 水平条目
	 */
	public HomeCrossItemInfo mItemInfoHor;
	/**
	 * 垂直条目列表
	 */
	public ArrayList<HomeCrossItemInfo> mListInfoVer;

	@Override
	public String toString() {
		mItemInfoHor.toString();
		if (mListInfoVer != null) {
			for (HomeCrossItemInfo item : mListInfoVer) {
				item.toString();
			}
		}
		return super.toString();
	}

}
