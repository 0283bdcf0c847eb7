/*
 * Keeps the app's live channel catalogue as a lazily created singleton. On construction it reads a
 * local JSON channel file (unpacking bundled defaults or restoring a backup copy when needed),
 * merges user custom channels from a second file, and restores the last watched channel and
 * favourite ids from settings. It then starts a network download that rewrites the channel file
 * and reloads it through RequestComplete. Channel, category and favourite lists share one lock
 * object; destory nulls them and the lock, after which most methods return early with null, zero
 * or their input. Per-channel play sources are fetched separately, cached with an expiry,
 * throttled per channel and delivered to callbacks on the UI thread.
 */
package com.jalronor.android.model;

import android.content.Context;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.plugin.DataPluginHelper;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.ResultCache;
import com.belnovio.android.util.Utility;
import com.jalronor.android.AppLogger;
import com.jalronor.android.R;
import com.jalronor.android.StatHelper;
import com.jalronor.android.WebDataApi;
import com.jalronor.android.config.AppSettings;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements AsyncRequest so the channel-list download started in downloadLiveChannel reports back
 * here under request id 0.
 */
public class LiveChannelManager implements AsyncRequest {
	private static LiveChannelManager instance;
	/**
	 * Static so setNeedForced can queue a forced download before any instance exists; the
	 * constructor consumes it, and onDownloadFinished re-runs a forced download that was requested
	 * while another download was running.
	 */
	private static boolean forceDownloadPending = false;
	/**
	 * The createdTime value from the last parsed channel file; sent with ordinary downloads and
	 * replaced by null for forced ones.
	 */
	private String channelListTime = null;
	private ArrayList<Category> categories;
	private ArrayList<LiveChannel> channels;
	private ArrayList<LiveChannel> userChannels;
	private ArrayList<String> favoriteIds;
	/**
	 * Set in downloadLiveChannel and reset to false only in onDownloadFinished; while it is true a
	 * forced download is deferred instead of issued.
	 */
	private boolean downloading = false;
	private LiveChannel lastChannel = null;
	/**
	 * Single monitor for every list below; destory sets it to null, which is why methods test it
	 * before locking.
	 */
	private Object lock = null;
	private long lastDownloadTime = 0;
	/**
	 * Set by initUserLiveData to the first reloaded user channel absent from the previous set;
	 * getNewUserChannel drops it once it is no longer in userChannels.
	 */
	private LiveChannel newUserChannel = null;
	
	/**
	 * Source info per channel id, each stored with the expiry passed to put; the constructor gives
	 * the cache a capacity argument of 500.
	 */
	private ResultCache<String, LiveChannelSourceInfo> sourceCache;
	/**
	 * Time of the last network source request per channel id, used to answer repeat requests
	 * within 30 seconds from the cache.
	 */
	private HashMap<String, Long> sourceRequestTimes;
	/**
	 * Time of the last successful source parse per channel id, read by getLiveChannelUpTime.
	 */
	private HashMap<String, Long> sourceUpdateTimes;
	/**
	 * Wall-clock time of the last channel file parse that produced a JSON object.
	 */
	private long upTime;
	
	/**
	 * The first call runs the constructor, so it performs file reads and starts network requests
	 * on the calling thread.
	 */
	public static synchronized LiveChannelManager getInstance() {
		if(instance == null) {
			instance = new LiveChannelManager();
		}
		return instance;
	}
	
	/**
	 * Clears the instance's data and lock, then drops the singleton so the next getInstance builds
	 * and loads everything afresh.
	 */
	public static synchronized void destoryInstance() {
		if(instance != null) {
			instance.destory();
			instance = null;
		}
	}
	
	public static boolean hasInstance() {
		return instance != null;
	}
	
	public static void setNeedForced() {
		forceDownloadPending = true;
	}
	
	public LiveChannelManager()
	{
		lock = new Object();
		categories = new ArrayList<Category>();
		channels = new ArrayList<LiveChannel>();
		userChannels = new ArrayList<LiveChannel>();
		favoriteIds = new ArrayList<String>();
		sourceCache = new ResultCache<String, LiveChannelSourceInfo>(500);
		sourceRequestTimes = new HashMap<String, Long>();
		sourceUpdateTimes = new HashMap<String, Long>();
		upTime = 0;
		// Bundled defaults are unpacked only when no channel file exists yet; loadChannels
		// separately falls back to the backup or the defaults when the file yields no channels.
		boolean existsFile = Utility.isFileExists(getDataFilePath()); 
		if(!existsFile)
			extractDefaultData();
		// The main list is loaded before the user channels because initUserLiveData appends user
		// channels to channels and puts the custom category first; on this first call userChannels
		// is still empty.
		loadChannels(false);
		initUserLiveData();
		if(channels.size() == 0) {
			AppLogger.error("LiveChannel items is empty", AppLogger.LogModule.common);
		} else {
			// The saved last channel is looked up only when the list has entries.
			lastChannel = loadLastChannel();
		}
		loadFavorites();
		
		// A forced request queued through setNeedForced is applied here, which sends no list time;
		// the flag is then reset so later instances do not repeat it.
		downloadLiveChannel(forceDownloadPending);
		forceDownloadPending = false;

        // Fetches the user's synced custom channels off the main thread; only a response whose
        // status parses to 0 is written to the user file and reloaded, so a missing or failed
        // response keeps the existing file.
        Utility.runInBackgroundAsync(new Runnable() {
            public final void run() {
                JSONObject res = HttpRequest.httpRequestJSONObject(AppSettings.buildSyncChannelUrl(AppSettings.getUserID(), null, 1));
                // -1 covers a null response, a missing status field and a parse exception alike.
                int status = -1;
                if (null != res) {
                    try {
                        if (res.has("status"))
                            status = Utility.parseInt(res.get("status"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (0 == status) {
                    Utility.saveFile(LiveChannelManager.getUserDataFilePath(), res.toString());
                    initUserLiveData();
                }
            }
        });
	}
	
	public String getTime(){
		return channelListTime;
	}
	
	public static String getDataFilePath() {
		return Utility.combinePath(AppSettings.getAppDataPath(), "live.json");
	}

    public static String getUserDataFilePath() {
		return Utility.combinePath(AppSettings.getAppDataPath(), "userlive.json");
	}

	/**
	 * Builds a playlist of the channels in category cid, in list order; currentEvent becomes the
	 * starting point only when it also belongs to cid. Returns null after destory.
	 */
	public PlayList getPlayList(int cid, LiveChannel currentEvent) {
		if(lock == null)
			return null;
		PlayList playList = null;
		synchronized (lock) {
			if(channels != null) {				
				ArrayList<LiveChannel> newChannels = new ArrayList<LiveChannel>();				
				for(LiveChannel e : channels)
				{
                    if(e.isInCateogry(cid)) {
						newChannels.add(e);
					}
				}
				if(currentEvent != null && currentEvent.isInCateogry(cid))
					playList = new PlayList(newChannels, currentEvent);
				else
					playList = new PlayList(newChannels, (LiveChannel) null);
			}
		}
		return playList;
	}	
	
	/**
	 * Builds a playlist from the current channel's category, or from every channel when
	 * currentChannel is null.
	 */
	public PlayList getPlayList(LiveChannel currentChannel) {
		if(lock == null)
			return null;
		PlayList playList = null;
		synchronized (lock) {
			if(channels != null) {
                // When the channel's own cid no longer matches its categories, resetCategory runs
                // before the filter below reads currentChannel.cid.
                if(currentChannel != null && !currentChannel.isInCateogry(currentChannel.cid)){
                    currentChannel.resetCategory();
                }
				ArrayList<LiveChannel> newChannels = new ArrayList<LiveChannel>();				
				for(LiveChannel e : channels)
				{
                    if(currentChannel == null || e.isInCateogry(currentChannel.cid))
						newChannels.add(e);
				}
				if(currentChannel != null)
					playList = new PlayList(newChannels, currentChannel);
				else
					playList = new PlayList(newChannels, (LiveChannel) null);
			}
		}
		return playList;
	}	
	
	/**
	 * Linear search by channelId returning the first match, or null when none matches or after
	 * destory.
	 */
	public LiveChannel getLiveChannel(String channelId) {
		if(lock == null)	
			return null;
		synchronized (lock) {
			if(channels != null) {
				for(LiveChannel e: channels){
					if(e.channelId.equals(channelId)){
						return e;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Same linear search keyed on the channel number.
	 */
	public LiveChannel getLiveChannel(int channelNum) {
		if(lock == null)
			return null;	
		synchronized (lock) {
			if(channels != null) {
				for(LiveChannel e: channels){
					if(e.num == channelNum){
						return e;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Cycles forward through categories in list order. A cid that is not found counts as index 0,
	 * so with values [A,B,C] cid C gives A and an unknown cid gives B; a single category returns
	 * itself.
	 */
	public int getNextCid(int cid) {
		if(lock == null)
			return cid;
		synchronized (lock) {
			if(categories == null || categories.size() == 0)
				return cid;
			int len = categories.size();
			int index = 0;
			for(int i = 0; i < len; i++) {
				if(categories.get(i).value == cid) {
					index = i;
					break;
				}
			}
			index++;
			if(index >= categories.size())
				index = 0;
			return categories.get(index).value;
		}
	}
	
	/**
	 * Mirror of getNextCid: an unknown cid also starts at index 0 and wraps to the end, so with
	 * [A,B,C] both A and an unknown cid give C.
	 */
	public int getPrevCid(int cid) {
		if(lock == null)
			return cid;
		synchronized (lock) {
			if(categories == null || categories.size() == 0)
				return cid;
			int len = categories.size();
			int index = 0;
			for(int i = 0; i < len; i++) {
				if(categories.get(i).value == cid) {
					index = i;
					break;
				}
			}
			index--;
			if(index < 0)
				index = categories.size() - 1;
			return categories.get(index).value;
		}
	}
	
	/**
	 * Returns null after destory but an empty string when no category has value cid.
	 */
	public String getCategoryName(int cid) {
		if(lock == null)
			return null;
		synchronized (lock) {
			if(categories != null && categories.size() != 0) {
				for(Category e : categories) {
					if(e.value == cid) {
						return e.name;
					}
				}
			}
		}
		return "";
	}
	
	/**
	 * Returns a copy so callers can iterate without holding the lock; the Category objects inside
	 * are shared with the manager.
	 */
	public ArrayList<Category> getCategory()
	{
		if(lock == null)
			return null;
		synchronized (lock) {
			if(categories != null) {
				return new ArrayList<Category>(categories);
			}
		}
		return null;
	}

	/**
	 * Returns the first channel in list order that is not an instance of the subclass skipped
	 * below, or null when every channel is one.
	 */
	public LiveChannel getDefaultChannel() {
		if(lock == null)
			return null;
		synchronized (lock) {
			if(channels != null && channels.size() != 0) {
				for(LiveChannel e : channels) {
					if(e instanceof CIBNLiveChannel)
						continue;
					return e;
				}
			}
		}
		return null;
	}
	
	/**
	 * For the recent pseudo-category this returns the restored last channel, else the first
	 * channel. Otherwise it prefers the id saved for cid by saveLastLiveChannel, then the first
	 * channel in cid, then the first channel overall; the first two set cid on the shared channel
	 * object, which later getPlayList calls read.
	 */
	public LiveChannel getFirstChannel(int cid) {
		if(lock == null)
			return null;
		synchronized (lock) {
			if(cid == Category.LIVERECENT) {
				if(lastChannel != null) {
					return lastChannel;
				}else if(channels != null && channels.size() > 0){
					return channels.get(0);
				}
				return null;
			}
			if(channels != null) {
				String lastSavedId = AppSettings.getConfig("config_lastlivechannel_" + String.valueOf(cid));				
				if(!Utility.stringIsEmpty(lastSavedId)) {
					for(LiveChannel e : channels) {
						if(e.isInCateogry(cid) && e.channelId.equals(lastSavedId)) {
							e.cid = cid;
							return e;
						}
					}
				}
				for(LiveChannel e : channels) {
	                if(e.isInCateogry(cid) == true){
		                e.cid = cid;
		                return e;
	                }
	            }
				if(channels.size() > 0) {
					return channels.get(0);
				}
				return null;		
			}
		}
		return null;
	}
    /**
     * Parses the channel file into fresh lists, swaps them in under the lock and notifies
     * observers. The loop runs at most twice: when the first pass leaves channels empty, it
     * restores the .bak copy, or the bundled defaults when none exists, and parses once more with
     * isRetry set.
     */
    private void loadChannels(boolean isRetry){
        while (true){
            long start = System.currentTimeMillis();
            String filePath = LiveChannelManager.getDataFilePath();
            String text = Utility.readFile(filePath);
            ArrayList<LiveChannel> newChannels = new ArrayList<LiveChannel>();
            ArrayList<Category> cates = new ArrayList<Category>();
            Context context = Utility.getContext();
            // The favourites and local pseudo-categories are added first, so cates is non-empty
            // whenever a context is available, even if the file lists no categories.
            if(context != null){
                cates.add(new Category(context.getString(R.string.livechannel_fav), Category.LIVEFAVORITES));
                cates.add(new Category(context.getString(R.string.livechannel_local), Category.LIVELOCAL));
            }
            Utility.LogD("my", "Init LiveChannel1:" + String.valueOf(System.currentTimeMillis() - start));
            // The file content passes through the data plugin before parsing; a null
            // result leaves the lists untouched.
            JSONObject jObj = DataPluginHelper.handleJSONObjectData(DataPluginHelper.TYPE_DATAHANDLER_FILTER_DATA_LIVE,JsonUtil.getJsonObject(text),null);
            Utility.LogD("my", "Init LiveChannel2:" + String.valueOf(System.currentTimeMillis() - start));
            String time = null;

            if(jObj != null){
                try{
                    if(jObj.has("createdTime"))
                        time = jObj.getString("createdTime");
                    if(time != null)
                        channelListTime = time;
                    // upTime is stamped on every parse that yields an object, even one with no
                    // channels.
                    upTime = System.currentTimeMillis();
                    JSONArray categoryArray = JsonUtil.getJsonArray(jObj, "categorys");
                    if(categoryArray != null){
                        int len1 = categoryArray.length();
                        for(int it = 0; it < len1; it++){
                            JSONObject item = JsonUtil.getJsonObject(categoryArray, it);
                            // Entries missing categoryId or title are skipped; the 0 passed to
                            // getJsonInt is used when categoryId does not read as an int.
                            if(item != null && item.has("categoryId") && item.has("title"))
                            {
                                Category category = new Category(JsonUtil.getJsonString(item, "title"), JsonUtil.getJsonInt(item, "categoryId", 0));
                                cates.add(category);
                            }
                        }
                    }
                    JSONArray array = JsonUtil.getJsonArray(jObj, "list");
                    if(array != null){
                        int len2 = array.length();
                        for(int it = 0; it < len2; it++){
                            JSONObject item = JsonUtil.getJsonObject(array, it);
                            if(item==null)
                                continue;
                            LiveChannel ev = new LiveChannel(item);
                            // Channels without a title are dropped.
                            if(!Utility.stringIsEmpty(ev.title))
                                newChannels.add(ev);
                        }
                    }
                }catch (Exception e) {
                    AppLogger.error("LiveChannel json error: " + e.getMessage(), AppLogger.LogModule.common);
                    e.printStackTrace();
                }
            }

            // The live lists are replaced only when at least one channel and one category were
            // parsed; otherwise the previous lists stay as they were.
            if(newChannels.size() > 0 && cates.size() > 0) {
                if(lock == null)
                    return;
                synchronized (lock) {
                    if(categories != null ) {
                        categories.clear();
                        categories.addAll(cates);
                    }
                    if(channels != null) {
                        channels.clear();
                        channels.addAll(newChannels);
                    }
                    // User channels survive a reload by being appended again, with their category
                    // inserted at index 0, where initUserLiveData looks for it.
                    if(userChannels != null && userChannels.size() > 0 && context != null){
                        if(categories != null)
                            categories.add(0, new Category(context.getString(R.string.livechannel_usercustom), Category.LIVEUSERCUSTOM));
                        if(channels != null)
                            channels.addAll(userChannels);
                    }
                }
                //backup data;
                Utility.copyFile(filePath, filePath + ".bak", true);
                // lastChannel is re-resolved against the new list so it points at the new object;
                // if its id is gone it becomes null and observers are told.
                if(lastChannel != null) {
                    lastChannel = getLiveChannel(lastChannel.channelId);
                    if(lastChannel == null) {
                        ObserverManager.getInstance().notify("notify_lastlivechannel_changed",null, null);
                    }
                }
                ObserverManager.getInstance().notify("notify_livechannellist_changed",null, null);
            }
            Utility.LogD("my", "Init LiveChannel3:" + String.valueOf(System.currentTimeMillis() - start));
            // Returns after destory, when channels were loaded, or after the single retry.
            if(channels == null || !channels.isEmpty() || isRetry)
                return;
            //Retry once
            if(Utility.isFileExists(filePath + ".bak"))
                Utility.copyFile(filePath + ".bak", filePath, true);
            else
                extractDefaultData();
            isRetry = true;
        }
    }
	
	/**
	 * Copies the bundled live.zip into the cache directory and unzips it into the app data
	 * directory that holds the channel files.
	 */
	private static void extractDefaultData() {
		String zipFilePath = Utility.combinePath(AppSettings.getCachePath(), "live.zip");
		Utility.copyAssets("live.zip", zipFilePath, true);
		Utility.unZipFile(zipFilePath, AppSettings.getAppDataPath());
	}
	
	/**
	 * Nulls every list and source map under the lock, then the lock itself outside it; a thread
	 * already waiting on the old lock finds the fields null, and later calls see lock as null.
	 */
	private void destory() {
		if(lock == null)
			return;
		synchronized (lock) {
			lastChannel = null;
			if(channels != null) {
				channels = null;
			}
			if(userChannels != null) {
				userChannels = null;
			}
			if(categories != null) {
				categories = null;
			}
			if(favoriteIds != null) {
				favoriteIds = null;
			}
            if(channelListTime != null)
                channelListTime = null;
			if(sourceCache != null) {
				sourceCache.clear();
				sourceCache = null;
			}
			if(sourceRequestTimes != null) {
				sourceRequestTimes.clear();
				sourceRequestTimes = null;
			}
			if(sourceUpdateTimes != null) {
				sourceUpdateTimes.clear();
				sourceUpdateTimes = null;
			}
		}
		lock = null;
	}
	
	/**
	 * Returns the pending new user channel only while it is still in userChannels; otherwise it
	 * clears it so it is not reported again.
	 */
	public LiveChannel getNewUserChannel() {
		if(lock == null)
			return null;
		synchronized (lock) {
			if(newUserChannel == null 
					|| userChannels == null || !userChannels.contains(newUserChannel)) {
				newUserChannel = null;
				return null;
			}
			return newUserChannel;
		}
	}
	
	/**
	 * Reloads user custom channels from the user file and splices them into channels under the
	 * custom category at index 0. An empty or missing file changes nothing; a file that yields no
	 * valid entries removes the existing user channels and their category.
	 */
	public void initUserLiveData() {
		String filePath = LiveChannelManager.getUserDataFilePath();
		String text = Utility.readFile(filePath);
		if(!Utility.stringIsEmpty(text)) {
			ArrayList<LiveChannel> newEvents = new ArrayList<LiveChannel>();
			Object obj = Utility.parseJSONObject(text);
			if(obj != null && obj instanceof JSONObject) {
				try{
					JSONArray array;
					array = ((JSONObject)obj).getJSONArray("list");
					if(array != null){
						int len = array.length();
						for(int i = 0; i < len; i++){
							JSONObject item = array.getJSONObject(i);
							if(item==null)
								continue;
							LiveChannel ev = new LiveChannel(item);
							// Each user channel is tagged with the custom category id.
							ev.cid = Category.LIVEUSERCUSTOM;
							if(!Utility.stringIsEmpty(ev.title))
								newEvents.add(ev);
						}
					}
				}catch(Exception e) {
					AppLogger.error("UserCustomLiveChannel json error: " + e.getMessage(), AppLogger.LogModule.common);
					e.printStackTrace();
				}
			}
			
			if(lock != null) {
				synchronized (lock) {
					// newUserChannel marks the first parsed channel not in the previous set,
					// judged by contains; on a first load with no previous user channels it is
					// cleared, and when nothing new is found it keeps its old value.
					if(newEvents.size() > 0) {
						if(userChannels != null && userChannels.size() > 0) {
							for(LiveChannel e : newEvents) {
								if(!userChannels.contains(e)) {
									newUserChannel = e;
									break;
								}
							}
						}else {					
							newUserChannel = null;
						}
					}
					// Old user channels are removed from channels before the new ones are added,
					// so a reload does not duplicate them.
					if(channels != null && userChannels != null && userChannels.size() > 0) {
						channels.removeAll(userChannels);
						userChannels.clear();						
					}
					if(categories != null && categories.size() > 0 && categories.get(0).value == Category.LIVEUSERCUSTOM)
						categories.remove(0);
					if(newEvents.size() > 0) {
						if(userChannels != null) {
							if(categories != null) {
								Category cate = null;
								if(categories.size() > 0)
									cate = categories.get(0);
								// Inserts the custom category only when index 0 does not already
								// hold it, keeping one copy.
								if(cate == null || cate.value != Category.LIVEUSERCUSTOM) {
									Context context = Utility.getContext();
									categories.add(0, new Category(context.getString(R.string.livechannel_usercustom), Category.LIVEUSERCUSTOM));
								}
							}
							userChannels.addAll(newEvents);
							// userChannels was emptied above when it had entries, so it now holds
							// just the newly parsed channels.
							channels.addAll(userChannels);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Re-reads the channel file synchronously on the caller's thread; no download is started.
	 */
	public void refresh() {
		loadChannels(false);
	}
	
	public void setDecodeType(int decodeType) {
		if(lock == null)
			return;
		synchronized (lock) {
			if(channels != null && channels.size() > 0) {
				for(LiveChannel event : channels) {
					event.setDecodeType(-1);
				}
			}
			if(lastChannel != null)
				lastChannel.setDecodeType(-1);
		}
	}
	
	/**
	 * Applies the strategy to each listed channel and also to lastChannel, which
	 * saveLastLiveChannel may have set to an object outside the list.
	 */
	public void sortLiveChannelSources(int strategy) {
		if(lock == null)
			return;
		synchronized (lock) {
			if(channels != null && channels.size() > 0) {
				for(LiveChannel event : channels) {
					event.sortLiveChannelSources(strategy);
				}
			}
			if(lastChannel != null)
				lastChannel.sortLiveChannelSources(strategy);
		}
	}

	/**
	 * Reads the id##cid##title record written by saveLastLiveChannel; only a record with exactly
	 * three parts is used, so 'abc##5##News' restores channel abc with cid 5, while a title
	 * containing ## makes the record ignored.
	 */
	private LiveChannel loadLastChannel() {
		String lastSavedData = AppSettings.getConfig("config_lastlivechannel");
		if(!Utility.stringIsEmpty(lastSavedData) ) {
			String[] ids = lastSavedData.split("##");
			if(ids.length == 3) {
				String lastChannelId = ids[0];
				int channelCid = Utility.parseInt(ids[1]);
				if(lock == null)
					return null;
				synchronized (lock) {
					if(channels != null) {
						for(LiveChannel event: channels) {
							if(event.channelId.equals(lastChannelId)){
								event.cid = channelCid;
								return event;
							}
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Stores the channel as lastChannel and persists both the global record and a per-category id
	 * that getFirstChannel reads back; a channel with an empty id is ignored.
	 */
	public void saveLastLiveChannel(LiveChannel currentChannel) {
		if(!Utility.stringIsEmpty(currentChannel.channelId)) {
			lastChannel = currentChannel;
			AppSettings.setConfig("config_lastlivechannel", String.format("%s##%d##%s", currentChannel.channelId, currentChannel.cid, currentChannel.title));
			AppSettings.setConfig("config_lastlivechannel_" + String.valueOf(currentChannel.cid)
					, currentChannel.channelId);
			ObserverManager.getInstance().notify("notify_lastlivechannel_changed",null, currentChannel.title);
		}
	}
	
	/**
	 * Favourite ids are kept as one comma-joined setting; empty pieces, such as the middle of
	 * 'a,,b', are dropped.
	 */
	private void loadFavorites() {
		if(lock == null)
			return;
		synchronized (lock) {
			if(favoriteIds != null) {
				favoriteIds.clear();
				String value = AppSettings.getConfig("config_livechannel_fav");
				if(!Utility.stringIsEmpty(value)) {
					String[] array = value.split(",");
					for(String e : array) {
						if(!Utility.stringIsEmpty(e))
							favoriteIds.add(e);
					}
				}
			}
		}
	}
	
	/**
	 * countKeys is called before the lock check, so it runs even after destory; the setting is
	 * rewritten only when the id is new, keeping insertion order.
	 */
	public void addFavoritedChannel(LiveChannel work) {
		if(work == null)
			return;
		StatHelper.countKeys("FavLive", new String[] {"channel"}, new String[]{String.valueOf(work.channelId)});
		if(lock == null)
			return;
		synchronized (lock) {
			if(favoriteIds != null) {
				if(!favoriteIds.contains(work.channelId)) {
					favoriteIds.add(work.channelId);
					int count = favoriteIds.size();
					String[] results = new String[count];
					for(int i = 0; i < count; i++)
						results[i] = favoriteIds.get(i);
					AppSettings.setConfig("config_livechannel_fav", Utility.joinString(results, ","));
				}
			}
		}
	}
	
	/**
	 * remove(Object) drops the first matching id, and the setting is rewritten from the remaining
	 * list.
	 */
	public void removeFavoritedChannel(LiveChannel work) {
		if(lock == null)
			return;
		synchronized (lock) {
			if(favoriteIds != null) {
				if(favoriteIds.contains(work.channelId)) {
					favoriteIds.remove(work.channelId);
					int count = favoriteIds.size();
					String[] results = new String[count];
					for(int i = 0; i < count; i++)
						results[i] = String.valueOf(favoriteIds.get(i));
					AppSettings.setConfig("config_livechannel_fav", Utility.joinString(results, ","));
				}
			}
		}
	}
	
	public boolean isFavorited(String channelId) {
		if(lock == null)
			return false;
		synchronized (lock) {
			if(favoriteIds == null)
				return false;
			// Like most methods, this and getFavoritedCount return early when lock is null.
			return favoriteIds.contains(channelId) ? true : false;
		}
	}
	
	public int getFavoritedCount() {
		if(lock == null)
			return 0;
		synchronized (lock) {
			return favoriteIds.size();
		}
	}

	/**
	 * Static so the title can be read without building the manager; returns an empty string unless
	 * the record has exactly three parts.
	 */
	public static String getLastSavedLiveChannelTitle() {
		String lastSavedData = AppSettings.getConfig("config_lastlivechannel");
		if(!Utility.stringIsEmpty(lastSavedData) ) {
			String[] ids = lastSavedData.split("##");
			if(ids.length == 3) {
				return ids[2];
			}
		}
		return "";
	}

	/**
	 * Only id 0, the channel-list download, is handled. A non-null result reparses the downloaded
	 * file on a background thread before onDownloadFinished, so downloading stays true until the
	 * reload ends.
	 */
	@Override
	public void RequestComplete(Object id, Object result) {
		if(id.equals(0)) {
			if(result != null) {
				Utility.runInBackgroundAsync(new Runnable() {
                    public final void run() {
                        Utility.LogD("my", "initData");
                        loadChannels(false);
                        onDownloadFinished();
                    }
                });
			}else {
				onDownloadFinished();
			}
		}
	}

	/**
	 * A failed download keeps the current lists and only ends the download state, which may start
	 * a queued forced download.
	 */
	@Override
	public void RequestError(Object id, int status,
			String result) {
		if(id.equals(0)) {
			onDownloadFinished();
		}
	}
	
	public void downloadLiveChannel() {
		downloadLiveChannel(false);
	}
	
	/**
	 * Non-forced calls within 60 seconds of the last request are dropped: 59000 ms elapsed gives
	 * 59, which is under 60. A forced call during a download is only queued, while a non-forced
	 * call past 60 seconds starts a request even if one is running.
	 */
	public void downloadLiveChannel(boolean force) {
		if(force == false &&  (System.currentTimeMillis() - lastDownloadTime) / 1000 < 60)
			return;
		if(downloading && force)
		{
			forceDownloadPending = true;
		}
		else 
		{
			// Ordinary requests send the stored list time; forcing sends null instead.
			String requestTime = channelListTime;
			if(force)
				requestTime = null;
			downloading = true;
			lastDownloadTime = System.currentTimeMillis();
			// The live_newinterface setting, default 1, selects the light URL; either way the
			// response is written to the channel file and reported here under id 0.
			if (AppSettings.getConfigInt("live_newinterface", 1) == 1)
				WebDataApi.requestDownload(AppSettings.buildLiveChannelsLightUrl(requestTime), LiveChannelManager.getDataFilePath(), this, 0);
			else
				WebDataApi.requestDownload(AppSettings.buildLiveChannelsUrl(requestTime), LiveChannelManager.getDataFilePath(), this, 0);
		}
	}
	
	/**
	 * The queued flag is reset before the forced download runs on a background thread, so it is
	 * not replayed by a later finish.
	 */
	private void onDownloadFinished() {
		downloading = false;
		if(forceDownloadPending) {
			forceDownloadPending = false;
			Utility.runInBackgroundAsync(new Runnable() {				
				@Override
				public void run() {
					downloadLiveChannel(true);
				}
			});
		}
	}
	
	/**
	 * Returns the later of the last list parse time and this channel's last source update, or
	 * whichever is positive, or 0; upTime 1000 with a channel time of 1500 gives 1500, and upTime
	 * 1000 with no entry gives 1000.
	 */
	public long getLiveChannelUpTime (String channel) {
		if (channel ==  null || channel.length() <= 0) {
			return 0;
		}
		
		long topTime = this.upTime;
		long channelTime = 0;
		if (this.sourceUpdateTimes.containsKey(channel)) {
			channelTime = this.sourceUpdateTimes.get(channel);
		}
		
		if (topTime <= 0 || channelTime <= 0) {
			if (topTime > 0) {
				return topTime;
			} else if (channelTime > 0) {
				return channelTime;
			} else {
				return 0;
			}
		}

		if (channelTime > topTime) {
			return channelTime;
		}
		
		return topTime;		
	}

	/**
	 * Delivers source info to callback.onCompleted on the UI thread. A cached entry, or no real
	 * network, answers at once (with null when nothing is cached); a repeat within 30 seconds
	 * answers from the cache after livesource_delay ms; otherwise a network request is made.
	 */
	public void getLiveChannelSource(final LiveChannelSourceCallback callback){
		if (callback == null || lock == null || sourceCache == null || sourceRequestTimes == null)
			return;
		
		final LiveChannelSourceInfo cache = sourceCache.get(callback.channelId);
		if(cache != null || !Utility.checkRealNetwork()){
			Utility.runInUIThread(new Runnable() {
				@Override
				public void run() {
					callback.completed = true;
					callback.onCompleted(cache);
				}
			});
			return;
		}
		
		Long lastRequestTime = sourceRequestTimes.get(callback.channelId);
		if(lastRequestTime != null && System.currentTimeMillis() - lastRequestTime < 1000 * 30){
			Utility.postInUIThread(new Runnable() {						
				@Override
				public void run() {
					callback.completed = true;
					callback.onCompleted(getCachedSource(callback.channelId));
				}
			}, AppSettings.getConfigInt("livesource_delay", 1000));
			return;
		}
		
		// The request time is recorded before the request goes out, so further calls for this
		// channel are throttled straight away.
		sourceRequestTimes.put(callback.channelId, System.currentTimeMillis());
		WebDataApi.requestLiveSource(AppSettings.buildLiveSourceUrl(callback.channelId), new AsyncRequest() {						
			@Override
			public void RequestError(Object id, int status, String message) {
				Utility.runInUIThread(new Runnable() {
					@Override
					public void run() {
						callback.completed = true;
						callback.onCompleted(null);
					}
				});
			}
			
			@Override
			public void RequestComplete(Object id, Object result) {
				if(result != null && result instanceof String){
					try{
						JSONObject obj = JsonUtil.getJsonObject((String)result);
						// The raw response passes through the data plugin, keyed by channel id,
						// before it is turned into source info.
						obj = DataPluginHelper.handleJSONObjectData(DataPluginHelper.TYPE_DATAHANDLER_FILTER_DATA_LIVESOURCE,obj,callback.channelId);
						final LiveChannelSourceInfo info = new LiveChannelSourceInfo(obj,callback.channelId);
						if(sourceUpdateTimes != null) {
							if(callback != null && callback.channelId != null && callback.channelId.length() > 0) {
								sourceUpdateTimes.put(callback.channelId, System.currentTimeMillis());
							}
						}
						// Cached for livesource_interval seconds, default 60, which gives an
						// expiry of 60000 ms.
						sourceCache.put(callback.channelId, info, 1000l * AppSettings.getConfigInt("livesource_interval", 60));
						Utility.runInUIThread(new Runnable() {
							@Override
							public void run() {
								callback.completed = true;
								callback.onCompleted(info);
							}
						});
						return;
					}catch(Exception e){
					}
				}
				// Reached on a non-string result or on any exception while building the info.
				Utility.runInUIThread(new Runnable() {
					@Override
					public void run() {
						callback.completed = true;
						callback.onCompleted(null);
					}
				});
			}
		},callback.channelId);

		// Timeout fallback: if no reply has set completed after livesource_delay ms (default
		// 1000), the callback gets the cached entry, possibly null; this path leaves completed
		// unset, so a later reply calls onCompleted again.
		Utility.postInUIThread(new Runnable() {						
			@Override
			public void run() {
				if(!callback.completed)
					callback.onCompleted(getCachedSource(callback.channelId));
			}
		}, AppSettings.getConfigInt("livesource_delay", 1000));
	}
	
	/**
	 * True only while an unexpired entry for channelId is in the cache.
	 */
	public boolean hasCacheSource(String channelId){
		return getCachedSource(channelId) != null;
	}
	
	private LiveChannelSourceInfo getCachedSource(String channelId){
		return sourceCache == null ? null : sourceCache.get(channelId);
	}

}
