/*
 * Builds floating-layer ads for an activity. handleDetail decides when to load, using the
 * splash-end flag, ready flag and id that AdShowHandle keeps in global variables.
 * showFloatingLayerAd destroys the existing layers, then in the background fetches a per-screen ad
 * URL, reading a cached response or requesting and caching one. Each entry of the response's "ads"
 * array becomes an AdFloatingLayer in one of six global slots, chosen by its "p" field. After each
 * load handleDetail clears the ready flag and id, and onPause of the listed activities destroys
 * the layers.
 */
package com.belnovio.dataplugin.stat.scene;

import android.app.Activity;
import android.content.Context;

import com.belnovio.android.extend.ad.AdPosition;
import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.CacheManager;
import com.belnovio.android.util.Utility;
import com.belnovio.dataplugin.AdJsonUtil;
import com.belnovio.dataplugin.stat.AdFloatingLayer;
import com.belnovio.dataplugin.stat.Setting;
import com.belnovio.dataplugin.stat.handle.AdShowHandle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

public class FloatintLayerAdScene extends BaseScene {
	
	/**
	 * Global variable keys, one per slot; a later ad for the same slot in one response overwrites
	 * the earlier entry.
	 */
	private static final String TOP_LAYER = "topAdFloatingLayer";
	private static final String BOTTOM_LAYER = "bottomAdFloatingLayer";
	private static final String LEFT_TOP_LAYER = "leftTopLayer";
	private static final String LEFT_BOTTOM_LAYER = "leftBottomLayer";
	private static final String RIGHT_TOP_LAYER = "rightTopLayer";
	private static final String RIGHT_BOTTOM_LAYER = "rightBottomLayer";
	
	/**
	 * Resetting these means the next data event loads nothing until AdShowHandle marks a screen
	 * ready again.
	 */
	private void clearParams() {
		setGlobalVarBoolean(AdShowHandle.AD_SHOW_READY, false);
		setGlobalVarObject(AdShowHandle.PID, "");
	}
	
	/**
	 * Calls onDestroy on each slot's layer, skipping slots that are empty or hold another type.
	 */
	private void destory() {
		if (null != getGlobalLyer(TOP_LAYER)) {
			getGlobalLyer(TOP_LAYER).onDestroy();
		}
		if (null != getGlobalLyer(BOTTOM_LAYER)) {
			getGlobalLyer(BOTTOM_LAYER).onDestroy();
		}
		if (null != getGlobalLyer(LEFT_TOP_LAYER)) {
			getGlobalLyer(LEFT_TOP_LAYER).onDestroy();
		}
		if (null != getGlobalLyer(LEFT_BOTTOM_LAYER)) {
			getGlobalLyer(LEFT_BOTTOM_LAYER).onDestroy();
		}
		if (null != getGlobalLyer(RIGHT_TOP_LAYER)) {
			getGlobalLyer(RIGHT_TOP_LAYER).onDestroy();
		}
		if (null != getGlobalLyer(RIGHT_BOTTOM_LAYER)) {
			getGlobalLyer(RIGHT_BOTTOM_LAYER).onDestroy();
		}
	}
	
	private AdFloatingLayer getGlobalLyer(String key) {
		Object obj = Utility.getGlobalVariable(key);
		if (null != obj && obj instanceof AdFloatingLayer) {
			return (AdFloatingLayer) obj;
		}
		return null;
	}
	

	/**
	 * Joins lower-cased position names with commas and hands them to the Setting builder that
	 * matches the screen. It returns "" for unknown names, a missing category or detail pid, or a
	 * non-positive detail pid, and the background task then does nothing. Example:
	 * ProgramListActivity with pid "7" gives nPid 7 and the list
	 * "mt_video_category_top_float,mt_video_category_right_top_float".
	 */
	final String getUrl(String name, String pid) {
		String url = "";
		StringBuilder builder = new StringBuilder();
		//主页
		if ("HomeActivity".equalsIgnoreCase(name)) {
			// Home asks for three positions in one request.
			builder.append(AdPosition.mt_home_top_float.name().toLowerCase()).append(",").append(AdPosition.mt_home_buttom_float.name().toLowerCase())
			.append(",").append(AdPosition.mt_home_right_buttom_float);
			url = Setting.getAdUrl(builder.toString());
			
		} else if ("ProgramListActivity".equalsIgnoreCase(name)) {
			//分类
			if (!Utility.stringIsEmpty(pid)) {
				int nPid = Utility.parseInt(pid, 1);
				// The two listed pids take the playlist positions, right-top first; any other pid
				// takes the video category ones.
				if ((nPid != -89) && (nPid != -83)) {
					builder.append(AdPosition.mt_video_category_top_float.name().toLowerCase()).append(",")
					.append(AdPosition.mt_video_category_right_top_float.name().toLowerCase());
				} else {
					builder.append(AdPosition.mt_playlist_category_right_top_float.name().toLowerCase()).append(",")
					.append(AdPosition.mt_playlist_category_top_float.name().toLowerCase());
				}
				url = Setting.getVideoCategoryAdUrl(builder.toString(), nPid);
			}
		} else if ("SearchActivity".equalsIgnoreCase(name)) {
			//搜索页
			builder.append(AdPosition.mt_search_left_buttom_float.name().toLowerCase()).append(",").append(AdPosition.mt_search_right_top_float.name().toLowerCase());
			url = Setting.getAdUrl(builder.toString());
		} else if ("WebVideoActivity".equalsIgnoreCase(name)) {
			//详情页
			if (!Utility.stringIsEmpty(pid)) {
				int nPid = Utility.parseInt(pid, 1);
				if (nPid > 0) {
					builder.append(AdPosition.mt_video_detail_top_float.name().toLowerCase()).append(",").append(AdPosition.mt_video_detail_right_top_float.name().toLowerCase());
					url = Setting.getVideoDetailsAdUrl(builder.toString(), nPid);
				}
			}
		} else if ("CustomActivity".equalsIgnoreCase(name)) {
			builder.append(AdPosition.mt_metro_right_top_float.name().toLowerCase()).append(",")
			.append(AdPosition.mt_metro_right_buttom_float.name().toLowerCase()).append(",")
			.append(AdPosition.mt_metro_left_buttom_float.name().toLowerCase()).append(",")
			.append(AdPosition.mt_metro_buttom_float.name().toLowerCase());
			// Custom screens pass the pid as given, without parsing or an empty check.
			url = Setting.getMetroAdUrl(builder.toString(), pid);
		}
		
		return url;
	}
	
	/**
	 * Suits home and search screens, whose URLs ignore the pid.
	 */
	private void showFloatingLayerAd(final Activity activity, final String name) {
		showFloatingLayerAd(activity, name, "");
	}
	
	private void showFloatingLayerAd(final Activity activity, final String name, final String pid) {
		// Old layers are destroyed on the calling thread before the background load replaces the
		// slot entries.
		destory();
		Utility.runInBackground(new Runnable() {
			
			@Override
			public void run() {
				if (null == activity && Utility.stringIsEmpty(name)) {
					return;
				}
				String url = getUrl(name, pid);
				if (!Utility.stringIsEmpty(url)) {
					// The cache key is the URL's hashCode as text, so repeated loads of one URL
					// share an entry. The network is asked only when the cached data counts as
					// empty, and only a non-empty reply is saved.
					String data = CacheManager.getCacheDataForUrl(String.valueOf(url.hashCode()), CacheManager.CacheDataType.WebVideoData, true);
					boolean isEmpty = Utility.checkWebCacheStringIsEmpty(data);
					if (isEmpty) {
						data = HttpRequest.httpRequestString(url);
						if (!Utility.stringIsEmpty(data)) {
							CacheManager.saveCacheDataForUrl(String.valueOf(url.hashCode()), data, CacheManager.CacheDataType.WebVideoData);
						}
					} 
					
					// A null root or a missing or empty "ads" array creates no layers.
					JSONObject rootObj = AdJsonUtil.parseObject(data);
					if (null != rootObj) {
						JSONArray adJson = AdJsonUtil.parseArray(rootObj, "ads");
						if (null != adJson && adJson.length() > 0) {
							for (int index = 0; index < adJson.length(); index++) {
								JSONObject adData = AdJsonUtil.getObject(adJson, index);
								if (null != adData && adData.length() > 0) {
									// The p value is tested against the six slots in the order
									// top, bottom, left top, left bottom, right top, right bottom.
									// The first match wins, and an unmatched p is skipped.
									String p = AdJsonUtil.getString(adData, "p");
									if (!Utility.stringIsEmpty(p)) {
										if (AdFloatingLayer.checkTopAd(p)) {
											AdFloatingLayer layer = new AdFloatingLayer(activity, adData);
											setGlobalVarObject(TOP_LAYER, layer);
										} else if (AdFloatingLayer.checkBottomAd(p)) {
											AdFloatingLayer layer = new AdFloatingLayer(activity, adData);
											setGlobalVarObject(BOTTOM_LAYER, layer);
										} else if (AdFloatingLayer.checkLeftTopAd(p)) {
											AdFloatingLayer layer = new AdFloatingLayer(activity, adData);
											setGlobalVarObject(LEFT_TOP_LAYER, layer);
										} else if (AdFloatingLayer.checkLeftBottomAd(p)) {
											AdFloatingLayer layer = new AdFloatingLayer(activity, adData);
											setGlobalVarObject(LEFT_BOTTOM_LAYER, layer);
										} else if (AdFloatingLayer.checkRightTopAd(p)) {
											AdFloatingLayer layer = new AdFloatingLayer(activity, adData);
											setGlobalVarObject(RIGHT_TOP_LAYER, layer);
										} else if (AdFloatingLayer.checkRightBottomAd(p)) {
											AdFloatingLayer layer = new AdFloatingLayer(activity, adData);
											setGlobalVarObject(RIGHT_BOTTOM_LAYER, layer);
										}
									}
								}
							}
						}
					}
					
				}
			}
		});
	}
	
	@Override
	public Object handleDetail(Map map) {
		Context context = (Context) map.get("context");
		if (null != context) {
			String name = null == context ? "" : context.getClass().getSimpleName();
			//主页显示
			if (null != context && context instanceof Activity) {
				// After loading for home, AD_SHOW_END is reset to false. The homeSuccess branch
				// below needs it true, so it cannot load again in the same call or before the next
				// splash ends.
				if ("HomeActivity".equalsIgnoreCase(name)) {
					boolean firstShow = getGlobalVarBoolean(AdShowHandle.AD_SHOW_END, false);
					if (firstShow) {
						showFloatingLayerAd((Activity)context, name);
						setGlobalVarBoolean(AdShowHandle.AD_SHOW_END, false);
						clearParams();
					}
				} 
			}
			//异步
			Activity activity = (null != context && context instanceof Activity) ? (Activity) context : null;
			if ("subThread".equalsIgnoreCase(mEventType) && null != activity) {
				boolean isShow = getGlobalVarBoolean(AdShowHandle.AD_SHOW_READY, false);
				if ("homeSuccess".equalsIgnoreCase(mEventName)) {
					boolean firstShow = getGlobalVarBoolean(AdShowHandle.AD_SHOW_END, false);
					// Home needs both the splash end and the ready flag.
					if (firstShow && isShow) {
						showFloatingLayerAd(activity, name);
						clearParams();
					}
				} else if ("hotSearchSuccess".equalsIgnoreCase(mEventName)) {
					// Search results need only the ready flag; getUrl picks the positions from the
					// activity's own name.
					if (isShow) {
						showFloatingLayerAd(activity, name);
						clearParams();
					}
				} else if ("programsDataReady".equalsIgnoreCase(mEventName)  || "webVideoSuccess".equalsIgnoreCase(mEventName)
						|| "customDataReady".equalsIgnoreCase(mEventName)) {
					if (isShow) {
						// The id is the text stored by AdShowHandle on the matching viewStatus
						// event.
						String pid = String.valueOf(Utility.getGlobalVariable(AdShowHandle.PID));
						if (!Utility.stringIsEmpty(pid)) {
							showFloatingLayerAd(activity, name, pid);
							clearParams();
						}
					}
				}
			}
			//生命周期
			if ("lifeCircleActivity".equalsIgnoreCase(mEventType) && "onPause".equals(mEventName) 
					&& null != context && ("HomeActivity".equalsIgnoreCase(name) || "ProgramListActivity".equalsIgnoreCase(name)
							|| "SearchActivity".equalsIgnoreCase(name) || "WebVideoActivity".equalsIgnoreCase(name)
							|| "CustomActivity".equalsIgnoreCase(name))) {
				destory();
			} 
		}
		return null;
	}
	
}
