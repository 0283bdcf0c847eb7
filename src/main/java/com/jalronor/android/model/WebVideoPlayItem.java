/*
 * Wraps a web video item as a playable HTTP item and keeps its list of play sources, which every
 * list-reading method guards by synchronizing on playSources. The constructor builds the title
 * from the item and, when paid info is present, seeds one paid source and selects it. addSource
 * keeps web sources in descending sort-id order, and the selection methods move sourceIndex,
 * videoPath and currentVd to a source matched by site name and definition. isForParser empties the
 * list after ten minutes without an addition. The getters read through to the wrapped item, and
 * equality prefers episode ids.
 */
package com.jalronor.android.model;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.util.Utility;
import com.jalronor.android.partner.PaidItem;
import com.jalronor.android.partner.CibnPaidItem;
import com.jalronor.android.partner.VooleInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class WebVideoPlayItem extends PlayItem implements WebVideoUrlParserManager.IUrlParserManagerSource {
	public String ad_bottom;
	/**
	 * Time in milliseconds of the last addSource call, compared by isForParser; while it is still
	 * 0, any isForParser call finds it older than ten minutes and clears the sources.
	 */
	private long lastAddTime = 0;
	public String partner;
	public int statId;
	public boolean needRequestEpisodeList = false;
	public boolean adShowed = false;

	public WebVideoPlayItem(WebVideoItem item) {
		this(item, null);
	}

	/**
	 * The item's own paidContent takes precedence over defaultPaidItem; only CIBN and Voole paid
	 * info create a source, and that source is then selected as index 0.
	 */
	public WebVideoPlayItem(WebVideoItem item, PaidItem defaultPaidItem) {
		super();
		playItemType = PlayItemType.Http;
		playItemSubType = PlayItemSubType.WebVideo;
		this.setWebVideoItem(item);
		if(item != null){
			PaidItem paidInfo = null;
			if(item.paidContent != null){
				paidInfo = item.paidContent;
			}else if(defaultPaidItem != null){
				paidInfo = defaultPaidItem;
			}
			if(paidInfo != null){
				if(paidInfo instanceof CibnPaidItem){
					CibnPaidItem paidItem = (CibnPaidItem)paidInfo;
					// The same built URL is passed for both leading arguments, and the source
					// carries the CIBN extras as context "params" when there are any.
					WebVideoSource source = new WebVideoSource(paidItem.buildPlayUrl(item.videoId), paidItem.buildPlayUrl(item.videoId), "CIBNPaid", "", 0,0,0);
					if(paidItem.getExtras()!=null){
						source.putContextInfo("params", paidItem.getExtras());
					}
					source.putExtraInfo("playerType", String.valueOf(4));
					addSource(source);
					setSourceIndex(0);
				}else if(paidInfo instanceof VooleInfo){
					VooleInfo paidItem = (VooleInfo)paidInfo;
					// The Voole token fills both leading arguments.
					WebVideoSource source = new WebVideoSource(paidItem.getToken(), paidItem.getToken(), "VoolePaid", "", 0,0,0);
					addSource(source);
					setSourceIndex(0);
				}
			}
		}
	}

	private WebVideoItem webVideoItem = null;
	/**
	 * The title joins the video, collection and episode titles with no separator, so "Show", "S1"
	 * and "Ep 3" give "ShowS1Ep 3"; a null item leaves an empty title.
	 */
	public void setWebVideoItem(WebVideoItem webVideoItem){
		this.webVideoItem = webVideoItem;
		String title = "";
		if(this.webVideoItem != null)
			title = Utility.checkNullString(this.webVideoItem.videoTitle) + Utility.checkNullString(this.webVideoItem.collectionTitle) + Utility.checkNullString(this.webVideoItem.title);
		this.title = title;
	}
	
	@Override
	public void addSource(PlaySource source){
		if(playerType > 0){
			source.putExtraInfo("playerType", String.valueOf(playerType));
		}
		if(stereoType > 0){
			source.putExtraInfo("stereoType", String.valueOf(stereoType));
		}
		// A web source goes in front of the first web source whose sortId is less than or equal to
		// its own. For example, with sortIds [9, 5, 2], adding 5 finds index 1 and gives [9,
		// 5(new), 5, 2]. If no such source exists, it is appended.
		if(source instanceof WebVideoSource){
			int index = -1;
			synchronized(playSources){
				int len = playSources.size();
				for(int i = 0; i < len; i++){
					if((playSources.get(i) instanceof WebVideoSource) && (((WebVideoSource)playSources.get(i)).getSortId() <= ((WebVideoSource)source).getSortId())){
						index = i;
						break;
					}
				}
			}
			if(index >= 0){
				playSources.add(index, source);
				// Inserting shifts the later entries, so the current path and definition are
				// applied again through setSourceUrl.
				if(!Utility.stringIsEmpty(videoPath) && currentVd >= 0){
					setSourceUrl(videoPath, currentVd);
				}
			}else{
				playSources.add(source);
			}
		}else{
			playSources.add(source);
		}
		lastAddTime = System.currentTimeMillis();
	}

	/**
	 * Takes the first source whose site name equals sitename and whose vd equals vd, writing the
	 * selection fields directly. It returns false and changes nothing when there is no match.
	 */
	public boolean setSourceUrlbySiteSource(String sitename,int vd) {
		boolean result = false;
		synchronized (playSources) {
			
				if(playSources != null && playSources.size() > 0){
					int len = playSources.size();
					for(int i = 0; i < len; i++){
						PlaySource voddefinition = playSources.get(i);
						if(voddefinition != null && voddefinition instanceof WebVideoSource){
							WebVideoSource webvoddefinition = (WebVideoSource)voddefinition ;
							if(webvoddefinition.getSiteName() !=null){
								if(webvoddefinition.getSiteName().equals(sitename) && vd == webvoddefinition.vd ){
									sourceIndex = i;
									pageUrl = webvoddefinition.pageUrl;
									videoPath = webvoddefinition.url;
									currentVd = webvoddefinition.vd;
									result = true;
									 break;
								}
							}	
						}
					}
				}

		}
		return result;
	}
	
	/**
	 * The flags are tried in order: a definition match when checkVd is set and vd is positive,
	 * else a site-name match when checkSiteName is set and the name is non-empty, else a validity
	 * match when checkValid is set. A null result falls back to getPlaySource, and if nothing is
	 * found index 0 is selected.
	 */
	public void setSourceUrlWithSiteNameAndVd(String siteName, int vd, boolean checkVd, boolean checkSiteName, boolean checkValid){
		PlaySource playSource = null;
		int index = -1;
		synchronized (playSources) {
			if(checkVd && vd > 0){
				playSource = WebVideoSourceOrder.getPlaySourceWithVD(playSources, siteName, vd);
			}else if(checkSiteName && !Utility.stringIsEmpty(siteName)){
				playSource = WebVideoSourceOrder.getPlaySourceWithSiteName(playSources, siteName, vd);
			}else if(checkValid){
				playSource = WebVideoSourceOrder.getPlaySourceWithValid(playSources, siteName, vd);
			}
			if(playSource == null){
				playSource = WebVideoSourceOrder.getPlaySource(playSources, siteName, vd);
			}
			if(playSource != null){
				index = playSources.indexOf(playSource);
			}
			if(index < 0)
				index = 0;
		}
		this.setSourceIndex(index);
	}
	
	@Override
	public boolean isForParser() {
		synchronized (playSources) {
			// 10 * 60 * 1000 is 600000 ms. Once that has passed since the last addition, the
			// sources and the current selection are dropped, so the method reports true because
			// videoPath is now empty.
			if(System.currentTimeMillis() - lastAddTime > (10 * 60 * 1000)){
				playSources.clear();
				sourceIndex = -1;
				currentVd = -1;
				videoPath = null;
				pageUrl = null;
			}
			return Utility.stringIsEmpty(videoPath);
		}
	}

	@Override
	public int getWebVideoId() {
		return webVideoItem == null ? 0 : webVideoItem.videoId;
	}

	@Override
	public int getEpisode() {
		return webVideoItem == null ? 0 : webVideoItem.number;
	}

	@Override
	public String getVideoTitle() {
		return Utility.checkNullString(webVideoItem == null ? null : webVideoItem.videoTitle);
	}

	@Override
	public int getCollectionId() {
		return webVideoItem == null ? 0 : webVideoItem.collectionId;
	}

	@Override
	public int getEpisodeId() {
		return webVideoItem == null ? 0 : webVideoItem.episodeId;
	}

	public String getEpisodeTitle() {
		return Utility.checkNullString(webVideoItem == null ? null : webVideoItem.title);
	}
	
	public String getEpisodeDesc(){
		return Utility.checkNullString(webVideoItem == null ? null : webVideoItem.desc);
	}
	
	public String getCollectionTitle() {
		return Utility.checkNullString(webVideoItem == null ? null : webVideoItem.collectionTitle);
	}
	
	/**
	 * Returns the paid content's raw JSON, or null when the item or its paid content is missing.
	 */
	public String getPaidContentString(){
		return (webVideoItem != null && webVideoItem.paidContent != null) ? (webVideoItem.paidContent.getRawJson()) : null;
	}
	
	/**
	 * History is kept only for items with a positive videoId. A CIBN paid item is further excluded
	 * unless it is paid or a preview.
	 */
	public boolean needSaveHistory(){
		boolean result = false;
		if(webVideoItem != null && webVideoItem.videoId > 0){
			result = true;
			if(webVideoItem.paidContent != null && (webVideoItem.paidContent instanceof CibnPaidItem)){
				CibnPaidItem paidContent = (CibnPaidItem)webVideoItem.paidContent;
				if(!paidContent.isPaid() && !paidContent.isPreview()){
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * Collects distinct, non-empty site names from the web sources and orders them ascending by
	 * their WebVideoSourceOrder site index.
	 */
	public ArrayList<String> getSiteNameArray() {
		ArrayList<String> siteNameArray = new ArrayList<String>();
		synchronized (playSources) {
			for(PlaySource playSource : playSources){
				if(playSource instanceof WebVideoSource){
					String siteName = ((WebVideoSource)playSource).getSiteName();
					if(!Utility.stringIsEmpty(siteName) && !siteNameArray.contains(siteName)){
						siteNameArray.add(siteName);
					}
				}
			}
			
			Collections.sort(siteNameArray, new Comparator<String>() {
					    public int compare(String site1, String site2) {
					    	int index1 = WebVideoSourceOrder.getSiteIndex(site1);
					    	int index2 = WebVideoSourceOrder.getSiteIndex(site2);
					    	return index1 - index2;
					    }
					});
		}
		return siteNameArray;
	}

	public ArrayList<VideoDefinition> getVideoDefinitionArray() {
		ArrayList<VideoDefinition> vds = new ArrayList<VideoDefinition>();
		synchronized (playSources) {
			// Without a context, no definitions are collected and the result is empty.
			if(Utility.getContext() != null){
				for(PlaySource playSource : playSources){
					if(playSource instanceof WebVideoSource){
						VideoDefinition vd = ((WebVideoSource)playSource).getParseResolution();
						if(vd != VideoDefinition.VideoDefinition_None){
							// Definitions are merged before the duplicate check, so two raw
							// definitions that merge to the same value appear once.
							vd = VideoDefinition.merge(vd);
							if(!vds.contains(vd)){
								vds.add(vd);
							}
						}
					}
				}
			}
			
			Collections.sort(vds, new Comparator<VideoDefinition>() {
				    public int compare(VideoDefinition vd1, VideoDefinition vd2) {
				    	// The sort is by descending ordinal, so the definition with the highest
				    	// ordinal comes first.
				    	return vd2.ordinal() - vd1.ordinal();
				    }
				});
		}
		return vds;
	}

	/**
	 * Returns null when there is no current source or it is not a web source; the two methods
	 * below fall back in the same way to VideoDefinition_None and 0.
	 */
	public String getCurrentSiteName() {
		PlaySource currentSource = this.getCurrentSource();
		return (currentSource != null && currentSource instanceof WebVideoSource) ? ((WebVideoSource)currentSource).getSiteName() : null;
	}

	public VideoDefinition getCurrentVideoDefinition() {
		PlaySource currentSource = this.getCurrentSource();
		return (currentSource != null && currentSource instanceof WebVideoSource) ? ((WebVideoSource)currentSource).getParseResolution() : VideoDefinition.VideoDefinition_None;
	}

	public int getCurrentMediaId() {
		PlaySource currentSource = this.getCurrentSource();
		return (currentSource != null && currentSource instanceof WebVideoSource) ? ((WebVideoSource)currentSource).getId() : 0;
	}
	
	@Override
	public Map<String, Object> toMap(){
		// Adds the item ids and titles to the superclass map; "mid" comes from the current source.
		Map<String, Object> map = super.toMap();
		map.put("vid", this.getWebVideoId());
		map.put("cid", this.getCollectionId());
		map.put("mid", this.getCurrentMediaId());
		map.put("eid", this.getEpisodeId());
		map.put("videoTitle", this.getVideoTitle());
		map.put("collectionTitle", this.getCollectionTitle());
		map.put("episodeTitle", this.getEpisodeTitle());
		return map;
	}
	
	@Override
	public boolean equals(Object object) {
		if(object != null && object instanceof WebVideoPlayItem){
			// If either item has a positive episode id, only the ids are compared, so ids 12 and 0
			// are unequal. When both are 0 or less, the superclass decides.
			if(((WebVideoPlayItem)object).getEpisodeId() > 0 || getEpisodeId() > 0){
				return ((WebVideoPlayItem)object).getEpisodeId() == getEpisodeId();
			}
			return super.equals(object);
		}else{
			return false;
		}
	}
}
