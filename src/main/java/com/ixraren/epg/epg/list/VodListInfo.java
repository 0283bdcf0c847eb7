package com.ixraren.epg.epg.list;

import java.util.List;

/**
 * One page of a program list (list.api): the total count, the page count and the programs of
 * this page.
 */
public class VodListInfo {
	public int ChannelCount;
	public int PageCount;
	public List<VodChannelInfo> Channels;
}
