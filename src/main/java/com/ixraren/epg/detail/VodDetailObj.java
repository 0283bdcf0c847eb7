/*
 * Holds the detail fields for one title and works out its playable item list from one of two
 * sources: the playlink entries when any exist, otherwise the episodes of a single site. isVirtual
 * picks the source, and getVideoList, getCurrentSite and checkVid all go through it, so setting
 * playLinkObjs changes the result of each of them. syncVirSiteDetailViaId clears episode lists on
 * the stored sites, so calling it before getVideoList narrows the listing to the chosen site. Most
 * other members are plain get/set pairs.
 */
package com.ixraren.epg.detail;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail record for one title, filled by VodDetailFactory; either a playlink list or a set of
 * sites with episodes.
 */
public class VodDetailObj {
	/**
	 * checkVid takes its own argument and never reads or writes this field.
	 */
	private String vid;
	private String title;
	private int type;
	private int cataId;
	private int vt;
	private String catalog;
	private boolean isVip;
	private boolean isNumber;
	private String director;
	private String act;
	private String year;
	private String area;
	private String imgurl;
	private String sloturl;
	private int state;
	private int total_state;
	private String note;
	private String mark;
	private String videoFlag;
	/**
	 * duration and durationSecond are stored separately, and nothing here converts one into the
	 * other.
	 */
	private int duration;
	private int durationSecond;
	private String content;
	private String vsTitle;
	private int vsValue;
	private String infoId;
	/**
	 * When this list has at least one entry the title is not virtual, and siteObjs is then ignored
	 * by getVideoList and getCurrentSite.
	 */
	private List<PlaylinkObj> playLinkObjs;
	private List<SiteObj> siteObjs;
	/**
	 * Both counts are set from outside and never derived from the lists, so they can differ from
	 * getVideoList().size().
	 */
	private int video_list_count;
	private int video_list_page_count;
	private int pay;
	private String listPrice;
	private String promotePrice;
	private String vipPrice;
	private int buyTime;
	private int freeDuration;
	private int freeEpNum;

	@Override
	public String toString() {
		// Only siteObjs is printed, through the list's own toString, which calls toString on each
		// SiteObj.
		return "VodDetailObj [siteObjs=" + siteObjs + "]";
	}

	/**
	 * Virtual means there is no playlink entry at all; a null or empty playlink list both count.
	 */
	public boolean isVirtual() {
		// A size() of 0 or less is the same as isEmpty here, so an empty list counts as virtual
		// just like a null one.
		if (playLinkObjs == null || playLinkObjs.size() <= 0) {
			return true;
		} else {
			return false;
		}
	}

	// 获取相关的列表
	public List<Video> getVideoList() {
		// A new list is built on each call, so callers can change it without touching the stored
		// lists, though the Video elements themselves are the same objects.
		ArrayList<Video> mVideos = new ArrayList<Video>();

		if (isVirtual()) {
			// Sites are scanned in list order, and null sites and sites with a null or empty
			// episode list are skipped. For example, sites [A with no episodes, B with 3, C with
			// 2] give B's 3 episodes.
			if (siteObjs != null && siteObjs.size() > 0) {
				for (SiteObj mSiteObj : siteObjs) {
					if (mSiteObj == null) {
						continue;
					}
					List<EpisodeObj> mEpisodeObjs = mSiteObj.getEpisList();
					if (mEpisodeObjs != null && mEpisodeObjs.size() > 0) {
						for (EpisodeObj e : mEpisodeObjs) {
							mVideos.add(e);
						}
						// Only one site's episodes are listed, so they are never mixed across
						// sites.
						break;
					}
				}
			}
		} else {
			if (playLinkObjs != null && playLinkObjs.size() > 0) {
				for (PlaylinkObj p : playLinkObjs) {
					mVideos.add(p);
				}
			}
		}

		return mVideos;
	}

	/**
	 * Returns null for non-virtual titles and when no site has episodes; a null first site throws
	 * here, though later null entries are skipped.
	 */
	public SiteObj getCurrentSite() {
		if (!isVirtual()) {
			return null;
		}

		if (siteObjs != null && siteObjs.size() > 0) {
			// The first site wins when it has episodes, and otherwise the scan matches
			// getVideoList's, so the returned site is the one whose episodes getVideoList lists.
			SiteObj site = siteObjs.get(0);
			List<EpisodeObj> list = site.getEpisList();
			if (list == null || list.size() <= 0) {
				for (SiteObj other : siteObjs) {
					if (other == null) {
						continue;
					}
					List<EpisodeObj> l = other.getEpisList();
					if (l != null && l.size() > 0) {
						site = other;
						return site;
					}
				}
			} else {
				return site;
			}
		}

		return null;
	}

	/**
	 * Keeps vid if it is in the current video list, otherwise falls back to the first item's id;
	 * returns null when the list is empty.
	 */
	public String checkVid(String vid) {
		// Trace with item ids [a, b, c]: "b" stays "b", "x" becomes "a", and null becomes "a". The
		// match uses vid.equals, so an item with a null id never matches.
		List<Video> videos = getVideoList();
		if (videos != null && videos.size() > 0) {
			if (vid == null) {
				vid = videos.get(0).getId();
			} else {
				boolean findValidVid = false;
				for (Video mVideo : videos) {
					if (vid.equals(mVideo.getId())) {
						findValidVid = true;
						break;
					}
				}
				if (!findValidVid) {
					vid = videos.get(0).getId();
				}
			}
		} else {
			// With no items, even a non-null vid that was passed in comes back as null.
			vid = null;
		}
		return vid;
	}

	/**
	 * Clears the episode list of every site except the one with siteId, so getVideoList lists
	 * that site's episodes for a virtual title afterwards; siteObjs must be non-null.
	 */
	public void syncVirSiteDetailViaId(String siteId) {
		SiteObj curSite = null;
		// A null siteId or a null site entry throws a NullPointerException here. If no site
		// matches, every episode list is cleared and a virtual title then lists nothing. The
		// SiteObj instances are changed in place, so anyone else holding them sees the cleared
		// lists.
		for (SiteObj mObj : siteObjs) {
			if (siteId.equals(mObj.getSiteId())) {
				curSite = mObj;
			} else {
				mObj.setEpisList(null);
			}
		}
	}
	
	public int getVideo_list_count() {
		return video_list_count;
	}

	public void setVideo_list_count(int video_list_count) {
		this.video_list_count = video_list_count;
	}

	public int getVideo_list_page_count() {
		return video_list_page_count;
	}

	public void setVideo_list_page_count(int video_list_page_count) {
		this.video_list_page_count = video_list_page_count;
	}

	public String getVideoFlag() {
		return videoFlag;
	}

	public void setVideoFlag(String videoFlag) {
		this.videoFlag = videoFlag;
	}

	/**
	 * Returns a new empty list when none is set, so additions to it are not stored.
	 */
	public List<PlaylinkObj> getPlayLinkObjs() {
		// isVirtual and getVideoList read the field directly, so this substitute list has no
		// effect on them.
		if (playLinkObjs == null) {
			return new ArrayList<PlaylinkObj>();
		} else {
			return playLinkObjs;
		}
	}

	public void setPlayLinkObjs(List<PlaylinkObj> playLinkObjs) {
		this.playLinkObjs = playLinkObjs;
	}

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getCataId() {
		return cataId;
	}

	public void setCataId(int cataId) {
		this.cataId = cataId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getVt() {
		return vt;
	}

	public void setVt(int vt) {
		this.vt = vt;
	}

	public String getCatalog() {
		return catalog;
	}

	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	public boolean isVip() {
		return isVip;
	}

	public void setVip(boolean isVip) {
		this.isVip = isVip;
	}

	public boolean isNumber() {
		return isNumber;
	}

	public void setIsNumber(boolean isNumber) {
		this.isNumber = isNumber;
	}

	public String getDirector() {
		return director;
	}

	public void setDirector(String director) {
		this.director = director;
	}

	public String getAct() {
		return act;
	}

	public void setAct(String act) {
		this.act = act;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getSloturl() {
		return sloturl;
	}

	public void setSloturl(String sloturl) {
		this.sloturl = sloturl;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getTotal_state() {
		return total_state;
	}

	public void setTotal_state(int total_state) {
		this.total_state = total_state;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getDurationSecond() {
		return durationSecond;
	}

	public void setDurationSecond(int durationSecond) {
		this.durationSecond = durationSecond;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getVsTitle() {
		return vsTitle;
	}

	public void setVsTitle(String vsTitle) {
		this.vsTitle = vsTitle;
	}

	public int getVsValue() {
		return vsValue;
	}

	public void setVsValue(int vsValue) {
		this.vsValue = vsValue;
	}

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public List<SiteObj> getSiteObjs() {
		return siteObjs;
	}

	public void setSiteObjs(List<SiteObj> siteObjs) {
		this.siteObjs = siteObjs;
	}

	public int getPay() {
		return pay;
	}

	public void setPay(int pay) {
		this.pay = pay;
	}

	public String getListPrice() {
		return listPrice;
	}

	public void setListPrice(String listPrice) {
		this.listPrice = listPrice;
	}

	public String getPromotePrice() {
		return promotePrice;
	}

	public void setPromotePrice(String promotePrice) {
		this.promotePrice = promotePrice;
	}

	public String getVipPrice() {
		return vipPrice;
	}

	public void setVipPrice(String vipPrice) {
		this.vipPrice = vipPrice;
	}

	public int getBuyTime() {
		return buyTime;
	}

	public void setBuyTime(int buyTime) {
		this.buyTime = buyTime;
	}

	public int getFreeDuration() {
		return freeDuration;
	}

	public void setFreeDuration(int freeDuration) {
		this.freeDuration = freeDuration;
	}

	public int getFreeEpNum() {
		return freeEpNum;
	}

	public void setFreeEpNum(int freeEpNum) {
		this.freeEpNum = freeEpNum;
	}
}
