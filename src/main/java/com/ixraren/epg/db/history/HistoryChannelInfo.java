/*
 * A VOD play-history record: VodChannelInfo's fields plus the row id, channel id, subtitle, site
 * id, resume position and save time that VodHistoryFactory stores, with toString printing both own
 * and inherited fields.
 */
package com.ixraren.epg.db.history;

import com.ixraren.epg.epg.list.VodChannelInfo;

/**
 * 点播历史记录
 */
public class HistoryChannelInfo extends VodChannelInfo{
	public long id;
	public long channelid;
	public String subtitle;
	public String siteid;
	public long playposition;
	/**
	 * VodHistoryFactory names ctime as its order column, so this value ranks history entries.
	 */
	public long ctime;
	
	@Override
	public String toString() {
		return "HistoryChannelInfo [id=" + id + ", channelid=" + channelid
				+ ", subtitle=" + subtitle + ", siteid=" + siteid
				+ ", playposition=" + playposition + ", ctime=" + ctime
				+ ", vid=" + vid + ", title=" + title + ", imgurl=" + imgurl
				+ ", sloturl=" + sloturl + ", isVip=" + isVip + ", vt=" + vt
				+ ", type=" + type + ", duration=" + duration + ", vsTitle="
				+ vsTitle + ", vsValue=" + vsValue + ", directors=" + directors
				+ ", actors=" + actors + "]";
	}
}
