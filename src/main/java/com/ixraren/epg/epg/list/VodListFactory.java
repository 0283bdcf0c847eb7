/*
 * SAX parser for the paged video list: count and page_count set the totals, countInPage creates
 * the Channels list with that capacity, each v element becomes a VodChannelInfo filled from its
 * child end tags, and the v end tag appends it. countInPage must come before the first v closes,
 * since the append writes to that list. createUri passes the extras through UriUtils.addMissing,
 * including a coverPre of sp423, then builds a list.api URI on UriUtils.EpgHost.
 */
package com.ixraren.epg.epg.list;

import com.ixraren.epg.HttpXmlFactoryBase;
import com.ixraren.epg.utils.CommonUtils;
import com.ixraren.epg.utils.UriUtils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class VodListFactory extends HttpXmlFactoryBase<VodListInfo> {

	private static final String COVERPRE = "sp160";
	
	private boolean isVt21;
	private boolean isCataSelect;
        private boolean isVip;
	private VodChannelInfo mCurrentInfo;
	
	
	public VodListFactory() {
		super();
	}

	public VodListFactory(String urlStr) {
		super(urlStr);
	}

	public void setIsVt21(boolean flag) {
		isVt21 = flag;
	}
	
	public void setIsCataSelect(boolean flag) {
		isCataSelect = flag;
	}
	
	public void setIsVip(boolean flag){
	    isVip=flag;
	}

	@Override
	protected void xmlStartElement(String nodeName, VodListInfo content,
			Attributes attributes) throws SAXException {
		if ("v".equals(nodeName)) {
			mCurrentInfo = new VodChannelInfo();
		}
	}

	@Override
	protected void xmlEndElement(String nodeName, String value,
			VodListInfo content) throws SAXException {
	
		if ("count".equals(nodeName)) {
			content.ChannelCount = CommonUtils.parseInt(value);
		} else if("page_count".equals(nodeName)){
			content.PageCount = CommonUtils.parseInt(value);
		} else if ("countInPage".equals(nodeName)) {
			if (content.Channels == null) {
				// The parsed count is only a capacity hint; a later countInPage is ignored once
				// the list exists.
				content.Channels = new ArrayList<VodChannelInfo>(CommonUtils.parseInt(value));
			}
		} else if ("vid".equals(nodeName)) {
			mCurrentInfo.vid = CommonUtils.parseInt(value);
		} else if("title".equals(nodeName)) {
			mCurrentInfo.title = value;
		} else if("type".equals(nodeName)) {
			mCurrentInfo.type = CommonUtils.parseInt(value);
		} else if ("director".equals(nodeName)) {
			// Keeps at most 23 characters: a 30-character value is cut to its first 23, and one of
			// 22 or fewer is kept whole.
			String dire = value.length() > 22 ? value.substring(0,23) : value;
			mCurrentInfo.directors = dire;
		} else if ("act".equals(nodeName)) {
			String actlist = value.length() >22 ? value.substring(0,23) : value;
			// The value is cut first, then each comma becomes two spaces, so "A,B" shows as "A
			// B".
			mCurrentInfo.actors = actlist.replaceAll(",", "  ");
		} else if ("year".equals(nodeName)) {
			mCurrentInfo.year = value;
		} else if ("area".equals(nodeName)) {
			mCurrentInfo.area = value;
		} else if("imgurl".equals(nodeName)) {
			mCurrentInfo.imgurl = value;
			// bigImg rewrites each sp160 to sp423, so a_sp160.jpg becomes a_sp423.jpg.
			mCurrentInfo.bigImg = value.replace(COVERPRE, "sp423");
		} else if("total_state".equals(nodeName)) {
			mCurrentInfo.totalState = value;
		} else if("vsValue".equals(nodeName)) {
			mCurrentInfo.vsValue = CommonUtils.parseInt(value, 0);
		}else if ("vsTitle".equals(nodeName)){
			mCurrentInfo.vsTitle = value;
		} else if ("mark".equals(nodeName)) {
			mCurrentInfo.mark = value;
		}else if("duration".equals(nodeName)) {
			mCurrentInfo.duration = CommonUtils.parseInt(value);
		}else if ("vip".equals(nodeName)) {
			// Any nonzero parsed value marks the entry as VIP.
			mCurrentInfo.isVip = CommonUtils.parseInt(value) != 0;
		}else if ("v".equals(nodeName)) {
			content.Channels.add(mCurrentInfo);
			// Cleared so the next v element starts from a fresh object.
			mCurrentInfo = null;
		}
	}

	@Override
	protected VodListInfo createContent() {
		return new VodListInfo();
	}



	@Override
	protected String createUri(List<String> extras) {
	    UriUtils.addMissing(extras);
	    // Passes coverPre with sp423, the same token the imgurl branch writes into bigImg.
	    UriUtils.addMissing(extras, "coverPre", "sp423");
		return UriUtils.createUri(UriUtils.EpgHost, "list.api", extras);
	}

}
