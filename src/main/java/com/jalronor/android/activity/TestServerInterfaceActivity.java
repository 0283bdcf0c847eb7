/*
 * Runs a fixed sequence of sixteen server requests one at a time, shows each request's outcome in
 * a list, and checks each JSON response for required fields. onAttachedToWindow builds the list
 * and, on a background thread, creates one RequestItem per endpoint with a sample URL, numbers the
 * items from 1 and starts the first. Every RequestComplete or RequestError callback records the
 * outcome on that item, refreshes the list and starts the item at items.get(item.index), which is
 * the next one. The localized names loaded into the name fields are the keys that startRequest and
 * RequestComplete compare against, so they must be loaded before any request starts. The
 * validators return a map of two error lists, which RequestItem.toString renders under each row.
 */
package com.jalronor.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.WebDataApi;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.model.Category;
import com.jalronor.android.model.FilterCondition;
import com.jalronor.android.model.LiveChannel;
import com.jalronor.android.model.LiveChannelManager;
import com.jalronor.android.model.NavCondition;
import com.jalronor.android.model.TopicList;
import com.jalronor.android.model.UrlParserItem;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.model.WebVideoCondition;
import com.jalronor.android.model.WebVideoInfo;
import com.jalronor.android.model.WebVideoItem;
import com.jalronor.android.model.WebVideoItemCollection;
import com.jalronor.android.model.WebVideoList;
import com.jalronor.android.model.WebVideoSource;
import com.jalronor.android.view.widget.BounceListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the AsyncRequest callback for every request it starts. The RequestItem itself is passed
 * as the request parameter, so each callback knows which row to update.
 */
public class TestServerInterfaceActivity extends MRBaseActivity implements AsyncRequest {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the layout is set here; the list and adapter are wired up later in
		// onAttachedToWindow.
		setContentView(R.layout.testserverinterface_activity);
	}
	
	/**
	 * Localized display names of the sixteen endpoints, filled on the background thread. Each one
	 * is also the key that selects the request method, the result formatter and the validator, so
	 * two resources with the same text would make the later endpoint dispatch like the earlier
	 * one.
	 */
	private String tvHomeName;
	private String settingName;
	private String epgName;
	private String liveUrlName;
	private String tvNavName;
	private String tvFilterName;
	private String webVideoUrlName;
	private String webVideoSearchUrlName;
	private String topicNavUrlName;
	private String topicsListUrlName;
	private String topicItemListUrlName;
	private String webVideoIntroUrlName;
	private String webVideoRelatedName;
	private String favoriteUrlName;
	private String webVideoSourceListName;
	private String webVideoItemSourceInfoName;
	
	/**
	 * Looked up and created inside onAttachedToWindow and set to null in onDestroy; the callbacks
	 * treat a null adapter as the signal to stop.
	 */
	private BounceListView listView;
	private ItemAdapter adapter;
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// handler is inherited; when it is null the list is never built and no request is ever
		// started.
		if(handler == null) return;
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				listView = (BounceListView) findViewById(R.id.testinterfaceList);
				adapter = new ItemAdapter();
				listView.setAdapter(adapter);
				
				// Resource lookups, a file read and URL building run off the UI thread; only
				// setItems is posted back to it.
				Utility.runInBackground(new Runnable() {
					
					@Override
					public void run() {
						try {
							// These names must be set before startRequest runs, because
							// startRequest compares item names against them.
							tvHomeName = getString(R.string.testinterface_interfacename_tvhome);
							settingName = getString(R.string.testinterface_interfacename_setting);
							epgName = getString(R.string.testinterface_interfacename_epg);
							liveUrlName = getString(R.string.testinterface_interfacename_liveurl);
							tvNavName = getString(R.string.testinterface_interfacename_tvnav);
							tvFilterName = getString(R.string.testinterface_interfacename_tvfilter);
							webVideoUrlName = getString(R.string.testinterface_interfacename_webvideourl);
							webVideoSearchUrlName = getString(R.string.testinterface_interfacename_webvideosearchurl);
							topicNavUrlName = getString(R.string.testinterface_interfacename_topicnavurl);
							topicsListUrlName = getString(R.string.testinterface_interfacename_topicslisturl);
							topicItemListUrlName = getString(R.string.testinterface_interfacename_topicitemlisturl);
							webVideoIntroUrlName = getString(R.string.testinterface_interfacename_webvideointrourl);
							webVideoRelatedName = getString(R.string.testinterface_interfacename_webvideorelated);
							favoriteUrlName = getString(R.string.testinterface_interfacename_myfavoriteorrecentlyupgradeurl);
							webVideoSourceListName = getString(R.string.testinterface_interfacename_webvideosourcelist);
							webVideoItemSourceInfoName = getString(R.string.testinterface_interfacename_webvideoitemsourceinfo);
							
							// The order of the adds below is the order in which the requests run,
							// because each callback starts the item that follows it.
							items =  new ArrayList<RequestItem>();
							// Whatever the read of the local time file returns is passed unchanged
							// to buildHomeUrl.
							String index = Utility.readFile(Utility.combinePath(AppSettings.getIndexFilePath(), "time"));
							String indexUrl = AppSettings.buildHomeUrl(index, null);
							items.add(new RequestItem(tvHomeName, indexUrl));
							
							// The stored setting_version, or 0 when absent, goes into the setting
							// URL.
							int currentVersion = AppSettings.getConfigInt("setting_version", 0);
							String settingUrl = AppSettings.buildSettingUrl(currentVersion);
							items.add(new RequestItem(settingName, settingUrl));
							
							String epgUrl = AppSettings.buildEpgUrl("5");
							items.add(new RequestItem(epgName, epgUrl));
							
							String liveUrl = AppSettings.buildLiveChannelsUrl(null);
							items.add(new RequestItem(liveUrlName, liveUrl));
							
							String tvNavUrl = AppSettings.buildTvNavUrl(1);
							items.add(new RequestItem(tvNavName, tvNavUrl));
							
							String tvFilterUrl = AppSettings.buildTvFilterUrl(1);
							items.add(new RequestItem(tvFilterName, tvFilterUrl));
							
							// This and the following URLs use fixed sample arguments: page 1, page
							// sizes from AppSettings, the keyword "a" and the literal ids below.
							String webVideoUrl = AppSettings.buildVideoListUrl(1, AppSettings.getPageSize(), "&nav=zuijin_gengxin", 1, 1);
							items.add(new RequestItem(webVideoUrlName, webVideoUrl));
							
							String keyword = "a";
							String searchUrl = AppSettings.buildSearchUrl(keyword, 1, AppSettings.getSearchPageSize());
							items.add(new RequestItem(webVideoSearchUrlName, searchUrl));
							
							// When the intent has no "categoryId", ALLTOPIC is used for both arguments.
							int subjectId = getIntent().getIntExtra("categoryId", Category.ALLTOPIC);
							String topicNavUrl = AppSettings.buildTvTopicNavUrl(subjectId, subjectId);
							items.add(new RequestItem(topicNavUrlName, topicNavUrl));
							
							String topicUrl = AppSettings.buildTopicUrl(1, AppSettings.getSearchPageSize(), "&nav=zuijin_gengxin");
							items.add(new RequestItem(topicsListUrlName, topicUrl));
							
							String topicItemUrl = AppSettings.buildTopicVideoUrl(1);
							items.add(new RequestItem(topicItemListUrlName, topicItemUrl));
							
							String videoInfoUrl = AppSettings.buildVideoIntroUrl(11111);
							items.add(new RequestItem(webVideoIntroUrlName, videoInfoUrl));
							
							String videoRelatedUrl = AppSettings.buildMoreVideoUrl(11111);
							items.add(new RequestItem(webVideoRelatedName, videoRelatedUrl));
							
							// The favorite entry requests a list of ids, here a one-element array.
							String favoriteUrl = AppSettings.buildVideoIdsUrl(new Integer[]{11111});
							items.add(new RequestItem(favoriteUrlName, favoriteUrl));
							
							String videoSourceListUrl = AppSettings.buildSourceListUrl(45066);
							items.add(new RequestItem(webVideoSourceListName, videoSourceListUrl));
							
							String videoItemSourceUrl = AppSettings.buildSourceInfoUrl(0, 0, 937134, 0);
							items.add(new RequestItem(webVideoItemSourceInfoName, videoItemSourceUrl));
							
							// setItems hands the adapter this same list object, so later changes
							// to items are seen by the adapter too, including the numbering below
							// and the clear in onDestroy.
							Utility.runInUIThread(new Runnable() {
								
								@Override
								public void run() {
									adapter.setItems(items);
								}
							});
							// Indexes are 1-based: item i gets i + 1, which equals the list
							// position of the item after it. With sixteen items the last one gets
							// 16, and the check items.size() > index (16 > 16) fails, which ends
							// the chain.
							int size = items.size();
							for(int i = 0; i < size; i ++){
								items.get(i).index = i + 1;
							}
							// Only the first request is started here. The rest are started one by
							// one from the callbacks, so at most one is pending at a time as long
							// as each request reports back once.
							startRequest(items.get(0));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// adapter.clear empties the list it shares with the items field, and the null adapter
		// makes both callbacks return early, so no further request is started.
		listView = null;
		if(adapter != null){
			adapter.clear();
			adapter = null;
		}
	}
	
	/**
	 * Written by the background setup thread and read by the callbacks; it is the same list object
	 * the adapter displays.
	 */
	ArrayList<RequestItem> items;
	@Override
	public void RequestError(Object param, int errorCode, String errorMessage) {
		// Callbacks that arrive after destruction, or whose parameter is not a RequestItem, are
		// dropped without starting another request.
		if(isDestroyed() || adapter == null) return;
		if(param == null) return;
		if (param instanceof RequestItem) {
			// An empty message is replaced by a generic resource string. toString checks
			// errorMessage first, so this makes the row render as failed.
			if(TextUtils.isEmpty(errorMessage)){
				errorMessage = getString(R.string.testinterface_weberror);
			}
			RequestItem item = (RequestItem)param;
			// finished is what lets toString render the row at all.
			item.errorMessage = errorMessage;
			item.finished = true;
			// notifyDataSetChanged must run on the UI thread, so it is posted there. The adapter
			// is checked again on that thread because onDestroy may have nulled it in between.
			Utility.runInUIThread(new Runnable() {
				
				@Override
				public void run() {
					if(adapter != null){
						adapter.notifyDataSetChanged();
					}
				}
			});
			// item.index is 1-based, so it is the position of the next item; the size check ends
			// the chain after the last one.
			if(items != null && items.size() > item.index){
				startRequest(items.get(item.index));
			}
		}
	}

	@Override
	public void RequestComplete(Object param, Object result) {
		if(isDestroyed() || adapter == null) return;
		if(param == null) return;
		if (param instanceof RequestItem) {
			RequestItem item = (RequestItem)param;
			// The branch is chosen by comparing item.name case-insensitively with the endpoint
			// names. Each branch casts result to the type its request produces, and a mismatched
			// type throws into the empty catch below.
			String text = null;
			try{
				// A null result leaves text null, so resultText stays null and toString omits the
				// result line, but validation still runs.
				if(result != null && item != null && !TextUtils.isEmpty(item.name)){
					if(tvHomeName.equalsIgnoreCase(item.name)){
						text = result.toString();
					}
					else if(epgName.equalsIgnoreCase(item.name)){
						text = result.toString();
					}
					else if(liveUrlName.equalsIgnoreCase(item.name)){
						// The live request downloads to a file, so this summary is built by
						// rereading and parsing that file instead of using result.
						text = formatLiveChannels(item);
					}
					else if(favoriteUrlName.equalsIgnoreCase(item.name)){
						text = formatVideoList((WebVideoList)result);
					}
					else if(settingName.equalsIgnoreCase(item.name)){
						// The setting request is made with requestString, so result is expected to
						// be the raw response text.
						text = formatConfigInfo(result);
					}
					else if(topicItemListUrlName.equalsIgnoreCase(item.name)){
						// Only the element count is reported; a null list counts as 0.
						ArrayList topicListItems = (ArrayList)result;
						StringBuilder sb = new StringBuilder();
						sb.append("resultCount: ").append(topicListItems != null ? topicListItems.size() : 0);
						text = sb.toString();
					}
					else if(topicNavUrlName.equalsIgnoreCase(item.name)){
						text = formatNavCondition((NavCondition)result);
					}
					else if(topicsListUrlName.equalsIgnoreCase(item.name)){
						TopicList topicList = (TopicList)result;
						if(topicList == null){
							text = "";
						}
						else{
							StringBuilder sb = new StringBuilder();
							sb.append("totalCount: ").append(topicList.totalCount);
							sb.append("    resultCount: ").append((topicList.tpoics != null ? topicList.tpoics.size() : 0));
							text = sb.toString();
						}
					}
					else if(tvFilterName.equalsIgnoreCase(item.name)){
						text = formatFilters((ArrayList<FilterCondition>)result);
					}
					else if(tvNavName.equalsIgnoreCase(item.name)){
						text = formatNavCondition((NavCondition)result);
					}
					else if(webVideoIntroUrlName.equalsIgnoreCase(item.name)){
						// A null intro yields an empty summary. Otherwise id, title, intro, area
						// and type are listed, followed by the recommended first item when it is
						// present.
						WebVideoInfo videoInfo = (WebVideoInfo)result;
						if(videoInfo == null){
							text = "";
						}
						else{
							StringBuilder sb = new StringBuilder();
							sb.append("id: ").append(videoInfo.id).append("\ntitle: ").append(videoInfo.title)
								.append("\nintro: ").append(videoInfo.intro).append("\narea: ")
								.append(videoInfo.area).append("\ntype: ").append(videoInfo.type).append("\n");
							if(videoInfo.recommond != null){
								sb.append("firstPlay: title ").append(videoInfo.recommond.title)
									.append("\tcollectionId  ").append(videoInfo.recommond.collectionId)
									.append("\tnumber\t").append(videoInfo.recommond.number).append("\n");
							}
							text = sb.toString();
						}
					}
					else if(webVideoItemSourceInfoName.equalsIgnoreCase(item.name)){
						text = formatSourceList((ArrayList<UrlParserItem>)result);
					}
					else if(webVideoRelatedName.equalsIgnoreCase(item.name)){
						text = appendVideoCount((ArrayList<WebVideo>)result, null);
					}
					else if(webVideoSourceListName.equalsIgnoreCase(item.name)){
						text = formatItemCollection((WebVideoItemCollection)result);
					}
					else if(webVideoUrlName.equalsIgnoreCase(item.name)){
						text = formatVideoList((WebVideoList)result);
					}
					else if(webVideoSearchUrlName.equalsIgnoreCase(item.name)){
						text = formatVideoList((WebVideoList)result);
					}
				}
				// If a formatter above throws, these two assignments are skipped: finished stays
				// false and the row keeps showing an empty body.
				item.resultText = text;
				item.finished = true;
				// A second dispatch picks the validator for the raw JSON text held in item.param;
				// the home entry reads index.json from local storage instead. Some endpoints share
				// a validator: favorite and the web-video list both use validateSearchJson, and
				// both nav endpoints use validateNavJson.
				ConcurrentHashMap<String, ArrayList<String>> paramErrors = null;
				if(item != null){
					// This dispatch uses exact equals, unlike the case-insensitive match above.
					if(tvHomeName.equals(item.name)){
						paramErrors = validateHomeJson();
					}
					else if(epgName.equals(item.name)){
						paramErrors = validateTimeListJson(item.param);
					}
					else if(liveUrlName.equals(item.name)){
						paramErrors = validateLiveJson(item.param);
					}
					else if(favoriteUrlName.equals(item.name)){
						paramErrors = validateSearchJson(item.param);
					}
					else if(settingName.equals(item.name)){
						paramErrors = validateConfigJson(item.param);
					}
					else if(topicItemListUrlName.equals(item.name)){
						paramErrors = validateVideoListJson(item.param);
					}
					else if(topicNavUrlName.equals(item.name)){
						paramErrors = validateNavJson(item.param);
					}
					else if(topicsListUrlName.equals(item.name)){
						paramErrors = validateTopicListJson(item.param);
					}
					else if(tvFilterName.equals(item.name)){
						paramErrors = validateTopicItemsJson(item.param);
					}
					else if(tvNavName.equals(item.name)){
						paramErrors = validateNavJson(item.param);
					}
					else if(webVideoIntroUrlName.equals(item.name)){
						paramErrors = validateVideoInfoJson(item.param);
					}
					else if(webVideoItemSourceInfoName.equals(item.name)){
						paramErrors = validateSourceListJson(item.param);
					}
					else if(webVideoRelatedName.equals(item.name)){
						paramErrors = validateCollectionJson(item.param);
					}
					else if(webVideoSourceListName.equals(item.name)){
						paramErrors = validateNumberListJson(item.param);
					}
					else if(webVideoUrlName.equals(item.name)){
						paramErrors = validateSearchJson(item.param);
					}
					else if(webVideoSearchUrlName.endsWith(item.name)){
						paramErrors = validateVideosJson(item.param);
					}
					// A name that matches no branch stores null, which toString treats as having
					// no validation output.
					item.paramErrors = paramErrors;
				}
				// Posted to the UI thread as in RequestError, with the same check for an adapter
				// that was nulled in the meantime.
				Utility.runInUIThread(new Runnable() {
					
					@Override
					public void run() {
						if(adapter != null){
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
			catch (Exception e) {
			}
			// Runs whether or not the block above threw, so a formatting or validation failure
			// still advances to the next request.
			if(items != null && items.size() > item.index){
				startRequest(items.get(item.index));
			}
		}
	}
	
	/**
	 * Turns the setting response text into sectioned key:value lines. A null result gives an empty
	 * string, while a non-String result, or a parsed root that is not a JSONObject, throws to the
	 * caller. The upgrade and setting sections print when present, then each object in the plugin
	 * array. An exception in any section is swallowed; it stops the later sections but keeps the
	 * lines already appended.
	 */
	private static String formatConfigInfo(Object obj) {
		String config = null;
		if(obj == null){
			config = "";
		}
		else{
			StringBuilder configBuilder = new StringBuilder();
			JSONObject json = (JSONObject) Utility.parseJSONObject((String) obj);
			if(json != null){
				try {
					if(json.has("upgrade")){
						configBuilder.append("\nupgrade\n");
						appendJsonEntries(json.getJSONObject("upgrade"), configBuilder);
					}
					if(json.has("setting")){
						configBuilder.append("\nsetting\n");
						appendJsonEntries(json.getJSONObject("setting"), configBuilder);
					}
					if(json.has("plugin")){
						JSONArray plugin = json.getJSONArray("plugin");
						// An empty plugin array prints no heading, and non-object entries are
						// skipped.
						if(plugin != null && plugin.length() > 0){
							configBuilder.append("\nplugin\n");
							for(int i = 0; i < plugin.length(); i++){
								Object item = plugin.get(i);
								if(item == null) continue;
								if(item instanceof JSONObject){
									appendJsonEntries((JSONObject)item, configBuilder);
								}
							}
						}
					}
				}catch (Exception e) {
				}
			}
			config = configBuilder.toString();
		}
		return config;
	}
	
	/**
	 * Writes one key:value line per entry of json, skipping entries whose key or string value
	 * Utility.stringIsEmpty reports as empty. The order follows JSONObject.keys(). An exception
	 * ends the loop quietly and keeps the lines already written.
	 */
	private static void appendJsonEntries(JSONObject json, StringBuilder sb) {
		try {
			Iterator<String> keyit = json.keys();
			while(keyit.hasNext()){
				String key = keyit.next();
				// getString turns non-string values into text, so numbers and nested objects print
				// as well.
				String value = json.getString(key);
				if(!Utility.stringIsEmpty(key) && !Utility.stringIsEmpty(value)){
					sb.append(key).append(":").append(value).append("\n");
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Rereads the downloaded live-channel file, rebuilds categories and channels from its
	 * categorys and list arrays, and stores the parse duration in milliseconds on item.parseTime.
	 * The text lists every category, the channel count, only the channels that have no sources,
	 * and the total number of sources. For example, three channels with 2, 0 and 1 sources give a
	 * total of 3, and only the second channel is listed.
	 */
	private String formatLiveChannels(RequestItem item) {
		StringBuilder sb = new StringBuilder();
		long startTime = System.currentTimeMillis();
		String json = Utility.readFile(LiveChannelManager.getDataFilePath());
		ArrayList<LiveChannel> channels = new ArrayList<LiveChannel>();
		ArrayList<Category> categories = new ArrayList<Category>();
		Object obj = Utility.parseJSONObject(json);
		if(obj != null && obj instanceof JSONObject){
			try{
				JSONObject jsonObj = (JSONObject)obj;
				// getJSONArray throws when categorys is missing. That also skips the channel
				// parsing, leaving both collections as far as they got; the exception is only
				// printed.
				JSONArray categoryArray = jsonObj.getJSONArray("categorys");
				if(categoryArray != null){
					int count = categoryArray.length();
					for(int i = 0; i < count; i++){
						JSONObject categoryItem = categoryArray.getJSONObject(i);
						if(categoryItem == null) continue;
						// Categories lacking categoryId or title are left out; the id goes through
						// Utility.parseInt.
						if(categoryItem.has("categoryId") && categoryItem.has("title")){
							categories.add(new Category(categoryItem.getString("title"), Utility.parseInt(categoryItem.get("categoryId"))));
						}
					}
				}
				
				JSONArray jsonArray = jsonObj.getJSONArray("list");
				if(categoryArray != null){
					int count = jsonArray.length();
					for(int i = 0; i < count; i++){
						JSONObject channelItem = jsonArray.getJSONObject(i);
						if(channelItem == null) continue;
						// Each channel is built from its own JSON object, and channels whose title
						// is empty are dropped.
						LiveChannel channel = new LiveChannel(channelItem);
						if(!Utility.stringIsEmpty(channel.title)){
							channels.add(channel);
						}
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The parse time covers the file read and both loops, but not the text building below.
		if(item != null){
			item.parseTime = (System.currentTimeMillis() - startTime) + "";
		}
		if(categories.size() > 0){
			sb.append(getString(R.string.testinterface_interface_live_category)).append(categories.size()).append(getString(R.string.testinterface_interface_count));
			for(Category cate : categories){
				if(cate == null) continue;
				sb.append("name: ").append(cate.name).append("  categoryId: ").append(cate.value).append("\n");
			}
		}
		if(channels.size() > 0){
			sb.append(getString(R.string.testinterface_interface_live_channels)).append(channels.size()).append(getString(R.string.testinterface_interface_count));
			int sourceCount = 0;
			for(LiveChannel channel : channels){
				if(channel == null) continue;
				// Sources are summed over every channel before the zero-source filter, so the
				// total includes channels that are not listed.
				sourceCount += channel.getSourceSize();
				// only channels without any source are listed
				if(channel.getSourceSize() != 0) continue;
				sb.append(getString(R.string.testinterface_interface_live_channel)).append(channel.title).append(" id: ").append(channel.channelId);
				if(channel.getSourceSize() > 0){
					sb.append(getString(R.string.testinterface_interface_live_sources)).append(channel.getSourceSize()).append("\n");
				}
			}
			sb.append(getString(R.string.testinterface_interface_live_source)).append(sourceCount).append(getString(R.string.testinterface_interface_count));
		}
		return sb.toString();
	}
	
	/**
	 * Each filter prints its name, then one line per condition name, then a blank line. Null
	 * filters are skipped, and a null or empty list gives an empty string.
	 */
	private static String formatFilters(ArrayList<FilterCondition> filters){
		if(filters == null || filters.size() == 0) return "";
		StringBuilder sb = new StringBuilder();
		for(FilterCondition filter : filters){
			if(filter == null) continue;
			sb.append(filter.name).append("\n");
			if(filter.getConditionItems() != null && filter.getConditionItems().size() > 0){
				for(WebVideoCondition condition : filter.getConditionItems()){
					sb.append(condition.name).append("\n");
				}
			}
			sb.append("\n");
		}
		return sb.toString();
	}
	
	/**
	 * Writes a header with totalCount and outofDate, plus timeLabel when it is non-empty, then
	 * adds the video-count line to the same builder.
	 */
	private String formatVideoList(WebVideoList videoList){
		if(videoList == null) return "";
		StringBuilder sb = new StringBuilder();
		sb.append("totalCount: ").append(videoList.totalCount).append("\t outofDate: ").append(videoList.outofDate);
		if(!TextUtils.isEmpty(videoList.timeLabel)){
			sb.append("\t timeLabel: ").append(videoList.timeLabel);
		}
		return appendVideoCount(videoList.videos, sb);
	}

	/**
	 * Appends the localized video-count label and the number of videos to sb, creating a builder
	 * when sb is null, and returns the whole builder text. A null list counts as 0.
	 */
	private String appendVideoCount(ArrayList<WebVideo> videos, StringBuilder sb) {
		if(sb == null){
			sb = new StringBuilder();
		}
		String videoCount = (videos == null ? 0 : videos.size()) + "";
		sb.append(getString(R.string.testinterface_interface_webvideos)).append(videoCount).append("\n");
		return sb.toString();
	}
	
	/**
	 * One line with the nav name, then one name/value line per condition; null gives an empty
	 * string.
	 */
	private static String formatNavCondition(NavCondition nav){
		if(nav == null) return "";
		StringBuilder sb = new StringBuilder();
		sb.append(nav.name).append("\n");
		if(nav.getConditionItems() != null){
			for(WebVideoCondition condition : nav.getConditionItems()){
				sb.append("name: ").append(condition.name).append(" value: ").append(condition.paramValue).append("\n");
			}
		}
		return sb.toString();
	}
	
	/**
	 * Prints the order and one title/number line per item; with no items, only a newline follows
	 * the order line.
	 */
	private static String formatItemCollection(WebVideoItemCollection itemCollection){
		if(itemCollection == null) return "";
		StringBuilder sb = new StringBuilder();
		sb.append("order ").append(itemCollection.getOrder()).append("\n");
		if(itemCollection.getItems() != null && itemCollection.getItems().size() > 0){
			for(WebVideoItem item : itemCollection.getItems()){
				sb.append("title: ").append(item.title).append(" number: ").append(item.number).append("\n");
			}
		}
		else{
			sb.append("\n");
		}
		return sb.toString();
	}
	
	/**
	 * Writes one line per parser item with its site name and page URL. When the item has sources,
	 * their count and each vd value follow on the same line. Null or empty input gives an empty
	 * string.
	 */
	private String formatSourceList(ArrayList<UrlParserItem> urlParserList){
		if(urlParserList == null || urlParserList.size() == 0) return "";
		StringBuilder sb = new StringBuilder();
		for(UrlParserItem parserItem : urlParserList){
			sb.append(getString(R.string.testinterface_interface_sourceinfo_sitename)).append(parserItem.getSiteName()).append(getString(R.string.testinterface_interface_sourceinfo_pageurl)).append(parserItem.getPageUrl());
			ArrayList<WebVideoSource> webVideoSourceItems = parserItem.getWebVideoSourceItems();
			if(webVideoSourceItems != null && webVideoSourceItems.size() > 0){
				sb.append(getString(R.string.testinterface_interface_live_sources)).append(webVideoSourceItems.size())
					.append(getString(R.string.testinterface_interface_sourceinfo_vd));
				for(WebVideoSource videoSource : webVideoSourceItems){
					sb.append("  vd: ").append(videoSource.getVd());
				}
			}
			sb.append("\n");
		}
		return sb.toString();
	}
	
	/**
	 * Checks nav JSON for a top-level pn key and a navs array whose entries each carry display and
	 * pk. The returned map always holds the parse-error list. The param-error list is added only
	 * once the text is non-empty, so an empty response yields a map with a single key.
	 */
	private ConcurrentHashMap<String, ArrayList<String>> validateNavJson(String json){
		ConcurrentHashMap<String, ArrayList<String>> paramErrors = new ConcurrentHashMap<String, ArrayList<String>>();
		ArrayList<String> jsonParseError = new ArrayList<String>();
		// Registered before any check so that toString can always find it, even when the text is
		// empty.
		paramErrors.put("erroriffo_jsonparsererror", jsonParseError);
		if(TextUtils.isEmpty(json)){
			jsonParseError.add(getString(R.string.testinterface_parsererror_jsonnull));
		}
		else{
			try{
				ArrayList<String> jsonParamError = new ArrayList<String>();
				paramErrors.put("erroriffo_jsonparamerror", jsonParamError);
				// A root that is not a JSONObject throws ClassCastException here, which the catch
				// records as a parse error.
				JSONObject home = (JSONObject) Utility.parseJSONObject(json);
				if(home == null){
					jsonParseError.add(getString(R.string.testinterface_parsererror_jsonformat));
					return paramErrors;
				}
				if(!home.has("pn")){
					jsonParamError.add("pn");
				}
				// -1 means problems in navs entries are reported without a parent position.
				checkObjectArray(home, jsonParamError, jsonParseError, "navs", new String[]{
					"display", "pk"
				}, -1);
			}catch (Exception e) {
				// The message is taken from the exception's cause, or from the exception itself when it has none.
				jsonParseError.add(getString(R.string.testinterface_parsererror_jsonparsererror) + (e.getCause() != null ? e.getCause().getMessage() : e.getMessage()));
			}
		}
		return paramErrors;
	}
	
	/**
	 * Requires upgrade with url, msg, version and minVersion, setting with setting_version, and a
	 * plugin array whose objects have name, url and version. Each helper catches its own
	 * exceptions and adds to the same two lists, so one response can report problems in all three
	 * parts.
	 */
	private ConcurrentHashMap<String, ArrayList<String>> validateConfigJson(String json){
		ConcurrentHashMap<String, ArrayList<String>> paramErrors = new ConcurrentHashMap<String, ArrayList<String>>();
		ArrayList<String> jsonParseError = new ArrayList<String>();
		paramErrors.put("erroriffo_jsonparsererror", jsonParseError);
		if(TextUtils.isEmpty(json)){
			jsonParseError.add(getString(R.string.testinterface_parsererror_jsonnull));
		}
		else{
			try{
				ArrayList<String> jsonParamError = new ArrayList<String>();
				paramErrors.put("erroriffo_jsonparamerror", jsonParamError);
				JSONObject home = (JSONObject) Utility.parseJSONObject(json);
				if(home == null){
					jsonParseError.add(getString(R.string.testinterface_parsererror_jsonformat));
					return paramErrors;
				}
				
				checkNestedObject(jsonParamError, jsonParseError, home, "upgrade", new String[]{
					"url", "msg", "version", "minVersion"
				});
				
				checkNestedObject(jsonParamError, jsonParseError, home, "setting", new String[]{
					"setting_version"
				});
				
				checkObjectArray(home, jsonParamError, jsonParseError, "plugin", new String[]{
					"name", "url", "version"
				}, -1);
				
			}catch (Exception e) {
				jsonParseError.add(getString(R.string.testinterface_parsererror_jsonparsererror) + (e.getCause() != null ? e.getCause().getMessage() : e.getMessage()));
			}
		}
		return paramErrors;
	}
	
	/**
	 * 验证电视直播的json信息
	 */
	private ConcurrentHashMap<String, ArrayList<String>> validateLiveJson(String json){
		// Expects a categorys array of objects with categoryId and title, and a list array of
		// channels. Each channel needs channelId, title and category, plus its own list array of
		// sources with liveSourceId and url. Channel errors carry the channel position i; source
		// errors carry the source position with i as the parent position.
		ConcurrentHashMap<String, ArrayList<String>> paramErrors = new ConcurrentHashMap<String, ArrayList<String>>();
		ArrayList<String> jsonParseError = new ArrayList<String>();
		paramErrors.put("erroriffo_jsonparsererror", jsonParseError);
		if(TextUtils.isEmpty(json)){
			jsonParseError.add(getString(R.string.testinterface_parsererror_jsonnull));
		}
		else{
			try{
				ArrayList<String> jsonParamError = new ArrayList<String>();
				paramErrors.put("erroriffo_jsonparamerror", jsonParamError);
				JSONObject home = (JSONObject) Utility.parseJSONObject(json);
				if(home == null){
					jsonParseError.add(getString(R.string.testinterface_parsererror_jsonformat));
					return paramErrors;
				}
				
				checkObjectArray(home, jsonParamError, jsonParseError, "categorys", new String[]{
					"categoryId", "title"
				}, -1);
				
				// A missing list is a single param error; an empty list reports all five channel
				// and source field names without positions.
				if(!home.has("list")){
					jsonParamError.add("list");
				}
				else {
					JSONArray listArray = home.getJSONArray("list");
					if(listArray != null && listArray.length() > 0){
						int length = listArray.length();
						for(int i = 0; i < length; i++){
							// getJSONObject throws for an entry that is not an object. The outer
							// catch then records one parse error, and the later channels are not
							// checked.
							JSONObject item = listArray.getJSONObject(i);
							if(item == null) {
								jsonParamError.add(appendPosition("channelId", i, -1));
								jsonParamError.add(appendPosition("title", i, -1));
								jsonParamError.add(appendPosition("category", i, -1));
								jsonParamError.add(appendPosition("liveSourceId", i, -1));
								jsonParamError.add(appendPosition("url", i, -1));
								continue;
							}
							
							checkFields(jsonParamError, jsonParseError, item, new String[]{
								"channelId", "title", "category"
							},i, -1);
							
							// The source array is checked with parentPosition i, so its errors
							// name both positions.
							checkObjectArray(item, jsonParamError, jsonParseError, "list", new String[]{
									"liveSourceId", "url"
							},i);
						}
					}
					else{
						jsonParamError.add("channelId");
						jsonParamError.add("title");
						jsonParamError.add("category");
						jsonParamError.add("liveSourceId");
						jsonParamError.add("url");
					}
				}
			}catch (Exception e) {
				jsonParseError.add(getString(R.string.testinterface_parsererror_jsonparsererror) + (e.getCause() != null ? e.getCause().getMessage() : e.getMessage()));
			}
		}
		return paramErrors;
	}
	
	
	/**
	 * 验证视频选集的json信息
	 */
	private ConcurrentHashMap<String, ArrayList<String>> validateNumberListJson(String json){
		// Requires a list array whose entries each have number and title.
		ConcurrentHashMap<String, ArrayList<String>> paramErrors = new ConcurrentHashMap<String, ArrayList<String>>();
		ArrayList<String> jsonParseError = new ArrayList<String>();
		paramErrors.put("erroriffo_jsonparsererror", jsonParseError);
		if(TextUtils.isEmpty(json)){
			jsonParseError.add(getString(R.string.testinterface_parsererror_jsonnull));
		}
		else{
			try{
				ArrayList<String> jsonParamError = new ArrayList<String>();
				paramErrors.put("erroriffo_jsonparamerror", jsonParamError);
				JSONObject home = (JSONObject) Utility.parseJSONObject(json);
				if(home == null){
					jsonParseError.add(getString(R.string.testinterface_parsererror_jsonformat));
					return paramErrors;
				}
				
				checkObjectArray(home, jsonParamError, jsonParseError, "list", new String[]{
						"number", "title"
					}, -1);
			}catch (Exception e) {
				jsonParseError.add(getString(R.string.testinterface_parsererror_jsonparsererror) + (e.getCause() != null ? e.getCause().getMessage() : e.getMessage()));
			}
		}
		return paramErrors;
	}
	
	/**
	 * The EPG response must be a non-empty JSON array at the root, and each entry needs time and
	 * name. An object root makes the cast throw, which is recorded as a parse error.
	 */
	private ConcurrentHashMap<String, ArrayList<String>> validateTimeListJson(String json){
		ConcurrentHashMap<String, ArrayList<String>> paramErrors = new ConcurrentHashMap<String, ArrayList<String>>();
		ArrayList<String> jsonParseError = new ArrayList<String>();
		paramErrors.put("erroriffo_jsonparsererror", jsonParseError);
		if(TextUtils.isEmpty(json)){
			jsonParseError.add(getString(R.string.testinterface_parsererror_jsonnull));
		}
		else{
			try{
				ArrayList<String> jsonParamError = new ArrayList<String>();
				paramErrors.put("erroriffo_jsonparamerror", jsonParamError);
				JSONArray timeList = (JSONArray)Utility.parseJSONObject(json);
				if(timeList == null || timeList.length() <= 0){
					jsonParseError.add(getString(R.string.testinterface_parsererror_jsonformat));
					return paramErrors;
				}
				
				checkArrayItems(timeList, jsonParamError, jsonParseError, new String[]{
					"time", "name"
				}, -1);
				
			}catch (Exception e) {
				jsonParseError.add(getString(R.string.testinterface_parsererror_jsonparsererror) + (e.getCause() != null ? e.getCause().getMessage() : e.getMessage()));
			}
		}
		return paramErrors;
	}
	
	/**
	 * 验证视频多源的json信息
	 */
	private ConcurrentHashMap<String, ArrayList<String>> validateSourceListJson(String json){
		// Requires a non-empty root object with a list array whose entries have pageUrl, siteUrl,
		// siteName and vd.
		ConcurrentHashMap<String, ArrayList<String>> paramErrors = new ConcurrentHashMap<String, ArrayList<String>>();
		ArrayList<String> jsonParseError = new ArrayList<String>();
		paramErrors.put("erroriffo_jsonparsererror", jsonParseError);
		if(TextUtils.isEmpty(json)){
			jsonParseError.add(getString(R.string.testinterface_parsererror_jsonnull));
		}
		else{
			try{
				ArrayList<String> jsonParamError = new ArrayList<String>();
				paramErrors.put("erroriffo_jsonparamerror", jsonParamError);
				JSONObject home = (JSONObject) Utility.parseJSONObject(json);
				// A root object with no keys counts as a format error, not as missing fields.
				if(home == null || home.length() <= 0){
					jsonParseError.add(getString(R.string.testinterface_parsererror_jsonformat));
					return paramErrors;
				}
				
				checkObjectArray(home, jsonParamError, jsonParseError, "list", new String[]{
						"pageUrl", "siteUrl", "siteName", "vd"
					},-1);
			}catch (Exception e) {
				jsonParseError.add(getString(R.string.testinterface_parsererror_jsonparsererror) + (e.getCause() != null ? e.getCause().getMessage() : e.getMessage()));
			}
		}
		return paramErrors;
	}
	
	/**
	 * 验证视频介绍的json信息
	 */
	private ConcurrentHashMap<String, ArrayList<String>> validateVideoInfoJson(String json){
		// Checks the six top-level fields, then the firstPlay object, then the children array.
		// Each helper catches its own exceptions, so a failure in one part does not skip the
		// others.
		ConcurrentHashMap<String, ArrayList<String>> paramErrors = new ConcurrentHashMap<String, ArrayList<String>>();
		ArrayList<String> jsonParseError = new ArrayList<String>();
		paramErrors.put("erroriffo_jsonparsererror", jsonParseError);
		if(TextUtils.isEmpty(json)){
			jsonParseError.add(getString(R.string.testinterface_parsererror_jsonnull));
		}
		else{
			try{
				ArrayList<String> jsonParamError = new ArrayList<String>();
				paramErrors.put("erroriffo_jsonparamerror", jsonParamError);
				JSONObject video = (JSONObject) Utility.parseJSONObject(json);
				if(video == null || video.length() <= 0){
					jsonParseError.add(getString(R.string.testinterface_parsererror_jsonformat));
					return paramErrors;
				}
				
				checkFields(jsonParamError, jsonParseError, video, new String[]{
					"id", "title", "intro", "type", "area", "info"
				}, -1, -1);
				
				checkNestedObject(jsonParamError, jsonParseError, video, "firstPlay", new String[]{
						"collectionId", "number", "title"
					});
				
				checkObjectArray(video, jsonParamError, jsonParseError, "children", new String[]{
						"collectionId", "title", "collectionType", "contentType"
					},-1);
			}catch (Exception e) {
				jsonParseError.add(getString(R.string.testinterface_parsererror_jsonparsererror) + (e.getCause() != null ? e.getCause().getMessage() : e.getMessage()));
			}
		}
		return paramErrors;
	}
	
	/**
	 * 验证视频列表的json信息
	 */
	private ConcurrentHashMap<String, ArrayList<String>> validateVideoListJson(String json){
		// Requires a non-empty root with a list array whose entries have id, title, type and vid;
		// checkFields also flags an id that parses to 0 or less.
		ConcurrentHashMap<String, ArrayList<String>> paramErrors = new ConcurrentHashMap<String, ArrayList<String>>();
		ArrayList<String> jsonParseError = new ArrayList<String>();
		paramErrors.put("erroriffo_jsonparsererror", jsonParseError);
		if(TextUtils.isEmpty(json)){
			jsonParseError.add(getString(R.string.testinterface_parsererror_jsonnull));
		}
		else{
			try{
				ArrayList<String> jsonParamError = new ArrayList<String>();
				paramErrors.put("erroriffo_jsonparamerror", jsonParamError);
				JSONObject list = (JSONObject) Utility.parseJSONObject(json);
				if(list == null || list.length() <= 0){
					jsonParseError.add(getString(R.string.testinterface_parsererror_jsonformat));
					return paramErrors;
				}
				
				checkObjectArray(list, jsonParamError, jsonParseError, "list", new String[]{
						"id", "title", "type", "vid"
					}, -1);
			}catch (Exception e) {
				jsonParseError.add(getString(R.string.testinterface_parsererror_jsonparsererror) + (e.getCause() != null ? e.getCause().getMessage() : e.getMessage()));
			}
		}
		return paramErrors;
	}
	
	/**
	 * 检查专题列表中的json信息
	 */
	private ConcurrentHashMap<String, ArrayList<String>> validateTopicListJson(String json){
		// Requires a list array whose topics each have topicId, title, topicBg, posterImg and
		// thumbnail.
		ConcurrentHashMap<String, ArrayList<String>> paramErrors = new ConcurrentHashMap<String, ArrayList<String>>();
		ArrayList<String> jsonParseError = new ArrayList<String>();
		paramErrors.put("erroriffo_jsonparsererror", jsonParseError);
		if(TextUtils.isEmpty(json)){
			jsonParseError.add(getString(R.string.testinterface_parsererror_jsonnull));
		}
		else{
			try{
				ArrayList<String> jsonParamError = new ArrayList<String>();
				paramErrors.put("erroriffo_jsonparamerror", jsonParamError);
				JSONObject list = (JSONObject) Utility.parseJSONObject(json);
				if(list == null || list.length() <= 0){
					jsonParseError.add(getString(R.string.testinterface_parsererror_jsonformat));
					return paramErrors;
				}
				
				checkObjectArray(list, jsonParamError, jsonParseError, "list", new String[]{
						"topicId", "title", "topicBg", "posterImg", "thumbnail"
					}, -1);
			}catch (Exception e) {
				jsonParseError.add(getString(R.string.testinterface_parsererror_jsonparsererror) + (e.getCause() != null ? e.getCause().getMessage() : e.getMessage()));
			}
		}
		return paramErrors;
	}
	
	/**
	 * 验证电视筛选条件的json信息
	 */
	private ConcurrentHashMap<String, ArrayList<String>> validateTopicItemsJson(String json){
		// Used for the TV filter response: a list array of groups, each with display and pn and a
		// nested list of options with display and pk. Option errors carry the group position as
		// their parent.
		ConcurrentHashMap<String, ArrayList<String>> paramErrors = new ConcurrentHashMap<String, ArrayList<String>>();
		ArrayList<String> jsonParseError = new ArrayList<String>();
		paramErrors.put("erroriffo_jsonparsererror", jsonParseError);
		if(TextUtils.isEmpty(json)){
			jsonParseError.add(getString(R.string.testinterface_parsererror_jsonnull));
		}
		else{
			try{
				ArrayList<String> jsonParamError = new ArrayList<String>();
				paramErrors.put("erroriffo_jsonparamerror", jsonParamError);
				JSONObject topic = (JSONObject) Utility.parseJSONObject(json);
				if(topic == null || topic.length() <= 0){
					jsonParseError.add(getString(R.string.testinterface_parsererror_jsonformat));
					return paramErrors;
				}
				if(!topic.has("list")){
					jsonParamError.add("list");
				}
				else {
					JSONArray listArray = topic.getJSONArray("list");
					if(listArray != null && listArray.length() > 0){
						int length = listArray.length();
						for(int i = 0; i < length; i++){
							// A non-object entry makes getJSONObject throw, and the outer catch
							// ends the loop with one parse error.
							JSONObject item = listArray.getJSONObject(i);
							checkFields(jsonParamError, jsonParseError, item, new String[]{
								"display", "pn"
							}, i, -1);
							
							checkObjectArray(item, jsonParamError, jsonParseError, "list", new String[]{
								"display", "pk"
							},i);
						}
					}
					else{
						jsonParamError.add("display");
						jsonParamError.add("pn");
						jsonParamError.add("pk");
					}
				}
			}catch (Exception e) {
				jsonParseError.add(getString(R.string.testinterface_parsererror_jsonparsererror) + (e.getCause() != null ? e.getCause().getMessage() : e.getMessage()));
			}
		}
		return paramErrors;
	}
	
	/**
	 * Checks that parent has an array named objectName and that each element carries every field
	 * in entryTitle. It records nothing when any argument is null or empty, including an empty
	 * parent object. A missing key is reported with parentPosition attached, an empty array by its
	 * bare name, and the elements are checked by checkArrayItems with the same parentPosition.
	 */
	private void checkObjectArray(JSONObject parent, ArrayList<String> jsonParamError, ArrayList<String> jsonParseError, String objectName, String[] entryTitle, int parentPosition){
		if(jsonParamError == null || jsonParseError == null || TextUtils.isEmpty(objectName)
			|| entryTitle == null || entryTitle.length == 0 || parent == null || parent.length() == 0){
			return;
		}
		try{
			if(!parent.has(objectName)){
				jsonParamError.add(appendPosition(objectName, parentPosition, -1));
			}
			else {
				// getJSONArray throws if the value is not an array; the catch turns that into a
				// parse error tagged with parentPosition.
				JSONArray listArray = parent.getJSONArray(objectName);
				if(listArray == null || listArray.length() == 0){
					jsonParamError.add(objectName);
					return;
				}
				checkArrayItems(listArray, jsonParamError, jsonParseError, entryTitle, parentPosition);
			}
		}catch (Exception e) {
			jsonParseError.add(appendPosition(getString(R.string.testinterface_parsererror_jsonparsererror)
					+ (e.getCause() != null ? e.getCause().getMessage() : e.getMessage()), parentPosition, -1));
		}
	}
	
	/**
	 * For each element, an empty object becomes a format parse error tagged with its index and
	 * parentPosition; otherwise checkFields checks every required field. The method returns
	 * silently for a null or empty array or field list. An element that is not an object throws,
	 * and the catch records one parse error and skips the remaining elements.
	 */
	private void checkArrayItems(JSONArray listArray, ArrayList<String> jsonParamError, ArrayList<String> jsonParseError, String[] entryTitle, int parentPosition){
		if(jsonParamError == null || entryTitle == null || entryTitle.length == 0 || listArray == null || listArray.length() == 0){
			return;
		}
		try{
			if(listArray != null && listArray.length() > 0){
				int length = listArray.length();
				for(int i = 0; i < length; i++){
					JSONObject item = listArray.getJSONObject(i);
					if(item == null || item.length() == 0) {
						jsonParseError.add(appendPosition(getString(R.string.testinterface_parsererror_jsonformat), i, parentPosition));
						continue;
					}
					
					checkFields(jsonParamError, jsonParseError, item, entryTitle, i, parentPosition);
				}
			}
			else{
				for (String entry : entryTitle) {
					jsonParamError.add(appendPosition(entry, parentPosition, -1));
				}
			}
		}catch (Exception e) {
			jsonParseError.add(appendPosition(getString(R.string.testinterface_parsererror_jsonparsererror) + (e.getCause() != null ? e.getCause().getMessage() : e.getMessage()), parentPosition, -1));
		}
	}
	
	/**
	 * Reports nestedObjectName as a missing param when the key is absent or its object has no
	 * entries; otherwise it checks originFields inside that object without positions. Like
	 * checkObjectArray, it records nothing when parent is null or empty.
	 */
	private void checkNestedObject(ArrayList<String> jsonParamError, ArrayList<String> jsonParseError, JSONObject parent, String nestedObjectName,
			String[] originFields){
		if(jsonParamError == null || jsonParseError == null
			|| originFields == null || originFields.length == 0 || parent == null || parent.length() == 0
			|| TextUtils.isEmpty(nestedObjectName)){
			return;
		}
		try{
			if(!parent.has(nestedObjectName)){
				jsonParamError.add(nestedObjectName);
			}
			else {
				// A value that is not an object makes getJSONObject throw, which is recorded as a
				// parse error without a position.
				JSONObject nestedObject = parent.getJSONObject(nestedObjectName);
				if(nestedObject == null || nestedObject.length() == 0){
					jsonParamError.add(nestedObjectName);
					return;
				}
				checkFields(jsonParamError, jsonParseError, nestedObject, originFields, -1, -1);
			}
		}catch (Exception e) {
			jsonParseError.add(getString(R.string.testinterface_parsererror_jsonparsererror) + (e.getCause() != null ? e.getCause().getMessage() : e.getMessage()));
		}
	}
	
	/**
	 * Checks each required field in turn. A missing key goes to jsonParamError. A value that
	 * Utility.stringIsEmpty reports as empty goes to jsonParseError with the null suffix. An id or
	 * liveSourceId that Utility.parseInt turns into 0 or less goes to jsonParseError with the
	 * uneffective suffix. Only the first matching case is recorded per field, and an exception
	 * stops the remaining fields from being checked.
	 */
	private void checkFields(ArrayList<String> jsonParamError, ArrayList<String> jsonParseError,
			JSONObject json, String[] originFields, int itemPosition, int parentPosition){
		if(jsonParamError == null || jsonParseError == null || originFields == null || originFields.length == 0 || json == null || json.length() == 0){
			
			return;
		}
		try{
			for(String field : originFields){
				if(!json.has(field)){
					jsonParamError.add(appendPosition(field, itemPosition, parentPosition));
				}
				else if(Utility.stringIsEmpty(json.getString(field))){
					jsonParseError.add(appendPosition(field, itemPosition, parentPosition) + getString(R.string.testinterface_parsererror_jsonparsererror_null));
				}
				else if(("id".equalsIgnoreCase(field) || "liveSourceId".equalsIgnoreCase(field)) 
						&& Utility.parseInt(json.get(field)) <= 0){
					jsonParseError.add(appendPosition(field, itemPosition, parentPosition) + getString(R.string.testinterface_parsererror_jsonparsererror_uneffective));
				}
			}
		}catch (Exception e) {
			jsonParseError.add(appendPosition(getString(R.string.testinterface_parsererror_jsonparsererror) + (e.getCause() != null ? e.getCause().getMessage() : e.getMessage()), itemPosition, parentPosition));
		}
	}
	
	/**
	 * Builds the label used in error lines: the field, then the position label and position when
	 * position is 0 or more, then the parent label and parentPosition when that is 0 or more. -1
	 * means no position, so (field, -1, -1) returns the field unchanged, while (field, 2, 0) gets
	 * both suffixes with 2 first.
	 */
	private String appendPosition(String field, int position, int parentPosition){
		if(position >= 0){
			field = field + getString(R.string.testinterface_parsererror_jsonparsererror_position) + position;
		}
		if(parentPosition >= 0){
			field = field + getString(R.string.testinterface_parsererror_jsonparsererror_parentposition) + parentPosition;
		}
		return field;
	}
	
	/**
	 * 验证视频分页列表的json信息
	 */
	private ConcurrentHashMap<String, ArrayList<String>> validateSearchJson(String json){
		// Used for the favorite and web-video list responses. total must exist, and if a
		// video_list object is present, its videos array must have entries with id and title. A
		// missing video_list records nothing.
		ConcurrentHashMap<String, ArrayList<String>> paramErrors = new ConcurrentHashMap<String, ArrayList<String>>();
		ArrayList<String> jsonParseError = new ArrayList<String>();
		paramErrors.put("erroriffo_jsonparsererror", jsonParseError);
		if(TextUtils.isEmpty(json)){
			jsonParseError.add(getString(R.string.testinterface_parsererror_jsonnull));
		}
		else{
			try{
				ArrayList<String> jsonParamError = new ArrayList<String>();
				paramErrors.put("erroriffo_jsonparamerror", jsonParamError);
				JSONObject search = (JSONObject) Utility.parseJSONObject(json);
				if(search == null){
					jsonParseError.add(getString(R.string.testinterface_parsererror_jsonformat));
					return paramErrors;
				}
				if(!search.has("total")){
					jsonParamError.add("total");
				}
				
				// If video_list exists but is not an object, getJSONObject throws and the catch
				// records a parse error.
				if(search.has("video_list")){
					JSONObject videoList = search.getJSONObject("video_list");
					
					checkObjectArray(videoList, jsonParamError, jsonParseError, "videos", new String[]{
							"id", "title"
						}, -1);
				}
			}
			catch (Exception e) {
				jsonParseError.add(getString(R.string.testinterface_parsererror_jsonparsererror) + (e.getCause() != null ? e.getCause().getMessage() : e.getMessage()));
			}
		}
		return paramErrors;
	}
	
	/**
	 * 验证视频搜索结果的json信息
	 */
	private ConcurrentHashMap<String, ArrayList<String>> validateVideosJson(String json){
		// Used for the search response: total plus a top-level videos array whose entries need id,
		// title and keyIndex.
		ConcurrentHashMap<String, ArrayList<String>> paramErrors = new ConcurrentHashMap<String, ArrayList<String>>();
		ArrayList<String> jsonParseError = new ArrayList<String>();
		paramErrors.put("erroriffo_jsonparsererror", jsonParseError);
		if(TextUtils.isEmpty(json)){
			jsonParseError.add(getString(R.string.testinterface_parsererror_jsonnull));
		}
		else{
			try{
				ArrayList<String> jsonParamError = new ArrayList<String>();
				paramErrors.put("erroriffo_jsonparamerror", jsonParamError);
				JSONObject search = (JSONObject) Utility.parseJSONObject(json);
				if(search == null){
					jsonParseError.add(getString(R.string.testinterface_parsererror_jsonformat));
					return paramErrors;
				}
				if(!search.has("total")){
					jsonParamError.add("total");
				}
				checkObjectArray(search, jsonParamError, jsonParseError, "videos", new String[]{
						"id", "title", "keyIndex"
					},-1);
			}
			catch (Exception e) {
				jsonParseError.add(getString(R.string.testinterface_parsererror_jsonparsererror) + (e.getCause() != null ? e.getCause().getMessage() : e.getMessage()));
			}
		}
		return paramErrors;
	}
	
	/**
	 * 验证相关视频的json信息
	 */
	private ConcurrentHashMap<String, ArrayList<String>> validateCollectionJson(String json){
		// The related-videos response must be a non-empty root array, and each element needs id
		// and title.
		ConcurrentHashMap<String, ArrayList<String>> paramErrors = new ConcurrentHashMap<String, ArrayList<String>>();
		ArrayList<String> jsonParseError = new ArrayList<String>();
		paramErrors.put("erroriffo_jsonparsererror", jsonParseError);
		if(TextUtils.isEmpty(json)){
			jsonParseError.add(getString(R.string.testinterface_parsererror_jsonnull));
		}
		else{
			try{
				ArrayList<String> jsonParamError = new ArrayList<String>();
				paramErrors.put("erroriffo_jsonparamerror", jsonParamError);
				JSONArray videos = (JSONArray)Utility.parseJSONObject(json);
				if(videos == null || videos.length() <= 0){
					jsonParseError.add(getString(R.string.testinterface_parsererror_jsonformat));
					return paramErrors;
				}
				
				checkArrayItems(videos, jsonParamError, jsonParseError, new String[]{
					"id", "title"
				}, -1);
				
			}catch (Exception e) {
				jsonParseError.add(getString(R.string.testinterface_parsererror_jsonparsererror) + (e.getCause() != null ? e.getCause().getMessage() : e.getMessage()));
			}
		}
		return paramErrors;
	}

	/**
	 * 验证本地首页index.json的信息
	 */
	private ConcurrentHashMap<String, ArrayList<String>> validateHomeJson() {
		// Ignores the response and reads index.json from the local index directory instead; each
		// entry of its items array needs tag, title and type. An empty read result gives the
		// jsonnull parse error.
		ConcurrentHashMap<String, ArrayList<String>> paramErrors = new ConcurrentHashMap<String, ArrayList<String>>();
		ArrayList<String> jsonParseError = new ArrayList<String>();
		paramErrors.put("erroriffo_jsonparsererror", jsonParseError);
		String json = Utility.readFile(Utility.combinePath(AppSettings.getIndexFilePath(), "index.json"));
		if(TextUtils.isEmpty(json)){
			jsonParseError.add(getString(R.string.testinterface_parsererror_jsonnull));
		}
		else{
			try{
				ArrayList<String> jsonParamError = new ArrayList<String>();
				paramErrors.put("erroriffo_jsonparamerror", jsonParamError);
				JSONObject home = (JSONObject) Utility.parseJSONObject(json);
				if(home == null || home.length() <= 0){
					jsonParseError.add(getString(R.string.testinterface_parsererror_jsonformat));
					return paramErrors;
				}
				checkObjectArray(home, jsonParamError, jsonParseError, "items", new String[]{
					"tag", "title", "type"
				}, -1);
			}catch (Exception e) {
				jsonParseError.add(getString(R.string.testinterface_parsererror_jsonparsererror) + (e.getCause() != null ? e.getCause().getMessage() : e.getMessage()));
			}
		}
		return paramErrors;
	}
	
	/**
	 * Chooses the WebDataApi call for the item by exact name, passing this activity as the
	 * callback and the item as the parameter. The home and live responses are downloaded to files,
	 * and setting is fetched as a plain string. A name that matches no branch starts nothing; with
	 * no callback to follow, the sequence stops there.
	 */
	private void startRequest(RequestItem item){
		// Once the activity is destroyed nothing more is requested, which ends the chain.
		if(item == null || isDestroyed()) return;
		if(tvHomeName.equals(item.name)){
			// The home package is saved as index_res.zip in the app data directory.
			String path = Utility.combinePath(AppSettings.getAppDataPath(), "index_res.zip");
			WebDataApi.requestDownload(item.url, path, this, item);
		}
		else if(epgName.equals(item.name)){
			WebDataApi.requestEpg(item.url, this, item);
		}
		else if(liveUrlName.equals(item.name)){
			// Saved to the same path that formatLiveChannels later reads.
			WebDataApi.requestDownload(item.url, LiveChannelManager.getDataFilePath(), this, item);
		}
		else if(settingName.equals(item.name)){
			WebDataApi.requestString(item.url, this, item);
		}
		else if(topicItemListUrlName.equals(item.name)){
			WebDataApi.requestTopicsItemList(item.url, this, item, false);
		}
		else if(topicNavUrlName.equals(item.name)){
			WebDataApi.requestTvNavigation(item.url, this, item, false);
		}
		else if(topicsListUrlName.equals(item.name)){
			WebDataApi.requestTopicsList(item.url, 1, this, item, false);
		}
		else if(tvFilterName.equals(item.name)){
			WebDataApi.requestTvFilter(item.url, this, item, false);
		}
		else if(tvNavName.equals(item.name)){
			WebDataApi.requestTvNavigation(item.url, this, item, false);
		}
		else if(webVideoIntroUrlName.equals(item.name)){
			WebDataApi.requestWebVideoIntro(item.url, this, item, false);
		}
		else if(webVideoItemSourceInfoName.equals(item.name)){
			WebDataApi.requestSourceInfo(item.url, this, item, false);
		}
		else if(webVideoRelatedName.equals(item.name)){
			WebDataApi.requestWebVideo(item.url, this, item, false);
		}
		else if(webVideoSourceListName.equals(item.name)){
			WebDataApi.requestWebVideoItemList(item.url, this, item, false);
		}
		else if(webVideoUrlName.equals(item.name)){
			WebDataApi.requestWebVideoPage(item.url, 1, this, item, false);
		}
		else if(webVideoSearchUrlName.equals(item.name)){
			WebDataApi.requestWebVideoPage(item.url, 1, this, item, false);
		}
		else if(favoriteUrlName.equals(item.name)){
			WebDataApi.requestWebVideo(item.url, this, item, false);
		}
	}
	
	/**
	 * One row of the test list: the request's name and URL plus the outcome filled in by the
	 * callbacks and rendered by toString from getView.
	 */
	public static final class RequestItem {
		/**
		 * A 1-based position, which makes it also the list position of the following item.
		 */
		public int index;
		public String name;
		public String url;
		public String requestTime;
		public String parseTime;
		public String resultText;
		/**
		 * The validators read this as the raw response JSON.
		 */
		public String param;
		public String errorMessage;
		/**
		 * Until it is set, toString returns an empty string, so an unfinished row shows only its
		 * title.
		 */
		public boolean finished;
		/**
		 * Keyed by erroriffo_jsonparamerror for missing fields and by erroriffo_jsonparsererror
		 * for malformed or empty values.
		 */
		public ConcurrentHashMap<String, ArrayList<String>> paramErrors;
		public RequestItem(String name, String url) {
			this.name = name;
			this.url = url;
		}
		
		/**
		 * Renders the row body. It returns an empty string when the request is unfinished or when
		 * Utility.getContext is null. With an error message it shows only that. Otherwise it shows
		 * the success line and request time, the parse time if set, the result text if non-null,
		 * then either the missing-field lines or a fixed resource line when there are none, and
		 * finally any parse errors.
		 */
		public final String toString() {
			if(!finished){
				return "";
			}
			Context context = Utility.getContext();
			if(context == null) return "";
			StringBuilder sb = new StringBuilder();
			// errorMessage takes precedence over everything else, so a request that finished with
			// an error never shows validation output.
			if(!TextUtils.isEmpty(errorMessage)){
				sb.append(context.getString(R.string.testinterface_interfacename_webvideoitemsourceinfo)).append(errorMessage);
			}
			else{
				sb.append(context.getString(R.string.testinterface_requestsuccess))
					.append(context.getString(R.string.testinterface_request_time)).append(requestTime).append("ms\n");
				if(!TextUtils.isEmpty(parseTime)){
					sb.append(context.getString(R.string.testinterface_jsonhandle_time)).append(parseTime).append("ms\n");
				}
				if(resultText != null){
					sb.append(context.getString(R.string.testinterface_requestresult)).append(resultText).append("\n");
				}
				// Maps built by the validators always contain the parse-error list, so every
				// validated row passes this check and shows either missing fields or the fixed
				// line.
				if(paramErrors != null && paramErrors.size() > 0){
					ArrayList<String> jsonparamError = paramErrors.get("erroriffo_jsonparamerror");
					if(jsonparamError != null && jsonparamError.size() > 0){
						sb.append(context.getString(R.string.testinterface_jsonparamenterror));
						for(String param : jsonparamError){
							sb.append(context.getString(R.string.testinterface_jsonparament))
								.append(param).append("\n");
						}
					}
					else{
						sb.append(context.getString(R.string.testinterface_json_missedneedparament));
					}
					ArrayList<String> jsonParseError = paramErrors.get("erroriffo_jsonparsererror");
					if(jsonParseError != null && jsonParseError.size() > 0){
						sb.append(context.getString(R.string.testinterface_json_parsererror));
						for(String error : jsonParseError){
							sb.append(error).append("\n");
						}
					}
				}
			}
			return sb.toString();
		}
	}
	
	/**
	 * Holds a row's two text views on the row view through setTag, so recycled rows skip
	 * findViewById.
	 */
	static final class ViewHolder {
		public TextView titleView;
		public TextView resultView;
	}
	
	/**
	 * Shows the shared items list, one row per RequestItem, with the name and URL as the title and
	 * RequestItem.toString as the body.
	 */
	final class ItemAdapter extends BaseAdapter{
		ArrayList<RequestItem> items;
		
		/**
		 * Stores the reference rather than a copy, then redraws. Adapter changes belong on the UI
		 * thread, which is why the activity posts this call.
		 */
		public final void setItems(ArrayList<RequestItem> items) {
			this.items = items;
			notifyDataSetChanged();
		}
		
		@Override
		public final int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public final Object getItem(int position) {
			return position;
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// The row is inflated with a null parent the first time; later calls reuse the view
			// and its holder.
			if(convertView == null){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.testinterfaceitemview_layout, null);
				viewHolder = new ViewHolder();
				viewHolder.titleView = (TextView)convertView.findViewById(R.id.title);
				viewHolder.resultView = (TextView)convertView.findViewById(R.id.result);
				convertView.setTag(viewHolder);
			}
			else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			// items cannot be null here, because getCount returns 0 when it is.
			RequestItem item = items.get(position);
			
			if(item != null){
				viewHolder.titleView.setText(item.name + "    url= " + item.url);
				viewHolder.resultView.setText(item.toString());
			}
			return convertView;
		}
		
		/**
		 * Empties the list in place. Because the activity's items field refers to the same object,
		 * the activity's list is emptied too.
		 */
		public final void clear(){
			if(items != null){
				items.clear();
				items = null;
			}
		}
	}
}
