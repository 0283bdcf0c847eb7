/*
 * Collects playback statistics for one video session in static state and reports them as URL query
 * strings and as analytics events. The player drives it through a fixed sequence: init() and
 * initAd() reset counters, onVVBegin() reports the start, play(), onLoadingToPlayEnd() and pause()
 * measure opening and watch time, the loading and quality-change hooks append buffering events,
 * and onVVEnd() reports everything at the end. Event builders share the same helpers:
 * getUtPublicParams() for device fields, the IGetExtraParams listener for video metadata, and
 * resultMap/domainResult for experience strings. Each UT event is sent only when
 * ReleaseConfig.PLAYER_SDK_ALI_UA_SWITCH is on, while mPlayStatCallback always receives the built
 * map.
 */
package com.youku.player.statis.vv;

import android.content.Context;
import android.text.TextUtils;

import com.ta.utdid2.device.UTDevice;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;
import com.youku.antitheftchain.interfaces.AntiTheftChainClientType;
import com.youku.player.ExtraParamsListener;
import com.youku.player.PlayStatCallback;
import com.youku.player.base.api.URLContainer;
import com.youku.player.base.logger.LG;
import com.youku.player.base.utils.P2PAcceleraterUtils;
import com.youku.player.base.utils.StringUtil;
import com.youku.player.base.utils.Util;
import com.youku.player.entity.VideoInfoUPS;
import com.youku.player.manager.AppContext;
import com.youku.player.manager.datasource.PlayerDataSource;
import com.youku.player.setting.PlayerCCode;
import com.youku.player.setting.PlayerSettings;
import com.youku.player.setting.ReleaseConfig;
import com.youku.player.statis.advert.Advert;
import com.youku.player.utils.DeviceInfo;
import com.youku.player.utils.PackageUtils;
import com.youku.player.utils.SystemInfo;
import com.youku.player.utils.YunosUUID;
import com.youku.upsplayer.module.AntiTheftChainUtLogType;
import com.youku.upsplayer.module.UtAntiTheaftBean;
import com.youku.upsplayer.util.AntiTheftChainUtUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Every member is static, so all player components share one set of counters; only one session can
 * be measured at a time, and init() must run before each new video or the previous session's
 * values leak into it.
 */
public class Track {

	public static final int MAX_COUNT_CDN = 420;
	public static String TAG = "Track";
	public static String TAG_SPECIAL_DEBUG = "CDN";
	private static final int posWeight = 5;// 节点与节点之间gap
	/**
	 * Video id stored by onVVBeginAPI; the ad and error events read it instead of taking an id
	 * argument.
	 */
	public static String vid;

	/**
	 * Resets the per-video measurements so the next play() starts the opening timer again. Ad
	 * fields are left to initAd(), and resultMap, domainResult and the CDN window state are not
	 * touched here; the first two are emptied at the end of onVVEndAPI instead.
	 */
	public static void init() {
		LG.d(TAG, "init");
		trackLoadingToPlayStart = true;
		trackLoadingToPlayEnd = false;
		loadingToPlayStartTime = 0;

		playStartedTime = 0;
		playEndTime = 0;
		playTime = 0;
		isCompleted = false;
		trackPlayLoading = false;
		playLoadingEvents = "";
		beforeDuration = "";
		stageStarted = false;
		videoQualityToSDTimes = 0;
		videoQualityToHDTimes = 0;
		videoQualityToHD2Times = 0;
		videoQualityToSDLoadingTime = 0;
		videoQualityToHDLoadingTime = 0;
		videoQualityToHD2LoadingTime = 0;
		trackChangeVideoQualtiy = false;
		changeVideoQualityStartTime = 0;
		startPlayPosition = 0;
		seekCount = 0;
		pauseTime = 0;

		playLoadingStartLocalTime = "";
		videoDuration = 0;
		loadingTimes = 0;
		seekPosition = 0;
		playLoadingStartTime = 0;

		cdnLoadingEvents = "";
	}

	/**
	 * Resets the ad fields that the VV begin and end events copy into ad_cnt, ads_sus, ads_sid and
	 * ads_duration, and re-arms the ADSTART log in sendAliAdStartStatic.
	 */
	public static void initAd() {
		adCount = 0;
		IE = "";
		ADSusUrl = "";
		AdDuration = "";
		pauseTimes = 0;
		AdPlayTime = 0;
		adSendUtAnti = false;
	}

	/**
	 * Opening time in milliseconds, formatted with two decimals, e.g. 1234 ms becomes "1234.00";
	 * onVVEndAPI sends "0.00" when it was never measured.
	 */
	public static String beforeDuration;
	public static boolean trackLoadingToPlayStart;// 标记是否开始统计打开视频时间(即buffer start)
	public static boolean trackLoadingToPlayEnd;// 标记是否结束统计打开视频时间(即buffer end)
	/**
	 * Ends the opening measurement started by the first play(): it records the elapsed time, then
	 * calls play() again, and that second call finds isFirstLoaded() true and starts the
	 * watch-time stage. It has no effect unless play() armed trackLoadingToPlayEnd, so a repeated
	 * call records nothing.
	 */
	public static void onLoadingToPlayEnd() {
		LG.d(TAG, "trackLoadingToPlayEnd = " + trackLoadingToPlayEnd);
		if (trackLoadingToPlayEnd) {
			trackLoadingToPlayEnd = false;
			// nanoTime divided twice by 1000 gives monotonic milliseconds, which is the clock
			// every duration in this class subtracts; the values only make sense as differences,
			// not as wall-clock times.
			long CurrentTime = System.nanoTime() /1000 / 1000 ;
			beforeDuration = String.format("%.2f",
					(float) (CurrentTime - loadingToPlayStartTime));
			LG.d(TAG,
					"beforeDuration :" + beforeDuration + " CurrentTime : "
							+ CurrentTime);
			play();
		}
	}

	/**
	 * Monotonic millisecond time at which the first play() began the opening measurement.
	 */
	private static long loadingToPlayStartTime;
	/**
	 * True only once the opening phase has finished, i.e. play() cleared the start flag and
	 * onLoadingToPlayEnd() cleared the end flag; a pause() during opening sets the start flag
	 * again, so this turns false until the next opening completes.
	 */
	public static boolean isFirstLoaded() {
		return trackLoadingToPlayStart == false
				&& trackLoadingToPlayEnd == false;
	}

	/**
	 * Monotonic milliseconds at which the current play stage began and the last stage ended;
	 * playEndTime stays 0 until the first pause(), which is how play() and pauseAndExit() know
	 * there is no pause gap to add yet.
	 */
	private static long playStartedTime = 0;
	private static long playEndTime = 0;
	/**
	 * True while a play stage is running; play() and pause() flip it so that each stage's time is
	 * added to playTime exactly once.
	 */
	private static boolean stageStarted = false;

	/**
	 * Total watched time in milliseconds, summed over stages by pause(); reported in seconds.
	 */
	public static long playTime = 0;
	
	/**
	 * Total paused time in milliseconds, summed from each gap between a pause() and the next
	 * play() or the session end.
	 */
	public static long	pauseTime = 0;
	
	public static boolean isCompleted = false;

	private static boolean trackPlayLoading = false;
	/**
	 * Zero means no buffering is open; onPlayLoadingStart uses that to ignore a second start, and
	 * onPlayLoadingEnd uses it to drop an end without a start.
	 */
	private static long playLoadingStartTime = 0;// ms
	private static long playLoadingPosition = 0;// ms
						
	/**
	 * Buffering events as "position,duration|" pairs, position in seconds and duration in
	 * milliseconds, e.g. "83.50,1200.00|"; onVVEndAPI removes the trailing bar before sending.
	 */
	public static String playLoadingEvents = "";

	public static void setTrackPlayLoading(boolean trackPlayLoading) {
		Track.trackPlayLoading = trackPlayLoading;
	}

	/**
	 * Opens a buffering measurement at the given playback position in milliseconds. It does so
	 * only while buffering is tracked and fewer than 20 events were recorded, and only if none is
	 * already open.
	 */
	public static void onPlayLoadingStart(long position) {
		if (trackPlayLoading && loadingTimes < MAX_TIMES_FOR_TRACK_LOADING_EVENTS) {
			LG.d(TAG, "onPlayLoadingStart playLoadingStartTime = "
					+ playLoadingStartTime);
			if (playLoadingStartTime == 0) {
				playLoadingStartTime = System.nanoTime() /1000 / 1000 ;
				LG.d(TAG, "onPlayLoadingStart :" + playLoadingStartTime);
				playLoadingPosition = position;
				LG.d(TAG, "onPlayLoadingStart playLoadingPosition = "+playLoadingPosition/1000+" seekPosition = "+seekPosition/1000);
				// Buffering within 10 seconds of the last seek target is treated as part of the
				// seek: the start is dropped and both fields are cleared, so the matching
				// onPlayLoadingEnd finds a start time of 0 and records nothing. Example: seek to
				// 60000 ms, buffering at 65000 ms, difference 5000, skipped.
				if(seekPosition>0 && Math.abs(playLoadingPosition-seekPosition)<=10*1000){
					playLoadingStartTime = 0;
					playLoadingPosition = 0;
					return;
				}
				//统计Buffering的本地时间戳
				long currentPlayTime = System.currentTimeMillis() / 1000;
				// Each kept start also appends its wall-clock time in epoch seconds, giving the
				// "a|b|" list that onVVEndAPI sends as play_rates.
				playLoadingStartLocalTime += (String.valueOf(currentPlayTime) + "|");
				
			} else {
				return;
			}
		} else {
			LG.d(TAG, "trackPlayLoading && loadingTimes >= MAX_TIMES_FOR_TRACK_LOADING_EVENTS");
		}
		LG.d(TAG, "onPlayLoadingStart play_rates = " + playLoadingStartLocalTime
				+ " ,currentPosition : " + position);
	}

	/**
	 * Bar-separated epoch-second timestamps of the buffering starts that were kept.
	 */
	private static String playLoadingStartLocalTime = "";
	private static long videoDuration = 0;
	
	private static int loadingTimes = 0; //Buffering的次数
	/**
	 * Caps both the buffering start and end hooks, so at most 20 events enter playLoadingEvents
	 * per session.
	 */
	private static final int MAX_TIMES_FOR_TRACK_LOADING_EVENTS = 20;
	/**
	 * Last seek target in milliseconds, set by setSeekPosition; zero disables the seek window in
	 * onPlayLoadingStart.
	 */
	private static int seekPosition = 0;
	/**
	 * Closes the open buffering measurement and appends one "position,duration" pair. Example:
	 * start at position 83500 ms and end 1200 ms later gives "83.50,1200.00|". The position comes
	 * from the start call, and both start fields are cleared so that the next start is accepted.
	 */
	public static void onPlayLoadingEnd() {
		LG.d(TAG, "onPlayLoadingEnd :trackPlayLoading = " + trackPlayLoading
				+ " , loadingTimes = " + loadingTimes);
		if (trackPlayLoading && loadingTimes < MAX_TIMES_FOR_TRACK_LOADING_EVENTS) {
			long CurrentTime = System.nanoTime() /1000 / 1000 ;
			float loadingTime = (CurrentTime - playLoadingStartTime);
			// 已经播放的时长
			float loadingPosition = (float) playLoadingPosition / 1000f;
			LG.e(TAG, "onPlayLoadingEnd loadingTime=" + loadingTime + " loadingPosition="
					+ loadingPosition + " ,CurrentTime : " + CurrentTime);
			// Guards against an end with no kept start (start time 0) and against negative values,
			// so such an end adds nothing and does not count toward the 20-event cap.
			if (playLoadingStartTime == 0 || loadingTime < 0 || loadingPosition < 0) {
				return;
			}
			playLoadingEvents += String.format(Locale.CHINA, "%.2f", loadingPosition) + ","
					+ String.format(Locale.CHINA, "%.2f", loadingTime) + "|";
			playLoadingStartTime = 0;
			playLoadingPosition = 0;
			loadingTimes++;
		} else {
			LG.d(TAG, "trackPlayLoading && loadingTimes >= MAX_TIMES_FOR_TRACK_LOADING_EVENTS");
		}
		LG.d(TAG, "onPlayLoadingEnd playLoadingEvents=" + playLoadingEvents
				+ " playLoadingStartTime=" + playLoadingStartTime);
	}
	
	/**
	 * Position the session started from, copied into the start_pos field of the VV begin and end
	 * events.
	 */
	public static long startPlayPosition = 0;
	/**
	 * Called on every transition to playing, and runs in two phases. The first call after init()
	 * or after a pause during opening only starts the opening timer. After onLoadingToPlayEnd()
	 * has run, later calls start a play stage and add the paused gap.
	 */
	public static void play() {
		
		LG.d(TAG, " play playStartedTime :" + playStartedTime);
		// First phase: swaps the flags so that isFirstLoaded() is false until onLoadingToPlayEnd()
		// finishes the opening measurement.
		if (trackLoadingToPlayStart) {
			trackLoadingToPlayStart = false;
			trackLoadingToPlayEnd = true;
			loadingToPlayStartTime = System.nanoTime() /1000 / 1000 ;
			LG.d(TAG, "loadingToPlayStartTime :" + loadingToPlayStartTime);
		}

		// The stageStarted check stops a second play() without a pause() from resetting
		// playStartedTime and losing time already watched.
		if (isFirstLoaded() && stageStarted == false) {
			stageStarted = true;
			playStartedTime = System.nanoTime() /1000 / 1000 ;
			long CurrentTime = System.nanoTime() /1000 / 1000;
			// The gap since the last pause() is added to pauseTime; on the first stage playEndTime
			// is 0 and nothing is added. Math.max keeps a negative difference from reducing the
			// total.
			if(playEndTime!=0){
				pauseTime+=Math.max(CurrentTime-playEndTime, 0);
			}
			LG.d(TAG, "playStartedTime :" + playStartedTime);
		}
	}
	
	public static int pauseTimes = 0;
	/**
	 * Ends a running play stage and adds its length to playTime. Example: a stage started at 10000
	 * ms and paused at 25000 ms adds 15000.
	 */
	public static void pause() {
		LG.d(TAG, "pause");
		if (stageStarted) {
			stageStarted = false;
			long CurrentTime = System.nanoTime() /1000 / 1000;
			playEndTime = CurrentTime;
			playTime += Math.max(CurrentTime - playStartedTime,0);
			LG.d(TAG, "playTime :" + playTime + " ,CurrentTime : " + CurrentTime);
		}
		// A pause during the opening phase discards that opening measurement: the start flag is
		// armed again, so the next play() restarts the timer and beforeDuration is not computed
		// from a span that includes the pause.
		if(trackLoadingToPlayEnd){
			trackLoadingToPlayStart = true;
			trackLoadingToPlayEnd = false;
		}
	}
	
	/**
	 * At session end, if playback is paused, adds the gap from the last pause to now to pauseTime,
	 * because no later play() will add it. It does nothing while a stage is running.
	 */
	public static void pauseAndExit(){
		LG.d(TAG, "pauseAndExit stageStarted : "+ stageStarted);
		if (!stageStarted) {
			long CurrentTime = System.nanoTime() /1000 / 1000;
			if(playEndTime!=0){
				pauseTime+=Math.max(CurrentTime-playEndTime, 0);
			}
		}
	}

	/**
	 * Exceptions from building or sending the report, including a parse failure of the stored
	 * timestamps, are caught here and reported as false.
	 */
	public static boolean onVVEnd(Context ctx, String videoId) {
		boolean isVvEnd = false;
		try {
			isVvEnd = onVVEndAPI(ctx, videoId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isVvEnd;

	}

	/**
	 * Builds the end-of-view query string from all accumulated counters and sends it. It returns
	 * true only when it was sent; while the opening phase is still open it sends nothing and
	 * returns false. After sending, only the experience maps are cleared, so init() is still
	 * needed before the next video.
	 */
	public static boolean onVVEndAPI(Context ctx, String videoId) {
		boolean isVvEnd = false;
		// An empty, blank or null-like id is reported as "0" so that the id field is never empty.
		if (TextUtils.isEmpty(videoId) || TextUtils.getTrimmedLength(videoId) <= 0 || StringUtil.isNull(videoId)) {
			LG.w(TAG, "onVVEnd vid is null. default 0");
			videoId = "0";
		}
		LG.d(TAG, "onVVEnd vid : "+videoId);
		if (trackLoadingToPlayEnd) {
			LG.d(TAG, "trackLoadingToPlayEnd is true, don't send vvEnd");
		} else {
			// pauseAndExit() runs first, while stageStarted still shows whether playback was
			// paused; pause() then closes a running stage so that playTime includes it.
			pauseAndExit();
			pause();
			if (TextUtils.isEmpty(beforeDuration)) {
				beforeDuration = "0.00";
			}

			StringBuilder builder = new StringBuilder();
			// Watch time in seconds with two decimals, capped at 60000. Example: playTime 95000 ms
			// gives "95.00".
			String sTime = String.format(Locale.CHINA, "%.2f", Math.min((float)playTime/1000, 60000));
			// The listener's duration divided by 1000 and then by 60, e.g. 5400000 gives "90.00".
			String sTime2 = String.format(Locale.CHINA, "%.2f",(float)getVideoDuration()/1000/60);
			builder.append("&sessionid=").append(Util.URLEncoder(getSessionId())).append("&id=")
					.append(Util.URLEncoder(videoId))
					.append("&type=end&duration=").append(Util.URLEncoder(sTime)).append("&complete=")
					.append(isCompleted ? 1 : 0).append("&before_duration=")
					.append(Util.URLEncoder(beforeDuration)).append("&adv_before_duration=")
					.append(Util.URLEncoder(Track4AD.getBeforeDuration())).append("&video_time=")
					.append(Util.URLEncoder(sTime2));

			// An empty event list is sent as "0,0" so that the field always holds at least one
			// pair.
			playLoadingEvents = playLoadingEvents.trim();
			if (!playLoadingEvents.equals("")) {
				if (playLoadingEvents.endsWith("|"))
					playLoadingEvents = playLoadingEvents.substring(0, playLoadingEvents.length() - 1);
			} else {
				playLoadingEvents = "0,0";
			}
			//onVVEnd的时候，检查最后一次Loading点的时间戳距离VVEnd的时间差是否小于10s，小于则删除最后一个节点
			playLoadingStartLocalTime = playLoadingStartLocalTime.trim();
			// Takes the last timestamp after the final bar, or the whole string when there is only
			// one. Example: "100|160" with now 165 differs by 5, so it becomes "100"; a single
			// "160" becomes "0".
			if(!TextUtils.isEmpty(playLoadingStartLocalTime)) {
				if(playLoadingStartLocalTime.endsWith("|"))
					playLoadingStartLocalTime = playLoadingStartLocalTime.substring(0, playLoadingStartLocalTime.length()-1);
				String lastLoadingStartLocalTime = playLoadingStartLocalTime;
				if(playLoadingStartLocalTime.contains("|"))
					lastLoadingStartLocalTime = playLoadingStartLocalTime.substring(playLoadingStartLocalTime.lastIndexOf("|") + 1);
				LG.d(TAG, "onPlayEnd playLoading lastLoadingStartLocalTime="+lastLoadingStartLocalTime + " systemTime=" + System.currentTimeMillis() / 1000);
				// This local shadows the playEndTime field, so the field used for the UT end event
				// keeps the monotonic value set by pause().
				long playEndTime = System.currentTimeMillis() / 1000;
				if (Math.abs(playEndTime - Long.parseLong(lastLoadingStartLocalTime)) <= 10) {
					if(playLoadingStartLocalTime.contains("|"))
						// 去掉最后一个。
						playLoadingStartLocalTime = playLoadingStartLocalTime.substring(0, playLoadingStartLocalTime.lastIndexOf("|"));
					else
						playLoadingStartLocalTime = "0";
				}
				LG.d(TAG, "onPlayEnd playLoadingStartLocalTime="+playLoadingStartLocalTime);
			}else {
				playLoadingStartLocalTime = "0";
			}

			// Quality-change loading times are summed milliseconds, formatted like "2500.00".
			String loadingToSDTime = String.format(Locale.CHINA, "%.2f", (float) videoQualityToSDLoadingTime);
			String loadingToHDTime = String.format(Locale.CHINA, "%.2f", (float) videoQualityToHDLoadingTime);
			String loadingToHD2Time = String.format(Locale.CHINA, "%.2f", (float) videoQualityToHD2LoadingTime);
			builder.append("&play_load_events=").append(Util.URLEncoder(playLoadingEvents)).append("&play_rates=").append(Util.URLEncoder(playLoadingStartLocalTime))
			.append("&play_sd_times=").append(videoQualityToSDTimes)
					.append("&play_sd_duration=").append(Util.URLEncoder(loadingToSDTime)).append("&play_hd_times=")
					.append(videoQualityToHDTimes).append("&play_hd_duration=").append(Util.URLEncoder(loadingToHDTime))
					.append("&play_hd2_times=").append(videoQualityToHD2Times).append("&play_hd2_duration=")
					.append(Util.URLEncoder(loadingToHD2Time))
					.append("&play_types=").append(Util.URLEncoder(getVideoSourceType()))
					.append("&user_id=").append(Util.URLEncoder(getUserId()));
			
			builder.append("&play_experience=").append(Util.URLEncoder(getExperienceValue()))
				   .append("&video_format=")
				   .append(Util.URLEncoder(getVideoFormat()))
				   .append("&p2pVersion=")
				   .append(p2pVersion)
				   .append("&clientid=YOUR_CLIENT_ID")
		           .append("&p2pVodErrorcode=")
		           .append(P2PAcceleraterUtils.getP2PVodStartResult())
				   .append("&vv_from=")
				   .append(Util.URLEncoder(getFrom()))
				   .append("&isp2p=")
				   .append(isp2p);

			builder.append("&ctype=").append(AppContext.getInstance().playParams.cType); 
			builder.append("&playerType=").append(AppContext.getInstance().playParams.playerCurrentDecodeType);
			builder.append("&deviceName=").append(Util.URLEncoder(SystemInfo.getDeviceModel()))
				   .append("&Manufacture=").append(Util.URLEncoder(SystemInfo.getManfacture()))
			       .append("&sdk_version=2.2.0.150")
			       .append("&domainName=").append(Util.URLEncoder(getDomainExperienceValue()));
			
			// Listener-supplied pairs are appended last, each already prefixed with "&".
			builder.append(getExtraParams());

			sendVVEnd(ctx, builder.toString());
			// Clearing here keeps this session's experience and domain strings out of the next
			// session's report.
			resultMap.clear();
			domainResult.clear();
			LG.d(TAG, "onVVEnd end");
			isVvEnd = true;
		}
		return isVvEnd;
	}

	/**
	 * Payload handed to the anti-theft-chain UT log; assigned by code outside this class.
	 */
	public static UtAntiTheaftBean utMsg;
	
	/**
	 * Sends an anti-theft-chain log of the given type built from utMsg, only when the UT switch is
	 * on; any Throwable is caught so that logging never interrupts playback reporting.
	 */
	public static void sendUPSAntiTheftChainUtLog(
			AntiTheftChainUtLogType type, Map<String, String> params){
		if(ReleaseConfig.PLAYER_SDK_ALI_UA_SWITCH){
			try {
				LG.e(TAG, "sendUPSAntiTheftChainUtLog report utMsg AntiTheftChainClientType.Internal, type : "+type + " ,utMsg : "+utMsg);
				AntiTheftChainUtUtil.utlog(AntiTheftChainClientType.External, type, utMsg);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a new map of user, app and device fields on each call, so callers can add
	 * event-specific keys without affecting other events.
	 */
	public static Map<String, String> getUtPublicParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("yt_id", getUserId());
		params.put("guid", AppContext.getInstance().playParams.GUID);
		params.put("rguid", DeviceInfo.getRGuid());
		params.put("playsdk_version", "2.2.0.150");
		params.put("ver", PackageUtils.getAppVersionName());
		params.put("package", PackageUtils.getPackageName(AppContext.getContext()));
		params.put("app_name", PackageUtils.getApplicationName(AppContext.getContext()));
		params.put("pid", AppContext.getInstance().playParams.pid);
		params.put("ppid", "YOUR_PPID");
		params.put("uuid", YunosUUID.getYUNOSUUID());
		params.put("ua", Util.URLEncoder(SystemInfo.getDeviceModel()));
		params.put("mac", DeviceInfo.MAC);
		params.put("mdl", Util.URLEncoder(SystemInfo.getDeviceModel()));
		params.put("osv", Util.URLEncoder(android.os.Build.VERSION.RELEASE));
		params.put("os", Util.URLEncoder(DeviceInfo.OS));
		params.put("dvw", String.valueOf(DeviceInfo.WT));
		params.put("dvh", String.valueOf(DeviceInfo.HT));
		params.put("dprm", String.valueOf(DeviceInfo.DM));
		params.put("im", Util.URLEncoder(DeviceInfo.IMEI));
		params.put("aid", Util.URLEncoder(DeviceInfo.DEVICEID));
		params.put("utid",Util.URLEncoder(UTDevice.getUtdid(AppContext.getContext())));

		LG.d(TAG, "getUtPublicParams : " + params);
		return params;
	}

	/**
	 * Sends the UT begin event and the VODSTART anti-theft log in separate try blocks, so a
	 * failure in one does not prevent the other.
	 */
	public static void sendVVBeginToUT(Context ctx, String videoId, String playCode) {
		try {
			sendAliVVBeginToUT(ctx, videoId, playCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			sendUPSAntiTheftChainUtLog(
					AntiTheftChainUtLogType.VODSTART, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the UT begin event: the public device fields, then all listener extras, then fixed
	 * keys. Because the fixed keys are put after putAll, they override any extra with the same
	 * name.
	 */
	public static void sendAliVVBeginToUT(Context ctx, String videoId, String playCode) {
		UTHitBuilders.UTHitBuilder originalHitBuilder = new UTOriginalCustomHitBuilder(null, 12002, videoId, getSessionId(),
				null, null);
		Map<String, String> utParams = getUtPublicParams();
		Map<String, String> extraParams = getExtraParamsMap();
		utParams.putAll(extraParams);
		utParams.put("ad_cnt", String.valueOf(adCount));
		utParams.put("ads_sus", ADSusUrl);
		utParams.put("ads_sid", IE);
		utParams.put("ads_duration", AdDuration);
		utParams.put("video_id", videoId);
		utParams.put("video_name", getVideoName());
		utParams.put("vv_from", getFrom());
		utParams.put("category_name", getCategoryName());
		if (extraParams != null) {
			utParams.put("isvip", extraParams.get("vip"));
			final String videoType = extraParams.get("videoType");
			utParams.put("play_state", videoType);
			String sTime2 = String.format(Locale.CHINA, "%.2f",(float)getVideoDuration()/1000);
			// The extras' videoType decides the key for the duration in seconds: "1" puts it under
			// video_time, any other value or null under free_time. The vip and videoType extras
			// are also copied to isvip and play_state.
			if ("1".equals(videoType)) {
				utParams.put("video_time", sTime2);
			} else {
				utParams.put("free_time", sTime2);
			}

		}
		utParams.put("isFeeView", getPaid());
		utParams.put("start_pos", String.valueOf(startPlayPosition));
		utParams.put("show_id", getShowid());
		utParams.put("play_types", Util.URLEncoder(DeviceInfo.NETWORKTYPE));
		utParams.put("play_codes", playCode);
		utParams.put("playlistid", getShowid());
		utParams.put("video_format", getVideoFormat());
		utParams.put("play_decoding", String.valueOf(AppContext.getInstance().playParams.playerCurrentDecodeType));
		utParams.put("p2pVersion", p2pVersion);
		utParams.put("isp2p", String.valueOf(isp2p));
		originalHitBuilder.setProperties(utParams);
		Map<String, String> map = originalHitBuilder.build();
		LG.d(TAG, "sendAliVVBeginToUT switch: "+ ReleaseConfig.PLAYER_SDK_ALI_UA_SWITCH +" result : " + map);
		// The switch only controls sending to the tracker; the callback is given the same map
		// either way.
		if(ReleaseConfig.PLAYER_SDK_ALI_UA_SWITCH){
			UTAnalytics.getInstance().getDefaultTracker().send(map);			
		}
		if (mPlayStatCallback != null) {
			mPlayStatCallback.onVVBegin("vvBegin", map);
		}
	}

	public static void sendVVEndToUT(String videoId, String playCode) {
		try {
			sendAliVVEndToUT(videoId, playCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the UT end event with the same layering as the begin event, plus the watch, pause and
	 * completion figures. Call it after onVVEndAPI, because pause() there adds the final stage to
	 * playTime.
	 */
	public static void sendAliVVEndToUT(String videoId, String playCode) {
		String sTime = String.format(Locale.CHINA, "%.2f", Math.min((float)playTime/1000, 60000));
		HashMap<String, String> customProperties = new HashMap<String, String>();
		customProperties.put("cctv", "test");
		UTHitBuilders.UTHitBuilder originalHitBuilder = new UTOriginalCustomHitBuilder(null, 12003, videoId, getSessionId(),
				sTime, customProperties);
		Map<String, String> utParams = getUtPublicParams();
		Map<String, String> extraParams = getExtraParamsMap();
		utParams.putAll(extraParams);
		utParams.put("ad_cnt", String.valueOf(adCount));
		utParams.put("ads_sus", ADSusUrl);
		utParams.put("ads_sid", IE);
		utParams.put("ads_playtime", String.valueOf(Track4AD.getAdPlaySystemTotalTime()));
		utParams.put("ads_duration", AdDuration);
		utParams.put("video_id", videoId);
		utParams.put("video_name", getVideoName());
		utParams.put("vv_from", getFrom());
		utParams.put("category_name", getCategoryName());
		// startplaytime and end_time are the monotonic millisecond readings from play() and
		// pause(), not wall-clock timestamps.
		utParams.put("startplaytime", String.valueOf(playStartedTime));
		utParams.put("end_time", String.valueOf(playEndTime));
		utParams.put("pause_times", String.valueOf(pauseTimes));
		// Pause time in seconds, capped at 60000 the same way as the watch time.
		utParams.put("pause_time_len",String.format(Locale.CHINA, "%.2f", Math.min((float)pauseTime/1000, 60000)));
		utParams.put("play_experience", Util.URLEncoder(getExperienceValue()));
		if (extraParams != null) {
			utParams.put("isvip", extraParams.get("vip"));
			final String videoType = extraParams.get("videoType");
			utParams.put("play_state", videoType);
			String sTime2 = String.format(Locale.CHINA, "%.2f",(float)getVideoDuration()/1000);
			if ("1".equals(videoType)) {
				utParams.put("video_time", sTime2);
			} else {
				utParams.put("free_time", sTime2);
			}

		}
		utParams.put("play_time", sTime);
		utParams.put("isFeeView", getPaid());
		utParams.put("start_pos", String.valueOf(startPlayPosition));
		utParams.put("show_id", getShowid());
		utParams.put("play_types", Util.URLEncoder(DeviceInfo.NETWORKTYPE));
		utParams.put("playlistid", getShowid());
		utParams.put("video_format", getVideoFormat());
		utParams.put("complete", String.valueOf(isCompleted ? 1 : 0));
		if(AppContext.getInstance() != null && AppContext.getInstance().playParams !=null)
			utParams.put("play_decoding", String.valueOf(AppContext.getInstance().playParams.playerCurrentDecodeType));
		utParams.put("p2pVersion", p2pVersion);
		utParams.put("isp2p", String.valueOf(isp2p));
		utParams.put("play_codes", playCode);
		originalHitBuilder.setProperties(utParams);
		Map<String, String> map = originalHitBuilder.build();
		LG.d(TAG, "sendAliVVEndToUT switch: "+ ReleaseConfig.PLAYER_SDK_ALI_UA_SWITCH +" result : " + map);
		if(ReleaseConfig.PLAYER_SDK_ALI_UA_SWITCH){
			UTAnalytics.getInstance().getDefaultTracker().send(map);
		}
		if (mPlayStatCallback != null) {
			mPlayStatCallback.onVVEnd("vvEnd", map);
		}
	}

	/**
	 * Ad fields set by the ad player and reset by initAd(); isp2p is sent as a number with both VV
	 * events and the end URL.
	 */
	public static int adCount = 0;
	public static String IE;
	public static String ADSusUrl;
	public static String AdDuration;
	public static long AdPlayTime = 0;
	/**
	 * Pairs the ad anti-theft logs: a start is logged only if the flag is clear and an end only if
	 * it is set, so repeated starts or ends without the other one in between send nothing extra.
	 */
	public static boolean adSendUtAnti = false;
	public static int isp2p = 0;
	/**
	 * Sends the UT ad-start event, then the ADSTART anti-theft log once per start/end pair; the
	 * two steps are caught separately.
	 */
	public static void sendAliAdStartStatic(Advert ad) {
		try {
			sendAliAdStartStaticToUT(ad);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			LG.d(TAG, "sendAliAdStartStatic ADSTART adSendUtAnti: "+adSendUtAnti);
			if(!adSendUtAnti){
				adSendUtAnti = true;
				sendUPSAntiTheftChainUtLog(AntiTheftChainUtLogType.ADSTART, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the ad-start event from the ad's fields and the current video's metadata; a null ad
	 * sends nothing.
	 */
	public static void sendAliAdStartStaticToUT(Advert ad) {
		if (ad != null) {
			UTHitBuilders.UTHitBuilder originalHitBuilder = new UTOriginalCustomHitBuilder(null, 12004, "ad_play",
					getSessionId(), null, null);
			Map<String, String> utParams = getUtPublicParams();
			utParams.put("ad_url", ad.getUrl());
			utParams.put("sid", ad.getIE());
			utParams.put("url", ad.getExposedUrl());
			utParams.put("category_name", getCategoryName());
			utParams.put("duration", String.valueOf(ad.getAdLength()));
			utParams.put("ad_type", String.valueOf(ad.getType()));
			utParams.put("video_id", vid);
			utParams.put("video_name", getVideoName());
			utParams.put("show_id", getShowid());
			originalHitBuilder.setProperties(utParams);
			Map<String, String> map = originalHitBuilder.build();
			LG.d(TAG, "sendAliAdStartStatic switch: "+ ReleaseConfig.PLAYER_SDK_ALI_UA_SWITCH +" result : " + map);
			if(ReleaseConfig.PLAYER_SDK_ALI_UA_SWITCH){
				UTAnalytics.getInstance().getDefaultTracker().send(map);
			}
			if (mPlayStatCallback != null) {
				mPlayStatCallback.onVVExtra("adStart", map);
			}
		}
	}
	

	/**
	 * Sends the UT ad-end event, then the ADEND log only if an ADSTART was logged before it.
	 */
	public static void sendAliAdEndStatic(Advert ad,int end_type) {
		try {
			sendAliAdEndStaticToUT(ad,end_type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			LG.d(TAG, "sendAliAdEndStatic ADEND adSendUtAnti: "+adSendUtAnti);
			if(adSendUtAnti){
				adSendUtAnti = false;
				sendUPSAntiTheftChainUtLog(AntiTheftChainUtLogType.ADEND, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same fields as the ad-start event plus the played time, played length and the caller's
	 * end_type; a null ad sends nothing.
	 */
	public static void sendAliAdEndStaticToUT(Advert ad,int end_type) {
		if (ad != null) {
			UTHitBuilders.UTHitBuilder originalHitBuilder = new UTOriginalCustomHitBuilder(null, 12005, "ad_play_end",
					getSessionId(), null, null);
			Map<String, String> utParams = getUtPublicParams();
			utParams.put("ad_url", ad.getUrl());
			utParams.put("sid", ad.getIE());
			utParams.put("url", ad.getExposedUrl());
			utParams.put("category_name", getCategoryName());
			utParams.put("duration", String.valueOf(ad.getAdLength()));
			utParams.put("ad_type", String.valueOf(ad.getType()));
			utParams.put("video_id", vid);
			utParams.put("video_name", getVideoName());
			utParams.put("show_id", getShowid());
			utParams.put("ads_playtime", Track4AD.getAdPlaySystemTime());
			utParams.put("ads_playlength", Track4AD.getAdPlayRealTime());
			utParams.put("end_type", String.valueOf(end_type));
			originalHitBuilder.setProperties(utParams);
			Map map = originalHitBuilder.build();
			LG.d(TAG, "sendAliAdEndStatic SWITCH : "+ReleaseConfig.PLAYER_SDK_ALI_UA_SWITCH+" result : " + map);
			if(ReleaseConfig.PLAYER_SDK_ALI_UA_SWITCH){
				UTAnalytics.getInstance().getDefaultTracker().send(map);
			}
			if (mPlayStatCallback != null) {
				mPlayStatCallback.onVVExtra("adEnd", map);
			}
		}
	}

	/**
	 * params:
	 * isMedia: 0 正片, 1 广告；
	 * type: 错误类型；
	 * code: 错误code;
	 * message: 错误描述；
	 * source: 错误日志id；
	 */
	public static void sendAliErrorInfo(boolean isMedia, String type, String code, String message, String source) {
		try {
			sendAliErrorInfoToUT(isMedia, type, code, message, source);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports an error as a UT event; an empty type sends nothing. The map combines the arguments,
	 * the request URLs and position stored in the static UPS fields, and user details from
	 * PlayerSettings and the listener.
	 */
	public static void sendAliErrorInfoToUT(boolean isMedia, String type, String code, String message, String source){
		if (!TextUtils.isEmpty(type)) {
			UTHitBuilders.UTHitBuilder originalHitBuilder = new UTOriginalCustomHitBuilder(null, 12010, Track.vid,
					getSessionId(), null, null);
			Map<String, String> utParams = getUtPublicParams();

			// isMedia true maps to video_type 0 and false to 1, matching the javadoc above.
			int videoType = (isMedia ? 0 : 1);
			utParams.put("error_type", type);
			utParams.put("error_code", code);
			utParams.put("error_subcode", source);
			utParams.put("error_message", message);
			utParams.put("video_type", String.valueOf(videoType));
			// When isMedia is false, the current video's id, title, show and category are added as
			// well.
			if(!isMedia){
				utParams.put("category_name", getCategoryName());
				utParams.put("video_id", Track.vid);
				utParams.put("video_name", getVideoName());
				utParams.put("show_id", getShowid());
			}
        	// A fresh random value prefixed with "A" is generated for each error event.
        	utParams.put("track_view_code", "A"+StringUtil.getRandomNumber16());
        	utParams.put("utid",UTDevice.getUtdid(AppContext.getContext()));
        	utParams.put("ccode", PlayerCCode.YK_SDK_CCODE);

        	utParams.put("ups_url" , UPS_REQUEST_URL); // 调用ups 的url
        	utParams.put("m3u8_url" ,UPS_PLAY_M3U8_URL); //m3u8 url
        	utParams.put("cdn_url" ,UPS_PLAY_CDN_URL);
        	utParams.put("error_type" ,ERROR_TYPE);
        	utParams.put("error_code" , ERROR_CODE);
        	utParams.put("error_position" , UPS_PLAY_POSITION); // 播放进度
        	utParams.put("user_timestamp" , PlayerDataSource.setClientTs);  //时间
        	utParams.put("ip" ,DeviceInfo.IP ); //ip地址
        	utParams.put("userid" ,getUserId()); //用户id
        	utParams.put("vip" ,getVIP() );
        	utParams.put("player_version" ,"2.2.0.150"); //播放器版本号
			utParams.put("cookie", "yktk="+ PlayerSettings.getUserCookie()+"ptoken="+PlayerSettings.getUserCookiePToken()+"stoken="+PlayerSettings.getUserCookieSToken());
			originalHitBuilder.setProperties(utParams);
			Map<String, String> map = originalHitBuilder.build();
			// the user's cookie tokens are kept out of the log
			Map<String, String> loggedMap = new HashMap<String, String>();
			if (map != null) {
				loggedMap.putAll(map);
				loggedMap.remove("cookie");
			}
			LG.d(TAG, "sendAliErrorInfo" +
					" switch : " + ReleaseConfig.PLAYER_SDK_ALI_UA_SWITCH + " result : " + loggedMap);
			if (ReleaseConfig.PLAYER_SDK_ALI_UA_SWITCH) {
				// The map sent to the tracker and given to the callback is the full one, cookie
				// included; only the log line uses the reduced copy.
				UTAnalytics.getInstance().getDefaultTracker().send(map);
			}
			if (mPlayStatCallback != null) {
				mPlayStatCallback.onVVExtra("onError", map);
			}
		}
	}

	/**
	 * Adds up the millisecond durations in playLoadingEvents. Example: "3.00,500.00|10.00,250.00"
	 * gives 750. Pieces without exactly two comma fields are skipped.
	 */
	private static float getBufferingLength() {
		float length = 0;
		if(!TextUtils.isEmpty(playLoadingEvents)) {
			String[] loadingEvent = playLoadingEvents.split("\\|");
			if(null != loadingEvent && loadingEvent.length != 0) {
				for(int i = 0; i < loadingEvent.length; i++) {
					String[] event = loadingEvent[i].split(",");
					if(null != event && event.length == 2) {
						length += StringUtil.string2Float(event[1]);
					}
				}
			}
		}
		return length;
	}

	/**
	 * The metadata getters below return "" both when no listener is set and when the listener
	 * returns an empty value, so the event maps never receive null from them.
	 */
	private static String getShowid() {
		return mIGetExtraParams != null ? (TextUtils.isEmpty(mIGetExtraParams.getShowid()) ? "" : mIGetExtraParams
				.getShowid()) : "";

	}

	private static String getCategoryName() {
		return mIGetExtraParams != null ? (TextUtils.isEmpty(mIGetExtraParams.getCategoryName()) ? ""
				: mIGetExtraParams.getCategoryName()) : "";
	}

	private static String getVideoName() {
		return mIGetExtraParams != null ? (TextUtils.isEmpty(mIGetExtraParams.getTitle()) ? "" : mIGetExtraParams
				.getTitle()) : "";
	}

	private static String getCategoryId() {
		return mIGetExtraParams != null ? (TextUtils.isEmpty(mIGetExtraParams.getCategoryid()) ? ""
				: mIGetExtraParams.getCategoryid()) : "";

	}

	private static String getPaid() {
		return mIGetExtraParams != null ? (TextUtils.isEmpty(mIGetExtraParams.getPaid()) ? "" : mIGetExtraParams
				.getPaid()) : "";

	}

	private static String getPayType() {
		return mIGetExtraParams != null ? (TextUtils.isEmpty(mIGetExtraParams.getPayType()) ? "" : mIGetExtraParams
				.getPayType()) : "";

	}

	private static String getPlayLanguage() {
		return mIGetExtraParams != null ? (TextUtils.isEmpty(mIGetExtraParams.getPlayLanguage()) ? ""
				: mIGetExtraParams.getPlayLanguage()) : "";

	}

	/**
	 * Sets the flag reported as complete=1 or 0 in both the end URL and the UT end event.
	 */
	public static void setplayCompleted(boolean isCompleted) {
		Track.isCompleted = isCompleted;
	}

	private static long changeVideoQualityStartTime = 0;
	private static boolean trackChangeVideoQualtiy = false;

	/**
	 * Counts a quality change under the format current at the call: 1, 2 and 3 each have their own
	 * counter. It then starts the loading timer, but only when a format is known.
	 */
	public static void onChangeVideoQualityStart() {
		String videoformat = getVideoFormat();
		LG.d(TAG, "onChangeVideoQualityStart videoFormat = " + videoformat);
		if (!TextUtils.isEmpty(videoformat)) {
			if (videoformat.equals(String.valueOf(1))) {
				videoQualityToSDTimes++;
			} else if (videoformat.equals(String.valueOf(2))) {
				videoQualityToHDTimes++;
			} else if (videoformat.equals(String.valueOf(3))) {
				videoQualityToHD2Times++;
			} else if (videoformat.equals(String.valueOf(4))) {
				// not counted
			} else if (videoformat.equals(String.valueOf(5))) {
				// not counted
			}

            trackChangeVideoQualtiy = true;
			changeVideoQualityStartTime = System.nanoTime() /1000 / 1000;
			LG.d(TAG, "onChangeVideoQualityStart loadingTime=" + changeVideoQualityStartTime);
		}
	}

	/**
	 * Closes a quality-change timer started by onChangeVideoQualityStart and adds the elapsed
	 * milliseconds to one bucket. The flag is cleared first, so a second call does nothing.
	 */
	public static void onChangVideoQualityEnd() {
		if (trackChangeVideoQualtiy) {
			trackChangeVideoQualtiy = false;
			if (changeVideoQualityStartTime != 0) {
				long currentTime = System.nanoTime() /1000 / 1000 ;
				long loadingTime = (currentTime - changeVideoQualityStartTime);
				LG.d(TAG, "onChangVideoQualityEnd loadingTime=" + loadingTime + " ,currentTime : " + currentTime);
				if (loadingTime >= 0) {
					// The bucket is chosen by the format current when the change finishes, not by
					// the format read at the start.
					String videoFormat = getVideoFormat();
					LG.d(TAG, "onChangVideoQualityEnd videoFormat=" + videoFormat);
					if (!TextUtils.isEmpty(videoFormat)) {
						if (videoFormat.equals(String.valueOf(1))) {
							videoQualityToSDLoadingTime += loadingTime;
						} else if (videoFormat.equals(String.valueOf(2))) {
							videoQualityToHDLoadingTime += loadingTime;
						} else if (videoFormat.equals(String.valueOf(3))) {
							videoQualityToHD2LoadingTime += loadingTime;
						} else if (videoFormat.equals(String.valueOf(4))) {
				        	// not counted
				        } else if (videoFormat.equals(String.valueOf(5))) {
				        	// not counted
				        }
					}
				}
			}
		}
	}

	/**
	 * Cancels a pending quality-change measurement without recording it; the counters are kept.
	 */
	public static void clear() {
		LG.d(TAG, "clear");
		changeVideoQualityStartTime = 0;
		trackChangeVideoQualtiy = false;
	}

	/**
	 * Per-format quality-change counts and summed loading milliseconds, reset by init() and sent
	 * as play_sd, play_hd and play_hd2 fields.
	 */
	public static int videoQualityToSDTimes = 0;
	public static long videoQualityToSDLoadingTime = 0;
	public static int videoQualityToHDTimes = 0;
	public static long videoQualityToHDLoadingTime = 0;
	public static int videoQualityToHD2Times = 0;
	public static long videoQualityToHD2LoadingTime = 0;

	public static boolean isTrackChangeVideoQualtiy() {
		return trackChangeVideoQualtiy;
	}

	public static void setTrackChangeVideoQualtiy(boolean trackChangeVideoQualtiy) {
		Track.trackChangeVideoQualtiy = trackChangeVideoQualtiy;
	}

	public static long getChangeVideoQualityStartTime() {
		return changeVideoQualityStartTime;
	}

	public static void setChangeVideoQualityStartTime(long changeVideoQualityStartTime) {
		Track.changeVideoQualityStartTime = changeVideoQualityStartTime;
	}

	public static void setPlayLoadingStartTime(long playLoadingStartTime) {
		Track.playLoadingStartTime = playLoadingStartTime;
	}

	public static void setPlayLoadingPosition(long playLoadingPosition) {
		Track.playLoadingPosition = playLoadingPosition;
	}

	/**
	 * Duration from the listener, or 0 without one; the callers divide it by 1000 before
	 * reporting.
	 */
	public static long getVideoDuration() {
		return mIGetExtraParams != null ? mIGetExtraParams.getVideoDuration() : 0;
	}

	public static int getSeekPosition() {
		return seekPosition;
	}

	/**
	 * Stores the seek target in milliseconds for the 10-second window in onPlayLoadingStart.
	 */
	public static void setSeekPosition(int seekPosition) {
		Track.seekPosition = seekPosition;
		LG.d(TAG, "setSeekPosition="+seekPosition);
	}

	/**
	 * CDN window state: a counter, whether buffering happened, the address and the format of the
	 * current window. heartBeatCND() flushes all four.
	 */
	private static int count4CDN = 0;
	private static boolean hasLoading = false;
	private static String cdnAddress = "";
	private static String loadingVideoFormat = "";
	/**
	 * CDN windows as "format,address,flag|" entries, with flag 1 when the window saw buffering.
	 */
	public static String cdnLoadingEvents = "";
    // p2p版本号
    public static String p2pVersion="0.0.0.0";

	/**
	 * Appends the current CDN window to cdnLoadingEvents and resets the window state. If no format
	 * was captured, the current one is used. Example: format 2, address "a", buffering seen gives
	 * "2,a,1|".
	 */
	public static void heartBeatCND() {
		StringBuffer cdn_events = new StringBuffer();
		if (TextUtils.isEmpty(loadingVideoFormat)) {
			loadingVideoFormat = getVideoFormat();
		}
		cdn_events.append(loadingVideoFormat).append(",").append(cdnAddress).append(",")
				.append(hasLoading ? 1 : 0).append("|");
		cdnLoadingEvents += cdn_events.toString();
		LG.d(TAG_SPECIAL_DEBUG, "heartBeatCND cdnLoadingEvents=" + cdnLoadingEvents);
		count4CDN = 0;
		hasLoading = false;
		cdnAddress = "";
		loadingVideoFormat = "";
	}

	public static int getCount4CDN() {
		return count4CDN;
	}

	/**
	 * Advances the CDN window counter; the log shows it as minutes and seconds, e.g. 125 shows as
	 * "2m5s".
	 */
	public static void count4CDN() {
		count4CDN++;
		LG.d(TAG_SPECIAL_DEBUG, "count4CDN=" + (count4CDN / 60) + "m" + (count4CDN % 60) + "s");
	}

	/**
	 * Only while buffering is tracked: the first call seeds the window's address and format. A
	 * loading event on the same non-empty address marks the window, and a different non-empty
	 * address flushes the window through heartBeatCND() and starts a new one.
	 */
	public static void setHasLoadingEvent(boolean hasLoadingEvent, int loadingPosition) {
		LG.d(TAG_SPECIAL_DEBUG, "setHasLoadingEvent trackPlayLoading=" + trackPlayLoading + " loadingPosition: "
				+ loadingPosition + "  videoDuration: " + getVideoDuration());
		String curCdnAddress = "";
		if (trackPlayLoading) {
			LG.d(TAG_SPECIAL_DEBUG, "setHasLoadingEvent loadingPosition=" + loadingPosition);
			if (TextUtils.isEmpty(Track.cdnAddress)) {
				Track.cdnAddress = curCdnAddress;
				Track.loadingVideoFormat = getVideoFormat();
				LG.d(TAG_SPECIAL_DEBUG, "setHasLoadingEvent initial cdn and quality::Track.cdnAddress="
						+ Track.cdnAddress + " Track.loadingVideoFormat=" + Track.loadingVideoFormat);
			}
			LG.d(TAG_SPECIAL_DEBUG, "setHasLoadingEvent curCdnAddress=" + curCdnAddress + " Track.cdnAddress="
					+ Track.cdnAddress + " hasLoadingEvent=" + hasLoadingEvent);
			if (!TextUtils.isEmpty(curCdnAddress) && curCdnAddress.equals(Track.cdnAddress) && hasLoadingEvent) {
				Track.hasLoading = hasLoadingEvent;
			}
			if (!TextUtils.isEmpty(curCdnAddress) && !curCdnAddress.equals(Track.cdnAddress)) {
				heartBeatCND();
				Track.cdnAddress = curCdnAddress;
				Track.loadingVideoFormat = getVideoFormat();
				Track.hasLoading = hasLoadingEvent;
			}
		}
	}

	public static boolean isVideoPlaying() {
		return mIGetExtraParams != null ? mIGetExtraParams.isVideoPlaying() : false;
	}

	public static int getCurPosition() {
		return mIGetExtraParams != null ? mIGetExtraParams.getCurPosition() : 0;
	}

	/**
	 * Passes the listener's format through only for values 1 to 5; anything else, or no listener,
	 * gives "". Callers then skip counting and tracking.
	 */
	private static String getVideoFormat() {
		String format = "";
		if (mIGetExtraParams != null) {
			final int videoFormat = mIGetExtraParams.getVideoFormat();
			if (videoFormat == 1 || videoFormat == 2
					|| videoFormat == 3 || videoFormat == 4
					|| videoFormat == 5) {
				format = "" + videoFormat;
			}
		}
		return format;
	}

	private static String getVideoSourceType() {
		return mIGetExtraParams != null ? (mIGetExtraParams.getVideoSourceType()) : "";
	}

	private static String getFrom() {
		return mIGetExtraParams != null ? (mIGetExtraParams.getFrom()) : "";
	}

	private static String getUserId() {
		return mIGetExtraParams != null ? (TextUtils.isEmpty(mIGetExtraParams.getUserId()) ? "" : "" + mIGetExtraParams.getUserId()) : "";
	}

	/**
	 * The from-number is reported only when positive; otherwise it is "".
	 */
	private static String getFromNo() {
		return mIGetExtraParams != null ? ((mIGetExtraParams.getFromNo()) > 0 ? "" + mIGetExtraParams.getFromNo() : "") : "";
	}

	/**
	 * Session id kept by VideoInfoUPS; every URL and UT event of a view carries it.
	 */
	public static String getSessionId() {
		return VideoInfoUPS.SESSIONID;
	}

	/**
	 * Turns the listener's extra map into "&key=value" pairs with keys and values URL-encoded. The
	 * order follows the map's iteration order, and an empty map or no listener gives "".
	 */
	public static String getExtraParams() {
		String s = "";
		if (mIGetExtraParams != null) {
			HashMap<String, String> args = mIGetExtraParams.getExtraParams();
			Iterator<Map.Entry<String, String>> iter;
			StringBuilder builder = new StringBuilder();
			if (args != null && args.size() > 0) {
				iter = args.entrySet().iterator();
				Map.Entry<String, String> entry;
				String key, val;
				while (iter.hasNext()) {
					entry = iter.next();
					key = entry.getKey();
					val = entry.getValue();
					builder.append("&").append(Util.URLEncoder(key)).append("=").append(Util.URLEncoder(val));

				}
			}
			s = builder.toString();
		}
		return s;
	}

	/**
	 * Returns the listener's own map instead of a copy, so entries added by callers are added to
	 * that map; without a listener it returns a new empty map.
	 */
	public static HashMap<String, String> getExtraParamsMap() {
		HashMap<String, String> args = new HashMap<String, String>();
		if (mIGetExtraParams != null)
			return mIGetExtraParams.getExtraParams();
		return args;
	}

	/**
	 * Reads the "vip" extra for the error event; it gives null when the key is missing.
	 */
	public static String getVIP() {
		String result = "";
		Map<String, String> params = getExtraParamsMap();
		if (params != null)
			result = params.get("vip");
		return result;
	}

	public static void setIGetExtraParams(IGetExtraParams getExtraParams) {
		Track.mIGetExtraParams = getExtraParams;
	}
	/**
	 * Optional receiver of every built UT map, labelled "vvBegin", "vvEnd", "adStart", "adEnd" or
	 * "onError".
	 */
	public static PlayStatCallback mPlayStatCallback = null;

	/**
	 * Metadata source supplied by the player through setIGetExtraParams; every getter in this
	 * class returns a default when it is not set.
	 */
	public interface IGetExtraParams extends ExtraParamsListener {
		public String getSidData_sid();

        public String getSidData_token();

        public String getSidData_ev();

        public String getSidData_oip();

        public String getSidData_ctype();

		public String getShowid();

		public String getVid();

		public String getTitle();

		public String getCategoryid();

		public String getCategoryName();

		public String getPaid();

		public String getPayType();

		public String getPlayLanguage();

		public int getVideoFormat();

		public boolean isVideoPlaying();

		public int getCurPosition();

		@Override
		public String getUserId();

        /**
         * 获取客户端播放类型
         */
        public String getVideoSourceType();

		public int getVideoDuration();
	}

	/**
	 * Experience values by key, joined by getExperienceValue() in insertion order because it is a
	 * LinkedHashMap; emptied after each end report.
	 */
	private static Map<String, String> resultMap = new LinkedHashMap<String, String>();
	/**
	 * Domain entries in call order, duplicates included; emptied after each end report.
	 */
	private static ArrayList<String> domainResult = new ArrayList<String>();
	
	public static IGetExtraParams mIGetExtraParams = null;
    /**
     * Values set by other player code and copied into the error event; they keep their last values
     * until reassigned.
     */
    public static String UPS_REQUEST_URL = "";
    public static String UPS_PLAY_M3U8_URL = "";
    public static String UPS_PLAY_CDN_URL = "";
	public static String UPS_PLAY_POSITION = "";
	public static String ERROR_TYPE = "";
	public static String ERROR_CODE = "";

	/**
	 * Sends the begin report, catching any exception so that playback continues without it.
	 */
	public static void onVVBegin(Context ctx, String vid, String playCode) {
		try {
			onVVBeginAPI(ctx, vid, playCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the begin query string and stores the id in Track.vid for the later ad and error
	 * events. An empty or null-like id is reported as "0".
	 */
	public static void onVVBeginAPI(Context ctx, String vid, String playCode) {
		if (TextUtils.isEmpty(vid) || StringUtil.isNull(vid)) {
			LG.w(TAG, "onVVBegin vid is null. default 0");
			vid = "0";
		}
		LG.d(TAG, "onVVBegin playCode:"+playCode+" ,vid : "+vid);
		Track.vid = vid;
		StringBuilder builder = new StringBuilder();
		builder.append("&sessionid=").append(Util.URLEncoder(getSessionId())).append("&id=")
				.append(Util.URLEncoder(vid))
				.append("&play_types=").append(Util.URLEncoder(getVideoSourceType()))
				.append("&play_codes=").append(Util.URLEncoder(playCode))
				.append("&type=begin").append("&user_id=")
				.append(Util.URLEncoder(getUserId()))
				.append("&video_format=")
				.append(Util.URLEncoder(getVideoFormat()))
				.append("&vv_from=")
				.append(Util.URLEncoder(getFrom()))
				.append("&vv_from_no=")
				.append(getFromNo())
				.append("&playerType=")
				.append(AppContext.getInstance().playParams.playerCurrentDecodeType);
		builder.append("&deviceName=")
				.append(Util.URLEncoder(SystemInfo.getDeviceModel()))
				.append("&Manufacture=")
				.append(Util.URLEncoder(SystemInfo.getManfacture()))
				.append("&sdk_version=2.2.0.150");
		sendVVBegin(ctx, builder.toString());
	}

	/**
	 * Appends a value to the key's bar-separated list unless the list already contains it as a
	 * substring. Example: "x,0" plus "y,0" gives "x,0|y,0"; adding "x,0" again leaves it as is.
	 */
	public static void setMapResult(String key, String value) {
		String result = resultMap.get(key);
		if (result != null && !"".equals(result)) {
			if (result.contains(value)) {
				return;
			} else {
				value = result + "|" + value;
			}
		}
		resultMap.put(key, value);
	}

	/**
	 * Records one "key,value|" entry per call; nothing is deduplicated.
	 */
	public static void setDomainMapResult(String key, String value) {
		StringBuilder sb = new StringBuilder();
		sb.append(key).append(',').append(value).append('|');
		String result = sb.toString();
		domainResult.add(result);
	}

	/**
	 * Concatenates the domain entries and removes the final bar, e.g. "a,1|b,2".
	 */
	public static String getDomainExperienceValue() {
		StringBuilder sb = new StringBuilder();
		for (String item : domainResult) {
			sb.append(item);
		}
		String result = sb.toString();
		if (!TextUtils.isEmpty(result) && result.endsWith("|")) {
			result = result.substring(0, result.length() - 1);
		}
		LG.d(TAG, "getExperienceValue() result = " + result);
		return result;
	}

	/**
	 * Marks the item exactly equal to value by turning ",0" into ",1". Example: "c1,0|c2,0" with
	 * value "c2,0" gives "c1,0|c2,1". A missing or empty key is stored as "".
	 */
	public static void setLoadingEvent(String key, String value) {
		String result = resultMap.get(key);
		StringBuilder sb = new StringBuilder();
		if (result != null && !"".equals(result)) {
			String[] rs = result.split("[|]");
			for (int i = 0; i < rs.length; i++) {
				if (rs[i].equals(value))
					rs[i] = value.replace(",0", ",1");
				sb.append(rs[i]).append("|");
			}
			String s = sb.toString();
			if (s.length() > 0 && s.substring(s.length() - 1, s.length()).equals("|")) {
				s = s.substring(0, s.length() - 1);
			}
			result = s;
		} else {
			result = "";
		}
		LG.d(TAG, "key = " + key + " , value = " + result);
		resultMap.put(key, result);
	}

	/**
	 * Joins all experience values with "|" and removes only the final bar, e.g. values "a" and
	 * "b|c" give "a|b|c".
	 */
	public static String getExperienceValue() {
		Iterator<String> it = resultMap.values().iterator();
		StringBuffer sb = new StringBuffer();
		if (it != null) {
			while (it.hasNext()) {
				String s = it.next();
				sb.append(s).append("|");
			}
			sb.trimToSize();
		}
		String result = sb.toString();
		if (result.length() > 0 && result.substring(result.length() - 1, result.length()).equals("|")) {
			result = result.substring(0, result.length() - 1);
		}
		LG.d(TAG, "getExperienceValue() result = " + result);
		return result;
	}

	/**
	 * Prefixes the parameters with the VV URL from URLContainer and runs a StatisticsTask to
	 * request it; sendVVEnd uses the same path.
	 */
	public static void sendVVBegin(Context ctx, String statisticsUrlParams) {
		String request_url = URLContainer.getVVUrl(statisticsUrlParams);
		LG.d(TAG, "sendVVBegin url = " + request_url);
		new StatisticsTask(request_url, ctx).execute();
	}

	public static void sendVVEnd(Context ctx, String statisticsUrlParams) {
		String request_url = URLContainer.getVVUrl(statisticsUrlParams);
		StatisticsTask task = new StatisticsTask(request_url, ctx);
		LG.d(TAG, "sendVVEnd url = " + request_url);
		task.execute();
	}

	/**
	 * Same as the VV senders but based on URLContainer.getAPPUrl.
	 */
	public static void sendInfo(Context ctx, String statisticsUrlParams) {
		String request_url = URLContainer.getAPPUrl(statisticsUrlParams);
		StatisticsTask task = new StatisticsTask(request_url, ctx);
		LG.d(TAG, "sendInfo url = " + request_url);
		task.execute();
	}

	/**
	 * Incremented by setSeekCount and reset by init().
	 */
	private static int seekCount = 0;

	public static void setSeekCount() {
		seekCount++;
	}

}
