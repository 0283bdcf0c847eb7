/*
 * Result of a sport list request: items, filter groups and paging counts.
 */
package com.ixraren.epg.cms.sports;

import java.util.ArrayList;

public class SportInfo {

	public ArrayList<SportBaseInfo> baseInfoList;
	public ArrayList<SportFiltersInfo> propsInfoList;
	public int ChannelCount;
	public int PageCount;
}
