/*
 * Holds the fields of one user-action record and turns them into one compact text segment of
 * comma-separated "key:value" pairs ending in ";". Callers set only the fields that apply and
 * leave the rest null (strings) or -1 (ints). serilEvent then writes only the set fields, in a
 * fixed order, and reads the clock itself for the two timing fields. The static channel is shared
 * by every instance, so once it is set it is added as "ch" to every record. The three page fields
 * are URL-encoded as UTF-8, and every other string is appended as it is.
 */
package com.ixraren.epg.model.bip.entity;

import java.io.Serializable;
import java.net.URLEncoder;

/**
 * 该类封装了所有act字段的内容。
 * */
public class BipAct implements Serializable {
	// 页面在什么时候用户如何从哪里跳转过来
	public String eventPage;
	public String event;
	public String endPage;
	public String fromPage;

	// a
	public String operate;
	// dr 如果滑动，滑动的方向
	public String direction;
	// op
	public String clickEvent;

	public String sectionName;
	public String channelName;
	//sectionName，channelName 自定义参数（专题或频道名称 按规范命名，不要使用部分繁体字）
	public String channelDesc;
	public String cid;//视频内容的唯一识别（视频id或专辑id）
	public String adid;
	public String vvid;

	// 搜索关键字
	public String searchKey;
	
	public String location;
	// position
	public String position;

	public String epsdid;

	//serial直播自定义参数
	public String sns;
	public String select_year;
	public String select_month;
	public String select_title;
	public String filter_sort;
	public String filter_year;
	// 直播serial页面参数
	public String select_sn;
	public String select_cn;
	public String select_pn;
	public String select_serial;
	public String select_vvid;

	// location 的常用变量
	public int columnNum = -1;
	public int row = -1;
	public int column = -1;

	public int duration = -1;
	public int qualitybefore=-1;
	public int qualityafter=-1;
	public String pageName;
	/**
	 * Static, so a value set through any instance or the class is appended by every instance's
	 * serilEvent.
	 */
	public static String channel;
	
	/**
	 * Elapsed times are measured against System.currentTimeMillis() at call time: "t" is the time
	 * since startTime and "i" the time since previousTime, each written only when its argument is
	 * positive. Example: startTime 1500 ms ago gives "t:1500". Every later field is written with a
	 * leading comma, so when startTime is not positive the segment begins with a comma.
	 */
	public StringBuffer serilEvent(long previousTime, long startTime) {
		StringBuffer sb =  new StringBuffer();
		if (startTime > 0)
			sb.append("t:").append(System.currentTimeMillis() - startTime);
		if (previousTime > 0)
			sb.append(",i:").append(System.currentTimeMillis() - previousTime);
		// If encoding throws, val stays "" and the key is still written with an empty value. The
		// same holds for endPage ("tp") and fromPage ("pr").
		if (eventPage != null) {
			String val = "";
			try {
				val = URLEncoder.encode(eventPage, "utf-8");
			} catch (Exception e) {
			}
			sb.append(",p:").append(val);
		}
		if (event != null)
			sb.append(",e:").append(event);
		if (endPage != null) {
			String val = "";
			try {
				val = URLEncoder.encode(endPage, "utf-8");
			} catch (Exception e) {
			}
			sb.append(",tp:").append(val);
		}
		if (fromPage != null) {
			String val = "";
			try {
				val = URLEncoder.encode(fromPage, "utf-8");
			} catch (Exception e) {
			}
			sb.append(",pr:").append(val);
		}
		if (location != null)
		{
			sb.append(",loc:").append(location);
		}

		if (operate != null)
			sb.append(",a:").append(operate);
		
		// Direction is written only when operate is exactly "drg". A direction set together with
		// any other operate value is not written.
		if (direction != null && "drg".equals(operate))
		{
				sb.append(",dr:").append(direction);
		}
			
		if (clickEvent != null)//op
			sb.append(",op:").append(clickEvent);

		if (position != null)
			sb.append(",ct:").append(position);

		if (pageName != null)
			sb.append(",pn:").append(pageName);

		if (sectionName != null)
			sb.append(",cn:").append(sectionName);

		if (channelName != null)
			sb.append(",pgn:").append(channelName);

		if (channelDesc != null)
			sb.append(",desc:").append(channelDesc);

		if (cid != null)
			sb.append(",cid:").append(cid);
		if (vvid != null)
			sb.append(",vvid:").append(vvid);
		
		if (adid != null)
			sb.append(",adid:").append(adid);
		if (searchKey != null)
			sb.append(",k:").append(searchKey);

		if (epsdid != null)
			sb.append(",epsd:").append(epsdid);

		// A value of 0 counts as set. Example: row 0 and column 2 give ",lln:0,lcl:2".
		if (columnNum >= 0)
			sb.append(",llc:").append(""+columnNum);

		if (row >= 0)
			sb.append(",lln:").append("" + row);

		if (column >= 0)
			sb.append(",lcl:").append("" + column);

		
		if (duration >= 0)
			sb.append(",wsc:").append("" + duration);
		
		if (this.qualitybefore >= 0)
			sb.append(",btrf:").append(""+this.qualitybefore);
		
		if (this.qualityafter >= 0)
			sb.append(",btrt:").append(""+this.qualityafter);
		
		if (sns != null) {
			sb.append(",sns:").append(sns);
		}
		if (select_year != null) {
			sb.append(",select_year:").append(select_year);
		}
		if (select_month != null) {
			sb.append(",select_month:").append(select_month);
		}
		if (select_title != null) {
			sb.append(",select_title:").append(select_title);
		}
		if (filter_sort != null) {
			sb.append(",filter_sort:").append(filter_sort);
		}
		if (filter_year != null) {
			sb.append(",filter_year:").append(filter_year);
		}
		if (select_serial != null) {
			sb.append(",select_serial:").append(select_serial);
		}
		if (select_pn != null) {
			sb.append(",select_pn:").append(select_pn);
		}
		if (select_sn != null) {
			sb.append(",select_sn:").append(select_sn);
		}
		if (select_cn != null) {
			sb.append(",select_cn:").append(select_cn);
		}
		if (select_vvid !=null) {
			sb.append(",select_vvid:").append(select_vvid);
		}
		if (channel != null) {
			sb.append(",ch:").append(channel);
		}
		// The terminator is always appended, even when no field was set, so several returned
		// segments can be joined back to back.
		sb.append(";");
		return sb;
	}
}
