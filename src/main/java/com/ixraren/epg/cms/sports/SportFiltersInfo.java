/*
 * One filter group with its id and title, holding its selectable filter items.
 */
package com.ixraren.epg.cms.sports;

import java.util.ArrayList;

public class SportFiltersInfo {
	public int id;
	public String title;
	public ArrayList<SportFilterInfo> filterList;
	
	public static class SportFilterInfo{
		public int id;
		public String title;
	}
}
