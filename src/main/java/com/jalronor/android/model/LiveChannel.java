/*
 * Builds a live TV channel from a JSON object and manages its list of playable sources. The
 * constructor reads the id, title, icon, province, comma-separated category ids and the source
 * list, keeping only sources that have a URL. setSources later replaces or seeds playSources,
 * carrying over each matching source's experience data, then re-sorts the list and picks the
 * current index and videoPath. sortLiveChannelSources orders sources by a configured mode and uses
 * fillSourceRange to write sorted groups back in place. Category tests combine the parsed ids with
 * special local, favorite and custom categories.
 */
package com.jalronor.android.model;

import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.ResponseChecker;
import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveChannel extends PlayItem {
	public String channelId = "";
	public String icon;
	public int cid;
	public int num;
	public String province;
	public String partner;

	protected ArrayList<Integer> categoryIds = new ArrayList<Integer>();
	protected final ArrayList<LiveChannelSource> sourceList = new ArrayList<LiveChannelSource>();
	public long sourceKey = 0;
	
	public String ad_subtitle, ad_bottom, ad_num;

	public LiveChannel() {}

	public LiveChannel(JSONObject jsonChannel) {
		if (jsonChannel != null) {
			// Nothing is parsed unless ResponseChecker accepts the channel's "cd" object; the play
			// item type and subtype below are still set either way.
			if (ResponseChecker.check(JsonUtil.getJsonObject(jsonChannel, "cd"))) {
				try {
					// get plus valueOf accepts a numeric or string id; a missing key throws, and
					// because one try covers every field, all later fields are skipped too.
					channelId = String.valueOf(jsonChannel.get("channelId"));
					if (jsonChannel.has("title")) {
						title = jsonChannel.getString("title");
					}
					if (jsonChannel.has("icon")) {
						icon = jsonChannel.getString("icon");
					}
					if (jsonChannel.has("province")) {
						province = jsonChannel.getString("province");
					}
					if (jsonChannel.has("category")) {
						String categories = jsonChannel.getString("category");
						// Example: "3,0,7" gives [3, 7], since ids that parse to zero are dropped;
						// the first id then becomes cid.
						String[] ctArray = categories.split(",");
						for (String ct : ctArray) {
							int categoryId = Utility.parseInt(ct);
							if (categoryId != 0) {
								categoryIds.add(categoryId);
							}
						}
					}
					if (categoryIds.size() > 0) {
						cid = categoryIds.get(0);
					}
					if(jsonChannel.has("list")){
						JSONArray jsonItems = jsonChannel.getJSONArray("list");
						if(jsonItems != null){
							int count = jsonItems.length();
							for(int i = 0; i < count; i++){
								JSONObject jsonSource = jsonItems.getJSONObject(i);
								if(jsonSource != null && jsonSource.has("url")){
									LiveChannelSource channelSource = new LiveChannelSource(jsonSource, channelId);
									if(channelSource.isValid()){
										// originalIndex is set to the position in the JSON list,
										// replacing any "order" value the source read, so remote
										// sources can later be put back in feed order.
										channelSource.originalIndex = i;
										sourceList.add(channelSource);
									}
								}
							}
							sortLiveChannelSources(AppSettings.getConfigInt("config_live_playpriority", 0));
						}
					}
					if (jsonChannel.has("num")) {
						num = Utility.parseInt(jsonChannel.get("num"));
					}
					if(jsonChannel.has("ad")){
						JSONObject jsonAd = jsonChannel.getJSONObject("ad");
						if(jsonAd.has("ad_subtitle")){
							ad_subtitle=jsonAd.getString("ad_subtitle");
						}
						if(jsonAd.has("ad_bottom")){
							ad_bottom=jsonAd.getString("ad_bottom");
						}
						if(jsonAd.has("ad_num")){
							ad_num=jsonAd.getString("ad_num");
						}
					}
					this.partner = JsonUtil.getJsonString(jsonChannel, "partner");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		playItemType = PlayItemType.Http;
		playItemSubType = PlayItemSubType.Live;
	}
	/**
	 * Restores cid to the first parsed category, undoing any later reassignment of the public
	 * field; does nothing when no ids were parsed.
	 */
	public void resetCategory(){
		if (categoryIds.size() > 0) {
			cid = categoryIds.get(0);
		}
	}

	/**
	 * True only while cid still equals the first parsed category, so it turns false after cid is
	 * reassigned or when no categories were parsed.
	 */
	public boolean isInAllCategory() {
		return categoryIds.size() > 0 && categoryIds.get(0).equals(cid);
	}

	/**
	 * The special category ids are matched before the parsed list; the custom one checks cid
	 * rather than categoryIds, so a channel joins it only through the value of cid.
	 */
	public boolean isInCateogry(int categoryId) {
		// -91: 本地省份
		if(categoryId==Category.LIVELOCAL){
			if(Utility.stringIsEmpty(this.province)){
				return false;
			}
			return this.province.equalsIgnoreCase(AppSettings.getProvince());
		}
		// -90: 收藏
		if(categoryId==Category.LIVEFAVORITES){
			return LiveChannelManager.getInstance().isFavorited(this.channelId);
		}
		// -88: 自定义
		if(categoryId==Category.LIVEUSERCUSTOM){
			return this.cid==Category.LIVEUSERCUSTOM;
		}
		if (categoryIds != null && categoryIds.contains(categoryId)) {
			return true;
		}
		return false;
	}

	@Override
	public int getDecodeType() {
		int type;
		// A source's own decode type wins unless it is -1; otherwise the config value is used,
		// falling back to the app's live default; a decodeType already set on the item is returned
		// unchanged.
		if (decodeType == DECODE_UNKNOWN) {
			PlaySource source = getCurrentSource();
			if (source != null) {
				type = source.getDecodeType();
				if(type!=-1){
					return type;
				}
			}
			type = AppSettings.getConfigInt("config_playlive_decode", AppSettings.getDefaultLiveDecode());
		} else if (decodeType == DECODE_UNKNOWN) {
			type = AppSettings.getDefaultLiveDecode();
		} else {
			type = decodeType;
		}
		return type;
	}
	
	/**
	 * Returns an empty string rather than null when there is no current source, so toMap always
	 * stores a string.
	 */
	public String getCurrentSourceId(){
		LiveChannelSource source = (LiveChannelSource)getCurrentSource();
		if(source != null){
			return source.sourceId;
		}
		return "";
	}

	/**
	 * Channels are equal when their channelId strings match, regardless of their sources or
	 * category state.
	 */
	@Override
	public boolean equals(Object channel) {
		if (channel != null && channel instanceof LiveChannel) {
			return ((LiveChannel) channel).channelId.equals(this.channelId);
		}
		return false;
	}
	
	public void resetSourceKey(){
		// Stamps the key with the current time in milliseconds, so each reset gives a new value.
		this.sourceKey = System.currentTimeMillis();
	}
	public void setSources(ArrayList<PlaySource> sources){
		setSources(sources, false, false);
	}
	public void setSources(ArrayList<PlaySource> sources, boolean keepSourceIndex, boolean adjustUrl){
		// Locking on playSources makes the replace, sort and index selection one step relative to
		// other code that locks the same list.
		synchronized (playSources) {
			boolean dirty = false;
			if(sources != null && sources.size() > 0){
				// Before the list is replaced, each incoming source with a non-empty sourceId
				// takes the experience object of the existing source with the same id, so its
				// experience data carries over.
				for(PlaySource source : sources){
					if(source instanceof LiveChannelSource){
						String sourceId = ((LiveChannelSource)source).sourceId;
						PlaySource sourceFound = null;
						if(playSources != null && !Utility.stringIsEmpty(sourceId)){
							for(PlaySource playSource : playSources){
								if(playSource instanceof LiveChannelSource && sourceId.equals(((LiveChannelSource)playSource).sourceId)){
									sourceFound = playSource;
									break;
								}
							}
						}
						if(sourceFound != null){
							source.mExperence = sourceFound.mExperence;
						}
					}
				}
				playSources.clear();
				playSources.addAll(sources);
				dirty = true;
			}else if(playSources.size() == 0){
				playSources.addAll(sourceList);
				dirty = true;
			}
			if(dirty && !playSources.isEmpty()){
				sortLiveChannelSources(AppSettings.getConfigInt("config_live_playpriority", 0));
				// The index is kept only when keepSourceIndex is true and it is still in range
				// after sorting; otherwise it is cleared, and if adjustUrl is set, setSourceUrl
				// receives the previous videoPath and may set it again.
				if(sourceIndex < 0 || sourceIndex >= playSources.size() || !keepSourceIndex){
					// 重置sourceIndex，需要重新调整
					sourceIndex = -1;
					if(videoPath != null && adjustUrl){
						setSourceUrl(videoPath);
					}
				}
				// 如果sourceIndex 不符合要求，则重新调整
				if(sourceIndex < 0){
					for(int i=0; i<playSources.size(); i++){
						// 选择第一个体验值大于10的源
						if(playSources.get(i).mExperence.getEstimate() > 10){
							sourceIndex = i;
							break;
						}
					}
				}
				if(sourceIndex < 0){
					sourceIndex = 0;
				}
				// videoPath always follows the chosen source's url at this point.
				videoPath = playSources.get(sourceIndex).url;
			}
		}
	}

	/**
	 * Mode 1 sorts all sources by ascending priority. Modes 0 and 2 split sources into a near
	 * group, with priority from 0 up to a configured limit (default 2 for mode 0 and 10 for mode
	 * 2), and a remote group. Near sources go first, sorted by vd descending and then by priority;
	 * remote sources follow in originalIndex order. Any other mode leaves the order unchanged.
	 */
	public void sortLiveChannelSources(int sortType) {
		if(playSources == null || playSources.size() <= 1){
			return;
		}
		// 1: 按优先级排序
		if(sortType == 1){
			Collections.sort(playSources, new Comparator() {
				@Override
				public int compare(Object lhs, Object rhs) {
					PlaySource source1 = (PlaySource)lhs, source2 = (PlaySource)rhs;
					if(source1 == null || source2 == null){
						return -1;
					}
					if(source1 instanceof LiveChannelSource && source2 instanceof LiveChannelSource){
						if(((LiveChannelSource)source1).priority < ((LiveChannelSource)source2).priority){
							return -1;
						}
						if(((LiveChannelSource)source1).priority > ((LiveChannelSource)source2).priority){
							return 1;
						}
					}else{
						return -1;
					}
					return 0;
				}
			});
		}else if(sortType == 0 || sortType == 2){
			// Example: mode 0 with limit 2 and priorities [5, 1, 0, 3] gives near [1, 0] and
			// remote [5, 3]; with equal vd, near becomes [0, 1] in slots 0 and 1, and remote fills
			// slots 2 and 3 in original order.
			int temp = (sortType == 0) ? AppSettings.getConfigInt("config_live_playpriority_close", 2) : AppSettings.getConfigInt("config_live_playpriority_vd", 10);
			ArrayList<PlaySource> closeSources = null;
			ArrayList<PlaySource> remoteSources = null;
			for(PlaySource source : playSources){
				if(source != null && source instanceof LiveChannelSource){
					if(((LiveChannelSource)source).priority >= 0 && ((LiveChannelSource)source).priority <= temp){
						if(closeSources == null){
							closeSources = new ArrayList<PlaySource>();
						}
						closeSources.add(source);
					}else{
						if(remoteSources == null){
							remoteSources = new ArrayList<PlaySource>();
						}
						remoteSources.add(source);
					}
				}
			}
			int offset = fillSourceRange(0, closeSources, true);
			fillSourceRange(offset, remoteSources, false);
		}
	}
	
	/**
	 * Sorts one group and copies it into playSources starting at offset, then returns the next
	 * free slot. A null group writes nothing and returns offset unchanged, so remote sources start
	 * at 0 when there is no near group. priorityType selects vd-then-priority order; otherwise
	 * originalIndex order is used.
	 */
	private int fillSourceRange(int offset, ArrayList<PlaySource> sources, boolean priorityType){
		if(sources == null || playSources == null){
			return offset;
		}
		if(sources.size() > 1){
			if(priorityType){
				Collections.sort(sources, new Comparator() {
					@Override
					public int compare(Object lhs, Object rhs) {
						PlaySource source1 = (PlaySource)lhs, source2 = (PlaySource)rhs;
						if(source1.vd > source2.vd){
							return -1;
						}
						if(source1.vd < source2.vd){
							return 1;
						}
						if(((LiveChannelSource)source1).priority < ((LiveChannelSource)source2).priority){
							return -1;
						}
						if(((LiveChannelSource)source1).priority > ((LiveChannelSource)source2).priority){
							return 1;
						}
						return 0;
					}
				});
			}else{
				Collections.sort(sources, new Comparator() {
					@Override
					public int compare(Object lhs, Object rhs) {
						PlaySource source1 = (PlaySource)lhs, source2 = (PlaySource)rhs;
						if(source1 == null || source2 == null){
							return -1;
						}
						if(source1 instanceof LiveChannelSource && source2 instanceof LiveChannelSource){
							if(((LiveChannelSource)source1).originalIndex < ((LiveChannelSource)source2).originalIndex){
								return -1;
							}
							if(((LiveChannelSource)source1).originalIndex > ((LiveChannelSource)source2).originalIndex){
								return 1;
							}
						}else{
							return -1;
						}
						return 0;
					}
				});
			}
		}
		int count = sources.size();
		for(int i=0; i<count; i++){
			playSources.set(offset + i, sources.get(i));
		}
		return offset + count;
	}
	
	public boolean isCustomChannel(){
		return this.cid==Category.LIVEUSERCUSTOM;
	}
	
	/**
	 * Extends the parent map with the channel id and the current source id.
	 */
	@Override
	public Map<String, Object> toMap() {
		Map<String, Object> map = super.toMap();
		map.put("channelId", channelId);
		map.put("sourceId", getCurrentSourceId());
		return map;
	}
}
