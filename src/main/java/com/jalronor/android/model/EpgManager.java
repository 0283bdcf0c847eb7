/*
 * Serves the current and next programme for a channel from an in-memory cache. When fewer than two
 * are cached, it fetches the channel's guide in the background, at most once every ten minutes.
 * Fetched items are stored through putEpgItems and announced with a "notify_epgupdated"
 * notification carrying the channel title, after which getEpgItems can return them. One lazily
 * created singleton holds the cache. destoryInstance clears it and nulls the lock, after which a
 * held instance returns empty results or does nothing.
 */
package com.jalronor.android.model;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.WebDataApi;
import com.jalronor.android.config.AppSettings;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class EpgManager implements AsyncRequest {
	private static EpgManager instance;
	/**
	 * Guards both maps; a null value means the instance has been destroyed.
	 */
	private Object lock = null;
	private HashMap<String, ArrayList<EpgItem>> epgCache = new HashMap<String, ArrayList<EpgItem>>();
	/**
	 * Holds the time each channel title's last fetch started, used to throttle requests.
	 */
	private HashMap<String, Long>lastRequestTimes;
	
	public static synchronized EpgManager getInstance() {
		if(instance == null) {
			instance = new EpgManager();
		}
		
		return instance;
	}	
	
	public static synchronized void destoryInstance() {
		if(instance == null) {
			return;
		}
		
		if(instance.lock != null) {
			synchronized(instance.lock) {
				if(instance.epgCache != null) {
					instance.epgCache.clear();
					instance.epgCache = null;
				}
				if(instance.lastRequestTimes != null) {
					instance.lastRequestTimes.clear();
					instance.lastRequestTimes = null;
				}	
			}		
			// With the lock and cache nulled, getEpgItems and putEpgItems on a stale reference
			// return early instead of touching cleared maps.
			instance.lock = null;
		}
		
		instance = null;
	}
	
	public EpgManager() {
		lock = new Object();
		lastRequestTimes = new HashMap<String, Long>();
	}
	
	public ArrayList<EpgItem> getEpgItems(final String channelTitle, boolean start) {		
		if (lock == null || epgCache == null) {
			return new ArrayList<EpgItem>();
		}
				
		synchronized (lock) {
			ArrayList<EpgItem> result = new ArrayList<EpgItem>();
			ArrayList<EpgItem> cacheItems = epgCache.get(channelTitle);
					
			if(cacheItems != null) {
				// With items starting at 10:00, 11:00 and 12:00 and the time 11:30, index 1 is
				// current, so items 1 and 2 are returned. At 12:30 only the last item is returned.
				int currentIndex = findCurrentIndex(cacheItems);
				if(currentIndex < (cacheItems.size() - 1)) {
					result.add(cacheItems.get(currentIndex));
					result.add(cacheItems.get(currentIndex + 1));
				} else if(currentIndex < cacheItems.size()){
					result.add(cacheItems.get(currentIndex));
				}
			} 
			if(start && result.size() < 2 && !Utility.stringIsEmpty(channelTitle)) {
				if(lastRequestTimes != null) {
					Long lastTime = lastRequestTimes.get(channelTitle);
					// The timestamp is stored before the request, so a failed or empty fetch also
					// waits ten minutes before the next try for that channel.
					if(lastTime == null || System.currentTimeMillis() - lastTime >= 1000 * 60 * 10) {
						lastRequestTimes.put(channelTitle, System.currentTimeMillis());
						LiveChannel channel = LiveChannelManager.getInstance().getLiveChannel(channelTitle);
						// Channels of this subclass are fetched by their id field from a separate
						// service that replies with a JSON array. Each entry in the first
						// element's "programs" array supplies programName and a startTime read as
						// epoch milliseconds.
						if (channel instanceof CIBNLiveChannel) {
							WebDataApi.requestString("http://play.live.ott.cibntv.net:8080/broadcast/getProgramAlltimeByChannelId?channelid="+(((CIBNLiveChannel)channel).cibnId),
									new AsyncRequest() {
										@Override
										public void RequestComplete(
												Object request, Object result) {
											JSONArray json = null;
											try {
												if (result!=null&&result instanceof String) {
													json = JsonUtil.getJsonArray((String)result);
													
												}
												if (json!=null) {													
													 JSONArray jsonItems = json.getJSONObject(0).getJSONArray("programs");
													 ArrayList<EpgItem> items = new ArrayList<EpgItem>();
													for (int i = 0; i < jsonItems.length(); i++) {
														JSONObject object = jsonItems.getJSONObject(i);
														EpgItem epgItem = new EpgItem(object.getString("programName"), new Date(Utility.parseLong(object.get("startTime"))));
														items.add(epgItem);
													}
													// Only a non-empty result replaces the cache and
													// triggers the notification.
													if (items.size()>0) {									
														putEpgItems(channelTitle, items );
														ObserverManager.getInstance().notify("notify_epgupdated", null, channelTitle);
													}													
									
												}
												
											} catch (Exception e) {
												e.printStackTrace();
											}
											
										}
										
										@Override
										public void RequestError(Object request,
												int messageId, String error) {
											
										}
									}, 0);
						}else {
							// Other channels go through requestEpg with the title as the request
							// tag, which RequestComplete below uses as the cache key.
							WebDataApi.requestEpg(AppSettings.buildEpgUrl(channelTitle), this, channelTitle);	
						}
					}
				}
			} 
			
			return result;
		}
	}
	
	/**
	 * Assumes items are in ascending start order and returns the last one that has started. It
	 * returns 0 when none has started or the list has fewer than two items.
	 */
	private static int findCurrentIndex(ArrayList<EpgItem> items) {
		if(items == null || items.size() < 2) {
			return 0;
		}
		
		long longCurrent = System.currentTimeMillis();
		int count = items.size();
		int index = 0;
		for(index = 0; index < count; index++) {
			if(items.get(index).startTime.getTime() > longCurrent) {
				break;
			}
		}
		
		index = index - 1;
		if(index < 0) {
			index = 0;
		}
		return index;
	}

	final void putEpgItems(String key, ArrayList<EpgItem> items) {
		if (lock == null || epgCache == null) {
			return;
		}
		
		synchronized (lock) {
			// A null or empty list is ignored, which keeps any older cached items.
			if(items == null || items.size() == 0) {
				return;
			}
			
			epgCache.remove(key);
			epgCache.put(key, items);
		}
	}
	
	@Override
	public void RequestComplete(Object request, Object result) {		
		// Unlike the other fetch path, this one sends the notification even when parsing yields no
		// items and the cache stays unchanged.
		if(result != null && result instanceof String && request != null && request instanceof String) {
			ArrayList<EpgItem> items = EpgItem.parseEpgItems((String)result);
			String key = ((String)request);				
			putEpgItems(key, items);
			
			ObserverManager.getInstance().notify("notify_epgupdated", null, key);
		}
	}

	@Override
	public void RequestError(Object request, int messageId, String error) {

	}
}
