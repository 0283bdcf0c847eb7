/*
 * Launches an external activity from a map of arguments and reports whether it started.
 * callWithMap switches on the appId entry. For 1003 it reads video, episode, channel and subject
 * ids, either from a BasePlaySource under "source" or from a query string under "arg", then builds
 * a JSON playInfo extra and starts a detail, subject or launcher intent. When 1003 yields no
 * intent, and always for 1004, control falls past the switch to a generic launch built from
 * "intentaction" and "extras". Other app ids return null without launching anything.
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
import java.util.Map;

public final class AppLaunchCommand implements PluginInvoker {
	@Override
	public final Object call(Object[] args) {
		// Only the map form launches anything; the array form returns null.
		return null;
	}

	@Override
	@SuppressWarnings("rawtypes")
	public final Object callWithMap(Map args) {
		// Stays null unless the generic path after the switch starts an activity, because the 1003
		// path returns true directly and any exception leaves the method returning null.
		Boolean launched = null;
		try {
			int id = Utility.parseInt(args.get("appId"));
			switch (id) {
			case 1003:
				if (args != null) {
					Map extraMap = null;
					Object object = args.get("source");
					String videoId = null;
					String episodeId = null;
					String channelId = null;
					String subjectId = null;
					int historyPos = 0;
					try {
						// A play source takes precedence: its extras supply the ids, while "pos"
						// is still read from the map.
						if(object != null && object instanceof BasePlaySource) {
							BasePlaySource source = (BasePlaySource)object;
							videoId = source.getExtraValue("videoId");
							episodeId = source.getExtraValue("episodeId");
							channelId = source.getExtraValue("chnId");
							subjectId = source.getExtraValue("subjectId");
							historyPos = Utility.parseInt(args.get("pos"));
						}
						else {
							object = args.get("arg");
							if (object != null && object instanceof String) {
								String extra = (String)object;
								if (!Utility.stringIsEmpty(extra)) {
									try {
										extraMap = AdDataCache.parseQueryParams(extra);
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									if (extraMap != null) {
										// Merging the parsed pairs into args lets the lookups
										// below read keys that arrived packed in the query string,
										// and it also changes the caller's map.
										args.putAll(extraMap);
									}
								}
							}
							// A value of another type makes a cast throw; the surrounding catch
							// then leaves the remaining ids null.
							videoId = (String)args.get("videoId");
							episodeId = (String)args.get("episodeId");
							channelId = (String)args.get("chnId");
							subjectId = (String)args.get("subjectId");
							historyPos = Utility.parseInt(args.get("pos"));
						}
					}
					catch (Throwable e) {
						e.printStackTrace();
					}
					
					Bundle bundle = new Bundle();
					String playInfo = null;
					Intent intent = null;
					String gitvPackageName = "com.gitvdemo.video";
					// A detail launch needs video, episode and channel ids together. Failing that,
					// a subject id alone selects the subject page, and with neither the client's
					// launcher activity is opened.
					if(!Utility.stringIsEmpty(videoId) && !Utility.stringIsEmpty(episodeId) && !Utility.stringIsEmpty(channelId)) {
						//详情、播放
						if (historyPos < 0) {
							// Negative positions are clamped, so pos -5 is sent as "history":"0".
							historyPos = 0;
						}
						intent = new Intent("com.gitvdemo.video.action.ACTION_DETAIL");
						// With videoId v1, episodeId e2, chnId 3 and pos 120 this gives
						// {"playType":"recommend","videoId":"v1","episodeId":"e2","history":"120","customer":"JalroNor","chnId":"3"}.
						playInfo = String.format("{\"playType\":\"%s\",\"videoId\":\"%s\",\"episodeId\":\"%s\",\"history\":\"%d\",\"customer\":\"%s\",\"chnId\":\"%s\"}", 
								"recommend", videoId, episodeId, historyPos, "JalroNor", channelId);
					}
					else if(!Utility.stringIsEmpty(subjectId)) {
						intent = new Intent("com.gitvdemo.video.action.ACTION_SUBJECT");
						playInfo = String.format("{\"subjectId\":\"%s\",\"customer\":\"%s\"}", subjectId, "JalroNor");
					}
					else {
						PackageInfo packageInfo = Utility.getPackageInfo(Utility.getContext(), gitvPackageName);
						String className = null; 
						if (packageInfo != null) {
							try {
								Intent resolveIntent = new Intent("android.intent.action.MAIN", null); 
								resolveIntent.addCategory("android.intent.category.LAUNCHER"); 
								resolveIntent.setPackage(packageInfo.packageName);
								   
								// The first launcher activity of the package is taken. An empty
								// query result makes next() throw, the catch absorbs it, and
								// className stays null.
								ResolveInfo resolveinfo = Utility.getContext().getPackageManager().queryIntentActivities(resolveIntent, 0).iterator().next(); 
								if (resolveinfo != null) { 
									className = resolveinfo.activityInfo.name;
								}
							}
							catch (Exception e) {
							}
						}
						
						if(!Utility.stringIsEmpty(className)) {
							//启动GitV客户端
							intent = new Intent(Intent.ACTION_MAIN);
							intent.addCategory(Intent.CATEGORY_LAUNCHER);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							ComponentName cn = new ComponentName(gitvPackageName, className);
							intent.setComponent(cn);
							playInfo = String.format("{\"customer\":\"%s\"}", "JalroNor");
						}
					}
					
					// Breaking here does not return: control drops to the generic launch after the
					// switch, which then needs "intentaction" in the map.
					if(intent == null || playInfo == null) {
						break;
					}
					
					Utility.LogD("Debug", "playInfo=" + playInfo);
					bundle.putString("playInfo", playInfo);
					intent.putExtras(bundle);
					if (Build.VERSION.SDK_INT >= 12) {
						// On API 12 and above this lets the intent reach packages that are in the
						// stopped state.
						intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
					}
					Utility.getCurrentContext().startActivity(intent);
					return true;
				}
				break;
			case 1004:
				break;
			default:
				return launched;
			}
			Map extras;
			String action; 
			// A query string under "arg" replaces the whole map, so "extras" and "intentaction"
			// must then be inside that string.
			if (args.containsKey("arg")) {
				args = AdDataCache.parseQueryParams((String)args.get("arg"));
			}
			extras = AdDataCache.parseQueryParams((String)args.get("extras"));
			action = (String)args.get("intentaction");
			Intent launchIntent = new Intent(action);
			// Only the pptv_sports_id pair is copied from the parsed extras; any other pairs are
			// not put on the intent.
			if(extras.containsKey("pptv_sports_id"))
				launchIntent.putExtra("pptv_sports_id", (String)extras.get("pptv_sports_id"));
			Utility.getCurrentContext().startActivity(launchIntent);
			launched = true;
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
		return launched;
	}
}
