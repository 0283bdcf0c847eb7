/*
 * Loads VAST ad lists on background threads, fills each entry's media file, duration, play mode
 * and tracking URLs, downloads the material, and then runs a one-second countdown that fires
 * progress tracking while an ad plays. The three start methods each overwrite the shared context,
 * param and listener fields and then start a loader thread, which writes adInfos or pauseAdInfos.
 * Each loaded entry goes through parseAdInfo before downloadAdMaterial, because the download needs
 * the media file and play mode that parsing sets. The player then picks currentAd with
 * findPlayableAd, nextAd or switchToBackupAd and calls startCountDown, whose CountDownThread
 * decrements remainDuration and countDown and calls reportProgress on every tick. setPaused blocks
 * that thread on a Condition of the shared lock until it is resumed or stopped, and listener
 * callbacks arrive on the worker threads.
 */
package com.ixraren.ottplayer.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.ixraren.ottplayer.ad.bip.AdErrorLog;
import com.ixraren.ottplayer.ad.bip.AdPlayLog;
import com.ixraren.ottplayer.ad.bip.BaseBipLog;
import com.ixraren.ottplayer.ad.cache.AdCacheMgr;
import com.ixraren.ottplayer.ad.entity.AdLocation;
import com.ixraren.ottplayer.ad.entity.AdParam;
import com.ixraren.ottplayer.ad.entity.VastAdInfo;
import com.ixraren.ottplayer.ad.entity.VastAdInfo.AdOrder;
import com.ixraren.ottplayer.ad.entity.VastAdInfo.InLine.Creative;
import com.ixraren.ottplayer.ad.entity.VastAdInfo.InLine.Creative.Linear;
import com.ixraren.ottplayer.ad.entity.VastAdInfo.InLine.Creative.Linear.TrackingEvent;
import com.ixraren.ottplayer.ad.entity.VastAdInfo.PlayMode;
import com.ixraren.ottplayer.ad.listener.IAdMonitorListener;
import com.ixraren.ottplayer.ad.listener.IAdPlayStatusListener;
import com.ixraren.ottplayer.ad.listener.IPauseAdListener;
import com.ixraren.ottplayer.ad.utils.AdUtils;
import com.ixraren.ottplayer.ad.utils.CookieUtils;
import com.ixraren.ottplayer.ad.utils.DeviceInfo;
import com.ixraren.ottplayer.ad.utils.LogUtils;
import com.ixraren.ottplayer.ad.utils.ThreadPoolUtils;
import com.ixraren.ottplayer.ad.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class VastAdManager {

    /**
     * Log tag for flow messages; AD_HTTP_TAG carries the same text and is used for download
     * failures.
     */
    private static final String AD_TAG = "AD_HTTP:";
    private static final String AD_HTTP_TAG = "AD_HTTP:";

    private Context context;
    private AdParam adParam;

    // Vast Ad params
    private volatile ArrayList<VastAdInfo> adInfos = null;

    /**
     * Filled by PauseAdLoadThread; only its first entry is parsed, tracked and handed to the pause
     * listener.
     */
    private volatile ArrayList<VastAdInfo> pauseAdInfos = null;

    private volatile ArrayList<VastAdInfo> cachedAdInfos = null;

    // current index
    private int currentIndex = 0;
    /**
     * Ad whose countdown is running or was chosen last; set by startCountDown, nextAd,
     * findPlayableAd and switchToBackupAd.
     */
    private VastAdInfo currentAd;
    /**
     * Seconds left across the current ad and every later ad in adInfos, as computed by
     * calcCountDown; it drops by one on each tick together with remainDuration.
     */
    private int countDown;
    // adinfo time
    private int totalDuration;
    /**
     * Seconds left in the current ad alone; totalDuration holds that ad's full length for the
     * quartile checks.
     */
    private int remainDuration;

    /**
     * The running countdown thread, or null when none; each stop method nulls it after setting the
     * stop flags.
     */
    private CountDownThread countDownThread = null;
    // load ad info thread
    private VastAdLoadThread vastLoadThread;

    // load open ad info thread
    private OpenAdLoadThread openLoadThread;
    private PauseAdLoadThread pauseLoadThread;

    /**
     * Guards the await and signal on condition; a Condition may only be used while this lock is
     * held.
     */
    public Lock lock = new ReentrantLock();
    /**
     * Created anew by each startCountDown call, so it stays null until the first countdown and
     * signalCondition checks for that.
     */
    private Condition condition = null;

    /**
     * Volatile because the countdown thread reads it in its loop and in awaitCondition, while
     * setPaused and the stop methods write it from other threads.
     */
    private volatile boolean paused = false;

    // Callback listener
    private IAdPlayStatusListener playStatusListener;
    private IPauseAdListener pauseAdListener;
    private IAdMonitorListener monitorListener;

    /**
     * Ticks once per second for the current ad, reporting time to the listener and tracking, then
     * decides whether the player should move to the next ad or finish.
     */
    public class CountDownThread extends Thread {
        /**
         * The loop exits when running is false or cancelled is true; every stop method sets both.
         */
        private volatile boolean running;
        private volatile boolean cancelled;

        public CountDownThread() {
            running = true;
            cancelled = false;
        }

        public void cancel() {
            cancelled = true;
        }

        public void finish() {
            running = false;
        }

        @Override
        public void run() {
            // currentAd is read once, when the thread starts; a later reassignment doesn't change
            // which ad this run sends tracking for.
            final VastAdInfo ad = currentAd;
            if (monitorListener != null) {
                monitorListener.onDisplayAdBegin();
            }
            // Each tick reports before it decrements, so an ad of 5 seconds reports remainDuration
            // 5, 4, 3, 2, 1 and the loop ends when it reaches 0.
            while (remainDuration > 0 && running && !cancelled) {
                if (playStatusListener != null) {
                    playStatusListener.onTimesCountDown(countDown, remainDuration);
                }
                reportProgress(context, totalDuration, remainDuration, ad);
                --remainDuration;
                --countDown;

                // The pause check follows the decrement, so the tick that was just counted is not
                // reported again after resuming.
                if (paused) {
                    awaitCondition();
                }

                // An interrupt is only logged; the loop ends only through the flags or the
                // remaining time.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            LogUtils.e(AD_TAG, "VastAdCountDownThread done: countDown=" + countDown);
            // A positive countDown means later ads still hold seconds: with ads of 5 and 10
            // seconds, countDown starts at 15, and after 5 ticks remainDuration is 0 and countDown
            // is 10, so onAdPlayed asks for the next ad. A stop before the time ran out only logs.
            if (countDown > 0) {
                // need switch to next ad
                if (remainDuration <= 0 && playStatusListener != null) {
                    playStatusListener.onAdPlayed();
                } else {
                    LogUtils.v("AD--", "change to next ad fail becuase lefttime=" + remainDuration + "-- adstatusReference="
                            + playStatusListener);
                }
            } else {
                // countDown reached 0, so this was the last ad: display end and onAdFinished are
                // reported.
                if (monitorListener != null) {
                    monitorListener.onDisplayAdEnd();
                }
                if (playStatusListener != null) {
                    // no need to switch to next ad
                    playStatusListener.onAdFinished();
                }
            }
        }
    }

    /**
     * Requests the ad list for adParam's id, parses every entry, reports the list, and then
     * downloads each entry's material in order, trying the backup ad when the primary fails.
     */
    private class VastAdLoadThread extends Thread {
        private volatile boolean cancelled;

        /**
         * Assigned by startVastAd before start() and passed to VastAdLoader for the request.
         */
        public volatile BaseBipLog bipLog = null;

        public VastAdLoadThread() {
            cancelled = false;
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            final String adId = adParam.getAdId();
            try {
                if (monitorListener != null) {
                    monitorListener.onReqeustAdInfoBegin();
                }
                if (playStatusListener != null) {
                    playStatusListener.onAdInfosLoading();
                }

                // request ad vast xml
                adInfos = VastAdLoader.newInstance(context, bipLog).requestAds(adId, adParam);

                // The cancel flag is only checked after the blocking request returns; a cancelled
                // load ends without any callback.
                if (cancelled) {
                    LogUtils.d("AD--", "ad skipLoad");
                    return;
                } else if (adInfos == null || adInfos.isEmpty()) {
                    LogUtils.e("AD--", "adInfos is empty");
                    reportLoadFailed();
                    return;
                }

                // callback request ad info end
                if (monitorListener != null) {
                    monitorListener.onRequestAdInfoEnd();
                }

                // parse ad infos
                for (int i = 0; i < adInfos.size(); ++i) {
                    // Every entry is parsed before any download, because downloadAdMaterial
                    // returns false when currentMediaFile is null and picks its path from
                    // playMode, and both are set by parseAdInfo.
                    VastAdInfo adinfo = adInfos.get(i);
                    if (adinfo != null) {
                        parseAdInfo(adinfo);
                    }
                }

                // LOAD SUCCEED
                if (playStatusListener != null) {
                    playStatusListener.onAdInfosLoadSucceed(adInfos);
                }

                // request ad mediafile
                for (int i = 0; i < adInfos.size(); ++i) {
                    // The flag is checked between items, so release stops later downloads but not
                    // the one already running.
                    if (cancelled) {
                        LogUtils.d("AD--", "ad skipLoad");
                        return;
                    }
                    VastAdInfo adInfo = adInfos.get(i);
                    // A null entry is reported as a failed primary with a null ad, and the loop
                    // moves to the next index.
                    if (adInfo == null) {
                        LogUtils.e(AD_TAG, "i=" + i + ", adInfo == null");
                        if (playStatusListener != null) {
                            playStatusListener.onAdMaterialLoadFail(i, false, adInfo);
                        }
                        continue;
                    }

                    boolean isfallbackAd = false;

                    // Passing true as the last argument keeps the blocking download path for every
                    // index; the backup was parsed and attached by parseAdInfo, and a missing
                    // backup makes the second call return false.
                    if (!(downloadAdMaterial(adInfo, i, isfallbackAd, true))) {
                        LogUtils.d("AD--", "request ad file failed: index=" + i);
                        if (downloadAdMaterial(adInfo.getBackupAd(), i, true, true)) {
                            // From here on adInfo refers to the backup, so the success callback
                            // reports the backup with the fallback flag set.
                            adInfo = adInfo.getBackupAd();
                            isfallbackAd = true;
                        } else {
                            // all downloadfailed
                            LogUtils.d("AD--", "backup ad not exits in sdcard:" + i);
                            if (playStatusListener != null) {
                                playStatusListener.onAdMaterialLoadFail(i, true, adInfo);
                            }
                            continue;
                        }
                    }

                    if (playStatusListener != null) {
                        if (adInfo.isFileDownSuc) {
                            playStatusListener.onAdMaterialLoadSucceed(i, isfallbackAd, adInfo);
                        } else {
                            playStatusListener.onAdMaterialLoadFail(i, isfallbackAd, adInfo);

                        }
                    }

                }

            } catch (Exception e) {
                // Any exception, including one from a listener, ends the whole load with
                // onAdInfosLoadFailed, and no item callbacks follow.
                LogUtils.e(AD_TAG, "LoadVastAdThread.run: " + e.toString());

                if (playStatusListener != null) {
                    playStatusListener.onAdInfosLoadFailed();
                }
            }

        }

    }
    
    /**
     * On the cache thread pool, requests the start-ad list for caching, then parses each entry and
     * downloads its material. The list stays local to the task and is never stored into adInfos,
     * and no listener is notified.
     */
    public void loadCachedAds() {
        ThreadPoolUtils.runCacheThread(new Runnable() {
            
            @Override
            public void run() {
                ArrayList<VastAdInfo> adInfos = VastAdLoader.newInstance(context, createBipLog(true))
                        .loadAdsForCache(AdPosition.START_AD, null);
                if (adInfos != null) {
                    for (int i = 0; i < adInfos.size(); ++i) {
                        VastAdInfo adinfo = adInfos.get(i);
                        LogUtils.v("PLAY_AD","开始解析开机广告信息");
                            parseAdInfo(adinfo);
                        LogUtils.v("PLAY_AD","开始下载开机广告");
                        downloadAdMaterial(adinfo, i, false, true); 

                    }
                }
            }
        });
    }
    
    /**
     * Loads the start-ad list from local storage, parses and downloads each entry like the VAST
     * loader but without a backup attempt, and then refreshes the cache through loadCachedAds.
     */
    private class OpenAdLoadThread extends Thread {
        private volatile boolean cancelled;
        public volatile BaseBipLog bipLog = null;

        public OpenAdLoadThread() {
            cancelled = false;
        }

        @Override
        public void run() {
            adParam.getAdId();

            try {
                if (monitorListener != null) {
                    monitorListener.onReqeustAdInfoBegin();
                }

                // adInfos is cleared before the load, so readers see null rather than an older
                // list while it runs.
                adInfos = null;
                // request Open ad vast xml
                adInfos = VastAdLoader.newInstance(context, bipLog).loadLocalAds(AdPosition.START_AD);

                if (cancelled) {
                    LogUtils.d("AD--", "open ad skipLoad");
                    return;
                }

                // callback request ad info end
                if (monitorListener != null) {
                    monitorListener.onRequestAdInfoEnd();
                }

                // With no local start ads, the failure and a skip are reported, and loadCachedAds
                // is started to request and download the start-ad list in the background.
                if (adInfos == null || adInfos.isEmpty()) {
                    LogUtils.e("AD--", "local openAdInfos is empty");
                    reportLoadFailed();
                    if (playStatusListener != null)
                        playStatusListener.onAdSkip();
                    loadCachedAds();
                    return;
                }

                // parse ad infos
                for (int i = 0; i < adInfos.size(); ++i) {
                    VastAdInfo adinfo = adInfos.get(i);
                    if (adinfo != null) {
                        parseAdInfo(adinfo);
                    }
                }

                // LOAD SUCCEED
                if (playStatusListener != null) {
                    playStatusListener.onAdInfosLoadSucceed(adInfos);
                }

                // request ad mediafile
                for (int i = 0; i < adInfos.size(); ++i) {
                    if (cancelled) {
                        LogUtils.d("AD--", "ad skipLoad");
                        return;
                    }
                    VastAdInfo adInfo = adInfos.get(i);
                    if (adInfo == null) {
                        LogUtils.e(AD_TAG, "i=" + i + ",open adInfo == null");
                        if (playStatusListener != null)
                            playStatusListener.onAdMaterialLoadFail(i, false, adInfo);
                        continue;
                    }

                    // Items are downloaded in list order with the blocking path; open ads have no
                    // backup download here.
                    if (!downloadAdMaterial(adInfo, i, false, true)) {
                        LogUtils.d("AD--", "request ad file failed: index=" + i);
                        if (playStatusListener != null)
                            playStatusListener.onAdMaterialLoadFail(i, true, adInfo);
                    }

                    if (playStatusListener != null) {
                        if (adInfo.isFileDownSuc) {
                            playStatusListener.onAdMaterialLoadSucceed(i, false, adInfo);
                        } else {
                            playStatusListener.onAdMaterialLoadFail(i, false, adInfo);
                        }
                    }

                }

                // Runs after every item is handled, on a separate pool thread, so the open ad's
                // callbacks are not held up by the cache refresh.
                loadCachedAds();
            } catch (Exception e) {
                e.printStackTrace();
                if (playStatusListener != null) {
                    playStatusListener.onAdInfosLoadFailed();
                }
            }
        }

    }

    /**
     * Finds currentAd in adInfos, comparing it against each entry's backup when it is itself a
     * backup, and stores that position in currentIndex. It then sums the primary durations from
     * there to the end: durations 5, 10 and 8 with the current ad at index 1 give 18. adInfos must
     * be non-null.
     */
    public int calcCountDown(VastAdInfo currentAd) {
        int countDown = 0;
        int index = 0;

        for (index = 0; index < adInfos.size(); ++index) {
            VastAdInfo adinfo = adInfos.get(index);
            if (currentAd.isbackup) {
                adinfo = adinfo.getBackupAd();
                if (adinfo != null) {
                    if (adinfo.getId().equals(currentAd.getId())) {
                        currentIndex = index;
                        break;
                    }
                }
            } else {
                if (adinfo.getId().equals(currentAd.getId())) {
                    currentIndex = index;
                    break;
                }
            }
        }
        // not found: count all ads
        if (index >= adInfos.size()) {
            // With no match, currentIndex keeps its earlier value and every ad's duration is
            // summed.
            index = 0;
        }

        for (; index < adInfos.size(); ++index) {
            VastAdInfo adinfo = adInfos.get(index);
            countDown += adinfo.duration;
            LogUtils.v("PLAY_AD", "adinfoindex" + index + "---adinfoCountDown" + countDown);

        }
        return countDown;

    }

    /**
     * Builds an error log or a play log and fills it with the ad uid cookie, the vvid when adParam
     * is set, fixed platform and position values, the OS and app versions, the manufacturer and
     * the city code. All loaders in this class ask for the error log.
     */
    protected BaseBipLog createBipLog(boolean isError) {
        BaseBipLog bipLog = null;
        if (isError) {
            bipLog = new AdErrorLog();
        } else {
            bipLog = new AdPlayLog();
        }
        // Reads the aduid cookie stored for the ad delivery host.
        String adUid = CookieUtils.getCookieByKey(context , "http://ad.example/delivery/vast/3.0draft/" , "aduid");
        bipLog.setAdUid(adUid);
        if(adParam != null) {
            bipLog.setVvid(adParam.getVvid());
        }
        bipLog.setPlatform("aph");
        bipLog.setPositionId(AdPosition.VAST_PREROLL_AD);
        bipLog.setOsv(Build.VERSION.RELEASE);
        bipLog.setVer(DeviceInfo.getAppVersionName(context));
        bipLog.setMake(Build.MANUFACTURER);
        String cityCode = AdLocation.getinstance().getCityCode();
        bipLog.setAreaCode(cityCode);
        
        return bipLog;
    }
    
    /**
     * Sends tracking for the first pause ad as if one second of its full duration remains;
     * adinfo.monitor decides which event, if any, that point matches.
     */
    public void playFirstAd() {
        if(pauseAdInfos != null && !pauseAdInfos.isEmpty()) {
            reportProgress(context, pauseAdInfos.get(0).duration, 1, pauseAdInfos.get(0));
        }
    }

    /**
     * Removes duplicate tracking events by URL and duplicate impressions by text, keeping the
     * first occurrence, then tests the points in the order start, first quartile, mid, third
     * quartile, complete, and sends only the first that matches. Impressions are sent only at the
     * start point.
     */
    public void reportProgress(Context context, int totalDuration, int lefttime, VastAdInfo adinfo) {
        if (adinfo == null)
            return;
        List<TrackingEvent> notRepeatTrackingEvents = new ArrayList<TrackingEvent>();
        for (int a = 0; a < adinfo.trackingEvents.size(); a++) {
            TrackingEvent linearMedia = adinfo.trackingEvents.get(a);
            String TrackingAdd = linearMedia.getTracking();

            // Duplicates are judged by URL alone, so when two events share a URL, only the first
            // event's name is kept and the second event never sends it.
            boolean isexited = false;
            for (int b = 0; b < notRepeatTrackingEvents.size(); b++) {
                if (notRepeatTrackingEvents.get(b).getTracking().equals(TrackingAdd)) {
                    isexited = true;
                    break;
                }
            }
            if (!isexited) {
                notRepeatTrackingEvents.add(linearMedia);
            }

        }

        List<String> notRepeatImPressions = new ArrayList<String>();
        for (int a = 0; a < adinfo.impressions.size(); a++) {
            String linearMedia = adinfo.impressions.get(a);
            String TrackingAdd = linearMedia;

            boolean isexited = false;
            for (int b = 0; b < notRepeatImPressions.size(); b++) {
                if (TrackingAdd.equals(notRepeatImPressions.get(b))) {
                    isexited = true;
                    break;
                }
            }
            if (!isexited) {
                notRepeatImPressions.add(linearMedia);
            }

        }

        // Whether a point matches is decided by adinfo.monitor from the total and remaining
        // seconds; the countdown calls this once per second, so each point fires on the tick it
        // maps to.
        if (adinfo.monitor.isStartPoint(totalDuration, lefttime)) {
            sendEventTracking(context, notRepeatTrackingEvents, "start", adinfo.sdkMonitor, adinfo);
            sendUrlTracking(context, notRepeatImPressions, "start", adinfo.sdkMonitor, adinfo);
        } else if (adinfo.monitor.isFirstQuartilePoint(totalDuration, lefttime)) {
            sendEventTracking(context, notRepeatTrackingEvents, "firstQuartile", adinfo.sdkMonitor, adinfo);
            LogUtils.e(AD_TAG, "ad dac first");

        } else if (adinfo.monitor.isMidPoint(totalDuration, lefttime)) {
            sendEventTracking(context, notRepeatTrackingEvents, "midpoint", adinfo.sdkMonitor, adinfo);
            LogUtils.e(AD_TAG, "ad dac 1/2");
        } else if (adinfo.monitor.isThirdQuartilePoint(totalDuration, lefttime)) {
            sendEventTracking(context, notRepeatTrackingEvents, "thirdQuartile", adinfo.sdkMonitor, adinfo);
            LogUtils.e(AD_TAG, "ad dac 3/4");
        } else if (adinfo.monitor.isCompletePoint(totalDuration, lefttime)) {
            sendEventTracking(context, notRepeatTrackingEvents, "complete", adinfo.sdkMonitor, adinfo);
            LogUtils.e(AD_TAG, "ad dac complete");

        }

    }

    /**
     * Stores the application context rather than the caller's, so the long-running threads don't
     * hold an Activity. It overwrites the shared params and listeners and starts the VAST loader;
     * any exception is only logged.
     */
    public void startVastAd(Context context, AdParam adParam, IAdPlayStatusListener playStatusListener,
            IAdMonitorListener monitorListener) {
        try {
            this.context = context.getApplicationContext();
            this.adParam = adParam;
            this.playStatusListener = playStatusListener;
            this.monitorListener = monitorListener;
            AdSdkHelper.init(context);
            // Start load ad info thread
            vastLoadThread = new VastAdLoadThread();
            BaseBipLog bipLog = createBipLog(true);
            vastLoadThread.bipLog = bipLog; 
            vastLoadThread.start();
        } catch (Exception e) {

            LogUtils.e(AD_TAG, "OttAds" + e.toString());
        }
    }

    /**
     * Same setup as startVastAd but for the pause ad, with the pause listener in place of the play
     * status listener.
     */
    public void startPauseAd(Context context, AdParam adParam, IPauseAdListener pauseAdListener,
            IAdMonitorListener monitorListener) {
        try {
            this.context = context.getApplicationContext();
            this.adParam = adParam;
            this.pauseAdListener = pauseAdListener;
            this.monitorListener = monitorListener;
            AdSdkHelper.init(context);
            // Start load ad info thread
            pauseLoadThread = new PauseAdLoadThread();
            BaseBipLog bipLog = createBipLog(true);
            pauseLoadThread.bipLog = bipLog;
            pauseLoadThread.start();
        } catch (Exception e) {
            LogUtils.e(AD_TAG, "OttAds" + e.toString());
        }
    }

    /**
     * Unlike the other start methods this has no try block, so an exception during setup reaches
     * the caller.
     */
    public void startOpenAd(Context context, AdParam adParam, IAdPlayStatusListener playStatusListener,
            IAdMonitorListener monitorListener) {
        this.context = context.getApplicationContext();
        this.adParam = adParam;
        this.playStatusListener = playStatusListener;
        this.monitorListener = monitorListener;
        AdSdkHelper.init(context);
        // Start load open ad info thread
        openLoadThread = new OpenAdLoadThread();
        BaseBipLog bipLog = createBipLog(true);
        openLoadThread.bipLog = bipLog;
        openLoadThread.start();
    }

    /**
     * Requests the pause-ad list, parses only its first entry, sends its tracking and gives the
     * media URL to the pause listener. This loader has no cancel method, so its cancelled flag is
     * only read.
     */
    public class PauseAdLoadThread extends Thread {
        private volatile boolean cancelled = false;
        public volatile BaseBipLog bipLog = null;
        @Override
        public void run() {
            if (monitorListener != null) {
                // Display begin is reported when loading starts, before any pause ad is known.
                monitorListener.onDisplayAdBegin();
            }
            if (pauseAdListener != null) {
                pauseAdListener.onPauseAdLoading();
            }
            pauseAdInfos = VastAdLoader.newInstance(context, bipLog).requestAds(AdPosition.VAST_PAUSE_AD, adParam);
            if (cancelled) {
                LogUtils.e(AD_TAG, "skipLoad");
                return;
            } else if (pauseAdInfos == null || pauseAdInfos.isEmpty()) {
                LogUtils.e(AD_TAG, "adInfos is empty");
                reportLoadFailed();
                return;
            }
            if (monitorListener != null) {
                monitorListener.onRequestAdInfoEnd();
            }
            VastAdInfo adInfo = pauseAdInfos.get(0);
            if (adInfo != null) {
                parseAdInfo(adInfo);
                // lefttime equal to the full duration is the value a countdown holds on its first
                // tick.
                reportProgress(context, adInfo.duration, adInfo.duration, adInfo);
            }
            // The listener gets a URL only when the first entry has a media file with a non-empty
            // URL; otherwise it gets neither a success nor a failure call.
            if (pauseAdListener != null && adInfo != null && adInfo.currentMediaFile != null && !TextUtils.isEmpty(adInfo.currentMediaFile.url)) {
                pauseAdListener.onPauseAdLoaded(adInfo.currentMediaFile.url);
            }
            

        }
    }

    /**
     * Sends every tracking URL whose event name equals trackingevent. Start URLs that hold the
     * [RMURL] placeholder go through sendWithMediaUrl with the current media URL when one exists;
     * all other URLs are sent plainly with the stored context.
     */
    public void sendEventTracking(Context application, List<TrackingEvent> trackingEvents, String trackingevent,
            String sdkMonitor, VastAdInfo adinfo) {
        if (trackingEvents != null) {
            for (int i = 0; i < trackingEvents.size(); i++) {
                TrackingEvent mediaFile = trackingEvents.get(i);
                String event = mediaFile.getEvent();
                if (event.equals(trackingevent)) {
                    String url = mediaFile.getTracking();

                    if (null != url) {

                        // Matching this host only writes a log line; the URL is sent below like
                        // any other.
                        if (url.startsWith("http://vtrack.example")) {

                            LogUtils.e(AD_TAG, "find http://vtrack.example");
                        }
                        if ("start".equals(trackingevent)) {

                            if (url != null && url.contains("[RMURL]") && adinfo.currentMediaFile != null) {
                                AdTrackingSender.sendWithMediaUrl(VastAdManager.this.context, null, url, sdkMonitor, false,
                                        adinfo.currentMediaFile.url);
                            } else {
                                AdTrackingSender.send(VastAdManager.this.context, null, url, sdkMonitor, false);

                            }
                        } else if ("complete".equals(trackingevent)) {

                            LogUtils.e(AD_TAG, "ad dac end urls " + url);
                            AdTrackingSender.send(VastAdManager.this.context, null, url, sdkMonitor, false);

                        } else {
                            AdTrackingSender.send(VastAdManager.this.context, null, url, sdkMonitor, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends each impression URL; at the start point with a media file present, every URL goes
     * through sendWithMediaUrl, whether or not it holds a placeholder.
     */
    public void sendUrlTracking(Context application, List<String> trackingUrl, String trackingevent, String sdkMonitor,
            VastAdInfo adinfo) {
        if (trackingUrl != null) {
            for (int i = 0; i < trackingUrl.size(); i++) {
                String event = trackingUrl.get(i);

                String url = event;

                if (null != url) {

                    if ("start".equals(trackingevent) && adinfo.currentMediaFile != null) {

                        AdTrackingSender.sendWithMediaUrl(VastAdManager.this.context, null, url, sdkMonitor, false,
                                adinfo.currentMediaFile.url);

                    } else {
                        AdTrackingSender.send(VastAdManager.this.context, null, url, sdkMonitor, false);
                    }
                }
            }
        }
    }

    /**
     * Stops any running countdown, sets both durations from the new ad, computes countDown (which
     * also sets currentIndex) and starts a fresh thread with a new Condition. A null ad does
     * nothing.
     */
    public void startCountDown(VastAdInfo currentad) {
        if (currentad != null) {
            if (countDownThread != null) {
                stopCountDown();
            }
            totalDuration = currentad.duration;
            remainDuration = totalDuration;
            countDown = calcCountDown(currentad);
            // A total under 15 seconds is only logged; the countdown runs the same way.
            if (countDown < 15) {
                LogUtils.e(AD_TAG, "countDown=" + countDown);

            }
            condition = lock.newCondition();
            // stopCountDown has already nulled the field, so a new thread is always started here;
            // the old one exits at its next flag check.
            if (countDownThread == null) {
                countDownThread = new CountDownThread();
                countDownThread.start();
            } 
            // currentAd is assigned after start(), so the new thread may read the previous value
            // when it begins.
            this.currentAd = currentad;
        }
    }

    /**
     * On resume, paused is cleared before the signal, because awaitCondition loops while paused is
     * true and would wait again otherwise.
     */
    public void setPaused(boolean newPaused) {
        try {
            if (paused && !newPaused) {// continue from pause
                paused = newPaused;
                if (condition != null)
                    signalCondition();

            }
            paused = newPaused;
        } catch (Exception e) {
            LogUtils.e(AD_TAG, e.toString());
        }
    }

    /**
     * Replaces currentAd with its backup and returns it when it has a media file and is either
     * downloaded or in video mode. currentAd is already replaced when the method returns null for
     * an unplayable backup.
     */
    public VastAdInfo switchToBackupAd() {
        if ((currentAd == null) || (currentAd.getBackupAd() == null)) {
            return null;
        }
        currentAd = currentAd.getBackupAd();
        if (currentAd.currentMediaFile == null || (!currentAd.isFileDownSuc && currentAd.playMode != PlayMode.VIDEO)) {
            return null;
        }
        return currentAd;

    }

    /**
     * Moves currentIndex forward by one and then lets findPlayableAd scan from there; past the end
     * it returns null and leaves currentAd as it was.
     */
    public VastAdInfo nextAd() {
        ++currentIndex;
        if (adInfos == null || currentIndex >= adInfos.size()) {
            return null;
        }
        currentAd = adInfos.get(currentIndex);
        LogUtils.d(AD_TAG, "Ottads " + currentIndex + currentAd.getId() + "isFileDownloadSuccess:" + currentAd.isFileDownSuc);
        return findPlayableAd();
    }

    /**
     * Scans from currentIndex for the first entry whose primary or backup material downloaded:
     * when index 2's primary failed and its backup succeeded, the backup is returned and
     * currentIndex is 2. With no match, currentAd is set to null.
     */
    public VastAdInfo findPlayableAd() {
        currentAd = null;
        for (int i = currentIndex; i < adInfos.size(); ++i) {
            VastAdInfo adinfo = adInfos.get(i);
            if (!adinfo.isFileDownSuc) {
                adinfo = adinfo.getBackupAd();
            }
            if (adinfo != null && adinfo.isFileDownSuc) {
                currentIndex = i;
                currentAd = adinfo;
                break;
            }
        }
        return currentAd;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * A paused thread is woken first, because it would otherwise stay blocked in await and never
     * see the stop flags.
     */
    public void stopPlayback() {
        // stop count down
        if (countDownThread != null) {

            if (paused) {
                paused = false;
                signalCondition();
            }
            countDownThread.cancel();
            countDownThread.finish();
            countDownThread = null;
        }
    }

    /**
     * Stops the countdown like stopPlayback, cancels the VAST loader, drops the monitor and pause
     * listeners and clears the ad cache. The open-ad and pause-ad loaders and the play status
     * listener are left as they are.
     */
    public void release() {
        // stop count down
        if (countDownThread != null) {

            if (paused) {
                paused = false;
                signalCondition();
            }
            countDownThread.cancel();
            countDownThread.finish();
            countDownThread = null;
        }

        // stop load thread
        if (vastLoadThread != null) {
            vastLoadThread.cancel();

            vastLoadThread = null;
        }

        // stop callback
        if (monitorListener != null) {
            monitorListener = null;
        }
        pauseAdListener = null;
        AdUtils.clearAdCache();

    }

    /**
     * Unlike stopPlayback, this neither clears paused nor signals, so a paused thread stays in
     * await until a later signal wakes it.
     */
    public void stopCountDown() {
        if (countDownThread != null) {
            countDownThread.cancel();
            countDownThread.finish();
            countDownThread = null;
        }
    }

    /**
     * signal wakes a single waiter, which is enough because at most one countdown thread waits on
     * a given condition.
     */
    private void signalCondition() {
        if (condition != null) {
            try {
                lock.lock();
                condition.signal();
            } catch (Exception e) {

            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * The while loop waits again after a spurious wakeup. Any exception, including an interrupt,
     * is swallowed, and control returns to the countdown loop.
     */
    private void awaitCondition() {
        try {
            lock.lock();
            LogUtils.i(AD_TAG, "OttAds condition await ");
            while (paused) {
                condition.await();
            }
        } catch (Exception e) {

        } finally {
            lock.unlock();
        }
    }

    /**
     * Fills the derived fields of a loaded ad from its inline or wrapper part, chosen by getOrder,
     * using only the first creative's linear and its first media file. The lists are appended to,
     * so parsing the same object twice adds duplicates, which reportProgress removes. Any
     * exception is swallowed and leaves the fields partly filled.
     */
    private void parseAdInfo(VastAdInfo adInfo) {

        try {

            // Collects impressions, tracking and the media file from the inline ad or the wrapper chain
            VastAdInfo.InLine.Creative.Linear.MediaFile adMediaFile = null;
            int duration = 0;
           VastAdInfo fallbackAdInfo = null;
            if (adInfo.getOrder() == AdOrder.INLINE_FIRST && adInfo.getInLine() != null) {

                List<String> tempImList = adInfo.getInLine().getImpressions();
                if (tempImList != null && !tempImList.isEmpty()) {
                    adInfo.impressions.addAll(tempImList);
                }

                List<Creative> creatives = adInfo.getInLine().getCreatives();
                // Both checks return on a null or empty creative list; nothing after the
                // impressions is set in that case.
                if (creatives != null && creatives.isEmpty()) {

                    return;
                } else {
                    if (creatives == null || creatives.size() == 0) {
                        return;
                    }
                    Linear linear = creatives.get(0).getLinear();
                    if (linear != null && linear.getMediaFiles() != null && !linear.getMediaFiles().isEmpty()) {

                        adMediaFile = linear.getMediaFiles().get(0);
                        // A missing duration counts as 0 seconds, and such an ad adds nothing to
                        // calcCountDown's total.
                        duration = linear.getDuration() == null ? 0 : TimeUtil.getSeconds(linear.getDuration());
                        adInfo.trackingEvents.addAll(linear.getTrackingEvents());
                        adInfo.clickTrackings.addAll(linear.getClickTrackings());
                        adInfo.videoClicks.addAll(linear.getVideoClicks());
                        if (linear.getCreativeExtensions() != null && !linear.getCreativeExtensions().isEmpty()) {
                            String sdkMonitor = (linear.getCreativeExtensions().get(0)).getSdkMonitor();
                            adInfo.sdkMonitor = sdkMonitor;
                            adInfo.mute = (linear.getCreativeExtensions().get(0)).getMute();
                            adInfo.owner = (linear.getCreativeExtensions().get(0)).getOwner();

                        }

                        // Only the first backup from the first extension is taken; it is parsed
                        // and attached only after a media file is found.
                        if (adInfo.getInLine().getExtensions() != null && !adInfo.getInLine().getExtensions().isEmpty()) {

                            List<VastAdInfo> backupfimeList = adInfo.getInLine().getExtensions().get(0).getBackupAdList();
                            if (backupfimeList != null && !backupfimeList.isEmpty()) {
                                fallbackAdInfo = backupfimeList.get(0);
                            }
                        }
                    }
                }

            } else if (adInfo.getOrder() == AdOrder.WRAPPER_FIRST && adInfo.getWrapper() != null) {

                List<String> tempImList = adInfo.getWrapper().getImpressions();
                if (tempImList != null && !tempImList.isEmpty()) {
                    adInfo.impressions.addAll(tempImList);
                }

                // The wrapper branch takes tracking, click data, the sdk monitor and mute from the
                // wrapper's own linear; the media file and duration come only from the third-party
                // inline ad below.
                List<Creative> creatives = adInfo.getWrapper().getCreatives();
                if (creatives == null || creatives.isEmpty()) {
                    return;
                } else {
                    Linear linear = creatives.get(0).getLinear();
                    if (linear == null)
                        return;
                    adInfo.trackingEvents.addAll(linear.getTrackingEvents());
                    adInfo.clickTrackings.addAll(linear.getClickTrackings());
                    adInfo.videoClicks.addAll(linear.getVideoClicks());
                    if (linear.getCreativeExtensions() != null && !linear.getCreativeExtensions().isEmpty()) {
                        adInfo.sdkMonitor = (linear.getCreativeExtensions().get(0)).getSdkMonitor();
                        adInfo.mute = (linear.getCreativeExtensions().get(0)).getMute();
                    }

                    // Impressions and tracking from the third-party ad are added to the wrapper's,
                    // so both sets are sent for one play.
                    VastAdInfo thridAdinfo = adInfo.getThirdAdInfo();
                    if (thridAdinfo != null) {
                        List<String> imList = thridAdinfo.getInLine().getImpressions();
                        if (imList != null && !imList.isEmpty()) {
                            adInfo.impressions.addAll(imList);
                        }

                        List<Creative> creativeList = thridAdinfo.getInLine().getCreatives();
                        if (creativeList != null && !creativeList.isEmpty()) {
                            Linear linearmedia = creativeList.get(0).getLinear();
                            if (linearmedia != null) {
                                adMediaFile = linearmedia.getMediaFiles().get(0);
                                if (linearmedia.getDuration() != null)
                                    duration = TimeUtil.getSeconds(linearmedia.getDuration());
                                adInfo.trackingEvents.addAll(linearmedia.getTrackingEvents());
                                adInfo.clickTrackings.addAll(linearmedia.getClickTrackings());
                                adInfo.videoClicks.addAll(linearmedia.getVideoClicks());
                            }

                        }

                    }

                    if (adInfo.getWrapper().getExtensions() != null && !adInfo.getWrapper().getExtensions().isEmpty()) {

                        List<VastAdInfo> backupfimeList = adInfo.getWrapper().getExtensions().get(0).getBackupAdList();
                        if (backupfimeList != null && !backupfimeList.isEmpty()) {
                            fallbackAdInfo = backupfimeList.get(0);

                        }
                    }

                }

            }

            // Without a media file, duration, playMode and the backup stay unset, and
            // downloadAdMaterial later returns false for this ad.
            if (adMediaFile != null) {
                adInfo.currentMediaFile = adMediaFile;
                adInfo.duration = duration;

                // The image check comes first, so a URL accepted by both checks plays as IMAGE;
                // UNKNOW goes down the non-image path in downloadAdMaterial.
                if (adMediaFile != null && adMediaFile.getUrl() != null && URLUtil.isValidUrl(adMediaFile.getUrl())
                        && AdUtils.isValidImgUrl(adMediaFile.getUrl())) {
                    adInfo.playMode = PlayMode.IMAGE;
                } else if (adMediaFile != null && adMediaFile.getUrl() != null && URLUtil.isValidUrl(adMediaFile.getUrl())
                        && AdUtils.isValidMp4File(adMediaFile.getUrl())) {
                    adInfo.playMode = PlayMode.VIDEO; 

                } else {
                    adInfo.playMode = PlayMode.UNKNOW; 
                }
                // The backup is parsed recursively, so its own backup is filled and attached as
                // well.
                if (fallbackAdInfo != null) {
                    parseAdInfo(fallbackAdInfo);
                    adInfo.setBackupAd(fallbackAdInfo);

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(AD_TAG, e.toString());
        }

    }

    /**
     * Requires adInfos to be loaded; it is null before a load and while OpenAdLoadThread runs.
     */
    public int getAdCount() {
        return adInfos.size();
    }

    public int getRemainTime() {
        return remainDuration;
    }

    public int getTotalDuration() {
        return totalDuration;
    }

    /**
     * Sets and returns isFileDownSuc. A local copy that compareLocalAdFromRemote accepts counts as
     * success with no download; images succeed when loadImgFile returns a bitmap, and other modes
     * when downLoadFile reports success. Every caller shown passes true for ifExistsJumpLoad.
     */
    private boolean downloadAdMaterial(VastAdInfo adInfo, int index, boolean isFallback, boolean ifExistsJumpLoad) {
        if (adInfo == null || adInfo.currentMediaFile == null) {
            return false;
        }

        VastAdInfo.InLine.Creative.Linear.MediaFile adMediaFile = adInfo.currentMediaFile;

        try {
            if (adInfo.playMode == PlayMode.IMAGE) {

                boolean existsAd = AdUtils.compareLocalAdFromRemote(adMediaFile.getUrl(), adInfo);
                if (existsAd) {
                    adInfo.isFileDownSuc = true;
                } else {
                    try {
                        if (monitorListener != null) {
                            monitorListener.onDownloadAdMaterialBegin();
                        }
                        Bitmap bitmap = AdUtils.loadImgFile(VastAdManager.this.context, adMediaFile.getUrl());
                        if (monitorListener != null) {
                            monitorListener.onDownloadAdMaterialEnd();
                        }
                        if (bitmap != null) {
                            adInfo.isFileDownSuc = true;
                        } else {
                            adInfo.isFileDownSuc = false;
                        }

                    } catch (Exception e) {
                        adInfo.isFileDownSuc = false;
                        LogUtils.e(AD_HTTP_TAG, "loadImgFile failed: " + adMediaFile.getUrl());
                    }
                }

            } else {
                try {

                    boolean existsAd = AdUtils.compareLocalAdFromRemote(adMediaFile.getUrl(), adInfo);
                    if (existsAd) {
                        adInfo.isFileDownSuc = true;
                    } else {
                        
                        if (monitorListener != null) {
                            monitorListener.onDownloadAdMaterialBegin();
                        }

                        if (playStatusListener != null) {
                            // Enter downloading
                            playStatusListener.onAdDownloadBegin();
                        }
                        // Only at index 0 with ifExistsJumpLoad false is the file downloaded in
                        // the background after a skip notice; isFileDownSuc is then left unchanged
                        // and onDownloadAdMaterialEnd is not called.
                        if (index == 0 && !ifExistsJumpLoad) {
                            
                            // The skip fires when downloading as a fallback, or when the ad is not
                            // itself a backup.
                            if (playStatusListener != null && (isFallback || !adInfo.isbackup)) {

                                playStatusListener.onAdSkip();
                            }

                            AdUtils.runDownLoadAdFile(adMediaFile.url);

                        } else {
                            adInfo.isFileDownSuc = AdUtils.downLoadFile(adMediaFile.url);
                            if (monitorListener != null) {
                                monitorListener.onDownloadAdMaterialEnd();
                            }
                        }

                    }

                } catch (Exception e) {
                    // Any download error is recorded as failure, so callers see false rather than
                    // an exception.
                    adInfo.isFileDownSuc = false;
                    LogUtils.e(AD_HTTP_TAG, "downLoadVideo failed: " + adMediaFile.getUrl());
                }
            }
        } catch (Exception e) {
            adInfo.isFileDownSuc = false;
            LogUtils.e(AD_HTTP_TAG, "requestAdMediaFileMaterial failed: " + e.toString());
        }

        return adInfo.isFileDownSuc;
    }

    /**
     * Reports a failed list load to both listeners, when they are set.
     */
    private void reportLoadFailed() {
        if (playStatusListener != null) {
            playStatusListener.onAdInfosLoadFailed();
        }
        if (monitorListener != null) {
            monitorListener.onDisplayAdEnd();
        }

    }

    /**
     * Logs a cache miss and sends miss statistics with the media type, the ad's id, the param's ad
     * id and vvid and the position. adInfo's media file and adParam must be non-null.
     */
    public void reportCacheNotHit(String url,VastAdInfo adInfo, String adPos) {
        Log.e(VastAdController.class.getSimpleName(), "========================= cache nooooooooot hit =========================");
        AdCacheMgr.getsInstance(context).sendNotHitStatistics(url,adInfo.currentMediaFile.getType(),adInfo.getId(),adParam.getAdId(),adParam.getVvid(),adPos);
    }
    
}
