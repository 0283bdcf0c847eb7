/*
 * One day of matches: its day string and the items kept for it.
 */
package com.ixraren.epg.livecenter.sports;

import java.util.List;

public class SportsLiveCenterBaseInfo {
	public String date;
	public List<SportsLiveCenterItemInfo> mDatas;
}
