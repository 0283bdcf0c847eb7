/*
 * Fetches video metadata through a VideoRepository and hands each result or error to a bound view.
 * start() runs loadUpsVideoData with the stored params, which rebinds the view and then either
 * serves a repository-cached VideoMeta at once (when preloading is on) or subscribes to a shared
 * Observable kept per cache key. Before delivery, onNext trims the reported UPS cost fields so
 * their sum fits the time actually measured since the load began. stop() cancels every recorded
 * subscription and empties the per-key Observable cache.
 */
package com.yunos.tv.player.media.presenter;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.Log;

import com.youku.aliplayer.model.VideoMeta;
import com.youku.ups.common.AtcLogType;
import com.youku.ups.model.UpsParams;
import com.youku.ups.model.UpsTimeCosts;
import com.yunos.tv.common.common.YLog;
import com.yunos.tv.player.data.IVideoData;
import com.yunos.tv.player.data.VideoRepository;
import com.yunos.tv.player.data.UpsDataProvider;
import com.yunos.tv.player.definition.Preconditions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AdDnaPresenterImpl implements IAdDnaContract.AdDnaPresenter {

    private VideoRepository repositoryData;
    private IAdDnaContract.View view;
    private UpsDataProvider<UpsParams> videoDataParams;
    /**
     * Set at construction and reset at each load, it serves both as the reference for logging the
     * gap between loads and as the start time for measuring real request cost in onNext.
     */
    long requestStartTime = SystemClock.elapsedRealtime();

    /**
     * Used as a set of live subscriptions; the shown code only ever stores 0 as the value.
     */
    private Map<Subscription, Integer> subscriptions;
    /**
     * Shared Observables keyed by cacheKey(); entries stay until stop() clears them.
     */
    private Map<String, Observable<IVideoData.VideoDataResult<VideoMeta>>> observableCache;

    /**
     * When true, a VideoMeta already cached in the repository is delivered without subscribing to
     * a request.
     */
    private boolean needPreload = true;

    public AdDnaPresenterImpl(@NonNull UpsDataProvider<UpsParams> videoDataParams, @NonNull VideoRepository repositoryData, @NonNull IAdDnaContract.View adDnaView) {
        this.videoDataParams = Preconditions.checkNotNull(videoDataParams, "VideoDataParams could not null");
        this.repositoryData = Preconditions.checkNotNull(repositoryData, "repositoryData could not null");

        if (view != null) {
            view.setPresenter(null);
        }
        this.view = Preconditions.checkNotNull(adDnaView, "IAdDnaContract.View could not null");
        // Registers this presenter with the view it now serves.
        view.setPresenter(this);

        subscriptions = new ConcurrentHashMap<>();
        observableCache = new ConcurrentHashMap<>();
    }

    @Override
    public void start() {
        // Reuses the params and view from the constructor or from the most recent load.
        if (view != null && videoDataParams != null) {
            loadUpsVideoData(videoDataParams, view);
        }
    }

    @Override
    public void stop() {
        // Unsubscribes each recorded subscription before clearing both maps, so the next load for
        // any key builds a fresh Observable.
        for (Map.Entry<Subscription, Integer> entry : subscriptions.entrySet()) {
            Subscription item = entry.getKey();
            if (item != null && !item.isUnsubscribed()) {
                item.unsubscribe();
            }
        }
        subscriptions.clear();
        observableCache.clear();
    }

    @Override
    public void destory() {
        // Only cancels work; the view keeps its reference to this presenter.
        stop();
    }

    @Override
    public void loadUpsVideoData(@NonNull UpsDataProvider<UpsParams> videoDataParams, @NonNull IAdDnaContract.View view) {
        // Logs the time since the previous load or construction, then restarts the clock so onNext
        // measures from this call.
        YLog.d("AdDnaPresenterImpl", "loadUpsVideoData space time = " + (SystemClock.elapsedRealtime() - requestStartTime));
        requestStartTime = SystemClock.elapsedRealtime();

        Preconditions.checkNotNull(videoDataParams, "load data params is not null");
        Preconditions.checkNotNull(view, "load data view is not null");
        this.videoDataParams = videoDataParams;
        // Detaches the previously bound view before binding the new one.
        if (this.view != null) {
            this.view.setPresenter(null);
        }
        this.view = view;
        this.view.setPresenter(this);
        // Inside this observer, view is the parameter of this call, so callbacks go to the view
        // passed here even if a later load binds another.
        Observer<IVideoData.VideoDataResult<VideoMeta>> syncObserver = new Observer<IVideoData.VideoDataResult<VideoMeta>>() {
            @Override
            public void onCompleted() {
                YLog.d("AdDnaPresenterImpl", "cache hit: onCompleted");
            }

            @Override
            public void onError(Throwable ex) {
                YLog.d("AdDnaPresenterImpl", "cache hit: onError result = " + Log.getStackTraceString(ex));
                if (view != null)
                    view.onUpsFail(ex);
            }

            @Override
            public void onNext(IVideoData.VideoDataResult<VideoMeta> result) {
                //修正上报时间
                if(result != null && result.data != null) {
                    // Any exception while reading or adjusting the costs is swallowed, so the
                    // result is still delivered.
                    try {
                        long realCost = SystemClock.elapsedRealtime() - requestStartTime;
                        UpsTimeCosts costs = result.data.getUpsInfoDelegate().getUpsTimeCosts();
                        long totalCost = (costs.ckeyCostTs + costs.jsonParserCostTs + costs.netCostTs + costs.serverCostTs);
                        YLog.d("AdDnaPresenterImpl", "cache hit: realCost="+realCost+" totalCost = " + totalCost);
                        // Fields are trimmed in order server, parser, ckey, net. Example: realCost
                        // 100, server 60, parser 20, ckey 30, net 40 (total 150). temp becomes 40,
                        // then 20 after parser; ckey is cut to 20 and net to 0, giving 60+20+20+0
                        // = 100. If realCost does not exceed server, server becomes realCost and
                        // the other three become 0.
                        if (totalCost > realCost) {
                            long temp = 0;
                            if (realCost > costs.serverCostTs) {
                                temp = realCost - costs.serverCostTs;
                            } else {
                                costs.serverCostTs = realCost;
                            }
                            if (temp > costs.jsonParserCostTs) {
                                temp = temp - costs.jsonParserCostTs;
                            } else {
                                costs.jsonParserCostTs = temp;
                                temp = 0;
                            }
                            if (temp > costs.ckeyCostTs) {
                                temp = temp - costs.ckeyCostTs;
                            } else {
                                costs.ckeyCostTs = temp;
                                temp = 0;
                            }
                            if (temp > costs.netCostTs) {
                                temp = temp - costs.netCostTs;
                            } else {
                                costs.netCostTs = temp;
                                temp = 0;
                            }
                        }
                    } catch(Exception ex) {}
                }
                if (view != null) {
                    // If the view throws while handling success, the same view receives that
                    // throwable through onUpsFail.
                    try {
                        view.onUpsOk(result);
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                        view.onUpsFail(ex);
                    }
                }
            }
        };

        String key = videoDataParams.cacheKey();
        // The repository is told the current preload flag on every load.
        repositoryData.setNeedPreload(needPreload);
        YLog.d("AdDnaPresenterImpl", "yingshi_detail_video_data_preload isNeedPreload : " + needPreload);
        if(needPreload) {
            // On a cache hit the result is delivered synchronously on the calling thread and no
            // subscription is recorded.
            VideoMeta vinfo = repositoryData.getCachedVideoMeta(key);
            if(vinfo != null) {
                IVideoData.VideoDataResult<VideoMeta> result = new IVideoData.VideoDataResult<VideoMeta>(vinfo, 0);
                syncObserver.onNext(result);
                return;
            }
        }

        {
            YLog.d("AdDnaPresenterImpl", "cache hit: new Observer key = " + key);
            // Observables are shared per cache key, so a second load for the same key joins the
            // request in flight instead of starting another. Every subscription is kept for
            // stop().
            Observable<IVideoData.VideoDataResult<VideoMeta>> observable = observableCache.get(key);
            if(null == observable){
                observable = createUpsObservable(this.videoDataParams);
                observableCache.put(key, observable);
                YLog.d("AdDnaPresenterImpl", "cache hit: loadUpsVideoData");
                Subscription subscription = observable.subscribe(syncObserver);
                YLog.d("AdDnaPresenterImpl", "cache hit: not : subscribe");
                subscriptions.put(subscription, 0);
                YLog.d("AdDnaPresenterImpl", "cache hit: put");
            } else {
                subscriptions.put(observable.subscribe(syncObserver), 0);
                YLog.d("AdDnaPresenterImpl", "cache hit: subscribe");
            }
        }
    }


    /**
     * The repository request runs on the io scheduler, results arrive on the Android main thread,
     * and share() lets concurrent subscribers use a single upstream subscription.
     */
    private Observable<IVideoData.VideoDataResult<VideoMeta>> createUpsObservable(@NonNull UpsDataProvider<UpsParams> videoDataParams){
        Observable<IVideoData.VideoDataResult<VideoMeta>> observable = repositoryData.getVideoInfo(videoDataParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .share();
        YLog.d("AdDnaPresenterImpl", "cache hit: getObservableFromParams");
        return observable;
    }



    @Override
    public void reportAtcLog(AtcLogType atcLogType) {
        if(repositoryData !=null) {
            repositoryData.reportAtcLog(atcLogType);
        }
    }

    @Override
    public void invalidVideoData() {
        // Asks the repository to invalidate data for the current params; the Observable cache here
        // is left as is.
        if(videoDataParams != null)
            repositoryData.invalid(videoDataParams);
    }

    /**
     * Takes effect on the next load.
     */
    public void setNeedPreload(boolean needPreload) {
        this.needPreload = needPreload;
    }
}
