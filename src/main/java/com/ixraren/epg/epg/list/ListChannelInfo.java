/*
 * Detail record for one video filled by VodListDetailFactory; directors and actors hold truncated
 * text, introduce the indented description.
 */
package com.ixraren.epg.epg.list;

public class ListChannelInfo {
	public int vid;
	public String title;
	public String imgurl;
	public int type;
	public String directors;
	public String actors;
	public String year;
	public String area;
	public String introduce;
	public String totalState;
	public int vsValue;
	public String vsTitle;
	public String mark;
	
}
