/*
 * One video entry produced by the list and recommendation parsers; bigImg is the large cover URL
 * those parsers derive from imgurl, and isVip records the VIP flag.
 */
package com.ixraren.epg.epg.list;

public class VodChannelInfo {
	public int vid;
	public int vt;
	public String sloturl;
	public String title;
	public String imgurl;
	public String directors;
	public String actors;
	public String introduce;
	public String bigImg;
	public String year;
	public String area;
	public int type;
	public String totalState;
	public int duration;
	public int vsValue;
	public String vsTitle;
	public String mark;
	public boolean isVip;
}
