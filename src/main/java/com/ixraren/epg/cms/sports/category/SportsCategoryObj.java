package com.ixraren.epg.cms.sports.category;

public class SportsCategoryObj {
	/**
	 * Title shown for the entry.
	 */
	public String title; // 标题
	public String icon; // 图标
	public String apkName; // 所属apk包名
	public String url; // 跳转地址
	public int contentId;// 跳转内容的id
	public int type; // 内容类型
	public int id;
}
