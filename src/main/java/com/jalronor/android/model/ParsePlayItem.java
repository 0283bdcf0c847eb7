/*
 * A PlayItem whose sources come from parsing. Page URLs that still need resolving are kept as
 * IParseSource entries, and direct media URLs go into the inherited playSources as WebVideoSource.
 * The constructors take a single page URL or a JSON object with a "media" array. The lists of
 * definitions and site names are derived from playSources while holding its lock, and
 * setSourceUrlWithSiteNameAndVd picks a source and records the time. Ten minutes after that,
 * isForParser drops the resolved state and reports that a new parse is needed.
 */
package com.jalronor.android.model;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.IParseSource;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParsePlayItem extends PlayItem implements WebVideoUrlParserManager.IUrlParserManagerSource {

	/**
	 * Filled only by the constructors, and equals compares this list.
	 */
	private ArrayList<IParseSource> parseSources = new ArrayList<IParseSource>();
	/**
	 * Stays 0 until a source is first chosen, which keeps isForParser from expiring an item that
	 * was never played.
	 */
	private long lastUpdateTime = 0;
	
	public ParsePlayItem(String title,String pageUrl, String sourceTitle, String sourceIcon,int playerType, int stereoType)
	{
		this.title = title;
		this.playerType = playerType;
		this.stereoType = stereoType;
		// Passes true and a vd of 0; the JSON path passes true with each entry's own vd.
		UrlParserItem parseItem = new UrlParserItem(title, pageUrl,sourceTitle,sourceIcon,true,0);
		parseSources.add(parseItem);
	
	}
	
	public ParsePlayItem(String title,String pageUrl)
	{
		this.title = title;
		// playerType and stereoType keep their defaults.
		UrlParserItem parseItem = new UrlParserItem(title, pageUrl);
		parseSources.add(parseItem);			
	}
	
	public ParsePlayItem(JSONObject json)
	{
		// Null or empty JSON gives an item with no sources of either kind.
		if (json != null && json.length() != 0)
		{
			// Any exception stops reading, and entries added before it stay.
			try {
				if (json.has("title"))
				{
					title = json.getString("title");
				}
				
				// playerType and stereoType default to 0 when missing.
				playerType = JsonUtil.getJsonInt(json, "playerType", 0);
				stereoType = JsonUtil.getJsonInt(json, "stereoType", 0);
				
				if(json.has("media"))
				{
					JSONArray mediaList =  json.getJSONArray("media");
					if (mediaList != null && mediaList.length()>0)
					{
						int mediaCount = mediaList.length();
						for (int i = 0;i< mediaCount;i++)
						{
							Object object = mediaList.get(i);
							if (object == null || !(object instanceof JSONObject))
							{
								continue;
							}
							JSONObject temp = (JSONObject)object;
							
							String tempTitle = null; 
                            String tempStr2 = null;
                            String tempMediaUrl = null;
                            String siteName = null;
                            String siteUrl = null;
                            int vd = 0;
                            if (temp.has("title"))
                            {
                            	tempTitle = temp.getString("title");
                            }
                            if (temp.has("pageUrl"))
                            {
                            	tempStr2 = temp.getString("pageUrl");
                            }
                            if (temp.has("mediaUrl"))
                            {
                            	tempMediaUrl = temp.getString("mediaUrl");
                            }
                            if (temp.has("siteName"))
                            {
                            	siteName = temp.getString("siteName");
                            }
							 if (temp.has("siteUrl"))
							 {
								 siteUrl = temp.getString("siteUrl");
							 }
							 if (temp.has("vd"))
							 {
								 vd = Utility.parseInt(temp.get("vd"));
							 }                           
							siteName = Utility.checkNullString(siteName);
							siteUrl = Utility.checkNullString(siteUrl);
							
							// A non-empty mediaUrl makes the entry directly playable. Otherwise a
							// non-empty pageUrl becomes a parse source, and an entry with neither
							// is dropped; for example {pageUrl:"p", mediaUrl:""} adds one parse
							// source for "p".
							if (!Utility.stringIsEmpty(tempMediaUrl)) {
								WebVideoSource webVideoSource = new WebVideoSource(tempStr2,tempMediaUrl,siteName,siteUrl,0,vd,0);
								playSources.add(webVideoSource);
							}
                            else
                            {
                                if (!Utility.stringIsEmpty(tempStr2))
                                {
                                    UrlParserItem parseItem = new UrlParserItem(tempTitle, tempStr2,siteName,siteUrl,true,vd);
                                    parseSources.add(parseItem);
                                }
                            }
						}
					}
				}				
			} catch (Exception e) {
				
			}
		}
	}
	
	/**
	 * Not tied to an episode, collection or stored web video, so these ids are 0 and the title is
	 * null.
	 */
	@Override
	public int getEpisodeId(){
		return 0;
	}
	
	@Override
	public int getEpisode(){
		return 0;
	}
	@Override
	public int getCollectionId(){
		return 0;
	}
	@Override
	public int getWebVideoId(){
		return 0;
	}
	@Override
	public String getVideoTitle(){
		return null;
	}
	
	public ArrayList<IParseSource> getIParseSources() {
		return parseSources;
	}
	
	/**
	 * Collects each distinct merged definition from the WebVideoSources, skipping None, and sorts
	 * them by descending ordinal; merged ordinals 2, 5 and 2 give [5, 2].
	 */
	public ArrayList<VideoDefinition> getVideoDefinitionArray() {
		ArrayList<VideoDefinition> vdList = null;
		synchronized (this.playSources) {
	
			vdList = new ArrayList<VideoDefinition>();
			// Without an app context the list is returned empty.
			if(Utility.getContext() == null )
				
				return vdList;
			
			for (PlaySource ps : playSources) {
				if (ps instanceof WebVideoSource) {
					WebVideoSource wvs = (WebVideoSource)ps;
					VideoDefinition vd = wvs.getParseResolution();
					if (vd != VideoDefinition.VideoDefinition_None) {
						vd = VideoDefinition.merge(vd);
						if (!vdList.contains(vd))
							vdList.add(vd);
					}
				}
			}
			
		}
		Collections.sort(vdList, new Comparator<VideoDefinition>() {
			@Override
			public int compare(VideoDefinition lhs, VideoDefinition rhs) {
				// rhs minus lhs puts the higher ordinal first.
				return rhs.ordinal() - lhs.ordinal();
			}
		});
		return vdList;
	}
	
	public VideoDefinition getCurrentVideoDefinition() {
		PlaySource ps = getCurrentSource();
		if (ps != null && ps instanceof WebVideoSource) {
			WebVideoSource wvs = (WebVideoSource)ps;
			return wvs.getParseResolution();
		}
		return VideoDefinition.VideoDefinition_None;
	}
	
	/**
	 * Distinct non-empty site names, sorted by ascending WebVideoSourceOrder.getSiteIndex.
	 */
	public ArrayList<String> getSiteNameArray() {
		ArrayList<String> sites = null;
		synchronized (this.playSources) {
			
			sites = new ArrayList<String>();
			for (PlaySource ps : playSources) {
				if (ps instanceof WebVideoSource) {
					WebVideoSource wvs = (WebVideoSource)ps;
					String name = wvs.getSiteName();
					if (!Utility.stringIsEmpty(name) && !sites.contains(name))
						sites.add(name);
				}
			}
		}
		Collections.sort(sites, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				int index1 = WebVideoSourceOrder.getSiteIndex(lhs);
				int index2 = WebVideoSourceOrder.getSiteIndex(rhs);
				return index1 - index2;
			}
		});
		return sites;
	}
	
	public String getCurrentSiteName() {
		PlaySource ps = getCurrentSource();
		if (ps != null && ps instanceof WebVideoSource) {
			WebVideoSource wvs = (WebVideoSource)ps;
			return wvs.getSiteName();
		}
		return null;
	}
	
	/**
	 * Under the playSources lock, keepVd with a positive vd is tried first, then keepSiteName with
	 * a non-empty name, then keepPosition. If none of these applies or matches, getPlaySource is
	 * the fallback, and a source that still isn't found leads to index 0.
	 */
	public void setSourceUrlWithSiteNameAndVd(String siteName,int vd, boolean keepVd, boolean keepSiteName, boolean keepPosition) {
		int index = -1;
		synchronized (this.playSources) {
			PlaySource playSource = null;

			if (keepVd && vd > 0)
				playSource = WebVideoSourceOrder.getPlaySourceWithVD(playSources, siteName, vd);
			else if (keepSiteName && !Utility.stringIsEmpty(siteName))
				playSource = WebVideoSourceOrder.getPlaySourceWithSiteName(playSources, siteName, vd);
			else if (keepPosition)
				playSource = WebVideoSourceOrder.getPlaySourceWithValid(playSources, siteName, vd);
			
			if (playSource == null)
				playSource = WebVideoSourceOrder.getPlaySource(playSources, siteName, vd);
			
			if (playSource != null)
				index = playSources.indexOf(playSource);
			// Stamped on every selection, even one that matched nothing, and this starts the
			// expiry that isForParser checks.
			this.lastUpdateTime = System.currentTimeMillis();
		}
		if (index < 0)
			index = 0;
		setSourceIndex(index);
	}
	
	@Override
	public boolean equals(Object o)
	{
		// Equal only when this item has at least one parse source and both lists are equal element
		// by element; an item with none equals nothing, not even itself.
		boolean flag = false;
		
		if (o != null && o instanceof ParsePlayItem)
		{
			ParsePlayItem another = (ParsePlayItem)o;
			
			if (this.parseSources.size() > 0 && this.parseSources.equals(another.getIParseSources()))
			{
				flag = true;
			}				
		}
		return flag;
	}
	
	@Override
	public boolean isForParser()
	{
		synchronized (this.playSources) {
			// 3600000/6 ms is 10 minutes. After that long since the last source selection, the resolved
			// sources and the chosen path are dropped, so the item has to be parsed again.
			if(lastUpdateTime > 0 && (System.currentTimeMillis() - lastUpdateTime > 3600000/6)){
				playSources.clear();
				sourceIndex = -1;
				currentVd = -1;
				videoPath = null;
				pageUrl = null;
			}
			// True whenever no video path is set, including right after expiry.
			return Utility.stringIsEmpty(videoPath);
		}
		
	}

	

}
