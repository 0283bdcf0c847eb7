/*
 * Plain holder for one channel type filled by ChannelTypeFactory.
 */
package com.ixraren.epg.epg.list;

public class ChannelTypeInfo {
	
	/**
	 * Numeric type id parsed from the tid element's text.
	 */
	public int type;
	/**
	 * 栏目类型名称
	 */
	public String typeName;
}
