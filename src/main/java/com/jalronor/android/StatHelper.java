/*
 * Collects usage statistics in two ways: counters kept in memory and written out as JSON files,
 * and events passed straight to SessionTracker. The counters are nested as event name, key, value
 * and count. countKeys updates them on a background task, flush writes them to a "stat_" file in
 * the app log directory and clears them, and uploadStatFiles sends those files and deletes each
 * one whose upload succeeds. countLock guards the counter maps, and fileLock keeps a write in this
 * class apart from a directory scan and upload. The other methods each build a body map and an
 * argument string with the region appended, then call SessionTracker. Play sessions also keep
 * per-session state that a WillPlay event resets.
 */
package com.jalronor.android;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Build;

import com.belnovio.android.tracking.TrackDetail;
import com.belnovio.android.tracking.TrackEvent;
import com.belnovio.android.tracking.SessionTracker;
import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.player.CpuInfo;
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

public final class StatHelper {
	/**
	 * Number of distinct event/key/value entries created since the last successful flush. It goes
	 * up only when a value is seen for the first time, and flush resets it to zero.
	 */
	private static int entryCount = 0;
	/**
	 * Nesting is event name, then key, then value, then occurrences. For example, calling
	 * countType("Play","hd") twice gives {"Play":{"type":{"hd":2}}}.
	 */
	private static HashMap<String, HashMap<String, HashMap<String, Integer>>> counts = new HashMap<String, HashMap<String, HashMap<String, Integer>>>();
	/**
	 * Same nesting as counts but holds Long totals. This class only serializes and clears it.
	 */
	private static HashMap<String, HashMap<String, HashMap<String, Long>>> durations = new HashMap<String, HashMap<String, HashMap<String, Long>>>();
	
	/**
	 * Guards counts, durations and entryCount. The background counting task and flush both take
	 * it, because flush reads and clears the same maps.
	 */
	private static Object countLock = new Object();
	/**
	 * Held while a stat file is saved and while files are scanned, uploaded and deleted, so this
	 * class never uploads a file it is still writing. flush takes it inside countLock, and no
	 * method here takes the two locks in the opposite order.
	 */
	private static Object fileLock = new Object();
	
	/**
	 * The detail recorded for each session id. Later events in the same session report this detail
	 * instead of the one they pass in.
	 */
	private static HashMap<String, TrackDetail> lastDetails = new HashMap<String, TrackDetail>();
	/**
	 * Events recorded per session since the last WillPlay. EndPlay looks for BeginPlay here to
	 * decide whether to report.
	 */
	private static HashMap<String, ArrayList<TrackEvent>> sessionEvents = new HashMap<String, ArrayList<TrackEvent>>();
	
	public static void countType(String eventName, String type) {
		countKeys(eventName, new String[] {"type"}, new String[] {type});
	}
	
	/**
	 * keys and values are parallel arrays, and pair i adds one to
	 * counts[eventName][keys[i]][values[i]]. The call does nothing in debug builds or when the
	 * arrays are null, empty or of different lengths. Because the update runs asynchronously, a
	 * flush issued right after this call may not yet contain it.
	 */
	public static void countKeys(final String eventName, final String[] keys, final String[] values) {
		if (Utility.DEBUG || keys == null || values == null || keys.length == 0 || keys.length != values.length) {
			return;
		}
		Utility.runInBackgroundAsync(new Runnable() {
			@Override
			public void run() {
				synchronized(countLock) {
					HashMap<String, HashMap<String, Integer>> keyMap = counts.get(eventName);
					if (keyMap == null) {
						keyMap = new HashMap<String, HashMap<String, Integer>>();
						counts.put(eventName, keyMap);
					}
					for (int i=0; i<keys.length; i++) {
						HashMap<String, Integer> valueMap = keyMap.get(keys[i]);
						if (valueMap == null) {
							valueMap = new HashMap<String, Integer>();
							keyMap.put(keys[i], valueMap);
						}
						
						// A value seen for the first time starts from zero and is counted once in
						// entryCount.
						Integer count = valueMap.get(values[i]);
						if (count == null) {
							count = 0;
							StatHelper.entryCount++;
						}
						count = count + 1;
						valueMap.put(values[i], count);
					}
				}
			}
		});
	}

	/**
	 * Counts a RequestError whose errorId joins the code, host and last path segment with
	 * underscores. For example, code 404 on host h with path /api/list gives "404_h_list". Nothing
	 * is counted unless Utility.ACTIVATED is set.
	 */
	public static void requestError(String url, int code, String message) {
		if (!Utility.ACTIVATED)
			return;
		// Any Throwable from parsing the URL or building the id is swallowed, so reporting cannot
		// disturb the caller's own error handling.
		try {
			Uri uri = Uri.parse(url);
			countKeys("RequestError", new String[] {"errorId", "errorMessage"}, 
					new String[] {String.valueOf(code) + "_" + uri.getHost() + "_" + uri.getLastPathSegment(), Utility.checkNullString(message)});
		} catch (Throwable e) {
			
		}
	}

	/**
	 * The subclass tests come before the IOException test because UnknownHostException,
	 * SocketTimeoutException and SocketException are all IOExceptions. A timeout therefore maps to
	 * 3, not 4. OutOfMemoryError maps to 6 and anything else to 5. A null throwable is ignored.
	 */
	public static void requestException(String url, Throwable e) {
		if (e == null)
			return;
		// error code by exception type
		requestError(url, e instanceof UnknownHostException ? 7 : e instanceof SocketTimeoutException ? 3 : e instanceof SocketException ? 2 : e instanceof IOException ? 4 : (e instanceof OutOfMemoryError ? 6 : 5), e.getMessage());
	}

	/**
	 * Accepts only names with the "stat_" prefix that flush and logDeviceInfo give their files, so
	 * other files in the log directory are never uploaded.
	 */
	private static FilenameFilter filter = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String filename) {
			if (filename.startsWith("stat_"))
				return true;
			return false;
		}
	};

	/**
	 * Writes a file only when a counter map has content. The file is named "stat_" plus the
	 * current milliseconds. The maps are cleared only after saveFile returns without an exception,
	 * so on a JSON or save failure the counters are kept for the next flush. The upload runs after
	 * countLock is released.
	 */
	@SuppressLint("SimpleDateFormat")
	public static void flush(boolean uploadLogs) {
		Utility.LogD("my", "MoliStatHelper flush");
		synchronized(countLock) {
			if (counts.size() > 0 || durations.size() > 0) {
				String catchPath = AppSettings.getAppLogPath();
				File logCatchDir = new File(catchPath);
				if (!logCatchDir.exists()) {
					logCatchDir.mkdirs();
				}
				String filePath = Utility.combinePath(catchPath, "stat_" + String.valueOf(System.currentTimeMillis()));
				
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
					jsonObject.put("version", Utility.getMoliVersionName());
					jsonObject.put("uuid", AppSettings.getMyUUID());
					if (counts.size() > 0)
						jsonObject.put("count", Utility.toJSONObject(counts));
					if (durations.size() > 0)
						jsonObject.put("duration", Utility.toJSONObject(durations));

					String jsonString = jsonObject.toString();
					Utility.LogD("MoliLog", jsonString);
					
					synchronized(fileLock) {
						Utility.saveFile(filePath, jsonString);
					}
					// Clearing after the save means every count is either in a written file or
					// still in memory.
					counts.clear();
					durations.clear();
					entryCount = 0;
				} catch (Exception e) {

				}
			}
		}
		// The upload is requested even when nothing new was written, so files left by earlier
		// failed uploads get another try.
		if (uploadLogs)
			uploadStatFiles();
	}
	/**
	 * Writes one stat file describing the OS, device type, ids, region, build fields and CPU, and
	 * skips everything in debug builds. It then always asks for an upload, even if building or
	 * saving the JSON failed. Being static synchronized, concurrent calls run one at a time.
	 */
	@SuppressLint("SimpleDateFormat")
	synchronized public static void logDeviceInfo() {
		if (Utility.DEBUG)
			return;
		String catchPath = AppSettings.getAppLogPath();
		File logCatchDir = new File(catchPath);
		if (!logCatchDir.exists()) {
			logCatchDir.mkdirs();
		}
		String filePath = Utility.combinePath(catchPath, "stat_" + String.valueOf(System.currentTimeMillis()));
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			jsonObject.put("version", Utility.getMoliVersionName());
			jsonObject.put("uuid", AppSettings.getMyUUID());
			jsonObject.put("os", Build.VERSION.RELEASE);
			jsonObject.put("device", "android");
			jsonObject.put("devicetype", Utility.isTV() ? "tv" : "mobile");
			jsonObject.put("deviceid", AppSettings.getDeviceID());
			jsonObject.put("userid", AppSettings.getUserID());
			jsonObject.put("app", AppSettings.getAppArg());
			jsonObject.put("region", AppSettings.getIpInfoEncoded());
			
			jsonObject.put("model", android.os.Build.MODEL);
			jsonObject.put("buildboard", android.os.Build.BOARD);
			jsonObject.put("buildbrand", android.os.Build.BRAND);
			jsonObject.put("buildcpuabi", android.os.Build.CPU_ABI);
			jsonObject.put("builddevice", android.os.Build.DEVICE);
			jsonObject.put("builddisplay", android.os.Build.DISPLAY);
			// FINGERPRINT has its own try so that, if the field is missing at runtime, only that
			// key is dropped and the rest of the record is still saved.
			try {
				jsonObject.put("buildfingerprint", android.os.Build.FINGERPRINT);
			} catch (NoSuchFieldError e) {
				
			}
			jsonObject.put("buildhost", android.os.Build.HOST);
			jsonObject.put("buildid", android.os.Build.ID);
			jsonObject.put("buildmanufacturer", android.os.Build.MANUFACTURER);
			jsonObject.put("buildproduct", android.os.Build.PRODUCT);
			jsonObject.put("buildtags", android.os.Build.TAGS);
			jsonObject.put("buildtype", android.os.Build.TYPE);
			jsonObject.put("builduser", android.os.Build.USER);
			CpuInfo cpuInfo = new CpuInfo();
			jsonObject.put("cpuprocessor", cpuInfo.getProcessor());
			jsonObject.put("cpufeature", cpuInfo.getFeatures());
			String jsonString = jsonObject.toString();
			Utility.LogD("MoliLog", jsonString);
			
			synchronized(fileLock) {
				Utility.saveFile(filePath, jsonString);
			}
		} catch (Exception e) {

		}
		uploadStatFiles();
	}
	/**
	 * Returns at once when Utility.getContextSize() is 0, and otherwise does the work on a
	 * background task that stops if there is no real network. Each file that passes
	 * AppHelper.checkLogFile is uploaded to a URL built from its name and deleted only when the
	 * upload reports success. A failed file stays on disk for the next call.
	 */
	public static void uploadStatFiles() {
		if (Utility.getContextSize() == 0)
			return;
		Utility.runInBackground(new Runnable() {
			@Override
			public void run() {
				if (!Utility.checkRealNetwork()) {
					return;
				}
				try {
					synchronized (fileLock) {
						// When CIBN_PAID_COMPLETE names an existing file, only that single file
						// is uploaded instead of scanning the log directory.
						if (Utility.stringIsEmpty(StatHelper.CIBN_PAID_COMPLETE) || !new File(StatHelper.CIBN_PAID_COMPLETE).isFile()) {
							File logCatchDir = new File(AppSettings.getAppLogPath());
							if (logCatchDir.exists()) {
								// listFiles can return null, for example when the directory cannot
								// be read, hence the null check.
								File[] files = logCatchDir.listFiles(filter);
								if (files != null && files.length > 0) {
									for (File file : files) {
										if (AppHelper.checkLogFile(file)) {
											if (HttpRequest.uploadFile(file, AppSettings.buildLog2Url(file.getName()))) {
												file.delete();
											}
										}
									}
								}
							}
						} else {
							File f = new File(StatHelper.CIBN_PAID_COMPLETE);
							if (f.exists()) {
								if (AppHelper.checkLogFile(f)) {
									if (HttpRequest.uploadFile(f, AppSettings.buildLog2Url(f.getName()))) {
										f.delete();
									}
								}
							}
						}
					}
				} catch (Exception e) {

				}
			}
		});
	}

	/**
	 * Same as sessionEventWithParams with no extra parameters.
	 */
	public static void sessionEvent(String sessionId, TrackEvent event, TrackDetail detail, PlayItem item, PlayListProvider provider) {
		sessionEventWithParams(sessionId, event, detail, item, provider, null);
	}
	
	/**
	 * WillPlay clears the state of every session and then stores its own detail. Each later event
	 * in that session reports the stored detail, so a WillPlay with detail A followed by a
	 * BeginPlay with detail B reports A both times. EndPlay removes the session's state and is
	 * reported only if BeginPlay was recorded earlier. detail must be non-null unless a stored
	 * detail replaces it, because getCode is called on it.
	 */
	public static void sessionEventWithParams(String sessionId, TrackEvent event, TrackDetail detail, PlayItem item, PlayListProvider provider, Map<String, String> params) {
		if (event == TrackEvent.WillPlay) {
			lastDetails.clear();
			sessionEvents.clear();
		} else {
			if (lastDetails.containsKey(sessionId)) {
				detail = lastDetails.get(sessionId);
			}
		}
		
		// The list is read before EndPlay removes it, so the BeginPlay check still sees the
		// session's history.
		ArrayList<TrackEvent> events = sessionEvents.get(sessionId);
		if (event == TrackEvent.EndPlay) {
			lastDetails.remove(sessionId);
			sessionEvents.remove(sessionId);
			if (events == null || !events.contains(TrackEvent.BeginPlay))
				return;
		} else {
			lastDetails.put(sessionId, detail);
			if (events == null) {
				events = new ArrayList<TrackEvent>();
				sessionEvents.put(sessionId, events);
			}
			events.add(event);
		}
		
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("time", String.valueOf(System.currentTimeMillis()));

		body.put("etype", String.valueOf(detail.getCode()));
		Utility.LogD("session", "etype = " + detail.name());
		// The ids sent depend on the runtime type: video and episode ids for web video items, and
		// the channel id for live channels.
		if (item != null && (item instanceof WebVideoPlayItem)) {
			body.put("vid", String.valueOf(((WebVideoPlayItem)item).getWebVideoId()));
			body.put("eid", String.valueOf(((WebVideoPlayItem)item).getEpisodeId()));
		}
		if (item != null && (item instanceof LiveChannel)) {
			body.put("clid", String.valueOf(((LiveChannel)item).channelId));
		}
		if (provider != null && (provider instanceof WebVideoPlayList)) {
			body.put("plid", String.valueOf(((WebVideoPlayList)provider).getId()));
		}
		
		String argString = AppSettings.getArgumentsWithoutRegion() + "&region=" + AppSettings.getIpInfoEncoded();
		SessionTracker.getInstance().track(0, sessionId, event, params, body, argString);
	}
	
	/**
	 * Joins the first n+1 range entries with "-", with n clamped to the last index. For example,
	 * ["a","b","c"] with n=5 becomes n=2 and gives "a-b-c", while n=1 gives "a-b". Nothing is sent
	 * when n <= 0 or the list is empty. The range and the URL's last path segment go out as
	 * encoded M-Track and M-Path parameters. Any Throwable is printed instead of thrown.
	 */
	public static void trackSourceRange(String url, ArrayList<String> sourceRange, int n, boolean ok) {
		try {
			if (sourceRange == null || sourceRange.size() == 0 || n <= 0)
				return;
			if (n >= sourceRange.size())
				n = sourceRange.size() - 1;
				
			String range = null;
			for (int i=0; i<=n; i++) {
				if (range == null)
					range = sourceRange.get(i);
				else
					range = range + "-" + sourceRange.get(i);
			}
			if (Utility.stringIsEmpty(range))
				return;
			
			String path = Uri.parse(url).getLastPathSegment();
			
			TrackEvent event = TrackEvent.RequestTrack;
			TrackDetail detail = ok ? TrackDetail.Request_OK : TrackDetail.Request_Error;
			
			HashMap<String, String> paths = new HashMap<String, String>();
			
			HashMap<String, String> body = new HashMap<String, String>();
			body.put("time", String.valueOf(System.currentTimeMillis()));

			body.put("etype", String.valueOf(detail.getCode()));
			Utility.LogD("session", "etype = " + detail.name());
			paths.put("M-Track", Utility.encode(range));
			paths.put("M-Path", Utility.encode(path));
			
			String argString = AppSettings.getArgumentsWithoutRegion() + "&region=" + AppSettings.getIpInfoEncoded();
			SessionTracker.getInstance().track(1, JalroNorApp.getSessionId(), event, paths, body, argString);
		} catch(Throwable e) {
			e.printStackTrace();			
		}
	}

	/**
	 * M-Path is sent only when extra is non-empty, otherwise params stays null.
	 */
	public static void trackFv(TrackEvent event, String fv, String extra) {
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("time", String.valueOf(System.currentTimeMillis()));

		body.put("fv", fv);

		HashMap<String, String> params = null;
		if (!Utility.stringIsEmpty(extra)) {
			params = new HashMap<String, String>();
			params.put("M-Path", Utility.encode(extra));
		}
		String argString = AppSettings.getArgumentsWithoutRegion() + "&region=" + AppSettings.getIpInfoEncoded();
		SessionTracker.getInstance().track(1, JalroNorApp.getSessionId(), event, params, body, argString);

	}
	
	/**
	 * Reports a DataError carrying the video id and the Video_Offline detail code. A null info
	 * sends nothing.
	 */
	public static void offlineError(WebVideoInfo offlineInfo) {
		if (offlineInfo == null)
			return;
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("time", String.valueOf(System.currentTimeMillis()));

		body.put("vid", String.valueOf(offlineInfo.id));
		body.put("etype", String.valueOf(TrackDetail.DataError_Video_Offline.getCode()));			
		
		String argString = AppSettings.getArgumentsWithoutRegion() + "&region=" + AppSettings.getIpInfoEncoded();
		SessionTracker.getInstance().track(1, JalroNorApp.getSessionId(), TrackEvent.DataError, null, body, argString);
	}
	
	/**
	 * Sends a Partner event with the app id and the detail code, plus video and episode ids or the
	 * channel id depending on the item's type. A null app sends nothing, and detail must be
	 * non-null.
	 */
	public static void partnerEvent(AppItem app, TrackDetail detail, PlayItem item) {
		if (app == null)
			return;
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("time", String.valueOf(System.currentTimeMillis()));

		body.put("appid", String.valueOf(app.id));
		body.put("etype", String.valueOf(detail.getCode()));
		if (item != null && (item instanceof WebVideoPlayItem)) {
			body.put("vid", String.valueOf(((WebVideoPlayItem)item).getWebVideoId()));
			body.put("eid", String.valueOf(((WebVideoPlayItem)item).getEpisodeId()));
		}
		if (item != null && (item instanceof LiveChannel)) {
			body.put("clid", String.valueOf(((LiveChannel)item).channelId));
		}
		
		String argString = AppSettings.getArgumentsWithoutRegion() + "&region=" + AppSettings.getIpInfoEncoded();
		SessionTracker.getInstance().track(1, JalroNorApp.getSessionId(), TrackEvent.Partner, null, body, argString);
	}
	
	/**
	 * A null value or fromvalue becomes "". Only fromvalue is URL-encoded, while page and value go
	 * into the body as they are.
	 */
	public static void pageView(String page, Object value, String from, Object fromvalue) {
		Utility.LogD("my", String.format("onPageView page=%s, value=%s, from=%s, fromvalue=%s", 
				Utility.checkNullString(page), value == null ? "" : String.valueOf(value), 
				Utility.checkNullString(from), fromvalue == null ? "" : String.valueOf(fromvalue)));

		HashMap<String, String> body = new HashMap<String, String>();
		body.put("time", String.valueOf(System.currentTimeMillis()));

		body.put("page", page);
		body.put("value", value == null ? "" : String.valueOf(value));
		body.put("from", Utility.checkNullString(from));
		body.put("fromvalue", Utility.encode(fromvalue == null ? "" : String.valueOf(fromvalue)));
		
		
		String argString = AppSettings.getArgumentsWithoutRegion() + "&region=" + AppSettings.getIpInfoEncoded();
		SessionTracker.getInstance().track(1, JalroNorApp.getSessionId(), TrackEvent.PageView, null, body, argString);
	}

	/**
	 * Sends an Action event straight away through actionWithKeys, passing no caller map. It does
	 * not touch the in-memory counters.
	 */
	public static void countKeysNoMap(String eventName, String[] keyNames, String[] keyValues) {
		actionWithKeys(eventName, keyNames, keyValues, null);
	}
	
	/**
	 * Each value is null-checked and encoded before it is put under its key. If the arrays are
	 * missing or differ in length, the keys are dropped but the action is still sent. A map passed
	 * in is modified in place.
	 */
	public static void actionWithKeys(String eventName, String[] keyNames, String[] keyValues, Map<String, String> params) {
		if (params == null)
			params = new HashMap<String, String>();
		if (keyNames != null && keyValues != null && keyNames.length == keyValues.length) {
			for (int i=0; i<keyNames.length; i++) {
				params.put(keyNames[i], Utility.encode(Utility.checkNullString(keyValues[i])));
			}
		}
		action(eventName, params);
	}
	
	/**
	 * Adds time and the encoded action name to the given map, which the caller therefore sees
	 * changed, and sends it as the body of an Action event.
	 */
	public static void action(String name, Map<String, String> params) {
		if (params == null)
			params = new HashMap<String, String>();
		
		params.put("time", String.valueOf(System.currentTimeMillis()));
		params.put("action", Utility.encode(name));

		String appArg = AppSettings.getArgumentsWithoutRegion() + "&region=" + AppSettings.getIpInfoEncoded();
		SessionTracker.getInstance().track(1, JalroNorApp.getSessionId(), TrackEvent.Action, null, params, appArg);
	}
	
	/**
	 * A non-empty appArg goes in front of the usual argument string, joined with "&". The name is
	 * sent as the "source" value under the Action event.
	 */
	public static void source(String name, String appArg, Map<String, String> params) {
		if (params == null)
			params = new HashMap<String, String>();
		
		params.put("time", String.valueOf(System.currentTimeMillis()));
		params.put("source", Utility.checkNullString(name));

		String argString = Utility.stringIsEmpty(appArg) ? AppSettings.getArgumentsWithoutRegion() + "&region=" + AppSettings.getIpInfoEncoded() : 
			appArg + "&" + AppSettings.getArgumentsWithoutRegion() + "&region=" + AppSettings.getIpInfoEncoded();
		SessionTracker.getInstance().track(1, JalroNorApp.getSessionId(), TrackEvent.Action, null, params, argString);
	}

	/**
	 * Used by uploadStatFiles as a file path when it names an existing file, as well as being an event name.
	 */
	public static String CIBN_PAID_COMPLETE = "CIBNPaidComplete";
	
	public static String CIBN_PAID_PREVIEW_COMPLETED = "CIBNPaidPreviewCompleted";
	public static String CIBN_PAID_PAY_CLICK = "CIBNPaidPayClick";
	public static String CIBN_PAID_PLAY_CLICK = "CIBNPaidPlayClick";
	
	public static String YOUKU_AD = "youku_ad";
	public static String YOUKU_PLAYER = "youku_player";
	public static String YOUKU_LOADFAIL = "youku_loadfail";
	public static String YOUKU_PLAYERROR = "youku_playerror";
	
	public static String METRO = "metro";
}
