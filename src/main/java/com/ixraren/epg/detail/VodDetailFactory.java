/*
 * Builds the detail.api request for one video and parses its XML reply into a VodDetailObj. Start
 * tags create the nested collections: video_list opens a playlink list, virtual opens a site list,
 * and each site gets its own episode list that later episode elements fill. End tags copy element
 * text onto the result, add each finished playlink, and attach the playlink and site lists only
 * when their container closes. After parsing, analysisContent looks for a site whose episode list
 * is incomplete and asks the result to sync it.
 */
package com.ixraren.epg.detail;

import android.util.Log;

import com.ixraren.epg.HttpXmlFactoryBase;
import com.ixraren.epg.utils.CommonUtils;
import com.ixraren.epg.utils.UriUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class VodDetailFactory extends HttpXmlFactoryBase<VodDetailObj> {
	private static final String VIDEO_LIST = "video_list";
	private static final String PLAYLINK2 = "playlink2";
	private static final String VIRTUAL = "virtual";
	/** site/episode list **/
	private static final String SITE = "site";
	private static final String EPISODE = "episode";
	private VodDetailObj videoInfo;
	/**
	 * This parser state is shared between the start and end callbacks and lives on the factory, so
	 * one instance should parse one response at a time.
	 */
	private List<PlaylinkObj> playlinkObjList;
	private PlaylinkObj playLinkObj;
	private List<SiteObj> siteObjList;
	private SiteObj siteObj;
	private List<EpisodeObj> episodeObjList;
	private EpisodeObj episodeObj;

	@Override
	protected VodDetailObj createContent() {
		videoInfo = new VodDetailObj();
		return videoInfo;
	}

	@Override
	protected String createUri(List<String> args) {
		// Fills request defaults through UriUtils, where the second call names coverPre with
		// sp423. It then builds the URL on UriUtils.EpgHost and logs it at error level.
		UriUtils.addMissing(args);
		UriUtils.addMissing(args, "coverPre", "sp423");
        String requeseUrl = UriUtils.createUri(UriUtils.EpgHost, "detail.api", args);
        Log.e("channel detail factory--:",requeseUrl);
		return requeseUrl;
	}

	@Override
	protected void xmlStartElement(String localName, VodDetailObj content,
			Attributes attributes) throws SAXException {
		if (VIDEO_LIST.equals(localName)) {
			playlinkObjList = new ArrayList<PlaylinkObj>();
		} else if (PLAYLINK2.equals(localName)) {
			String title = attributes.getValue("title");
			// The playlink is only built here. It joins playlinkObjList when its end tag arrives,
			// so a playlink2 outside a video_list has no list to join.
			playLinkObj = new PlaylinkObj();
			playLinkObj.setId(attributes.getValue("id"));
			playLinkObj.setTitle(title);
			playLinkObj.setSloturl(attributes.getValue("sloturl"));
			playLinkObj.setDate(attributes.getValue("date"));
			playLinkObj.setCreateTime(attributes.getValue("createTime"));

		} else if (VIRTUAL.equals(localName)) {
			// Sites are collected here but reach the result only when the virtual element closes.
			siteObjList = new ArrayList<SiteObj>();
		} else if (SITE.endsWith(localName)) {
			// Each site is added at once and owns a fresh episode list, so the episodes that
			// follow land under the most recent site. An episode that comes before any site finds
			// a null list.
			siteObj = new SiteObj();
			siteObjList.add(siteObj);
			siteObj.setTitle(attributes.getValue("title"));
			siteObj.setSiteId(attributes.getValue("siteid"));
			siteObj.setTotal(CommonUtils.parseInt(attributes.getValue("total")));
			episodeObjList = new ArrayList<EpisodeObj>();
			siteObj.setEpisList(episodeObjList);
		} else if (EPISODE.equals(localName)) {
			episodeObj = new EpisodeObj();
			episodeObj.setVid(attributes.getValue("vid"));
			episodeObj.setTitle(attributes.getValue("title"));
			episodeObj.setUrl(attributes.getValue("url"));
			episodeObj.setExtId(attributes.getValue("extid"));
			episodeObjList.add(episodeObj);
			episodeObj = null;
		}
	}

	@Override
	protected void xmlEndElement(String localName, String currentValue,
			VodDetailObj content) throws SAXException {
		if ("vid".equals(localName)) {
			content.setVid(currentValue);
		} else if ("title".equals(localName)) {
			content.setTitle(currentValue);
		} else if ("type".equals(localName)) {
			content.setType(CommonUtils.parseInt(currentValue));
		} else if ("vt".equals(localName)) {
			content.setVt(CommonUtils.parseInt(currentValue));
		} else if ("cataId".equals(localName)) {
			content.setCataId(CommonUtils.parseInt(currentValue));
		} else if ("catalog".equals(localName)) {
			content.setCatalog(currentValue);
		} else if ("director".equals(localName)) {
			// Commas between names become four spaces, so "A,B" is stored as "A    B".
			content.setDirector(currentValue.replaceAll(",", "    "));
		} else if ("act".equals(localName)) {
			content.setAct(currentValue.replaceAll(",", "    "));
		} else if ("year".equals(localName)) {
			content.setYear(currentValue);
		} else if ("area".equals(localName)) {
			content.setArea(currentValue);
		} else if ("imgurl".equals(localName)) {
			content.setImgurl(currentValue);
		} else if ("sloturl".equals(localName)) {
			content.setSloturl(currentValue);
		} else if ("state".equals(localName)) {
			content.setState(CommonUtils.parseInt(currentValue));
		} else if ("total_state".equals(localName)) {
			content.setTotal_state(CommonUtils.parseInt(currentValue));
		} else if ("note".equals(localName)) {
			content.setNote(currentValue);
		} else if ("mark".equals(localName)) {
			content.setMark(currentValue);
		} else if ("flag".equals(localName)) {
			content.setVideoFlag(currentValue);
		} else if ("duration".equals(localName)) {
			content.setDuration(CommonUtils.parseInt(currentValue));
		} else if ("durationSecond".equals(localName)) {
			content.setDurationSecond(CommonUtils.parseInt(currentValue));
		} else if ("pay".equals(localName)) {
			content.setPay(CommonUtils.parseInt(currentValue));
		} else if ("listPrice".equals(localName)) {
			content.setListPrice(currentValue);
		} else if ("promotePrice".equals(localName)) {
			content.setPromotePrice(currentValue);
		} else if ("vipPrice".equals(localName)) {
			content.setVipPrice(currentValue);
		} else if ("buyTime".equals(localName)) {
			content.setBuyTime(CommonUtils.parseInt(currentValue));
		} else if ("freeDuration".equals(localName)) {
			content.setFreeDuration(CommonUtils.parseInt(currentValue));
		} else if ("freeEpNum".equals(localName)) {
			content.setFreeEpNum(CommonUtils.parseInt(currentValue));
		} else if ("content".equals(localName)) {
			content.setContent(currentValue);
		} else if ("vip".equals(localName)) {
			// Any nonzero number marks the video as VIP.
			content.setVip(CommonUtils.parseInt(currentValue) != 0);
		} else if ("vsValue".equals(localName)) {
			content.setVsValue(CommonUtils.parseInt(currentValue));
		} else if ("vsTitle".equals(localName)) {
			content.setVsTitle(currentValue);
		} else if ("video_list_count".equals(localName)) {
			content.setVideo_list_count(CommonUtils.parseInt(currentValue));
		} else if ("video_list_page_count".equals(localName)) {
			content.setVideo_list_page_count(CommonUtils
					.parseInt(currentValue));
		} else if ("infoId".equals(localName)) {
			content.setInfoId(currentValue);
		} else if (PLAYLINK2.equals(localName)) {
			// Adds the playlink built at the matching start tag, then clears the holder for the
			// next one.
			playlinkObjList.add(playLinkObj);
			playLinkObj = null;
		} else if (VIDEO_LIST.equals(localName)) {
			// Lists reach the result only here and at the virtual end tag. If a container never
			// closes, the result gets no list for it.
			content.setPlayLinkObjs(playlinkObjList);
		} else if (VIRTUAL.equals(localName)) {
			content.setSiteObjs(siteObjList);
		}
	}

	@Override
	protected VodDetailObj analysisContent(InputStream in) throws IOException {
		// The base class does the parsing and may return null, which is passed back unchanged.
		VodDetailObj vodObj = super.analysisContent(in);
		if (vodObj != null) {
			List<SiteObj> sites = vodObj.getSiteObjs();
			if (sites != null && sites.size() > 0) {
				// Empty sites and sites whose total is already covered are skipped. Only the first
				// site whose total is above its listed episode count is synced. For example, a
				// total of 40 with 20 episodes syncs that siteid, and the loop stops there.
				for (SiteObj mSiteObj : sites) {
					if (mSiteObj.getEpisList() == null
							|| mSiteObj.getEpisList().size() <= 0) {
						continue;
					}
					if (mSiteObj.getTotal() <= mSiteObj.getEpisList().size()) {
						continue;
					}
					vodObj.syncVirSiteDetailViaId(mSiteObj.getSiteId());
					break;
				}
			}
		}
		return vodObj;
	}
}
