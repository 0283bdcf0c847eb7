/*
 * Opens a video app's detail or launcher screen when handleStatus is called with appId 1003;
 * invoke does nothing. Video, episode and channel ids come from a BasePlaySource under "source",
 * or otherwise from the params map after the "arg" query string is merged into it. With all three
 * ids it starts the detail action with a JSON playInfo extra. Otherwise it finds the package's
 * launcher activity and starts that with a shorter playInfo. The result is true once an activity
 * is started and null in every other case, including errors.
 */
package com.belnovio.dataplugin;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;

import com.belnovio.android.player.BasePlaySource;
import com.belnovio.android.util.Utility;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

public final class GitvDetailLauncher implements DataHandler {
	@Override
	public final Object invoke(Object[] args) {
		return null;
	}

	@Override
	public final Object handleStatus(Map params) {
		Boolean result = null;
		try {
			int appId = Utility.parseInt(params.get("appId"));
			// Any appId other than 1003 falls through and returns null.
			switch (appId) {
			case 1003:
				if (params != null) {
					String videoId = null;
					String episodeId = null;
					String chnId = null;
					String playInfo = null;
					String customer = "JalroNor";
					String playType_recommend = "recommend";
						int pos=0;
					try {
						Object obj = params.get("source");
						if (obj != null && obj instanceof BasePlaySource) {
							BasePlaySource source = (BasePlaySource) obj;
							videoId = source.getExtraValue("videoId");
							episodeId = source.getExtraValue("episodeId");
							chnId = source.getExtraValue("chnId");
							pos = Utility.parseInt(params.get("pos"));
	
						} else {
							Object argObj = params.get("arg");
							if (argObj != null && argObj instanceof String) {
								String arg = (String) argObj;
								if (!Utility.stringIsEmpty(arg)) {
									Map argMap = null;
									try {
										// Parsed pairs are written into the caller's params map,
										// overwriting same-named keys, and read back below; a
										// parse failure leaves params unchanged.
										argMap = AdDataCache.parseQueryParams(arg);
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									if (argMap != null) {
										params.putAll(argMap);
									}
								}
							}
							// These casts expect String values; a non-String throws, the enclosing
							// catch absorbs it, and the remaining ids stay null, so the launcher
							// path is taken.
							videoId = (String) params.get("videoId");
							episodeId = (String) params.get("episodeId");
							chnId = (String) params.get("chnId");
							pos = Utility.parseInt(params.get("pos"));
							
						}
					} catch (Throwable exception) {
						exception.printStackTrace();
					}
					
					Intent intent = null;
					Bundle bundle = new Bundle();
					if (!Utility.stringIsEmpty(videoId)&&!Utility.stringIsEmpty(episodeId)&&!Utility.stringIsEmpty(chnId)) {
						// A negative position is clamped, so pos -5 is sent as history "0".
						if(pos<0){
							pos=0;
						}
						intent = new Intent("com.gitvdemo.video.action.ACTION_DETAIL");
						playInfo = String.format(
								"{\"playType\":\"%s\",\"videoId\":\"%s\","
										+ "\"episodeId\":\"%s\",\"history\":\"%d\","
										+ "\"customer\":\"%s\",\"chnId\":\"%s\"}",
								playType_recommend, videoId, episodeId,pos, customer, chnId);
	
					} else {
						PackageInfo packInfo = Utility.getPackageInfo(
								Utility.getContext(), "com.gitvdemo.video");
						String launchClass = null;
						if (packInfo != null) {
							Intent packageIntent;
							try {
								packageIntent = new Intent(
										Intent.ACTION_MAIN, null);
								packageIntent
										.addCategory(Intent.CATEGORY_LAUNCHER);
								packageIntent
										.setPackage(packInfo.packageName);
	
								List<ResolveInfo> resolutList = Utility.getContext().getPackageManager().queryIntentActivities(packageIntent, 0);
								// Only the first resolved activity is used; an empty list makes
								// next() throw, which the catch absorbs, so launchClass stays null
								// and nothing starts.
								ResolveInfo info = resolutList.iterator().next();
								if (info != null) {
									launchClass = info.activityInfo.name;
								}
							} catch (Exception ex) {
							}
						}
						if (!Utility.stringIsEmpty(launchClass)) {
							intent = new Intent(Intent.ACTION_MAIN);
							intent.addCategory(Intent.CATEGORY_LAUNCHER);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setComponent(new ComponentName(
									"com.gitvdemo.video", launchClass));
	
							playInfo = String.format(
									"{\"customer\":\"%s\"}", customer);
						}
	
					}
					// An intent starts only when playInfo was also built, which the launcher path
					// does only after finding a class.
					if(intent != null && playInfo != null){
						Utility.LogD("Debug", "playInfo=" + playInfo);
						bundle.putString("playInfo", playInfo);
						intent.putExtras(bundle);
						// FLAG_INCLUDE_STOPPED_PACKAGES exists from API 12 on
						if(Build.VERSION.SDK_INT >= 12)
							intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

						Utility.getCurrentContext().startActivity(intent);
						// Set only after startActivity returns; an exception from it leaves result
						// null.
						result = true;
					}
				}
				break;
			}
		} catch (Throwable exception) {
			exception.printStackTrace();
		}
		return result;
	}
}
