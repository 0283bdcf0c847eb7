/*
 * Keeps one shared record of the ads for a playback: the wrapper each ad-SDK request returned for
 * the pre-roll, mid-roll and pause sites, the site now showing, and the index of the playing ad
 * within it. The three request methods fetch a wrapper asynchronously and answer a one-shot
 * callback with either a result or an error map. Later calls read the wrapper chosen by
 * currentSite and currentAdIndex to work out durations, offsets and skip rules, to move the index
 * on seeks, and to build tracking logs and notifier events at play, progress and end. Callers must
 * set the site and the index before the play, end and progress reports, because those reports find
 * their ad through them.
 */
package com.yunos.tv.player.data;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zalmefen.ad.util.LogUtils;
import com.youku.aliplayer.model.VideoMeta;
import com.youku.ups.model.UpsParams;
import com.yunos.advert.sdk.IAdEvent;
import com.yunos.advert.sdk.IAdInfo;
import com.yunos.advert.sdk.IAdNotifier;
import com.yunos.advert.sdk.IAdWrapper;
import com.yunos.advert.sdk.IHandler;
import com.yunos.advert.sdk.ITrueViewInfo;
import com.yunos.advert.sdk.core.AdClient;
import com.yunos.advert.sdk.core.AdSites;
import com.yunos.advert.sdk.log.LogManager;
import com.yunos.advert.sdk.log.Logger;
import com.yunos.tv.common.common.YLog;
import com.yunos.tv.player.OTTPlayer;
import com.yunos.tv.player.config.DebugConfig;
import com.yunos.tv.player.entity.TrueViewAdInfo;
import com.yunos.tv.player.log.VideoAdTrackers;
import com.yunos.tv.player.log.VideoAdUt;
import com.yunos.tv.player.media.presenter.IAdDnaContract;
import com.yunos.tv.player.media.presenter.IBasePresenter;
import com.yunos.tv.player.media.video.IMediaAdPlayer;
import com.yunos.tv.player.ut.UtTracker;
import com.yunos.tv.player.ut.vpm.VpmLogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * All state is held in plain instance fields with no locking. Only getAdDnaPresenter takes a lock.
 */
public class TopAdDataManager {

    //开关 open/close
    private boolean adEnabled = true;

    /**
     * Holder idiom: the JVM initializes InstanceHolder the first time getInstance touches it, and
     * class initialization runs once, so exactly one manager is built.
     */
    private static class InstanceHolder {
        private static final TopAdDataManager instance = new TopAdDataManager();
    }

    public static final TopAdDataManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Private, so the holder's instance is the only one.
     */
    private TopAdDataManager() {

    }

    /**
     * Latest wrapper for each site. Each request's onSuccess replaces it, and it is set to null
     * when a new request for that site starts. Every reader treats a null wrapper as zero ads.
     */
    private IAdWrapper preAdWrapper;
    private IAdWrapper midAdWrapper;
    private IAdWrapper pauseAdWrapper;

    /**
     * One-shot callbacks. Each is stored when its request starts and set to null once it has been
     * answered, so a later answer from the SDK finds null and delivers nothing.
     */
    private IGetYkInfoCallback<Object> preAdCallback;
    private IGetYkInfoCallback<Object> midAdCallback;
    private IGetYkInfoCallback<Object> pauseAdCallback;

    //当前AdSites.PROGRAM_PRE:播放前AdSites.PROGRAM_MID:插片AdSites.PROGRAM_PAUSE:暂停
    private AdSites currentSite = AdSites.PROGRAM_PRE;

    //播放索引
    private int currentAdIndex = 0;
    /**
     * Starts at -1. updateAdIndex does nothing unless this is above 0. getCurrentAdOffset uses it
     * as a count of ads, and treats any value outside 1..count-1 as all ads.
     */
    private int lastAdIndex = -1;

    /**
     * Video identifiers copied into every log built here. Of these, only videoId, sourceId and
     * albumId have setters in this class.
     */
    private String channelId;
    private String showId;
    private String videoId;
    private String sourceId;
    private String albumId;

    //广告位
    private String adPosition = "0";
    /**
     * Created lazily by getAdDnaPresenter, and only once upsProvider has been set.
     */
    private com.yunos.tv.player.media.presenter.AdDnaPresenterImpl adDnaPresenter;
    private UpsDataProvider<UpsParams> upsProvider;

    /**
     * Fetched when the instance is built. commitAdEvent fetches it again if it is null.
     */
    LogManager logManager = LogManager.getInstance();

    /**
     * The site read by getCurrentAdInfo, canSkipCurrentAd, the progress reports and the index
     * logic.
     */
    public AdSites getCurrentSite() {
        return currentSite;
    }

    /**
     * Must be set to the site being played before the play, end and progress reports are called;
     * otherwise they look in the wrong list or find nothing.
     */
    public void setCurrentSite(AdSites currentSite) {
        this.currentSite = currentSite;
    }


    /**
     * Picks the wrapper for currentSite and returns the ad at currentAdIndex. It returns null when
     * that site has no wrapper, the list is empty, or the index is outside 0..size-1. Example:
     * with three ads, index 3 gives null and index 2 gives the last ad.
     */
    public IAdInfo getCurrentAdInfo() {
        ArrayList<IAdInfo> currentAdInfoList = null;
        if(currentSite == AdSites.PROGRAM_PRE) {
            currentAdInfoList = preAdWrapper == null ? null : preAdWrapper.getAllAdInfo();
        }else if(currentSite == AdSites.PROGRAM_MID) {
            currentAdInfoList = midAdWrapper == null ? null : midAdWrapper.getAllAdInfo();
        }else if (currentSite == AdSites.PROGRAM_PAUSE) {
            currentAdInfoList = pauseAdWrapper == null ? null : pauseAdWrapper.getAllAdInfo();
        }
        int adInfoSize = currentAdInfoList == null ? 0 : currentAdInfoList.size();
        YLog.d("TopAdDataManager", "getCurrentAdInfo adSize = " + adInfoSize + " mCurrentPlayingAdIndex = "  + currentAdIndex);
        return (adInfoSize == 0 || adInfoSize <= currentAdIndex || currentAdIndex < 0) ? null : currentAdInfoList.get(currentAdIndex);
    }

    /**
     * Uses the same site selection as getCurrentAdInfo but returns the whole list. It returns null
     * for a missing wrapper or for a site other than the three handled.
     */
    private ArrayList<IAdInfo> getCurrentAdInfoList() {
        ArrayList<IAdInfo> currentAdInfoList = null;
        if(currentSite == AdSites.PROGRAM_PRE) {
            currentAdInfoList = preAdWrapper == null ? null : preAdWrapper.getAllAdInfo();
        }else if(currentSite == AdSites.PROGRAM_MID) {
            currentAdInfoList = midAdWrapper == null ? null : midAdWrapper.getAllAdInfo();
        }else if (currentSite == AdSites.PROGRAM_PAUSE) {
            currentAdInfoList = pauseAdWrapper == null ? null : pauseAdWrapper.getAllAdInfo();
        }
        return currentAdInfoList;
    }

    /**
     * Resets a site just before its new request, so readers see no ads (rather than the previous
     * result) until onSuccess stores the new wrapper.
     */
    private void clearPreAd() {
        preAdWrapper = null;
        preAdCallback = null;
    }

    private void clearMidAd() {
        midAdWrapper = null;
        midAdCallback = null;
    }

    private void clearPauseAd() {
        pauseAdWrapper = null;
        pauseAdCallback = null;
    }

    /**
     * Drops only the three pending callbacks, so any answer still in flight is discarded. The
     * stored wrappers and both indexes are left as they are.
     */
    public void clearAllAds() {
        clearMidCallback();
        clearPauseCallback();
        clearPreCallback();
    }

    public void clearPreCallback() {
        preAdCallback = null;
    }

    public void clearMidCallback() {
        midAdCallback = null;
    }

    public void clearPauseCallback() {
        pauseAdCallback = null;
    }

    /**
     * 拉取广告信息
     * @param sourceId
     * @param ykCallback
     */
    public void requestPreRollAd(String sourceId, final IGetYkInfoCallback ykCallback) {
        // The callback is stored before getAdvert because the handler reads the field, not the
        // parameter. On success the callback receives a list of Uri, one per ad with a resource
        // URL; otherwise it receives an error map from buildErrorInfo. The boolean is false only
        // in onFail: a null wrapper, an empty list and a thrown exception are all reported with
        // true plus an error map.
        try {
            clearPreAd();
            preAdCallback = ykCallback;
            com.yunos.advert.sdk.core.AdClient.getInstance().getAdvert(sourceId, new IHandler() {
                @Override
                public void onSuccess(IAdWrapper ykAdWrapper) {
                    if (DebugConfig.DEBUG) {
                        LogUtils.i_long("TopAdDataManager", "getPreRoleAd onSuccess ykAdWrapper=" + (ykAdWrapper == null ? "" : ykAdWrapper.toString()));
                    }
                    // Stored before the callback runs, so code that reacts to the result already
                    // sees the new wrapper through getPreAdCount and the other readers.
                    preAdWrapper = ykAdWrapper;
                    // A null wrapper with no callback waiting falls through to the else branch,
                    // which only logs.
                    if (preAdWrapper == null && null != preAdCallback) {
                        preAdCallback.onGetInfoResult(true, buildErrorInfo("YK_PRE_ROLE_AD_DATA_NULL","getPreRoleAd onSuccess, but ykAdWrapper is null."));
                        preAdCallback = null;
                    } else {
                        // 获取广告信息
                        if (preAdWrapper != null) {
                            ArrayList<Uri> adList = new ArrayList<Uri>();
                            ArrayList<IAdInfo> listInfo = preAdWrapper.getAllAdInfo();
                            int adInfoSize = listInfo == null ? 0 : listInfo.size();
                            if (adInfoSize > 0) {
                                for (int i = 0; i < adInfoSize; i++) {
                                    IAdInfo ykAdInfo = listInfo.get(i);
                                    // Null ads and ads with an empty resource URL are skipped, so
                                    // the Uri list can be shorter than the ad list. Indexes used
                                    // elsewhere in this class still count every entry of
                                    // getAllAdInfo.
                                    if (ykAdInfo !=null && !TextUtils.isEmpty(ykAdInfo.getResourceURL())) {
                                        adList.add(Uri.parse(ykAdInfo.getResourceURL()));
                                    }
                                }
                            } else {
                                YLog.d("TopAdDataManager", "getPreRoleAd onSuccess ykAdWrapper info is empty");
                            }
                            // 请求视频代理服务请求状态回调
                            if (preAdCallback!= null) {
                                // If no entry had a URL, the result is reported as an error map
                                // even though the SDK call succeeded.
                                if (adList.size() > 0) {
                                    preAdCallback.onGetInfoResult(true, adList);
                                } else {
                                    preAdCallback.onGetInfoResult(true, buildErrorInfo("YK_PRE_ROLE_AD_LIST_NULL", "getPreRoleAd success, but ad list data empty"));
                                }
                                preAdCallback = null;
                            }
                        } else {
                            Logger.dv("TopAdDataManager", "site PROGRAM_PRE is empty.");
                        }

                        // Set to null again on every path through this branch, so the callback is
                        // answered at most once.
                        preAdCallback = null;
                    }
                }

                @Override
                public void onFail(int errcode, String errMsg) {
                    // The only path that reports false. The numeric error code becomes a string in
                    // the map; for example -1 becomes "-1".
                    Logger.dv("TopAdDataManager","site PROGRAM_PRE request fail code = " + errcode + " msg = " + errMsg);
                    HashMap<String,String> errResult = new HashMap<String, String>();
                    errResult.put(""+errcode,errMsg);
                    if(midAdCallback == null)
                        YLog.e("TopAdDataManager", "getPreLoadVideoAdInfo onFail mGetYkMidAdInfoCallback==null.");
                    if (preAdCallback != null) {
                        preAdCallback.onGetInfoResult(false, buildErrorInfo(""+errcode, errMsg));
                        preAdCallback = null;
                    }
                }
            }, false, 10000, 10000);

        } catch (Exception ex) {
            if(midAdCallback == null)
                YLog.e("TopAdDataManager", "getPreLoadVideoAdInfo exception mGetYkMidAdInfoCallback==null.");
            // An exception thrown synchronously by getAdvert is answered through the same
            // callback, with true and a message that holds the exception text.
            if (null != preAdCallback) {
                preAdCallback.onGetInfoResult(true, buildErrorInfo("YK_GET_PRE_ROLE_AD_EXCEPTION", "getPreLoadVideoAdInfo exception=" + ex.toString()));
                preAdCallback = null;
            }
        }

    }

    /**
     * Mid-roll version of requestPreRollAd, with the same result shapes and error codes.
     * midPlayTime is passed to getAdvert as its first argument. Here the callback field is set to
     * null once after both branches instead of inside each one.
     */
    public void requestMidRollAd(String midPlayTime, final IGetYkInfoCallback ykCallback) {
        try {
            clearMidAd();
            midAdCallback = ykCallback;
            com.yunos.advert.sdk.core.AdClient.getInstance().getAdvert(midPlayTime, new IHandler() {
                @Override
                public void onSuccess(IAdWrapper ykAdWrapper) {
                    if (DebugConfig.DEBUG) {
                        LogUtils.i_long("TopAdDataManager", "getPreRoleAd onSuccess ykAdWrapper=" + (ykAdWrapper == null ? "" : ykAdWrapper.toString()));
                    }
                    // As in the pre-roll handler, the wrapper is stored before the callback runs,
                    // so readers such as getMidAdCount already see it.
                    midAdWrapper = ykAdWrapper;
                    if (midAdWrapper == null && null != midAdCallback) {
                        midAdCallback.onGetInfoResult(true, buildErrorInfo("YK_PRE_ROLE_AD_DATA_NULL","getPreRoleAd onSuccess, but ykAdWrapper is null."));
                        midAdCallback = null;
                    } else {
                        if(midAdCallback == null)
                            YLog.e("TopAdDataManager", "getMidVideoAdInfo onSuccess mGetYkMidAdInfoCallback==null.");
                        // 获取广告信息
                        if (midAdWrapper != null) {
                            ArrayList<Uri> adList = new ArrayList<Uri>();
                            ArrayList<IAdInfo> listInfo = midAdWrapper.getAllAdInfo();
                            int adInfoSize = listInfo == null ? 0 : listInfo.size();
                            // Builds the Uri list the same way as the pre-roll handler, skipping
                            // null ads and ads without a resource URL.
                            if (adInfoSize > 0) {
                                for (int i = 0; i < adInfoSize; i++) {
                                    IAdInfo ykAdInfo = listInfo.get(i);
                                    if (ykAdInfo !=null && !TextUtils.isEmpty(ykAdInfo.getResourceURL())) {
                                        adList.add(Uri.parse(ykAdInfo.getResourceURL()));
                                    }
                                }
                            } else {
                                YLog.d("TopAdDataManager", "getPreRoleAd onSuccess ykAdWrapper info is empty");
                            }

                            // 请求视频代理服务请求状态回调
                            if (midAdCallback != null) {
                                if (adList.size() > 0) {
                                    midAdCallback.onGetInfoResult(true, adList);
                                } else {
                                    midAdCallback.onGetInfoResult(true, buildErrorInfo("YK_PRE_ROLE_AD_LIST_NULL", "getPreRoleAd success, but ad list data empty"));
                                }
                            }
                        } else {
                            Logger.dv("TopAdDataManager", "site PROGRAM_PRE is empty.");
                        }
                        // Reached both after a list or error has been delivered and when the
                        // wrapper is null with no callback waiting, so every onSuccess path leaves
                        // the field null.
                        midAdCallback = null;
                    }
                }

                @Override
                public void onFail(int errcode, String errMsg) {
                    Logger.dv("TopAdDataManager","site PROGRAM_PRE request fail code = " + errcode + " msg = " + errMsg);
                    HashMap<String,String> errResult = new HashMap<String, String>();
                    errResult.put(""+errcode,errMsg);
                    // onFail answers with false and the SDK code as a string, then drops the
                    // callback.
                    if (midAdCallback != null) {
                        midAdCallback.onGetInfoResult(false, buildErrorInfo(""+errcode, errMsg));
                    }
                    if(midAdCallback == null)
                        YLog.e("TopAdDataManager", "getMidVideoAdInfo onFail mGetYkMidAdInfoCallback==null.");
                    midAdCallback = null;
                }
            }, false, 10000, 10000);

        } catch (Exception ex) {
            // A synchronous exception is reported with true, as in the pre-roll request, and the
            // callback is then dropped.
            if (null != midAdCallback) {
                midAdCallback.onGetInfoResult(true, buildErrorInfo("YK_GET_PRE_ROLE_AD_EXCEPTION","getPreLoadVideoAdInfo exception=" + ex.toString()));
            }
            if(midAdCallback == null)
                YLog.e("TopAdDataManager", "getMidVideoAdInfo exception mGetYkMidAdInfoCallback==null.");
            midAdCallback = null;
        }
    }

    /**
     * Pause-ad request. Unlike the other two, its success result is a Map, not a Uri list, and an
     * empty result is still reported as success.
     */
    public void requestPauseAd(String pauseTime, final IGetYkInfoCallback ykCallback) {
        try {
            clearPauseAd();
            pauseAdCallback = ykCallback;
            AdClient.getInstance().getAdvert(pauseTime, new IHandler() {
                @Override
                public void onSuccess(IAdWrapper ykAdWrapper) {
                    // As in the other handlers, the wrapper is stored before the callback is
                    // answered.
                    pauseAdWrapper = ykAdWrapper;
                    if (pauseAdWrapper == null && pauseAdCallback != null) {
                        YLog.d("TopAdDataManager","getPauseRoleAd success but data is null.");
                        pauseAdCallback.onGetInfoResult(true, buildErrorInfo("YK_PAUSE_ROLE_AD_DATA_NULL", "getPausePicAdInfo onSuccess, but ykAdWrapper is null."));
                        pauseAdCallback = null;
                    } else {
                        // 请求视频代理服务请求状态回调
                        Map ykPauseInfo = new HashMap<IAdInfo, ArrayList<String>>();
                        // 获取广告信息
                        if (pauseAdWrapper != null) {
                            ArrayList<IAdInfo> listInfo = pauseAdWrapper.getAllAdInfo();
                            int adInfoSize = listInfo == null ? 0 : listInfo.size();
                            if (adInfoSize > 0) {
                                for (int i = 0; i < adInfoSize; i++) {
                                    IAdInfo ykAdInfo = listInfo.get(i);
                                    if (ykAdInfo !=null && !TextUtils.isEmpty(ykAdInfo.getResourceURL())) {
                                        // Every qualifying ad is written under the same key
                                        // "item", so the map ends with at most one entry: the last
                                        // ad in list order that has a non-empty resource URL. With
                                        // no such ad, the callback still gets true and an empty
                                        // map, not an error.
                                        ykPauseInfo.put("item", ykAdInfo);
                                    }
                                }
                            } else {
                                YLog.d("TopAdDataManager", "getPausePicAdInfo onSuccess ykAdWrapper info is empty");
                            }
                            if(pauseAdCallback != null) {
                                pauseAdCallback.onGetInfoResult(true, ykPauseInfo);
                            }
                            if(pauseAdCallback == null)
                                YLog.e("TopAdDataManager", "getPausePicAdInfo onSuccess mGetYkPauseAdInfoCallback==null.");
                        } else {
                            Logger.dv("TopAdDataManager", "site PROGRAM_PRE is empty.");
                        }
                        pauseAdCallback = null;
                    }
                }

                @Override
                public void onFail(int errcode, String errMsg) {
                    // onFail answers with false and the SDK code as a string, then drops the
                    // callback.
                    if(pauseAdCallback != null) {
                        pauseAdCallback.onGetInfoResult(false, buildErrorInfo(""+errcode, errMsg));
                    }
                    if(pauseAdCallback == null)
                        YLog.e("TopAdDataManager", "getPausePicAdInfo onFail mGetYkPauseAdInfoCallback==null.");
                    pauseAdCallback = null;
                }
            }, false, 10000, 10000);

        } catch (Exception ex) {
            // Here the error message carries the full stack trace text, not just the exception's
            // toString.
            if(pauseAdCallback != null)
                pauseAdCallback.onGetInfoResult(true,buildErrorInfo("YK_GET_PAUSE_ROLE_AD_EXCEPTION","getPausePicAdInfo exception=" + Log.getStackTraceString(ex)));

            if(pauseAdCallback == null)
                YLog.e("TopAdDataManager", "getPausePicAdInfo exception mGetYkPauseAdInfoCallback==null.");
            pauseAdCallback = null;
        }
    }

    /**
     * Builds a trigger log, stamps it with the five video identifiers held here, and stores the
     * caller's value under the property "succ". Nothing is committed here; the log is returned to
     * the caller.
     */
    public VideoAdUt.TriggerLog createPreRollLog(String ykeyType) {
        VideoAdUt.TriggerLog retunLog = VideoAdTrackers.getTriggerPausePlay();
        retunLog.setVideoInfo(channelId, showId, videoId, sourceId,albumId);
        retunLog.setProperty("succ", ykeyType);
        return retunLog;
    }

    /**
     * Same steps as createPreRollLog, but with a different trigger log from VideoAdTrackers.
     */
    public VideoAdUt.TriggerLog createMidRollLog(String ykeyType) {
        VideoAdUt.TriggerLog retunLog = VideoAdTrackers.getTriggerBeforePlay();
        retunLog.setVideoInfo(channelId, showId, videoId, sourceId,albumId);
        retunLog.setProperty("succ", ykeyType);
        return retunLog;
    }

    /**
     * Same steps again, using the tracker log obtained on the next line.
     */
    public VideoAdUt.TriggerLog createPauseLog(String ykeyType) {
        VideoAdUt.TriggerLog retunLog = VideoAdTrackers.getTriggerInsertPlay();
        retunLog.setVideoInfo(channelId, showId, videoId, sourceId,albumId);
        retunLog.setProperty("succ", ykeyType);
        return retunLog;
    }

    /**
     * 点击跳过广告，从当前播放的广告开始上报之后的所有广告
     * adType 头广、中插、暂停广告
     * position 点击位置，只随当前广告上报
     */
    public void onSkipAdClick(int type, AdSites adType, int position) {
        // currentAdIndex is read once, so the loop range stays fixed. The loop length comes from
        // currentSite's list, while each onAdClick looks its ad up in adType's list. Example:
        // three ads, index 1, position 7 gives onAdClick for index 1 with position 7 and for index
        // 2 with position 0.
        int adIndex = currentAdIndex;
        YLog.d("TopAdDataManager", "onSkipAdClickEvent() called with: type = [" + type + "], adType = [" + adType + "], adIndex = [" + adIndex + "], position = [" + position + "]");
        ArrayList<IAdInfo> listInfo = getCurrentAdInfoList();
        if(listInfo == null) {
            YLog.i("TopAdDataManager", "onSkipAdClickEvent adinfolist==null, return.");
            return;
        }
        // Nothing is reported for a negative index or one at or past the list size.
        if(adIndex < 0 || adIndex > listInfo.size()-1) {
            YLog.i("TopAdDataManager", "onSkipAdClickEvent adIndex="+adIndex+",adInfoSize="+listInfo.size() +", return");
            return;
        }
        for(int i = adIndex; i< listInfo.size(); i++) {
            if(i == adIndex)
                onAdClick(type, adType, adIndex, position);
            else
                onAdClick(type, adType, i, 0);
        }
    }

    //position >=0, 所有的广告点击都携带点击位置
    public void onAdClick(int type, AdSites adType, int adIndex, int position) {
        // Looks the list up by adType, not by currentSite, and notifies the SDK with the ad's
        // resource ID and the site's position. A negative position selects the notifier overload
        // without a position. Nothing is sent for a missing wrapper, an empty list or a negative
        // index. Any exception from the lookup or the notifier is logged here instead of being
        // thrown.
        try {
            YLog.d("TopAdDataManager", "onAdClickEvent type=" + type + ",adIndex=" + adIndex + ",adType=" + adType + ",position=" + position);
            ArrayList<IAdInfo> listInfo = null;
            int adInfoSize = 0;
            if (adType == AdSites.PROGRAM_PRE ||adType == AdSites.PROGRAM_MID) {
                if (adType == AdSites.PROGRAM_PRE) {
                    listInfo = preAdWrapper == null ? null : preAdWrapper.getAllAdInfo();
                }
                if (adType == AdSites.PROGRAM_MID) {
                    listInfo = midAdWrapper == null ? null : midAdWrapper.getAllAdInfo();
                }
                adInfoSize = listInfo == null ? 0 : listInfo.size();
                // An index equal to the list size is accepted and reported as the last ad. With
                // three ads, index 3 reports the same ad as index 2; index 4 reports nothing.
                if (adInfoSize > 0 && adIndex >= 0 && adIndex <= adInfoSize) {
                    com.yunos.advert.sdk.IAdNotifier adEvent = com.yunos.advert.sdk.core.AdClient.getInstance().getAdNotifier();
                    if(position < 0){
                        if(adIndex == adInfoSize)
                            adEvent.onAdEvent(type, listInfo.get(adIndex-1).getResourceID(), adType.getPos());
                        else
                            adEvent.onAdEvent(type, listInfo.get(adIndex).getResourceID(), adType.getPos());
                    }else {
                        if(adIndex == adInfoSize)
                            adEvent.onAdEvent(type, listInfo.get(adIndex-1).getResourceID(), adType.getPos(), position);
                        else
                            adEvent.onAdEvent(type, listInfo.get(adIndex).getResourceID(), adType.getPos(), position);
                    }
                }
            } else if (adType == AdSites.PROGRAM_PAUSE) {
                // Applies the same index and position rules to the pause list.
                listInfo = pauseAdWrapper.getAllAdInfo();
                adInfoSize = listInfo == null ? 0 : listInfo.size();
                if(adInfoSize > 0 && adIndex >= 0 && adIndex <= adInfoSize) {
                    IAdNotifier adEvent = AdClient.getInstance().getAdNotifier();
                    if(position < 0){
                        if(adIndex == adInfoSize)
                            adEvent.onAdEvent(type, listInfo.get(adIndex-1).getResourceID(), adType.getPos());
                        else
                            adEvent.onAdEvent(type, listInfo.get(adIndex).getResourceID(), adType.getPos());
                    }else {
                        if(adIndex == adInfoSize)
                            adEvent.onAdEvent(type, listInfo.get(adIndex-1).getResourceID(), adType.getPos(), position);
                        else
                            adEvent.onAdEvent(type, listInfo.get(adIndex).getResourceID(), adType.getPos(), position);
                    }
                }
            }
        } catch (Exception ex) {
            YLog.w("TopAdDataManager", "onAdClickEvent exception=" + ex.toString());
        }
    }

    //position >=0, 所有的广告点击都携带点击位置
    public void onCurrentAdClick(int type, AdSites adType, int position) {
        // Uses currentAdIndex, so setCurrentAdIndex must already point at the ad on screen for the
        // report to name it.
        onAdClick(type, adType, currentAdIndex, position);
    }


    /**
     * Sends an event straight to the notifier with an ID given by the caller, skipping the stored
     * lists and the index checks.
     */
    public void reportAdEvent(int type, AdSites positon, String adId){
        IAdNotifier eventnotify = AdClient.getInstance().getAdNotifier();
        eventnotify.onAdEvent(type, adId, positon.getPos());
    }


    /**
     * Acts only for the pre-roll site with a loaded wrapper; other sites are ignored. Any
     * exception from the lookup or the notifier is logged, not thrown.
     */
    public void onAdResourceRequest(int type, AdSites adType, int adIndex) {
        try {
            YLog.d("TopAdDataManager", "onAdClickEvent type=" + type + ",adType=" + adType + ",adIndex=" + adIndex);
            ArrayList<IAdInfo> listInfo;
            int adInfoSize = 0;
            if (adType == AdSites.PROGRAM_PRE && preAdWrapper != null) {
                listInfo = preAdWrapper.getAllAdInfo();
                adInfoSize = listInfo == null ? 0 : listInfo.size();
                if (adInfoSize > 0 && adIndex >= 0 && adIndex <= adInfoSize) {
                    AdClient.getInstance().getAdNotifier().onAdEvent(type, listInfo.get(adIndex).getResourceID(), adType.getPos());
                }
            }
        } catch (Exception ex) {
            YLog.w("TopAdDataManager", "onAdResourceRequestEvent exception=" + ex.toString());
        }
    }

    /**
     * 更新广告索引
     * @param index
     */
    public void setCurrentAdIndex(int index) {
        // Not range-checked. Readers such as getCurrentAdInfo, canSkipCurrentAd and
        // getTrueViewAdInfo treat an out-of-range value as no current ad.
        YLog.d("TopAdDataManager", "Update current playing ad index = " + index);
        currentAdIndex = index;
    }

    public int getCurrentAdIndex() {
        return currentAdIndex;
    }

    /**
     * Sets the bound used by updateAdIndex and getCurrentAdOffset. A value of 0 or below turns
     * seeking off in updateAdIndex.
     */
    public void setLastAdIndex(int index) {
        this.lastAdIndex = index;
    }

    public int getLastAdIndex() {
        return lastAdIndex;
    }

    /**
     * Returns the duration the SDK gives for that ad. It returns 0 when there is no wrapper, the
     * list is empty, the index is negative or the index is past the size. getPreAdElapsed and
     * updateAdIndex add these values up.
     */
    public int getPreAdDuration(int adIndex) {
        int preAdDuration = 0;
        int indexSize = getPreAdCount();
        if (indexSize > 0 && adIndex >= 0 && adIndex <= indexSize && preAdWrapper != null) {
            IAdInfo ykAdInfo = preAdWrapper.getAdInfoByIndex(adIndex);
            preAdDuration = ykAdInfo == null ? 0 : ykAdInfo.getAdDuration();
        }
        return preAdDuration;
    }

    /**
     * Mid-roll version of getPreAdDuration, with the same bounds and the same 0 fallbacks.
     */
    public int getMidAdDuration(int adIndex) {
        int midAdDuration = 0;
        int indexSize = getMidAdCount();
        if (indexSize > 0 && adIndex >= 0 && adIndex <= indexSize && midAdWrapper != null) {
            IAdInfo ykAdInfo = midAdWrapper.getAdInfoByIndex(adIndex);
            midAdDuration = ykAdInfo == null ? 0 : ykAdInfo.getAdDuration();
        }
        return midAdDuration;
    }

    /**
     * Sum of the durations of ads 0 through adIndex, inclusive. Example: durations 15, 20, 30 and
     * adIndex 1 give 35. An index of -1, or one at or past the count, gives 0; this is how
     * getTrueViewAdInfo adds nothing for the first ad.
     */
    public int getPreAdElapsed(int adIndex) {
        int preAdElapsed = 0;
        int indexSize = getPreAdCount();
        if (indexSize > 0 && preAdWrapper!= null && adIndex >= 0 && adIndex < indexSize) {
            for(int i=0; i<=adIndex; i++)
                preAdElapsed += getPreAdDuration(i);
        }
        return preAdElapsed;
    }

    /**
     * Mid-roll version of getPreAdElapsed, with the same inclusive sum and the same 0 results.
     */
    public int getMidAdElapsed(int adIndex) {
        int midAdElapsed = 0;
        int indexSize = getMidAdCount();
        if (indexSize > 0 && midAdWrapper != null && adIndex >= 0 && adIndex < indexSize) {
            for(int i=0; i<=adIndex; i++)
                midAdElapsed += getMidAdDuration(i);
        }
        return midAdElapsed;
    }

    /**
     * Total time of the ads before lastAdIndex on the current site. When lastAdIndex is between 1
     * and count-1, this is the sum of durations 0..lastAdIndex-1; otherwise it is the sum of every
     * ad. Example: with durations 15, 20, 30, lastAdIndex 2 gives 35, while 0, -1 or 3 gives 65.
     * The pause site gives 0.
     */
    public int getCurrentAdOffset() {
        int currentAdOffset = 0;
        if (currentSite == AdSites.PROGRAM_PRE) {
            if (getLastAdIndex() > 0 && getLastAdIndex() < getPreAdCount())
                currentAdOffset = getPreAdElapsed(getLastAdIndex() - 1);
            else
                currentAdOffset = getPreAdElapsed(getPreAdCount() - 1);
        } else if (currentSite == AdSites.PROGRAM_MID) {
            if (getLastAdIndex() > 0 && getLastAdIndex() < getMidAdCount())
                currentAdOffset = getMidAdElapsed(getLastAdIndex() -1);
            else
                currentAdOffset = getMidAdElapsed(getMidAdCount() - 1);
        }
        return currentAdOffset;
    }

    /**
     * Size of the pre-roll list, or 0 with no wrapper or no list.
     */
    public int getPreAdCount() {
        ArrayList<IAdInfo> listInfo = preAdWrapper == null ? null : preAdWrapper.getAllAdInfo();
        int preAdSize = listInfo == null ? 0 : listInfo.size();
        return preAdSize;
    }

    /**
     * The same null-safe count for any wrapper. updateAdIndex uses it on whichever wrapper the
     * current site selects.
     */
    public int getAdCount(IAdWrapper adWrapper) {
        ArrayList<IAdInfo> listInfo = adWrapper == null ? null : adWrapper.getAllAdInfo();
        int preAdSize = listInfo == null ? 0 : listInfo.size();
        return preAdSize;
    }

    /**
     * Size of the mid-roll list, or 0 with no wrapper or no list.
     */
    public int getMidAdCount() {
        ArrayList<IAdInfo> listInfo = midAdWrapper == null ? null : midAdWrapper.getAllAdInfo();
        int midAdSize = listInfo == null ? 0 : listInfo.size();
        return midAdSize;
    }

    /**
     * 点击拖拽，更新广告的播放信息
     * @param currentAdElapsed
     * @param forward
     * @param videoId
     * @param sourceId
     */
    public void seekAd(int currentAdElapsed, boolean forward, int videoId, int sourceId) {
        // Seek path. It counts as a progress click, so the new index is stored and the pre-roll
        // end and play events can fire. No listener is notified.
        updateAdIndex(currentAdElapsed, forward,videoId, sourceId,true, null);
    }

    /**
     * 更新广告索引
     * @param currentAdElapsed
     * @param forward
     * @param videoId
     * @param sourceId
     */
    public void updateAdIndex(int currentAdElapsed,
                              boolean forward,
                              int videoId, int sourceId,
                              boolean isClickProgress,
                              IMediaAdPlayer.OnAdChangeListener adChangeListener){
        // Only the pre-roll and mid-roll sites select a wrapper here. For the pause site,
        // adWrapper stays null and the method does nothing.
        IAdWrapper adWrapper = null;
        if (currentSite == AdSites.PROGRAM_PRE) {
            adWrapper = preAdWrapper;
        } else if (currentSite == AdSites.PROGRAM_MID) {
            adWrapper = midAdWrapper;
        }

        int adWrapperCount = getAdCount(adWrapper);
        // Nothing changes until lastAdIndex is above 0, so with its initial -1 every seek is
        // ignored.
        if (adWrapper != null && adWrapperCount > 0 && getLastAdIndex() > 0) {
            int newAdIndex = 0;

            //广告数与lastAdIndex取较小值
            int realAdIndex;
            // Upper bound on reachable ads: the smaller of the ad count and lastAdIndex. Example:
            // four ads with lastAdIndex 2 allow only indexes 0 and 1.
            realAdIndex = Math.min(adWrapperCount, getLastAdIndex());

            // Forward moves exactly one ad past the current one, whatever the elapsed time.
            if (forward) {
                //快进广告
                newAdIndex = currentAdIndex + 1;
            } else {
                //快退广告 - 根据进度条的时间判断广告位
                int totalAdElapsed = 0;
                // Backward seeking finds the ad the progress points into. newAdIndex becomes i+1
                // for each running sum of durations, times 1000, that currentAdElapsed has
                // reached. Example: durations 15 and 20 with elapsed 16000. After i=0 the sum
                // gives 15000, which is reached, so newAdIndex=1. After i=1 it gives 35000, which
                // is not, so newAdIndex stays 1.
                for (int i = 0; i < realAdIndex; i++) {
                    if (currentSite == AdSites.PROGRAM_PRE) {
                        totalAdElapsed += getPreAdDuration(i);
                    } else if (currentSite == AdSites.PROGRAM_MID) {
                        totalAdElapsed += getMidAdDuration(i);
                    }
                    if (currentAdElapsed >= totalAdElapsed * 1000) {
                        newAdIndex = i + 1;
                    }
                }
            }
            // Clamps to the last reachable ad. With realAdIndex 2, a forward step from index 1
            // would give 2 and is pulled back to 1.
            if(newAdIndex >= realAdIndex) {
                newAdIndex = realAdIndex - 1;
            }

            // Applies the same ceiling again, taken from lastAdIndex directly.
            if (newAdIndex >= getLastAdIndex() && getLastAdIndex() > 0) {
                newAdIndex = getLastAdIndex() - 1;
            }

            // The old index is kept because the pre-roll end report below must read the ad before
            // the index moves.
            int oldCurrentAdIndex = currentAdIndex;

            // Extra pre-roll events fire only when a click moves the index forward. The end event
            // is committed first, for the ad still at currentAdIndex, with reason -1 and forceSkip
            // true. videoId and sourceId are converted to strings and passed as its adTime and
            // itime arguments.
            if (newAdIndex != 0) {
                //点击拖拽
                if (newAdIndex > oldCurrentAdIndex &&
                        isClickProgress &&
                        currentSite == AdSites.PROGRAM_PRE) {
                    onPreAdEndDetailed(-1, videoId + "", sourceId + "", true, null);
                }
            }

            //广告索引只向后移动
            int targetAdIndex = newAdIndex > oldCurrentAdIndex ? newAdIndex : oldCurrentAdIndex;

            // The index only moves forward: the target is the larger of the computed and old
            // index, so a backward seek keeps the current ad. The listener hears about a change
            // even when isClickProgress is false, but only a click stores the new index.
            if (targetAdIndex != currentAdIndex) {
                if (adChangeListener != null) {
                    adChangeListener.onAdChange(targetAdIndex);
                }
            }
            if (isClickProgress) {
                setCurrentAdIndex(targetAdIndex);
            }


            //拖拽广告位也应该找到广告位并且播放
            if (newAdIndex != 0) {
                //点击拖拽
                if (newAdIndex > oldCurrentAdIndex &&
                        isClickProgress &&
                        currentSite == AdSites.PROGRAM_PRE) {
                    // Runs after setCurrentAdIndex, so the play event reads the newly selected ad.
                    // Position -1 makes its notifier report use the overload without a position.
                    onPreAdPlay(-1);
                }
            }
        }
    }

    /**
     * 是否可以跳过当前预加载广告
     * @return
     */
    public boolean canSkipCurrentAd() {
        // True only when the current site's list has an ad at currentAdIndex and that ad reports
        // it can be skipped. An empty list, an out-of-range index or a null entry all give false.
        ArrayList<IAdInfo> listInfo = getCurrentAdInfoList();
        int adInfoSize =  listInfo == null ? 0 : listInfo.size();
        if(adInfoSize < 1) {
            YLog.i("TopAdDataManager", "isTrueViewYkAd info null. return false.");
            return false;
        }
        int playingIndex = getCurrentAdIndex();
        if(playingIndex <0 || playingIndex >= adInfoSize) {
            YLog.i("TopAdDataManager", "isTrueViewYkAd error adSize="+adInfoSize+",playingIndex="+playingIndex+". return false.");
            return  false;
        }
        IAdInfo ykAdInfo = listInfo.get(playingIndex);
        boolean canSkip = ykAdInfo != null && ykAdInfo.canSkip();
        YLog.i("TopAdDataManager", "isTrueViewYkAd canSkip="+canSkip);
        return canSkip;
    }

    /**
     * 获得当前true view的跳转信息
     * 根据当前正在播放的index，来反算当前广告位置的跳转信息，
     * 如果是在预加载，则需要叠加之前所有广告时间。
     * @return
     */
    public TrueViewAdInfo getTrueViewAdInfo() {
        // Returns null unless the playing ad exists, can be skipped and carries true-view data.
        // Its own skip time is turned into a time across the whole ad sequence by adding the
        // durations of every earlier ad on the same site. Example: skip time 5, durations 15 and
        // 20, playingIndex 1 gives 5 + getPreAdElapsed(0) = 20. For index 0 the elapsed call gets
        // -1 and adds 0.
        TrueViewAdInfo trueViewAdInfo = null;
        ITrueViewInfo iTrueViewInfo;
        ArrayList<IAdInfo> listInfo = getCurrentAdInfoList();
        int adInfoSize =  listInfo == null ? 0 : listInfo.size();
        if(adInfoSize < 1) {
            YLog.i("TopAdDataManager", "getAdTrueViewInfo info null. return.");
            return null;
        }
        int playingIndex = getCurrentAdIndex();
        if(playingIndex <0 || playingIndex >= adInfoSize) {
            YLog.i("TopAdDataManager", "getAdTrueViewInfo error adSize="+adInfoSize+",playingIndex="+playingIndex+". return.");
            return  null;
        }
        IAdInfo ykAdInfo = listInfo.get(playingIndex);
        if(ykAdInfo == null) {
            YLog.i("TopAdDataManager", "getAdTrueViewInfo playing ad info null. return .playingIndex="+playingIndex);
            return null;
        }
        boolean canSkip = ykAdInfo.canSkip();
        if(!canSkip) {
            YLog.i("TopAdDataManager", "getAdTrueViewInfo canSkip=false");
            return null;
        }
        iTrueViewInfo = ykAdInfo.getTrueViewModelInfo();
        if(iTrueViewInfo == null) {
            YLog.i("TopAdDataManager", "getAdTrueViewInfo iTrueViewInfo null. return.");
            return null;
        }
        trueViewAdInfo = new TrueViewAdInfo(iTrueViewInfo);
        // The duration comes from the SDK ad, not from the true-view data.
        trueViewAdInfo.setDuration(ykAdInfo.getAdDuration());
        //skip时间，是相对当前播放广告的时间点，即全局增长的播放时间点。
        int totalAdSkipTime = trueViewAdInfo.getSkipTime();
        // The pause site takes neither branch, so its total equals the ad's own skip time.
        if(currentSite == AdSites.PROGRAM_MID) {
            //playingIndex - 1 ,是从0开始的所有插片中的index。
            totalAdSkipTime += getMidAdElapsed(playingIndex-1);
        }else if(currentSite == AdSites.PROGRAM_PRE) {
            //playingIndex - 1 ,是从0开始的所有插片中的index。
            totalAdSkipTime += getPreAdElapsed(playingIndex-1);
        }
        trueViewAdInfo.setTotalAdSkipTime(totalAdSkipTime);
        return trueViewAdInfo;
    }

    /**
     * 传入当前videoProgress，返回当前进度是否可以显示跳过按钮的广告。
     */
    public boolean canSkipAtProgress(VideoProgress videoProgress) {
        if(videoProgress == null) {
            YLog.d("TopAdDataManager", "isCanSkipAd videoProgress=null, return false.");
            return false;
        }
        // The player position is truncated to int and compared directly with the total skip time
        // from getTrueViewAdInfo; neither value is converted here.
        int currentAdElapsed = (int) videoProgress.getCurrentPosition();
        TrueViewAdInfo trueViewAdInfo = getTrueViewAdInfo();
        if(trueViewAdInfo == null) {
            YLog.d("TopAdDataManager", "isCanSkipAd isn't trueview  ad, return false.");
            return false;
        }
        boolean canSkip = currentAdElapsed >= trueViewAdInfo.getTotalAdSkipTime();
        if(canSkip) {
            YLog.d("TopAdDataManager", "isCanSkipAd canSkip=true.");
            return true;
        }else {
            YLog.d("TopAdDataManager", "isCanSkipAd trueview canSkip=false.");
            return false;
        }
    }


    public String getChannelId() {
        return channelId;
    }

    public String getShowId() {
        return showId;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getSourceId() {
        return sourceId;
    }

    /**
     * Fetches the log manager again if the field is null, commits the event, and in debug builds
     * logs its name and properties. Only a java.lang.Error from the commit is caught and logged;
     * an exception thrown by commitEvent reaches the caller.
     */
    public void commitAdEvent(IAdEvent logEvent) {
        if (logManager == null) {
            logManager = LogManager.getInstance();
        }
        if (logManager != null) {
            try {
                logManager.commitEvent(logEvent);
                if (OTTPlayer.isDebug()) {
                    if (logEvent != null) {
                        YLog.d("TopAdDataManager", "commitEvent Ad name : " + logEvent.getEventName() + " property : " + logEvent.getPropertyMap());
                    }
                }
            } catch (java.lang.Error error) {
                Logger.e("TopAdDataManager", "commitEvent error!", error);
            }
        }else {
            Logger.e("TopAdDataManager", "ut logger is null");
        }
    }

    /**
     * Durations of the site's ads joined by "|", or null when that site has no wrapper.
     */
    public String getAdDurations(AdSites sites) {
        switch (sites) {
            case PROGRAM_PRE:
                if (preAdWrapper != null)
                    return buildAdDurations(preAdWrapper);
                break;
            case PROGRAM_PAUSE:
                if (pauseAdWrapper != null)
                    return buildAdDurations(pauseAdWrapper);
                break;
            case PROGRAM_MID:
                if (midAdWrapper != null)
                    return buildAdDurations(midAdWrapper);
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * Joins the durations with "|"; for example 15, 20, 30 gives "15|20|30". Null entries are
     * skipped, and no separator follows the entry that is the same object as the list's last one.
     * An empty list gives an empty string.
     */
    private String buildAdDurations(IAdWrapper adWrapper) {
        String result = null;
        if (adWrapper != null) {
            ArrayList<IAdInfo> listInfo = adWrapper.getAllAdInfo();
            int adInfoSize =  listInfo == null ? 0 : listInfo.size();
            StringBuffer buffer = new StringBuffer("");
            if (adInfoSize > 0) {
                IAdInfo lastIAdInfo = listInfo.get(adInfoSize-1);
                for (IAdInfo ykAdInfo : listInfo) {
                    if (ykAdInfo != null) {
                        buffer.append(ykAdInfo.getAdDuration());
                        if(ykAdInfo != lastIAdInfo)
                            buffer.append("|");
                    }
                }
            }
            result = buffer.toString();
        }
        return result;
    }

    /**
     * Type labels for the site's ads, or null when that site has no wrapper.
     */
    public String getAdTypes(AdSites sites) {
        switch (sites) {
            case PROGRAM_PRE:
                if (preAdWrapper != null)
                    return buildAdTypes(preAdWrapper);
                break;
            case PROGRAM_PAUSE:
                if (pauseAdWrapper != null)
                    return buildAdTypes(pauseAdWrapper);
                break;
            case PROGRAM_MID:
                if (midAdWrapper != null)
                    return buildAdTypes(midAdWrapper);
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * Label for a single ad: resource type, a slash, then quality type, with "unknown" in place of
     * either null part. A type T with a null quality gives "T/unknown", and a null ad gives
     * "unknown/unknown".
     */
    private String buildAdTypeLabel(IAdInfo info) {
        StringBuffer buffer = new StringBuffer("");
        if (info != null) {
            if (info.getResourceType() != null) {
                buffer.append(info.getResourceType());
            } else {
                buffer.append("unknown");
            }
            buffer.append("/");
            if (info.getVideoQualityType() != null) {
                buffer.append(info.getVideoQualityType());
            } else {
                buffer.append("unknown");
            }
        } else {
            buffer.append("unknown/unknown");
        }
        return buffer.toString();
    }

    /**
     * Builds the same per-ad label as buildAdTypeLabel, joins the labels with ";", and appends ")"
     * whenever the list is non-empty. Two ads give "A/Q;B/unknown)". A null wrapper gives null; an
     * empty list gives an empty string.
     */
    private String buildAdTypes(IAdWrapper adWrapper) {
        String result = null;
        if (adWrapper != null) {
            ArrayList<IAdInfo> listInfo = adWrapper.getAllAdInfo();
            int adInfoSize =  listInfo == null ? 0 : listInfo.size();
            StringBuffer buffer = new StringBuffer("");
            if (adInfoSize > 0) {
                IAdInfo lastIAdInfo = listInfo.get(adInfoSize-1);
                for (IAdInfo ykAdInfo : listInfo) {
                    if (ykAdInfo != null) {
                        if(ykAdInfo.getResourceType() != null)
                            buffer.append(ykAdInfo.getResourceType());
                        else
                            buffer.append("unknown");
                        buffer.append("/");
                        if (ykAdInfo.getVideoQualityType() != null) {
                            buffer.append(ykAdInfo.getVideoQualityType());
                        } else {
                            buffer.append("unknown");
                        }
                        if(ykAdInfo != lastIAdInfo)
                            buffer.append(";");
                    }
                }
                buffer.append(")");
            }
            result = buffer.toString();
        }
        return result;
    }


    /**
     * Source string of the site's wrapper, or null when there is none. The play, end and progress
     * reports compare it in lower case with a fixed marker to decide whether to send SDK notifier
     * events.
     */
    public String getAdFrom(AdSites sites) {
        switch (sites) {
            case PROGRAM_PRE:
                if (preAdWrapper != null)
                    return preAdWrapper.getFrom();
                break;
            case PROGRAM_PAUSE:
                if (pauseAdWrapper != null)
                    return pauseAdWrapper.getFrom();
                break;
            case PROGRAM_MID:
                if (midAdWrapper != null)
                    return midAdWrapper.getFrom();
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * The site's position number as text; it is the same value passed to the notifier as the site
     * argument.
     */
    public String getSitePos(AdSites sites) {
        return sites.getPos()+"";
    }

    /**
     * Unlike getAdDurations and getAdTypes, a missing wrapper gives an empty string here, not
     * null.
     */
    public String getAdResourceIds(AdSites sites) {
        switch (sites) {
            case PROGRAM_PRE:
                if (preAdWrapper != null)
                    return buildResourceIds(preAdWrapper);
                break;
            case PROGRAM_PAUSE:
                if (pauseAdWrapper != null)
                    return buildResourceIds(pauseAdWrapper);
                break;
            case PROGRAM_MID:
                if (midAdWrapper != null)
                    return buildResourceIds(midAdWrapper);
                break;
            default:
                break;
        }
        return "";
    }

    /**
     * Resource IDs joined by "|", using the same null skipping and last-entry rule as
     * buildAdDurations.
     */
    private String buildResourceIds(IAdWrapper adWrapper) {
        String result = null;
        if (adWrapper != null) {
            ArrayList<IAdInfo> listInfo = adWrapper.getAllAdInfo();
            int adInfoSize =  listInfo == null ? 0 : listInfo.size();
            StringBuffer buffer = new StringBuffer("");
            if (adInfoSize > 0) {
                IAdInfo lastIAdInfo = listInfo.get(adInfoSize-1);
                for (IAdInfo ykAdInfo : listInfo) {
                    if (ykAdInfo != null) {
                        buffer.append(ykAdInfo.getResourceID());
                        if(ykAdInfo != lastIAdInfo)
                            buffer.append("|");
                    }
                }
            }
            result = buffer.toString();
        }
        return result;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public boolean isAdPlaying() {
        return adPlaying;
    }

    private boolean adPlaying = false;

    /**
     * Defaults to "0". It is copied into the pre-roll end, mid-roll end and pause-close logs.
     */
    public String getAdPosition() {
        return adPosition;
    }

    public void setAdPosition(String adPosition) {
        this.adPosition = adPosition;
    }

    /**
     * Builds the error shape every request callback receives: a map with keys "code" and
     * "message". ("E1", "x") gives {code=E1, message=x}. It also logs a warning.
     */
    private Map buildErrorInfo(String code, String message) {
        Map errorInfo = new HashMap<String, Object>();
        errorInfo.put("code",""+code);
        errorInfo.put("message",message);
        YLog.w("TopAdDataManager", "GetYkPreAdDataNull code="+code+",message="+message);
        return errorInfo;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public IAdWrapper getPreAdWrapper() {
        return preAdWrapper;
    }

    public IAdWrapper getPauseAdWrapper() {
        return pauseAdWrapper;
    }

    public IAdWrapper getMidAdWrapper() {
        return midAdWrapper;
    }

    /**
     * Finds the ad through getCurrentAdInfo, so currentSite must be PROGRAM_PAUSE with an in-range
     * index, or nothing is logged. The log itself describes all pause ads: its types and resource
     * IDs are joined over the whole pause list, not taken from this one ad.
     */
    public void onPauseAdShow2(int currPosition, int duration) {
        IAdInfo adInfo = getCurrentAdInfo();
        if(adInfo == null) {
            YLog.d("TopAdDataManager", "onPauseAdShow adInfo is null ");
            return;
        }
        YLog.d("TopAdDataManager", "onPauseAdShow adInfo is not null ");
        YLog.d("TopAdDataManager", "onPauseAdShow() called with: currPosition = [" + currPosition + "], duration = [" + duration + "]");
        String from = getAdFrom(AdSites.PROGRAM_PAUSE);
        VideoAdUt.PausePlayLog adInfoLog = VideoAdTrackers.getAdVideoPausePlay();
        adInfoLog.setVideoInfo(channelId,showId,videoId,sourceId,albumId);
        adInfoLog.setAdType(getAdTypes(AdSites.PROGRAM_PAUSE));
        adInfoLog.setFrom(from);
        adInfoLog.setSitePos(getSitePos(AdSites.PROGRAM_PAUSE));
        adInfoLog.setResourceId(getAdResourceIds(AdSites.PROGRAM_PAUSE));
        adInfoLog.setCurrentPosition(""+currPosition);
        adInfoLog.setDuration(""+duration);
        commitAdEvent(adInfoLog);
    }


    /**
     * Play report for the ad at currentAdIndex of currentSite, so the site must already be
     * PROGRAM_PRE. When the pre-roll source matches the marker, event 0 goes to the notifier
     * through onCurrentAdClick; a negative position selects the overload without a position. A
     * before-play log with this ad's label, ID, duration and true-view flag is then committed, and
     * the UT tracker is told a pre-roll ad started.
     */
    public void onPreAdPlay(int position) {
        IAdInfo adInfo = getCurrentAdInfo();
        if(adInfo == null) {
            YLog.d("TopAdDataManager", "onPreAdEndEvent adInfo is null ");
            return;
        }
        YLog.d("TopAdDataManager", "onPreAdPlayEvent adInfo is not null ");
        boolean isTrueView = adInfo.isTureViewAd();
        String from = getAdFrom(AdSites.PROGRAM_PRE);
        //ykAdEvent上报
        if(from!=null && from.toLowerCase().contains("youku"))
            onCurrentAdClick(0, AdSites.PROGRAM_PRE, position);
        VideoAdUt.BeforePlayLog beforePlayLog = VideoAdTrackers.getAdVideoBeforPlay();
        beforePlayLog.setVideoInfo(channelId,showId,videoId,sourceId,albumId);
        beforePlayLog.setAdType(buildAdTypeLabel(adInfo));
        beforePlayLog.setFrom(from);
        beforePlayLog.setSitePos(getSitePos(AdSites.PROGRAM_PRE));
        if(adInfo != null) {
            beforePlayLog.setResourceId(adInfo.getResourceID());
            YLog.d("TopAdDataManager", "ie = " + adInfo.getResourceID());
        }else
            YLog.d("TopAdDataManager", "ie = "+"null");
        int duration = adInfo!=null ? adInfo.getAdDuration():0;
        YLog.d("TopAdDataManager", "duration = " + duration);
        beforePlayLog.setAdDuration(""+duration);
        beforePlayLog.setTrueView(isTrueView?"1": "0");
        commitAdEvent(beforePlayLog);
        UtTracker.getInstance().onAdStart(AdSites.PROGRAM_PRE);
    }

    /**
     * Mid-roll play report. When the mid-roll source matches, event 0 for the current ad goes
     * straight to the notifier. The committed log carries the caller's reason, start, end, offset
     * and shown flag. Unlike the pre-roll log, its ad type covers every mid-roll ad.
     */
    public void onMidAdPlay(int reason, int midAdOffset, int midAdStart, int midAdEnd, boolean adPlay) {
        IAdInfo adInfo = getCurrentAdInfo();
        if(adInfo == null) {
            YLog.d("TopAdDataManager", "onInsertAdPlayEvent adInfo is null ");
            return;
        }
        YLog.d("TopAdDataManager", "onInsertAdPlayEvent adInfo is not null ");
        String from = getAdFrom(AdSites.PROGRAM_MID);
        if(from!=null && from.toLowerCase().contains("youku"))
            AdClient.getInstance().getAdNotifier().onAdEvent(0, adInfo.getResourceID(), AdSites.PROGRAM_MID.getPos());
        VideoAdUt.InsertPlayLog adPlayLog = VideoAdTrackers.getAdVideoInsertPlay();
        adPlayLog.setVideoInfo(channelId,showId,videoId,sourceId,albumId);
        adPlayLog.setAdType(getAdTypes(AdSites.PROGRAM_MID));
        adPlayLog.setFrom(from);
        adPlayLog.setSitePos(getSitePos(AdSites.PROGRAM_MID));
        if(adInfo != null)
            adPlayLog.setResourceId(adInfo.getResourceID());
        adPlayLog.setAdDuration(""+(adInfo!=null?adInfo.getAdDuration():0));//广告时长
        adPlayLog.setReason(""+reason);
        adPlayLog.setAdStart(""+midAdStart);
        adPlayLog.setAdEnd(""+midAdEnd);
        adPlayLog.setAdShown(adPlay);
        adPlayLog.setAdOffset(""+midAdOffset);
        commitAdEvent(adPlayLog);
        UtTracker.getInstance().onAdStart(AdSites.PROGRAM_MID);
    }

    /**
     * Stay duration is the current time minus itime, so itime must be a System.currentTimeMillis
     * value from when the ad appeared. An ad shown at T and closed at T+4000 records "4000".
     */
    public void onPauseAdClose2(int currPosition, int duration, long itime) {
        IAdInfo adInfo = getCurrentAdInfo();
        if(adInfo == null) {
            return;
        }
        Logger.d("TopAdDataManager", "onPauseAdClose() called with: currPosition = [" + currPosition + "], duration = [" + duration + "], pauseShowTime = [" + itime + "]");
        String from = getAdFrom(AdSites.PROGRAM_PAUSE);
        VideoAdUt.PausePlayEndLog pauseAdClose = VideoAdTrackers.getAdVideoPausePlayEnd();
        pauseAdClose.setVideoInfo(channelId,showId,videoId,sourceId,albumId);
        pauseAdClose.setAdType(getAdTypes(AdSites.PROGRAM_PAUSE));
        pauseAdClose.setFrom(from);
        pauseAdClose.setSitePos(getSitePos(AdSites.PROGRAM_PAUSE));
        pauseAdClose.setResourceId(getAdResourceIds(AdSites.PROGRAM_PAUSE));
        pauseAdClose.setCurrentPosition(""+currPosition);
        pauseAdClose.setDuration(""+duration);
        //停留时长
        pauseAdClose.setStayDuration(""+(System.currentTimeMillis() - itime));
        pauseAdClose.setAdPosition(getAdPosition());
        commitAdEvent(pauseAdClose);
    }

    /**
     * Same as onPreAdEndDetailed with no result string.
     */
    public void onPreAdEnd(int reason, String adTime, String itime, boolean forceSkip) {
        onPreAdEndDetailed(reason, adTime, itime, forceSkip, null);
    }

    /**
     * 前广告播放结束，生成播放结束日志
     * @param reason： 结束原因
     * @param adTime: 广告播放时长
     * @param itime：播放时间
     * @param forceSkip: 是否通知广告结束事件
     * @param result: 失败时的错误结果
     */
    public void onPreAdEndDetailed(int reason, String adTime, String itime,
                                   boolean forceSkip, String result) {
        // End report for the ad at currentAdIndex. With forceSkip and a matching source, event 1
        // goes to the notifier with reason as the position, so a negative reason sends no
        // position. The log records this ad, the caller's adTime and itime, the true-view flag and
        // adPosition. result is added only when it is non-empty.
        YLog.d("TopAdDataManager", "onPreAdEndEvent start ... ");
        IAdInfo adInfo = getCurrentAdInfo();
        if(adInfo == null) {
            YLog.d("TopAdDataManager", "onPreAdEndEvent adInfo is null ");
            return;
        }
        YLog.d("TopAdDataManager", "onPreAdEndEvent adInfo is not null ");
        boolean isTrueView = adInfo != null ? adInfo.isTureViewAd() : false;
        String from = getAdFrom(AdSites.PROGRAM_PRE);
        if (from != null && from.toLowerCase().contains("youku") && adInfo != null && forceSkip)
            onCurrentAdClick(1, AdSites.PROGRAM_PRE, reason);
        VideoAdUt.AdEventBuilder event = VideoAdTrackers.getAdVideoBeforPlayEnd();
        event.setVideoInfo(channelId, showId, videoId, sourceId, albumId);
        event.setAdType(buildAdTypeLabel(adInfo));
        event.setFrom(from);
        event.setSitePos(getSitePos(AdSites.PROGRAM_PRE));
        if (adInfo != null)
            event.setResourceId(adInfo.getResourceID());
        event.setAdDuration("" + (adInfo != null ? adInfo.getAdDuration() : 0));//原始广告时长
        event.setHasAd(adInfo != null ? "1" : "0");
        event.setAdTime(adTime);
        event.setPlayTime(itime);
        event.setTrueView(isTrueView ? "1" : "0");
        event.setAdPosition(getAdPosition());
        if (!TextUtils.isEmpty(result))
            event.setResult(result);
        commitAdEvent(event);
        // adTime also feeds the play statistic. When it is all digits and strictly between 0 and
        // 360000, it is added to the current ad_play_duration total as given; a total of 1000 with
        // adTime "15000" stores 16000.
        if (TextUtils.isDigitsOnly(adTime)) {
            double adDuration = Double.valueOf(adTime);
            if (adDuration > 0 && adDuration < 360000) {
                double playedDuration = VpmLogManager.getInstance().getAdPlayDuration2();
                VpmLogManager.getInstance().updateVideoPlayStatistics("ad_play_duration", playedDuration + Double.valueOf(adTime));
            }
        }
        // Closes the UT tracker's pre-roll span opened by onPreAdPlay.
        UtTracker.getInstance().onAdEnd(AdSites.PROGRAM_PRE);
    }

    /**
     * Forwards to onMidAdEndDetailed with no result string.
     */
    public void onMidAdEnd(int reason,
                           int midAdOffset, int midAdStart, int midAdEnd,
                           boolean adPlay, int duration, boolean forceSkip) {
        onMidAdEndDetailed(reason, midAdOffset, midAdStart,
                midAdEnd, adPlay, duration, forceSkip, null);
    }

    /**
     * 插片广告播放结束
     * @param reason : 插片结束原因
     * @param midAdOffset ： 插片广告开始播放时播放器实际进度
     * @param midAdStart ： 插片广告开始播放的时间
     * @param midAdEnd ： 插片广告结束播放的时间
     * @param adPlay : 前端展示状态 true 展示；false 未展示
     * @param duration : 广告播放的实际时长（ms）/1000
     * @param forceSkip : 是否通知广告结束事件
     * @param result : 失败时的错误结果
     */
    public void onMidAdEndDetailed(int reason,
                                   int midAdOffset, int midAdStart, int midAdEnd,
                                   boolean adPlay, int duration, boolean forceSkip,
                                   String result) {
        // Sends event 1 for the current ad only when forceSkip is set and the mid-roll source
        // matches. The log's ad type and offset fields follow the same rules as onMidAdPlay.
        IAdInfo adInfo = getCurrentAdInfo();
        if(adInfo == null) {
            YLog.d("TopAdDataManager", "onInsertAdEndEvent adInfo is null ");
            return;
        }
        YLog.d("TopAdDataManager", "onInsertAdEndEvent adInfo is not null ");

        String from = getAdFrom(AdSites.PROGRAM_MID);
        //ykAdEvent上报
        if(from!=null && from.toLowerCase().contains("youku") && forceSkip) {
            AdClient.getInstance().getAdNotifier().onAdEvent(1, adInfo.getResourceID(), AdSites.PROGRAM_MID.getPos());
        }
        //输出日志
        VideoAdUt.InsertPlayEndLog adPlayEndLog = VideoAdTrackers.getAdVideoInsertPlayEnd();
        adPlayEndLog.setVideoInfo(channelId,showId,videoId,sourceId,albumId);
        adPlayEndLog.setAdType(getAdTypes(AdSites.PROGRAM_MID));
        adPlayEndLog.setFrom(from);
        adPlayEndLog.setSitePos(getSitePos(AdSites.PROGRAM_MID));
        if(adInfo != null)
            adPlayEndLog.setResourceId(adInfo.getResourceID());
        adPlayEndLog.setAdDuration(""+(adInfo!=null?adInfo.getAdDuration():0));
        adPlayEndLog.setReason(""+reason);
        adPlayEndLog.setAdStart(""+midAdStart);
        adPlayEndLog.setAdEnd(""+midAdEnd);
        adPlayEndLog.setAdShown(adPlay);
        adPlayEndLog.setAdOffset(""+midAdOffset);
        adPlayEndLog.setPlayDuration(""+duration);
        adPlayEndLog.setAdPosition(getAdPosition());
        if (!TextUtils.isEmpty(result))
            adPlayEndLog.setResult(result);
        commitAdEvent(adPlayEndLog);
        //上报有效的广告播放时长
        if(duration > 0 && duration < 360) {
            // duration is scaled by 1000 before it is added, unlike the pre-roll adTime, which is
            // added as given. Only values 1 to 359 count; a total of 1000 with duration 15 stores
            // 16000.
            double playedDuration = VpmLogManager.getInstance().getAdPlayDuration2();
            VpmLogManager.getInstance().updateVideoPlayStatistics("ad_play_duration", playedDuration + duration*1000);
        }
        UtTracker.getInstance().onAdEnd(AdSites.PROGRAM_MID);
    }


    /**
     * Always passes forceSkip as true, so a matching source always gets the end event.
     */
    public void onMidAdEndBasic(int reason,
                                int midAdOffset, int midAdStart, int midAdEnd,
                                boolean adPlay, int duration) {
        onMidAdEnd(reason, midAdOffset, midAdStart,
                midAdEnd, adPlay, duration, true);
    }


    /**
     * 上报广告播放进度
     * @param context
     * @param param
     */
    public void reportAdProgress(Context context, long param){
        // Progress report for the current site. When the site's source matches, event 2 goes to
        // the notifier; then a progress log is built from the site's wrapper, the current ad and
        // param. For the pause site only the notifier event can be sent; its log goes through
        // reportPauseAdProgress.
        IAdInfo adInfo = getCurrentAdInfo();
        if(adInfo == null || currentSite == null) {
            return;
        }
        String from = getAdFrom(currentSite);
        //ykAdEvent上报
        if(from!=null && from.toLowerCase().contains("youku") && adInfo != null) {
            AdClient.getInstance().getAdNotifier().onAdEvent(2, adInfo.getResourceID(), currentSite.getPos());
        }
        if (currentSite == AdSites.PROGRAM_PRE) {
            VideoAdUt.AdProgressLog adLog = VideoAdTrackers.getAdVideoPlaySkip();
            adLog.setPlayInfo(context, preAdWrapper, getCurrentAdInfo(),param);
            commitAdEvent(adLog);
        } else if (currentSite == AdSites.PROGRAM_MID){
            VideoAdUt.AdProgressLog adLog = VideoAdTrackers.getAdVideoPlaySkip();
            adLog.setPlayInfo(context, midAdWrapper, getCurrentAdInfo(),param);
            commitAdEvent(adLog);
        }
    }

    /**
     * 上报暂停广告播放进度
     * @param context
     * @param param
     */
    public void reportPauseAdProgress(Context context, long param){
        // Finds the ad through getCurrentAdInfo, which follows currentSite, but always reports
        // under the pause site and the pause wrapper.
        IAdInfo adInfo = getCurrentAdInfo();
        if(adInfo == null) {
            return;
        }
        String from = getAdFrom(AdSites.PROGRAM_PAUSE);
        //ykAdEvent上报
        if(from!=null && from.toLowerCase().contains("youku") && adInfo != null) {
            AdClient.getInstance().getAdNotifier().onAdEvent(2, adInfo.getResourceID(), AdSites.PROGRAM_PAUSE.getPos());
        }

        VideoAdUt.AdProgressLog adLog = VideoAdTrackers.getAdVideoPausePlaySkip();
        adLog.setPlayInfo(context, pauseAdWrapper, getCurrentAdInfo(), param);
        commitAdEvent(adLog);
    }


    /**
     * Copy of the current ad's impression URLs from the no-argument getter. The result is a new
     * list every time: empty when there is no ad or no URL list, and never null.
     */
    public ArrayList<String> getImpressionUrls() {
        ArrayList<String> result = new ArrayList<String>();
        IAdInfo adInfo = getCurrentAdInfo();
        if(adInfo != null) {
            ArrayList<String> retList = adInfo.getImpressionMonitorUrls();
            if(retList != null)
                result.addAll(retList);
        }
        return result;
    }


    /**
     * Empty string when there is no current ad.
     */
    public String getResourceUrl() {
        IAdInfo adInfo = getCurrentAdInfo();
        return adInfo != null ? adInfo.getResourceURL() : "";
    }

    /**
     * 获取当前广告的所有url
     * @return
     */
    public String getImpressionUrlsJoined() {
        // Uses the getter overload with argument 0. More than one URL gives each non-null URL
        // followed by "|", including a trailing one, so a and b give "a|b|". A single URL is
        // returned alone with no separator, and no URLs give an empty string.
        ArrayList<String> result = new ArrayList<String>();
        IAdInfo adInfo = getCurrentAdInfo();
        if(adInfo != null) {
            ArrayList<String> retList = adInfo.getImpressionMonitorUrls(0);
            if(retList != null)
                result.addAll(retList);
        }

        StringBuffer buffer = new StringBuffer();
        if(result.size()>1) {
            for(String url: result) {
                if(url !=null) {
                    buffer.append(url);
                    buffer.append("|");
                }
            }
        }else if(result.size() == 1) {
            buffer.append(result.get(0));
        }
        return buffer.toString();
    }


    /**
     * Must be called before the first getAdDnaPresenter call for a presenter to be created.
     */
    public void setUpsProvider(UpsDataProvider<UpsParams> upsProvider) {
        this.upsProvider = upsProvider;
    }

    /**
     * Double-checked creation under the class lock. The presenter is built once, from upsProvider
     * and the repository returned by VideoRepository.getInstance, with a view whose callbacks only
     * log. While upsProvider is null it returns null and tries again on the next call. Every call,
     * including one that returns an existing presenter, passes adEnabled to setNeedPreload.
     */
    public com.yunos.tv.player.media.presenter.AdDnaPresenterImpl getAdDnaPresenter() {
        if(adDnaPresenter == null) {
            synchronized (TopAdDataManager.class) {
                if(adDnaPresenter == null && upsProvider != null) {
                    adDnaPresenter = new com.yunos.tv.player.media.presenter.AdDnaPresenterImpl(upsProvider,
                            VideoRepository.getInstance(RemoteVideoSource.getInstance(), LocalVideoSource.getInstance()),
                            new IAdDnaContract.View(){
                                @Override
                                public void setPresenter(IBasePresenter presenter) {
                                    // Routes the presenter to bindPresenter, which only logs; the
                                    // presenter is not kept.
                                    bindPresenter((IAdDnaContract.AdDnaPresenter) presenter);
                                }

                                @Override
                                public void onUpsOk(IVideoData.Response<VideoMeta> _videoMeta) {
                                    YLog.d("TopAdDataManager"," getAdDnaPresenter onUpsOk ");
                                }

                                @Override
                                public void onUpsFail(Throwable ex) {
                                    YLog.d("TopAdDataManager"," getAdDnaPresenter onUpsFail ");
                                }

                                public void bindPresenter(IAdDnaContract.AdDnaPresenter _devicePresenter) {
                                    YLog.d("TopAdDataManager"," getAdDnaPresenter setPresenter ");
                                }
                            });
                }
            }
        }
        if(adDnaPresenter!=null)
            adDnaPresenter.setNeedPreload(adEnabled);
        return adDnaPresenter;
    }

}
