/*
 * Loads VAST ads for three slots (opening/boot, pause and in-player) through a VastAdManager,
 * receives that manager's loading, material and playback callbacks, and drives either the boot-ad
 * controller or the video player from them. Callbacks that must act on the player post a message
 * to ControllerHandler, so those actions run on the Looper of the thread that built the controller
 * rather than the caller's thread. Per-ad material load results are kept in adMaterialIndexs, and
 * the first ad starts only once the earliest successfully loaded material is known. Playback then
 * moves ad by ad through manager.nextAd() until none is left, and the content video resumes.
 */
package com.ixraren.ottplayer.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.ixraren.ottplayer.ad.monitor.AdTimer;
import com.ixraren.ottplayer.ad.bip.AdErrorLog;
import com.ixraren.ottplayer.ad.bip.AdPlayLog;
import com.ixraren.ottplayer.ad.bip.BaseBipLog;
import com.ixraren.ottplayer.ad.entity.AdLocation;
import com.ixraren.ottplayer.ad.entity.AdParam;
import com.ixraren.ottplayer.ad.entity.VastAdInfo;
import com.ixraren.ottplayer.ad.listener.AdStatusListner;
import com.ixraren.ottplayer.ad.listener.IAdBootController;
import com.ixraren.ottplayer.ad.listener.IAdMonitorListener;
import com.ixraren.ottplayer.ad.listener.IAdPauseController;
import com.ixraren.ottplayer.ad.listener.IAdPlayController;
import com.ixraren.ottplayer.ad.listener.IAdPlayStatusListener;
import com.ixraren.ottplayer.ad.listener.IPauseAdListener;
import com.ixraren.ottplayer.ad.listener.OnGetVideoAdUrlListener;
import com.ixraren.ottplayer.ad.utils.AdUtils;
import com.ixraren.ottplayer.ad.utils.ConfigUtil;
import com.ixraren.ottplayer.ad.utils.CookieUtils;
import com.ixraren.ottplayer.ad.utils.DataCommon;
import com.ixraren.ottplayer.ad.utils.DeviceInfo;
import com.ixraren.ottplayer.ad.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VastAdController implements IAdPlayStatusListener, IPauseAdListener {

    /**
     * Values stored per ad in adMaterialIndexs; the start check in onAdMaterialLoadSucceed treats
     * UNKNOWN as "still waiting" and MATERIAL_FAIL as "skip past".
     */
    private final static int UNKNOWN = 0;
    private final static int MATERIAL_SUCCESS = 1;
    private final static int MATERIAL_FAIL = 2;
    /**
     * Message codes handled only by ControllerHandler; callbacks post these instead of calling
     * player or listener objects directly.
     */
    private final static int MSG_PREPARE_PLAY_AD = 20001;
    private final static int MSG_PLEASE_PLAY_AD = 20002;
    private final static int MSG_AD_INFO_LOAD_FAILED = 20003;
    private final static int MSG_ON_AD_FINISHED = 20004;
    private final static int MSG_ON_AD_SKIP = 20005;
    private final static int MSG_ON_DESDROYED_AD = 20006;
    private final static int MSG_ON_AD_PLAYED  = 20007;

    private VastAdManager manager = new VastAdManager();

    private ArrayList<VastAdInfo> vastAdInfos;
    private IAdPlayController videoViewContoller;   //视频播放器控制层
    private AdStatusListner mPlayStatusListener=null;
    /**
     * Position in the ad sequence: prepareToPlayAd increments it before using it, so the first ad
     * runs at 0; finish, skip and destroy reset it to -1, and resetCountThread sets it to 0.
     */
    private volatile int mCurrentAdIndex =-1;
    /**
     * Only reset to -1 and written to logs in this class.
     */
    private volatile int mCountTimes=-1;
    private boolean mAdWebViewShow =false; //标记广告落地页是否显示
    private IAdBootController bootAdController;
    private IAdPauseController pauseAdController;
    private VastAdInfo currentAdInfo=null;
    /**用来检测当前内存中缓存的广告素材，是否已经加载完毕。初始时为0，素材加载成功为1，素材加载失败为2。*/
    private volatile int adMaterialIndexs[];
    private AdParam adParam;
    private AdParam openAdParam;
    private AdParam pauseAdparam;
    /**
     * Read from AdPlugin.appContext when the controller is constructed, so that field has to be
     * set before any controller is created.
     */
    private Context mContext = AdPlugin.appContext;

    /**
     * Created during field initialisation with the no-argument Handler constructor, so the
     * constructing thread needs a Looper, and every message below is handled on that Looper.
     */
    private ControllerHandler mHandler = new ControllerHandler(this);
    /**
     * Static, holding the controller only through a WeakReference, so queued messages do not keep
     * the controller alive; messages that arrive after it has been collected are dropped by the
     * check that follows.
     */
    private static class ControllerHandler extends Handler {
        private WeakReference<VastAdController> controllerRef;
        public ControllerHandler(VastAdController controller){
            controllerRef = new WeakReference<>(controller);
        }
        @Override
        public void handleMessage(android.os.Message msg) {
            if (controllerRef == null || controllerRef.get() == null) {
                return;
            }
            switch (msg.what) {

                // Tells both the boot controller and the player that no ad will come, so neither
                // keeps waiting, and releases the manager's ad list.
                case MSG_AD_INFO_LOAD_FAILED:
                    if (controllerRef.get().bootAdController != null){
                        // 片头极速启播，没有广告，片头广告数据加载失败后，通知播放器，不再等待广告显示
                        controllerRef.get().bootAdController.isBootAdExist(false);
                    }
                    // 广告集合异常时，及时释放
                    controllerRef.get().manager.release();
                    LogUtils.d("AD--", "MSG_AD_INFO_LOAD_FAILED");
                    if (controllerRef.get().videoViewContoller != null) {
                        controllerRef.get().videoViewContoller.isAdExist(false);
                    }
                    break;

                // Releases the manager, notifies listeners and resumes content, then clears
                // videoViewContoller so later messages cannot drive the player again; loadVastAd
                // has to set it again for the next session.
                case MSG_ON_AD_FINISHED:
                    LogUtils.d("AD--","MSG_ON_AD_FINISHED");
                    controllerRef.get().manager.release();
                    if (controllerRef.get().bootAdController != null){
                        controllerRef.get().bootAdController.bootAdFinished();
                    }
                    if (controllerRef.get().mPlayStatusListener != null) {
                        controllerRef.get().mPlayStatusListener.onAdFinished();
                    }
                    if (controllerRef.get().videoViewContoller != null) {
                        controllerRef.get().videoViewContoller.pleasePlayVideo();
                        controllerRef.get().videoViewContoller = null;
                    }
                    break;
                // With a boot controller present, the skip is passed only to it and the method
                // returns, so neither the watch time is recorded nor the manager's playback
                // stopped here.
                case MSG_ON_AD_SKIP:
                    LogUtils.d("AD--","MSG_ON_AD_SKIP");
                    if(controllerRef.get().bootAdController != null){
                        controllerRef.get().bootAdController.bootAdSkip();
                        return;
                    }
                    // The skip time is stored before playback stops, so that the next loadVastAd
                    // can measure the time since the last ad.
                    controllerRef.get().setLastAdWatchTime();
                    controllerRef.get().manager.stopPlayback();
                    if (controllerRef.get().mPlayStatusListener != null) {
                        controllerRef.get().mPlayStatusListener.onAdFinished();
                    }
                    if (controllerRef.get().videoViewContoller != null) {
                        controllerRef.get().videoViewContoller.pleasePlayVideo();
                    }
                    break;
                // Posted by destoryAdControll, so the release happens on the handler thread after
                // any messages already queued.
                case  MSG_ON_DESDROYED_AD:
                    controllerRef.get().manager.release();
                    if (controllerRef.get().mPlayStatusListener != null) {
                        controllerRef.get().mPlayStatusListener.onAdFinished();
                    }
                    break;

                // Boot ads do not advance on this message; their sequencing is left to the boot
                // controller.
                case  MSG_ON_AD_PLAYED:
                    if(controllerRef.get().bootAdController != null){
                        return;
                    }
                    controllerRef.get().prepareToPlayNextAd();
                    break;
                case MSG_PREPARE_PLAY_AD:
                    LogUtils.d("AD--","MSG_PREPARE_PLAY_AD");
                    // Uses currentAdInfo as it was set by onAdMaterialLoadSucceed just before this
                    // message was posted.
                    controllerRef.get().prepareToPlayAd(controllerRef.get().currentAdInfo);
                    break;
                case MSG_PLEASE_PLAY_AD:
                    // The URL already carries the prefix added in prepareToPlayVideoAd; the player
                    // and the boot controller each receive it if present.
                    String url = (String) msg.obj;
                    if (controllerRef.get().videoViewContoller != null) {
                        controllerRef.get().videoViewContoller.prepareToPlayVideoAd(url);
                    }
                    if(controllerRef.get().bootAdController != null){
                        controllerRef.get().bootAdController.prepareBootPlayVideoAd(url);
                    }
                    break;
            }
        }
    }

    private AdTimer mRequestAdInfo;
    private AdTimer mDownloadAdMaterial;
    private AdTimer mDisplayAd;
    /**
     * Each Begin callback replaces its AdTimer with a new started one, and the matching End stops
     * it only if it exists, so an End without a Begin does nothing.
     */
    private IAdMonitorListener onAdPlayMonitorListener = new IAdMonitorListener() {
        @Override
        public void onReqeustAdInfoBegin() {
            LogUtils.d("AD_HTTP:", "WHAT_REQUEST_ADINFO_BEGIN");
            mRequestAdInfo = new AdTimer();
            mRequestAdInfo.start();
        }

        @Override
        public void onRequestAdInfoEnd() {
            LogUtils.d("AD_HTTP:", "WHAT_REQUEST_ADINFO_END");
            if (mRequestAdInfo != null) {
                mRequestAdInfo.stop(true);
            }
        }

        @Override
        public void onDownloadAdMaterialBegin() {
            LogUtils.d("AD_HTTP:", "WHAT_DOWNLOAD_AD_MATERIAL_BEGIN");
            mDownloadAdMaterial = new AdTimer();
            mDownloadAdMaterial.start();
        }

        @Override
        public void onDownloadAdMaterialEnd() {
            LogUtils.d("AD_HTTP:", "WHAT_DOWNLOAD_AD_MATERIAL_END");
            if (mDownloadAdMaterial != null) {
                mDownloadAdMaterial.stop(true);
            }
        }

        @Override
        public void onDisplayAdBegin() {
            mDisplayAd = new AdTimer();
            mDisplayAd.start();
        }

        @Override
        public void onDisplayAdEnd() {
            if (mDisplayAd != null) {
                mDisplayAd.stop(true);
            }
        }
    };

    /**
     * Writes AdPosition.START_AD into the caller's param object before loading, so the same
     * instance is changed for the caller too.
     */
    public void loadOpenAd(AdParam openAdParam, IAdBootController bootAdController) {
        LogUtils.d("AD--", "loadStartAd.....");
        this.openAdParam = openAdParam;
        this.bootAdController = bootAdController;
        this.openAdParam.setAdId(AdPosition.START_AD);
        manager.loadOpenAd(mContext, this.openAdParam, this, onAdPlayMonitorListener);
    }

    public void loadPauseAd(AdParam pauseAdparam, IAdPauseController pauseAdController) {
        LogUtils.d("AD--", "loadPauseAd.....");
        this.pauseAdController = pauseAdController;
        this.pauseAdparam = pauseAdparam;
        manager.loadPauseAd(mContext, pauseAdparam, (IPauseAdListener) this, onAdPlayMonitorListener);
    }

    /**
     * adParam must be assigned before getDurationSinceLastAd runs, because that method reads
     * this.adParam to choose which stored timestamp to use.
     */
    public void loadVastAd(AdParam adParam, IAdPlayController videoViewContoller) {
        LogUtils.d("AD--", "loadVastAd.....");
        this.videoViewContoller = videoViewContoller;
        this.adParam = adParam;
        this.adParam.setWatchTimeSinceLastAd(getDurationSinceLastAd());
        manager.loadVastAd(mContext, adParam, (IAdPlayStatusListener) this, onAdPlayMonitorListener);
    }

    /**
     * Counters reset at once, but the manager release and the onAdFinished notification happen
     * later, when the handler processes MSG_ON_DESDROYED_AD.
     */
    public void destoryAdControll() {
        mCurrentAdIndex =-1;
        mCountTimes=-1;
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_ON_DESDROYED_AD);
        }
    }

    public int getAdCount() {
        return manager.getAdCount();
    }

    public int getAdIndex() {
        return mCurrentAdIndex;
    }

    /**
     * Falls back to PlayMode.UNKNOW until an ad has been chosen.
     */
    public int getAdMode() {
        if(currentAdInfo != null){
            return currentAdInfo.playMode;
        }
        return VastAdInfo.PlayMode.UNKNOW;
    }

    /**
     * 广告落地页是否显示
     */
    public boolean isAdWebViewShow() {
        if (mAdWebViewShow) {
        }

        return mAdWebViewShow;
    }

    public boolean isVideoAd(){
        if(currentAdInfo.playMode == VastAdInfo.PlayMode.VIDEO){
            return true;
        }
        return false;
    }

    /**
     * Sends every distinct click-tracking URL once: duplicates are removed by an inner scan over
     * the URLs kept so far, so URLs a, b, a send a and b only.
     */
    public void clickToDetail() {
        //产品一次点击只计数一次
        //点击监播
        if(currentAdInfo!=null && currentAdInfo.clickTrackings!=null){
            String clickThroughUrl =null;
            if(currentAdInfo.videoClicks!=null && !currentAdInfo.videoClicks.isEmpty()){
                clickThroughUrl =currentAdInfo.videoClicks.get(0).getClickThroughUrl();
            }

            List<VastAdInfo.InLine.Creative.Linear.ClickTracking> clickTracking = new ArrayList<>();
            for(int i=0; i < currentAdInfo.clickTrackings.size(); i++ ){
                VastAdInfo.InLine.Creative.Linear.ClickTracking cTask = currentAdInfo.clickTrackings.get(i);
                String parm = cTask.getClickTrackingUrl();
                boolean flag = false;
                for(int j=0; j < clickTracking.size(); j++){
                    String parmJ = clickTracking.get(j).getClickTrackingUrl();
                    if(parmJ.equals(parm)){
                        flag = true;
                        break;
                    }
                }
                if(!flag){
                    clickTracking.add(cTask);
                }
            }

            if(clickTracking != null && !clickTracking.isEmpty())
            { //有点击监播才走流程
                for (int j = 0; j < clickTracking.size(); j++) {
                    BaseBipLog bipLog = null;
                    // An error-type log is built only for the pre-roll position; for other
                    // positions bipLog stays null when handed to the sender.
                    if(adParam.getAdId().equals(AdPosition.VAST_PREROLL_AD))
                    {
                        bipLog = getBaseBipData(adParam, true); //点击监播使用错误日志，因此参数输入true
                    }

                    String parm = clickTracking.get(j).getClickTrackingUrl();
                    AdTrackingSender.send(mContext, bipLog, parm, currentAdInfo.sdkMonitor, true);
                }
            }
            if((clickThroughUrl!=null)&& clickThroughUrl.equalsIgnoreCase(""))
            {
            }
        }

    }

    public void setPlayStatusListener(AdStatusListner listener) {
        mPlayStatusListener=listener;
    }


    /**
     * Points back at the first loaded ad and index 0, and stops the manager's countdown.
     */
    public void resetCountThread() {
        mCurrentAdIndex=0;
        if(vastAdInfos != null && vastAdInfos.size()>0 ){
            currentAdInfo=vastAdInfos.get(0);
        }
        manager.stopCountDown();
    }

    /**
     * Reports a show error for the media file currently selected, and only when an ad and its
     * media file exist.
     */
    public void sendAdShowError() {
        if (manager != null && currentAdInfo != null && currentAdInfo.currentMediaFile != null) {
            manager.sendAdError(currentAdInfo.currentMediaFile.url, currentAdInfo, DataCommon.AD_ERROR_ET_SHOW_ERROR);
        }
    }

    /**
     * The index is advanced before the check, so with 3 ads a failed download at index 1 (1 >= 2
     * is false) moves to the next ad, while one at index 2 resumes the content video.
     */
    private void prepareToPlayAd(VastAdInfo adInfo) {
        mCurrentAdIndex++;
        LogUtils.d("AD--","prepareToPlayAd.....currentAdindex="+mCurrentAdIndex+"-------isFileDownSuc="+adInfo.isFileDownSuc);
        if (!adInfo.isFileDownSuc) {
            // 此广告为先前已经失败的,直接跳过.
            // 如果已是最后一条广告,则播放视频内容
            if (mCurrentAdIndex >= manager.getAdCount() -1) {
                if (videoViewContoller != null) {
                    videoViewContoller.pleasePlayVideo();
                }
            } else {
                prepareToPlayNextAd();
            }
        } else {
            // 本地已经保有广告文件，直接进行广告播放
            if (videoViewContoller != null)
                videoViewContoller.isAdExist(adInfo.isFileDownSuc);

            // Only IMAGE and VIDEO modes are acted on; any other mode leaves playback waiting at
            // this point.
            if(adInfo.playMode == VastAdInfo.PlayMode.IMAGE){
                //下载好的话，直接进行图片广告播放
                if(bootAdController != null){
                    bootAdController.bootAdStarted();
                }
                prepareToPlayImageAd(adInfo);
            }else if(adInfo.playMode == VastAdInfo.PlayMode.VIDEO){
                prepareToPlayVideoAd(adInfo);
            }
        }
    }

    /**
     * The URL is resolved on a worker thread; the callback then posts a message, so the player
     * itself is called on the handler thread.
     */
    private void prepareToPlayVideoAd(final VastAdInfo adinfo) {
        getVideoAdUrl(adinfo,new OnGetVideoAdUrlListener() {

            @Override
            public void onGetVideoAdUrl(String adUrl) {

                Message msg = Message.obtain();
                // Only a local "file:" URL is played; any other result, such as the remote media
                // URL, is treated as a skip.
                if(adUrl.startsWith("file:")){
                    msg.what = MSG_PLEASE_PLAY_AD;
                    msg.obj = "pptv&ad:"+adUrl;
                }else{
                    msg.what = MSG_ON_AD_SKIP;
                }
                if (mHandler != null) {
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 通过广告url从本地加载图片进行播放
     *
     * @param vastAdInfo
     */
    private void prepareToPlayImageAd(VastAdInfo vastAdInfo) {
        // On a failed decode the local file is deleted; a boot ad then reports an error, while an
        // in-player ad ends its display timer and advances through onAdPlayed. On success the
        // bitmap goes to the player and boot controller, and the countdown starts.
        Log.v("AD--", "prepareToPlayImageAd=" + vastAdInfo.currentMediaFile.getUrl());
        String url = vastAdInfo.currentMediaFile.getUrl();
        Bitmap bitmap = AdUtils.loadImgFromSdcard(mContext, url);
        if (bitmap == null) {
            //加载失败也删除这个文件吧
            AdUtils.removeAdFile(url);
            if (bootAdController != null){
                bootAdController.bootAdError();
            }else{
                if (videoViewContoller != null) {
                    if (onAdPlayMonitorListener != null) {
                        onAdPlayMonitorListener.onDisplayAdEnd();
                    }
                    onAdPlayed();
                }
            }
        } else {
            if (videoViewContoller != null) {
                videoViewContoller.prepareToPlayImageAd(bitmap);
            }
            if (bootAdController != null) {
                bootAdController.prepareBootPlayImageAd(bitmap);
            }
            countPlayTime(vastAdInfo);
        }

    }

    // 广告播放结束，准备播放下一条广告
    private void prepareToPlayNextAd() {
        // 广告轮播结束后,通知业务层
        currentAdInfo = manager.nextAd();
        if (currentAdInfo == null) {
            onAdPlayMonitorListener.onDisplayAdEnd();
            onAdFinished();
        }else{
            prepareToPlayAd(currentAdInfo);
        }
    }

    /**
     * isError picks AdErrorLog or AdPlayLog; the position id is set to the pre-roll slot whatever
     * the param is, and vvid is copied only from a non-null param.
     */
    private BaseBipLog getBaseBipData(AdParam param, boolean isError) {
        BaseBipLog bipLog;
        if(isError)
        {
            bipLog = new AdErrorLog();
        }
        else
        {
            bipLog = new AdPlayLog();
        }
        String aduid = CookieUtils.getCookieByKey(mContext,
                "http://ad.delivery.example/vast/3.0draft/",
                "aduid");
        bipLog.setAdUid(aduid);
        if (param != null) {
            bipLog.setVvid(param.getVvid());
        }
        bipLog.setPlatform("aph");
        bipLog.setPositionId( AdPosition.VAST_PREROLL_AD);
        bipLog.setOsv(Build.VERSION.RELEASE);
        bipLog.setVer(DeviceInfo.getAppVersionName(mContext));
        bipLog.setMake(Build.MANUFACTURER);
        bipLog.setAreaCode(AdLocation.getinstance().getCityCode());
        return bipLog;
    }

    private void setLastAdWatchTime() {
        // Stored in whole seconds since the epoch, under a key per slot; other ad ids write
        // nothing.
        long time = System.currentTimeMillis() / 1000;
        if(adParam.getAdId().equals(AdPosition.VAST_PREROLL_AD))
        {
            ConfigUtil.putLastAdWatchTime(mContext, "PLAYER_LAST_AD_WATCHTIME",time);
        }
        else if(adParam.getAdId().equals(AdPosition.VAST_PAUSE_AD))
        {
            ConfigUtil.putLastAdWatchTime(mContext, "PAUSE_LAST_AD_WATCHTIME",time);
        }

    }

    /**
     * Returns now minus the stored time in seconds, e.g. now 1000 and stored 400 gives 600; for an
     * id that is neither pre-roll nor pause, time2 stays 0 and the result is the current epoch
     * seconds.
     */
    private long getDurationSinceLastAd()
    {
        long time = System.currentTimeMillis()/1000;
        long time2 = 0;
        if(adParam.getAdId().equals(AdPosition.VAST_PREROLL_AD))
        {
            time2 = ConfigUtil.getLastAdWatchTime(mContext, "PLAYER_LAST_AD_WATCHTIME");
        }
        else if(adParam.getAdId().equals(AdPosition.VAST_PAUSE_AD))
        {
            time2 = ConfigUtil.getLastAdWatchTime(mContext, "PAUSE_LAST_AD_WATCHTIME");
        }
        return time - time2;
    }

    /**
     * 是否暂停
     * @return
     */
    public boolean isAdPause(){
        return manager.isPaused();
    }

    /**
     * 当前播放广告位置
     * @return
     */
    public int getmCurrentAdPostition(){
        // Elapsed time in the current ad, e.g. total 30 and remaining 12 gives 18.
        return manager.getTotalDuration() - manager.getRemainTime();
    }

    /**
     * Passes straight to the manager's playFirstAd.
     */
    public void sendPauseCompleteDac(){
        if(manager != null){
            manager.playFirstAd();
        }
    }
    @Override
    public void onAdInfosLoading() {
        if (mPlayStatusListener != null) {
            mPlayStatusListener.onAdLoading();
        }
    }
    @Override
    public void onAdInfosLoadSucceed(ArrayList<VastAdInfo> vastAdInfos) {
        LogUtils.i("AD_HTTP:","ottad condition onAdInfosLoadSuccess => 广告信息加载完成"+vastAdInfos.size());
        this.vastAdInfos=vastAdInfos;
        adMaterialIndexs = new int[this.vastAdInfos.size()];
        for(int i = 0; i<adMaterialIndexs.length; i++){
            adMaterialIndexs[i] = UNKNOWN;
        }
    }

    @Override
    public void onAdInfosLoadFailed() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_AD_INFO_LOAD_FAILED);
        }
    }

    @Override
    public void onAdStarted() {
        LogUtils.e("AD_HTTP:","onAdStarted: mCountTimes=" + mCountTimes + ", mCurrentAdIndex=" + mCurrentAdIndex);
        if(bootAdController != null){
            bootAdController.bootAdStarted();
        }
        if(manager.isPaused()){
            manager.setPaused(false);
            if(currentAdInfo.playMode == VastAdInfo.PlayMode.IMAGE){
                prepareToPlayImageAd(currentAdInfo);
                return;
            }
        }
        countPlayTime(currentAdInfo);
    }

    @Override
    public void onAdSizeChanged(int width, int height) {
        if (mPlayStatusListener != null) {
            mPlayStatusListener.onAdSizeChanged(width,height);
        }
    }

    @Override
    public void onAdError(int what, int extra) {
        Log.e("pptv_sdk", "onAdError: what=" + what + ", extra=" + extra);
        if(bootAdController != null){
            bootAdController.bootAdError();
        }else{
            if(this.mPlayStatusListener!=null){
                mPlayStatusListener.onAdError(what, extra);
            }
            prepareToPlayNextAd();
        }
    }

    @Override
    public void onTimesCountDown(int total, int times) {
        LogUtils.e("AD_HTTP:","onTimesCountDown: remain=" + total + ", current=" + times);
        if(bootAdController != null){
            bootAdController.bootAdcountDown(total,times);
        }else if (mPlayStatusListener != null) {
            mPlayStatusListener.onAdCountDown(total);
        }
    }

    @Override
    public void onAdPaused() {
        manager.setPaused(true);
    }

    @Override
    public void onAdResumed() {
        LogUtils.e("AD_HTTP:","onAdResumed: mCountTimes=" + mCountTimes + ", mCurrentAdIndex=" + mCurrentAdIndex);
        manager.setPaused(false);
    }

    @Override
    public void onAdSkip() {
        mCurrentAdIndex =-1;
        mCountTimes=-1;
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_ON_AD_SKIP);
        }

    }


    @Override
    public void onAdFinished() {
        mCurrentAdIndex =-1;
        mCountTimes=-1;
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_ON_AD_FINISHED);
        }

    }

    @Override
    public void onAdBuffering(boolean b) {
    }

    /**
     * Buffering is passed to the manager as its paused flag: true while buffering, false after.
     */
    public void onBuffering(boolean b) {
        manager.setPaused(b);
    }

    @Override
    public void onAdPlayed() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_ON_AD_PLAYED);
        }
    }

    @Override
    public void onAdDownloadBegin() {

    }

    @Override
    public void onAdMaterialLoadSucceed(int index, boolean isBackupAd, VastAdInfo currentAdInfo) {
        LogUtils.e("AD_HTTP:", "ottad condition onAdMaterialLoadSuccess index=" + index + ", isBackupAd:" + isBackupAd + ", url=" + currentAdInfo.currentMediaFile.getUrl() + ", adMaterialIndexs.length=" + adMaterialIndexs.length +" => 广告素材加载完成");
        String arrays = "";
        for(int i=0; i<adMaterialIndexs.length; i++){
            arrays += adMaterialIndexs[i] + " ";
        }
        LogUtils.e("AD_HTTP:","adMaterialIndexs: " + arrays);
        if(adMaterialIndexs != null){
            adMaterialIndexs[index] = MATERIAL_SUCCESS; //记录广告素材加载成功
        }
        for(int i=0; i<adMaterialIndexs.length; i++){
            if(adMaterialIndexs[i] == UNKNOWN){ //第i条素材尚未加载完成，就跳出去不进行后续处理
                return;
            }else{ //此素材已加载完成(包括加载成功和加载失败)，继续判断后续素材加载情况
                if(adMaterialIndexs[i] == MATERIAL_SUCCESS){
                    if(i == index){ //第一条加载成功的素材就是当前这条，才进行后续处理
                        break;
                    }
                    return;
                }
            }
        }
        if(videoViewContoller != null){
            videoViewContoller.onAdStarted();
        }
        this.currentAdInfo = currentAdInfo;
        if (mHandler != null) {
            if(index == 0){
                mHandler.sendEmptyMessage(MSG_PREPARE_PLAY_AD);
            }
        }
    }

    @Override
    public void onAdMaterialLoadFail(int index, boolean isBackupAd, VastAdInfo vastAdInfo) {
        LogUtils.i("AD_HTTP:", "OttAd onAdMaterialLoadFail index=" + index + ", isBackupAd=" + isBackupAd);
        if(vastAdInfo != null && vastAdInfo.currentMediaFile != null){
            LogUtils.i("AD_HTTP:", "Ott onAdMaterialLoadFail index:" + index + "isBackupAd:" + isBackupAd + " url:" + vastAdInfo.currentMediaFile.getUrl());
        }
        if(adMaterialIndexs != null){
            adMaterialIndexs[index] = MATERIAL_FAIL; //记录加载失败的广告素材下标
        }
        if(bootAdController != null){
            bootAdController.bootAdError();
        }
        if(index ==0 ){
            onAdPlayed();
        }

    }

    /**
     * Switches to a backup for the current ad; when the manager has none, it moves on to the next
     * ad.
     */
    public void playBackupAd() {
        currentAdInfo = manager.switchToBackupAd();
        if (currentAdInfo == null) {
            //已经没有备播广告能播放，播放下一条广告
            prepareToPlayNextAd();
        } else {
            prepareToPlayAd(currentAdInfo);
        }
    }

    /**
     * 获取广告播放地址
     *
     */
    private void getVideoAdUrl(final VastAdInfo info, final OnGetVideoAdUrlListener listener) {

        new Thread(new Runnable() {
            public void run() {

                String cdnUrl=info.currentMediaFile.getUrl();
                if(!TextUtils.isEmpty(info.localPath))
                {
                    String path = info.localPath;
                    cdnUrl=path;
                    if (AdUtils.compareLocalFileToRemote(path)) {
                        cdnUrl=path.substring(path.lastIndexOf("/")+1);
                        cdnUrl=AdUtils.getAdUriStr(cdnUrl);
                    }

                }
                listener.onGetVideoAdUrl(cdnUrl);
            }
        }).start();
        LogUtils.d("AD--","getVideoAdUrl.....");
    }


    /**
     * The countdown itself runs in the manager, which reports back through onTimesCountDown.
     */
    private void countPlayTime(final VastAdInfo info) {
        manager.startCountDown(info);
    }

}
