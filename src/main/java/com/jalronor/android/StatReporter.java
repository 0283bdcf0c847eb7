/*
 * Collects app statistics in two ways: tallies held in memory and written out as JSON files, and
 * single session events handed straight to SessionManager. recordCounts updates the nested counts
 * map under countsLock. flush turns those tallies, with a time, version and uuid, into a new stat_
 * file under the app log path, clears them, and can then call uploadStatFiles. reportDeviceInfo
 * writes a one-off device description file in the same way. uploadStatFiles sends stat_ files
 * under fileLock and deletes each one that uploads, while the report methods build a properties
 * map with a millisecond time and an extData string of app arguments plus region.
 */
package com.jalronor.android;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Build;

import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.player.CpuInfo;
import com.belnovio.android.session.SessionEvent;
import com.belnovio.android.session.SessionEventType;
import com.belnovio.android.session.SessionManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.model.AppItem;
import com.jalronor.android.model.LiveChannel;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.PlayListProvider;
import com.jalronor.android.model.WebVideoInfo;
import com.jalronor.android.model.WebVideoPlayItem;
import com.jalronor.android.model.WebVideoPlayList;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class StatReporter
{
	/**
	 * Nested tallies: event name, then type, then value, mapped to how many times that value was
	 * recorded; guarded by countsLock and cleared by flush once its file is saved.
	 */
	private static HashMap<String, HashMap<String, HashMap<String, Integer>>> counts = new HashMap<String, HashMap<String, HashMap<String, Integer>>>();
	/**
	 * Has the same nesting as counts but holds Long values; no method here adds to it, and flush
	 * writes and clears it together with counts.
	 */
	private static HashMap<String, HashMap<String, HashMap<String, Long>>> durations = new HashMap<String, HashMap<String, HashMap<String, Long>>>();
	/**
	 * Goes up once for each value key that recordCounts creates and is reset to zero by flush.
	 */
	private static int pendingKeyCount = 0;
	/**
	 * Guards counts, durations and pendingKeyCount, so a background tally never runs while flush
	 * is serialising or clearing.
	 */
	private static Object countsLock = new Object();
	/**
	 * Makes stat_ file writes in flush and reportDeviceInfo exclusive with the scan, upload and
	 * delete pass in uploadStatFiles, so a file is not sent or deleted while it is being written.
	 */
	private static Object fileLock = new Object();

	public static void recordCount(String eventName, String type)
	{
		// Puts the single value under the fixed key "type", so recordCount("Play", "hd") adds 1 to
		// counts["Play"]["type"]["hd"].
		recordCounts(eventName, new String[]{"type"}, new String[]{type});
	}

	public static void recordCounts(final String eventName, final String[] types, final String[] values)
	{
		// Debug builds record nothing.
		if (Utility.DEBUG)
			return ;
		// Types and values are paired by index, so null, empty or unequal arrays are dropped whole
		// instead of being paired in part.
		if (types == null || values == null || types.length == 0 || types.length != values.length)
			return ;
		// The tally is done inside the Runnable handed to Utility.runInBackgroundAsync, so a flush
		// called just after may run before it.
		Utility.runInBackgroundAsync(new Runnable() {
			@Override
			public void run() {
				synchronized(countsLock)
				{
					HashMap<String, HashMap<String, Integer>> countItem = counts.get(eventName);
					if (countItem == null)
					{
						countItem = new HashMap<String, HashMap<String, Integer>>();
						counts.put(eventName, countItem);
					}
					for(int i = 0;i < types.length;i++)
					{
						String type = types[i];
						HashMap<String, Integer> valueCountItem = countItem.get(type);
						if (valueCountItem == null)
						{
							valueCountItem = new HashMap<String, Integer>();
							countItem.put(type, valueCountItem);
						}
						// Example: types {"a","b"} with values {"x","x"} adds 1 to both
						// counts[event]["a"]["x"] and counts[event]["b"]["x"]; a value seen for
						// the first time starts at 0 and bumps pendingKeyCount.
						Integer value = valueCountItem.get(values[i]);
						if (value == null)
						{
							value = 0;
							pendingKeyCount++;
						}
						value++;
						valueCountItem.put(values[i], value);
					}
				}
			}
		});
	}

	public static void reportRequestError(String url, int protocalId, String message)
	{
		// Request errors are counted only when Utility.ACTIVATED is set.
		if (!Utility.ACTIVATED)
			return;
		try {
			Uri uri = Uri.parse(url);
			// Example: protocol id 3 for a URL with host H and last path segment S records errorId
			// "3_H_S"; any parse failure is swallowed by the catch below.
			recordCounts("RequestError", new String[]{"errorId", "errorMessage"},
					new String[]{protocalId + "_" + uri.getHost() + "_" + uri.getLastPathSegment(), Utility.checkNullString(message)});
		} catch (Throwable e) {
		}
	}

	public static void reportRequestException(String url, Throwable e)
	{
		if (e != null)
		{
			// 5 is the code for anything not matched below. The subclasses are tested before
			// IOException because UnknownHostException, SocketTimeoutException and SocketException
			// all extend it, so a timeout gives 3 rather than 4. A null exception reports nothing.
			int protocalId = 5;
			if (e instanceof UnknownHostException)
				protocalId = 7;
			else if (e instanceof SocketTimeoutException)
				protocalId = 3;
			else if (e instanceof SocketException)
				protocalId = 2;
			else if (e instanceof IOException)
				protocalId = 4;
			else if (e instanceof OutOfMemoryError)
				protocalId = 6;
			reportRequestError(url, protocalId, e.getMessage());
		}
	}

	@SuppressLint("SimpleDateFormat")
	public static void flush(boolean shouldUpload)
	{
		Utility.LogD("my", "MoliStatHelper flush");
		synchronized(countsLock)
		{
			// Nothing is written when both maps are empty, but an upload still runs if one was
			// asked for.
			if (counts.size() > 0 || durations.size() > 0)
			{
				String path = AppSettings.getAppLogPath();
				File rootDir = new File(path);
				if (!rootDir.exists())
					rootDir.mkdirs();
				// Each flush gets its own file named stat_ plus the current milliseconds;
				// uploadStatFiles picks up files by that prefix.
				path = Utility.combinePath(path, "stat_" + String.valueOf(System.currentTimeMillis()));
				JSONObject json = new JSONObject();
				try
				{
					SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					json.put("time", formater.format(new Date()));
					json.put("version", Utility.getMoliVersionName());
					json.put("uuid", AppSettings.getMyUUID());
					if (counts.size() > 0)
						json.put("count", Utility.toJSONObject(counts));
					if (durations.size() > 0)
						json.put("duration", Utility.toJSONObject(durations));
					String message = json.toString();
					Utility.LogD("MoliLog", message);
					// fileLock is taken inside countsLock here, and uploadStatFiles takes only
					// fileLock, so the locks are never taken in opposite order.
					synchronized(fileLock)
					{
						Utility.saveFile(path, message);
					}
					// The maps are cleared only after saveFile returns. If anything in the try
					// throws, the catch leaves the tallies in place for the next flush.
					counts.clear();
					durations.clear();
					pendingKeyCount = 0;
				}
				catch (final Exception e)
				{
				}
			}
		}
		// The upload is requested only after countsLock has been released.
		if (shouldUpload)
		{
			uploadStatFiles();
		}
	}

	@SuppressLint("SimpleDateFormat")
	public static synchronized void reportDeviceInfo()
	{
		// Holds the class monitor because it is a static synchronized method. Debug builds skip
		// it, like recordCounts.
		if (Utility.DEBUG)
			return ;
		
		String path = AppSettings.getAppLogPath();
		File rootDir = new File(path);
		if (!rootDir.exists())
			rootDir.mkdirs();
		path = Utility.combinePath(path, "stat_" + String.valueOf(System.currentTimeMillis()));
		JSONObject json = new JSONObject();
		try
		{
			SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			json.put("time", formater.format(new Date()));
			json.put("version", Utility.getMoliVersionName());
			json.put("uuid", AppSettings.getMyUUID());
			json.put("os", Build.VERSION.RELEASE);
			json.put("device", "android");
			json.put("devicetype", Utility.isTV() ? "tv" : "mobile");
			json.put("deviceid", AppSettings.getDeviceID());
			json.put("userid", AppSettings.getUserID());
			json.put("app", AppSettings.getAppArg());
			json.put("region", AppSettings.getIpInfoEncoded());
			json.put("model", Build.MODEL);
			json.put("buildboard", Build.BOARD);
			json.put("buildbrand", Build.BRAND);
			json.put("buildcpuabi", Build.CPU_ABI);
			json.put("builddevice", Build.DEVICE);
			json.put("builddisplay", Build.DISPLAY);
			// The catch keeps a missing Build.FINGERPRINT field from aborting the whole report;
			// only that key is left out.
			try
			{
				json.put("buildfingerprint", Build.FINGERPRINT);
			}
			catch(NoSuchFieldError e)
			{
			}
			json.put("buildhost", Build.HOST);
			json.put("buildid", Build.ID);
			json.put("buildmanufacturer", Build.MANUFACTURER);
			json.put("buildproduct", Build.PRODUCT);
			json.put("buildtags", Build.TAGS);
			json.put("buildtype", Build.TYPE);
			json.put("builduser", Build.USER);
			CpuInfo cpuInfo = new CpuInfo();
			json.put("cpuprocessor", cpuInfo.getProcessor());
			json.put("cpufeature", cpuInfo.getFeatures());
			String message = json.toString();
			Utility.LogD("MoliLog", message);
			synchronized(fileLock)
			{
				Utility.saveFile(path, message);
			}
		}
		catch (final Exception e)
		{
		}
		// The upload runs even if writing this file failed, so older stat_ files are still sent.
		uploadStatFiles();
	}

	public static void uploadStatFiles()
	{
		// Nothing is scheduled while Utility.getContextSize() is 0.
		if (Utility.getContextSize() == 0)
			return ;
		Utility.runInBackground(new Runnable() {
			@Override
			public void run() {
				// Inside the background task, checks for a real network before any file is
				// touched.
				if (!Utility.checkRealNetwork())
					return ;
				try
				{
					synchronized(fileLock)
					{
						// Every stat_ file is scanned unless cibnPaidCompleteEvent names an
						// existing file, in which case only that file is considered.
						if(Utility.stringIsEmpty(cibnPaidCompleteEvent) || !new File(cibnPaidCompleteEvent).isFile()){
							File logFile = new File(AppSettings.getAppLogPath());
							if (logFile.exists())
							{
								FilenameFilter filter = new FilenameFilter() {
									@Override
									public boolean accept(File dir, String filename) {
										return filename.startsWith("stat_");
									}
								};
								// listFiles returns null on an I/O error, which the check below
								// treats the same as no files.
								File[] statFiles = logFile.listFiles(filter);
								if (statFiles != null && statFiles.length > 0)
								{
									for(File statFile : statFiles)
									{
										// Only files accepted by AppHelper.checkLogFile are sent.
										// A file is deleted only when uploadFile returns true, so
										// a failed upload stays on disk for the next pass.
										if (AppHelper.checkLogFile(statFile))
										{
											if (HttpRequest.uploadFile(statFile, AppSettings.buildLog2Url(statFile.getName())))
											{
												statFile.delete();
											}
										}
									}
								}
							}
						} else {
							// The single-file branch uses the same check-upload-delete rule for
							// that one path.
							File file = new File(cibnPaidCompleteEvent);
							if(file.exists()){
								if (AppHelper.checkLogFile(file)){
									if (HttpRequest.uploadFile(file, AppSettings.buildLog2Url(file.getName())))
									{
										file.delete();
									}
								}
							}
						}
					}
				}
				catch (final Exception e)
				{
				}
			}
		});
	}

	/**
	 * Per session id, the event type fixed at that id's first event since the last WillPlay.
	 */
	private static HashMap<String, SessionEventType> eventTypes = new HashMap<String, SessionEventType>();
	/**
	 * Per session id, the events seen so far; used to tell whether BeginPlay came before EndPlay.
	 */
	private static HashMap<String, ArrayList<SessionEvent>> eventHistory = new HashMap<String, ArrayList<SessionEvent>>();

	public static void onSessionEvent(String id, SessionEvent event, SessionEventType eventType, PlayItem playItem, PlayListProvider playListProvider)
	{
		onSessionEventWithParams(id, event, eventType, playItem, playListProvider, null);
	}

	public static void onSessionEventWithParams(String id, SessionEvent event, SessionEventType eventType, PlayItem playItem, PlayListProvider playListProvider, Map<String, String> paramsMap)
	{
		SessionEventType presetEventType = eventType;
		boolean shouldReturn = false;
		// WillPlay wipes the state of every id, not only this one, so the eventType passed with it
		// becomes the stored type. Later events for a known id reuse the stored type and ignore
		// their own argument.
		if (event == SessionEvent.WillPlay)
		{
			eventTypes.clear();
			eventHistory.clear();
		}
		else if (eventTypes.containsKey(id))
		{
			presetEventType = eventTypes.get(id);
		}
		ArrayList<SessionEvent> history = eventHistory.get(id);
		// EndPlay drops the id's state and is reported only if BeginPlay was recorded. For
		// example, WillPlay followed by EndPlay sends nothing for the EndPlay.
		if (event == SessionEvent.EndPlay)
		{
			eventTypes.remove(id);
			eventHistory.remove(id);
			if (!(history != null && history.contains(SessionEvent.BeginPlay)))
			{
				shouldReturn = true;
			}
		}
		else
		{
			eventTypes.put(id, presetEventType);
			if (history == null)
			{
				history = new ArrayList<SessionEvent>();
				eventHistory.put(id, history);
			}
			history.add(event);
		}

		if (shouldReturn)
			return ;
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("time", String.valueOf(System.currentTimeMillis()));
		properties.put("etype", String.valueOf(presetEventType.getValue()));

		Utility.LogD("session", "etype = " + presetEventType.name());

		// Video and episode ids are added only for WebVideoPlayItem, the channel id only for
		// LiveChannel, and the playlist id only for WebVideoPlayList.
		if (playItem != null)
		{
			if (playItem instanceof WebVideoPlayItem)
			{
				properties.put("vid", String.valueOf(((WebVideoPlayItem)playItem).getWebVideoId()));
				properties.put("eid", String.valueOf(((WebVideoPlayItem)playItem).getEpisodeId()));
			}
		}
		if (playItem != null)
		{
			if (playItem instanceof LiveChannel)
			{
				properties.put("clid", String.valueOf(((LiveChannel)playItem).channelId));
			}
		}
		if (playListProvider != null)
		{
			if (playListProvider instanceof WebVideoPlayList)
			{
				properties.put("plid", String.valueOf(((WebVideoPlayList)playListProvider).getId()));
			}
		}

		// extData has the shape used by every report method: the arguments without region, then
		// "&region=" and the encoded IP info.
		String extData = AppSettings.getArgumentsWithoutRegion() + "&region=" + AppSettings.getIpInfoEncoded();

		// Uses 0 as the first argument with the caller's id, where the other report methods pass 1
		// with JalroNorApp.getSessionId().
		SessionManager.single().onEvent(0, id, event, paramsMap, properties, extData);
	}

	public static void reportTrackSequence(String url, ArrayList<String> urlSequence, int lastUrlIndex, boolean isSuccessGet)
	{
		try
		{
			// An index of 0 or less returns early, so a sequence that stopped on its first URL is
			// not reported.
			if (urlSequence == null || urlSequence.size() == 0 || lastUrlIndex <= 0)
				return ;
			if (lastUrlIndex >= urlSequence.size())
				lastUrlIndex = urlSequence.size() - 1;
			String urlSequenceString = null;
			// Example: for [a, b, c] with lastUrlIndex 1, the string is "a-b"; an index of 5 is
			// clamped to 2 and gives "a-b-c".
			for (int i = 0; i <= lastUrlIndex; i++)
			{
				if (urlSequenceString == null)
					urlSequenceString = urlSequence.get(i);
				else
					urlSequenceString += "-" + urlSequence.get(i);
			}
			if (Utility.stringIsEmpty(urlSequenceString))
				return ;

			String fileName = Uri.parse(url).getLastPathSegment();
			SessionEvent event = SessionEvent.RequestTrack;
			SessionEventType presetEventType = isSuccessGet ? SessionEventType.Request_OK : SessionEventType.Request_Error;

			Map<String, String> properties = new HashMap<String, String>();
			properties.put("time", String.valueOf(System.currentTimeMillis()));
			properties.put("etype", String.valueOf(presetEventType.getValue()));

			Utility.LogD("session", "etype = " + presetEventType.name());

			HashMap<String, String> paramsMap = new HashMap<String, String>();
			// The joined sequence and the last path segment of url go into params, encoded, while
			// the outcome goes into etype.
			paramsMap.put("M-Track", Utility.encode(urlSequenceString));
			paramsMap.put("M-Path", Utility.encode(fileName));

			String extData = AppSettings.getArgumentsWithoutRegion() + "&region=" + AppSettings.getIpInfoEncoded();

			SessionManager.single().onEvent(1, JalroNorApp.getSessionId(), event, paramsMap, properties, extData);
		}
		catch (Throwable e)
		{
			// Any failure is printed and not passed on to the caller.
			e.printStackTrace();
		}
	}

	public static void reportFlowEvent(SessionEvent event, String fv, String source)
	{
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("time", String.valueOf(System.currentTimeMillis()));
		properties.put("fv", fv);

		HashMap<String, String> paramsMap = null;
		// An empty source leaves params null rather than sending an empty M-Path.
		if (!Utility.stringIsEmpty(source))
		{
			paramsMap = new HashMap<String, String>();
			paramsMap.put("M-Path", Utility.encode(source));
		}

		String extData = AppSettings.getArgumentsWithoutRegion() + "&region=" + AppSettings.getIpInfoEncoded();

		SessionManager.single().onEvent(1, JalroNorApp.getSessionId(), event, paramsMap, properties, extData);
	}

	public static void reportOfflineVideo(WebVideoInfo videoInfo)
	{
		// A null video is ignored. The etype is always the offline data-error type, with the video
		// id attached.
		if (videoInfo == null)
			return ;

		Map<String, String> properties = new HashMap<String, String>();
		properties.put("time", String.valueOf(System.currentTimeMillis()));
		properties.put("vid", String.valueOf(videoInfo.id));
		properties.put("etype", String.valueOf(SessionEventType.DataError_Video_Offline.getValue()));

		String extData = AppSettings.getArgumentsWithoutRegion() + "&region=" + AppSettings.getIpInfoEncoded();

		SessionManager.single().onEvent(1, JalroNorApp.getSessionId(), SessionEvent.DataError, null, properties, extData);
	}

	public static void reportPartnerEvent(AppItem appItem, SessionEventType etype, PlayItem playItem)
	{
		// A null appItem reports nothing. Item ids are attached by the same instanceof rules as in
		// onSessionEventWithParams.
		if (appItem == null)
			return ;

		Map<String, String> properties = new HashMap<String, String>();
		properties.put("time", String.valueOf(System.currentTimeMillis()));
		properties.put("appid", String.valueOf(appItem.id));
		properties.put("etype", String.valueOf(etype.getValue()));

		if (playItem != null)
		{
			if (playItem instanceof WebVideoPlayItem)
			{
				properties.put("vid", String.valueOf(((WebVideoPlayItem)playItem).getWebVideoId()));
				properties.put("eid", String.valueOf(((WebVideoPlayItem)playItem).getEpisodeId()));
			}
		}
		if (playItem != null)
		{
			if (playItem instanceof LiveChannel)
			{
				properties.put("clid", String.valueOf(((LiveChannel)playItem).channelId));
			}
		}

		String extData = AppSettings.getArgumentsWithoutRegion() + "&region=" + AppSettings.getIpInfoEncoded();

		SessionManager.single().onEvent(1, JalroNorApp.getSessionId(), SessionEvent.Partner, null, properties, extData);
	}

	public static void reportPageView(String page, Object pageValue, String from, Object fromValue)
	{
		Utility.LogD("my", String.format("onPageView page=%s, value=%s, from=%s, fromvalue=%s", Utility.checkNullString(page), pageValue == null ? "" : String.valueOf(pageValue), Utility.checkNullString(from), fromValue == null ? "" : String.valueOf(fromValue)));
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("time", String.valueOf(System.currentTimeMillis()));
		properties.put("page", page);
		// A null pageValue or fromValue becomes an empty string, and only fromvalue is encoded.
		properties.put("value", pageValue == null ? "" : String.valueOf(pageValue));
		properties.put("from", Utility.checkNullString(from));
		properties.put("fromvalue", Utility.encode(fromValue == null ? "" : String.valueOf(fromValue)));

		String extData = AppSettings.getArgumentsWithoutRegion() + "&region=" + AppSettings.getIpInfoEncoded();

		SessionManager.single().onEvent(1, JalroNorApp.getSessionId(), SessionEvent.PageView, null, properties, extData);
	}

	public static void reportActionPairs(String action, String[] key, String[] value)
	{
		reportAction(action, key, value, null);
	}

	public static void reportAction(String action, String[] key, String[] value, Map<String, String> paramsMap)
	{
		if (paramsMap == null)
			paramsMap = new HashMap<String, String>();
		// Pairs are added only when both arrays are non-null and of equal length; otherwise only
		// time and action are sent. A map passed by the caller is changed in place.
		if (key != null && value != null && key.length == value.length)
		{
			for(int i = 0;i < key.length;i++)
			{
				paramsMap.put(key[i], Utility.encode(Utility.checkNullString(value[i])));
			}
		}

		reportActionMap(action, paramsMap);
	}

	public static void reportActionMap(String action, Map<String, String> paramsMap)
	{
		if (paramsMap == null)
			paramsMap = new HashMap<String, String>();
		// time and action replace any keys of the same name. The map is passed as the properties
		// argument, with null params.
		paramsMap.put("time", String.valueOf(System.currentTimeMillis()));
		paramsMap.put("action", Utility.encode(action));

		String extData = AppSettings.getArgumentsWithoutRegion() + "&region=" + AppSettings.getIpInfoEncoded();

		SessionManager.single().onEvent(1, JalroNorApp.getSessionId(), SessionEvent.Action, null, paramsMap, extData);
	}

	public static void reportActionFrom(String source, String extData, Map<String, String> paramsMap)
	{
		if (paramsMap == null)
			paramsMap = new HashMap<String, String>();
		paramsMap.put("time", String.valueOf(System.currentTimeMillis()));
		paramsMap.put("source", Utility.checkNullString(source));

		// extData from the caller is kept in front and joined with "&" to the usual arguments and
		// region.
		if (Utility.stringIsEmpty(extData))
			extData = AppSettings.getArgumentsWithoutRegion() + "&region=" + AppSettings.getIpInfoEncoded();
		else
			extData = extData + "&" + AppSettings.getArgumentsWithoutRegion() + "&region=" + AppSettings.getIpInfoEncoded();

		SessionManager.single().onEvent(1, JalroNorApp.getSessionId(), SessionEvent.Action, null, paramsMap, extData);
	}

	/**
	 * Public and not final. uploadStatFiles reads its current value as a file path, and when it
	 * names an existing file only that file is uploaded.
	 */
	public static String cibnPaidCompleteEvent = "CIBNPaidComplete";
	public static String cibnPaidPreviewCompletedEvent = "CIBNPaidPreviewCompleted";
	public static String cibnPaidPayClickEvent = "CIBNPaidPayClick";
	public static String cibnPaidPlayClickEvent = "CIBNPaidPlayClick";

	public static String youkuAdEvent = "youku_ad";
	public static String youkuPlayerEvent = "youku_player";
	public static String youkuLoadFailEvent = "youku_loadfail";
	public static String youkuPlayErrorEvent = "youku_playerror";

	public static String metroSource = "metro";
}
