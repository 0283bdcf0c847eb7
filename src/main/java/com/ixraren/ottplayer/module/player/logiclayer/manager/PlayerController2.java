/*
 * Drives playback for one player view: it loads program data through a repository, works out which
 * video id and resume position to play, applies quality and zoom settings, and hands the URL to
 * the player layer, while it keeps paster, pause and boot ads in step. The loaders getCarouseInfo,
 * getEpgVideoInfo and getLiveShelterInfo get their results in callbacks, which post messages to
 * PlayHandler. The handler calls initPlayingData, which resets per-video state and starts
 * resolveMvid on a background thread. That thread sets mvid and then posts another message that
 * calls playAfterGetData. play runs prepareSource and then realPlay, and stop marks that
 * resumePlay must later rebuild state through resumeFromDb. Most fields are shared and mutated by
 * background threads, the handler and callers, so each step relies on the earlier one having
 * stored its fields first.
 */
package com.ixraren.ottplayer.module.player.logiclayer.manager;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.zalnera.qos.QosInfo;
import com.ixraren.ottplayer.ad.DataService;
import com.ixraren.ottplayer.ad.VastAdController;
import com.ixraren.ottplayer.ad.entity.VastAdInfo;
import com.ixraren.ottplayer.app.AppConfig;
import com.ixraren.ottplayer.base.BaseLogicLayer;
import com.ixraren.ottplayer.base.ILiveVideoView;
import com.ixraren.ottplayer.data.callback.DataCallback;
import com.ixraren.ottplayer.data.repository.DataRepository;
import com.ixraren.ottplayer.data.repository.impl.DefaultDataRepository;
import com.ixraren.ottplayer.data.bean.CarsoulProgramListBean;
import com.ixraren.ottplayer.data.bean.EpgVideoBean;
import com.ixraren.ottplayer.data.bean.LiveShelterBean;
import com.ixraren.ottplayer.data.bean.VideoBean;
import com.ixraren.ottplayer.data.bean.WatchHistory;
import com.ixraren.ottplayer.external.IAdBootListener;
import com.ixraren.ottplayer.external.ICarouselPlayerContract;
import com.ixraren.ottplayer.external.IVodPlayerContract;
import com.ixraren.ottplayer.feedback.FeedBackManager;
import com.ixraren.ottplayer.module.player.exception.PlayParameterErrorException;
import com.ixraren.ottplayer.qos.QosReporter;
import com.ixraren.ottplayer.util.LogUtils;
import com.ixraren.ottplayer.util.SettingPreferenceUtils;
import com.ixraren.ottplayer.util.ThreadPoolUtils;
import com.ixraren.ottplayer.util.VideoUtil;
import com.ixraren.player.core.PlayInfo;
import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.core.PlayProgram;
import com.ixraren.player.core.PlayStatus;
import com.ixraren.player.core.PlayURL;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One controller serves both the carousel and the on-demand presenter contracts, and playType
 * selects which branch each method takes: 0 reads watch history, 1 uses the carousel program list,
 * and 4 takes the boot-ad path in resumePlay.
 */
public abstract class PlayerController2 extends BaseLogicLayer implements ICarouselPlayerContract.IPresenter, IVodPlayerContract.IPresenter {

    protected PlayStatus.ProgramState programState;
    /**
     * 数据仓库
     */
    DataRepository dataRepository = new DefaultDataRepository();
    /**
     * 节目单信息
     */
    VideoBean videoBean = null;
    /**
     * 轮播信息
     */
    VideoBean carouselBean = null;
    /**
     * 合集子视频信息
     */
    EpgVideoBean.VBean.VideoListBean.Playlink2Bean childVideo = null;
    /**
     * 播放信息
     */
    PlayInfo playInfo;
    /**
     * Set by showftList from the current playInfo program, and used there to find the quality of
     * the URL that is now selected.
     */
    PlayProgram playProgram;
    /**
     * 续播起始位置
     */
    public int resumePosition;
    /**
     * 观看历史记录
     */
    WatchHistory watchHistory = null;
    /**
     * Copied into the watch history record as its total time when saveWatchHistory updates an
     * existing record.
     */
    int totalTime = 0;
    /**
     * Cleared by changeToNext and onSelectChannel, and set again to true when a new program list
     * arrives for playType 0 or 2.
     */
    boolean autoPlayNext = true;
    /**
     * 重新设置播放位置
     */
    boolean needResetPlayPos = true;
    int retryCount = 0;

    boolean shouldAutoPlay = true;
    /**
     * 清晰度是否改变过
     */
    boolean ftChanged = false;
    boolean adShowing;
    /**
     * 播放链接
     */
    String playUrl = null;
    /**
     * 播放清晰度，初始取自设置
     */
    int ftIndex = SettingPreferenceUtils.getftReference();
    /**
     * -1 means zoom is not configured yet, and applyPlayerSettings then chooses SCALE; resetData
     * puts it back to -1 for each new video.
     */
    int zoomModeIndex = -1;
    /**
     * 进度显示重置
     */
    boolean progressReset;
    public boolean carouselPlaying = false;
    /**
     * historyEnabled and qosReady must both be true before prepareSource reports the state of the
     * previous URL to QoS.
     */
    public boolean historyEnabled = false;
    public boolean qosReady = false;
    boolean isLoaded = false;

    // ad
    /**
     * 广告是否开启
     */
    boolean adEnabled = true;
    /**
     * 广告控制器
     */
    VastAdController pasterAdController = null;
    /**
     * 暂停广告控制器
     */
    VastAdController pauseAdController = null;
    /**
     * 开机广告
     */
    VastAdController bootAdController = null;
    /**
     * 暂停广告是否需要隐藏，用于页面不可见时隐藏
     */
    public boolean pauseAdPending = false;
    boolean isPlayed = false;

    /**
     * seek相关数据，seekTarget记录用户快进或快退的目标位置
     */
    public boolean seekEndReached = false;
    /**
     * Cleared to 0 by resetData for each new video.
     */
    long seekPosition = 0;
    /**
     * Kept in seconds, with -1 for no pending target; the onUserSeek methods move it in 30-second
     * steps and clamp it to the video's bounds.
     */
    int seekTarget = -1;
    boolean isSeekBusy = false;
    boolean collectionSwitched = false;
    /**
     * 是否恢复播放
     */
    boolean shouldResumePlay = false;

    /**
     * 是否发生错误
     */
    boolean hasError = false;

    /**
     * 单线程的线程池，用于不阻塞UI线程
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Carries results from background threads and data callbacks to the handler's thread; it holds
     * the controller only weakly.
     */
    private final PlayHandler playHandler = new PlayHandler(this);

    public String extraParam="";
    /**
     * 数据返回callback
     */
    private DataCallback carouselInfoCallback;
    /**
     * Each data callback is created lazily on first use and then reused for every later request of
     * the same kind.
     */
    private DataCallback epgInfoCallback;
    private DataCallback liveShelterCallback;

    /**
     * 准备播放资源
     */
    private void prepareSource(String url) {
        // playUrl still holds the previous URL at this point because setPlayUrl runs after this
        // check, so state code 10 is reported for the stream that is being replaced; on the first
        // play playUrl is empty and nothing is reported.
        if (historyEnabled && !TextUtils.isEmpty(playUrl) && qosReady) {
            QosReporter.getInstance().reportPlayState(10, getQosInfo());
        }
        setPlayUrl(url);
        // Loading info is built once per video; resetData clears initedLoadingData, so the next
        // initPlayingData builds fresh info for the new mvid.
        if (!initedLoadingData) {
            mLoadingInfo = VideoUtil.generateLoadingVideoInfo(mvid, videoBean);
            initedLoadingData = true;
            if (playInfoChangeListener != null) {
                // The listener runs on the single-thread executor, so it never blocks the caller
                // and its calls arrive in the order they were submitted.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        playInfoChangeListener.onPlayInfoChange(mLoadingInfo);
                    }
                });
            }
        }
        if (getView() != null) {
            getView().onStatus(PlayStatus.ProgramState.INITIALIZING);
        }
        // While an ad is still due, the UI is set up without video info and the player settings
        // are left alone; once ads are off or finished, the loading info is shown and quality and
        // zoom are applied before playback.
        if (adEnabled && !adFinish) {
            getView().initUIWithVideoInfo(null, ftIndex);
        } else {
            getView().initUIWithVideoInfo(mLoadingInfo, ftIndex);
            applyPlayerSettings();
        }
        // QoS request parameters are not set up for playType 4.
        if (playType != 4) {
            initQosParam();
        }
    }

    /**
     * 设置播放链接
     */
    private void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    /**
     * 过滤播放链接
     */
    private String filterUrl(String url) {
        // A null URL, or one that lacks the marker prefix, comes back unchanged; otherwise
        // replaceAll removes every occurrence of the marker, not only the leading one.
        String playurl = url;
        if (url != null && url.startsWith("pptv&ad:")) {
            playurl = url.replaceAll("pptv&ad:", "");
        }
        LogUtils.d("PLAYER--", "filter url " + url + " to " + playurl);
        return playurl;
    }

    /**
     * 读取观看历史
     */
    private void loadWatchHistory() {
        // Runs on background threads (from resolveMvid and resumeFromDb) and sets mvid and
        // resumePosition; if the bean has no program data, both keep their previous values.
        if (videoBean != null && videoBean.getEpgVideoBean() != null && videoBean.getEpgVideoBean().getV() != null) {
            watchHistory = VideoUtil.quaryWatchHistoryFromDB(videoBean.getEpgVideoBean().getV().getVid());
            LogUtils.d("DB--", watchHistory == null ? "set vid --onHistroyLoadedNull" : "set vid --onHistoryLoaded success with result watchtime:" + watchHistory.getWatchTime());
            LogUtils.d("PLAYER--", watchHistory == null ? "set vid--onHistroyLoadedNull" : "set vid and query--onHistoryLoaded success with result watchtime:" + watchHistory.getWatchTime());
            // When the app config turns history off, a stored record is ignored, so playback
            // follows the same path as if no record existed.
            if (!AppConfig.config.setHistory) {
                watchHistory = null;
            }
            if (watchHistory != null) {
                if (VideoUtil.isCollection(videoBean.getEpgVideoBean())) {
                    LogUtils.i("DB--", "this video is collection");
                    if (childVideo == null) {
                        // A collection with no chosen child uses the history record. If that
                        // record is the last episode and is completed, playback restarts at the
                        // first episode; otherwise it resumes the recorded episode. For example,
                        // with episode ids [101,102,103], history sub 103 completed gives mvid 101
                        // at 0, and history sub 102 at 300 gives mvid 102 at 300.
                        List<EpgVideoBean.VBean.VideoListBean.Playlink2Bean> videos = videoBean.getEpgVideoBean().getV().getVideo_list().getListPlaylink2();
                        long epgl = Long.valueOf(videos.get(videos.size() - 1).get_attributes().getId());
                        if (epgl == watchHistory.getSubId() && watchHistory.isWatchCompleted()) {
                            mvid = videos.get(0).get_attributes().getId();
                            resumePosition = 0;
                        } else {
                            mvid = watchHistory.getSubId() + "";
                            resumePosition = watchHistory.getWatchTime();
                        }
                        LogUtils.i("PLAYER--", "but this collectionVideo is null to play last watch histroy vid" + mvid);
                    } else {
                        LogUtils.i("PLAYER--", "collecionbean id = " + childVideo.get_attributes().getId() + ",his subid=" + watchHistory.getSubId());
                        // A chosen child resumes at the saved time only when it is the episode in
                        // the history record; any other child starts at 0.
                        if (watchHistory.getSubId() == Long.valueOf(childVideo.get_attributes().getId())) {
                            mvid = watchHistory.getSubId() + "";
                            resumePosition = watchHistory.getWatchTime();
                            LogUtils.i("PLAYER--", "this collectionVideo is the same as the video in the history last play ");
                        } else {
                            LogUtils.i("PLAYER--", "this collectionVideo is not  the same as the video in the history last play ");
                            mvid = childVideo.get_attributes().getId();
                            resumePosition = 0;
                        }
                    }
                } else {
                    // For a single video, completion restarts it from 0; otherwise it resumes at
                    // the saved watch time.
                    mvid = watchHistory.getEpgId() + "";
                    resumePosition = watchHistory.isWatchCompleted() ? 0 : watchHistory.getWatchTime();
                }
            } else {
                LogUtils.i("PLAYER--", "watch histroy  null ");
                // With no history, playback always starts at 0 on the chosen child, the
                // collection's first episode, or the program's own vid.
                if (VideoUtil.isCollection(videoBean.getEpgVideoBean())) {
                    if (childVideo == null) {
                        mvid = videoBean.getEpgVideoBean().getV().getVideo_list().getListPlaylink2().get(0).get_attributes().getId();
                        resumePosition = 0;
                    } else {
                        mvid = childVideo.get_attributes().getId();
                        resumePosition = 0;
                    }
                } else {
                    mvid = videoBean.getEpgVideoBean().getV().getVid();
                    resumePosition = 0;
                }
                LogUtils.i("PLAYER--", "set mvid =" + mvid);
            }
            // When switching from carousel to on-demand, resuming is always skipped, whatever the
            // history says.
            if (isCarouseToVod) {
                resumePosition = 0;
            }
        }
    }

    /**
     * 获取节目单信息成功后，获取mvid，开启线程获取观看历史
     */
    private void resolveMvid() {
        // The id is resolved off the caller's thread because loadWatchHistory queries the
        // database; playType 0 goes through history, and every other type asks
        // VideoUtil.getVidByType.
        ThreadPoolUtils.runSingleThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (playType == 0) {
                        loadWatchHistory();
                    } else {
                        mvid = new VideoUtil().getVidByType(playType, videoBean, childVideo);
                    }
                    if (playHandler != null) {
                        // Removing pending 20007 messages before posting means several quick
                        // resolves lead to only one playAfterGetData call.
                        playHandler.removeMessages(20007);
                        playHandler.sendEmptyMessage(20007);
                    }
                } catch (PlayParameterErrorException e) {
                    LogUtils.e("PLAYER--", "PlayParameterErrorException happened--------" + e.toString());
                }
            }
        });
    }

    /**
     * 有未处理的错误时通知界面
     */
    private void notifyPendingError() {
        // An error is reported once and then cleared; hasError also makes resume() refuse to run
        // until realPlay or resumePlay passes through here.
        if (hasError && getView() != null) {
            getView().onError("0", false);
            hasError = false;
        }
    }

    /**
     * 查询数据后恢复播放
     */
    private void resumeFromDb() {
        // playType 2 replays the stored URL at once. Other types re-query on an AsyncTask worker
        // and then apply settings and play on the main thread in onPostExecute. For playType 0
        // only mvid and resumePosition are refreshed and the stored playUrl is played.
        if (2 == playType) {
            applyPlayerSettings();
            play(playUrl);
        } else {
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... params) {
                    LogUtils.d("PLAYER--", "------resumePlay method invoked query DB-----------");
                    if (playType == 0) {
                        loadWatchHistory();
                    } else if (1 == playType) {
                        if (carouselBean != null) {
                            // For the carousel, the channel's current program position is reset
                            // first, so the URL is rebuilt from the vid that getVidByType returns
                            // after the reset; on an exception playUrl keeps its old value.
                            carouselBean.getCarsouProgramListBean().getCurrentChannel().resetCurrPlayPos();
                            try {
                                playUrl = VideoUtil.generateUrlViaVID(VideoUtil.getVidByType(playType, carouselBean, null), playParamMap);
                            } catch (PlayParameterErrorException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    super.onPostExecute(aBoolean);
                    applyPlayerSettings();
                    play(playUrl);
                }
            }.execute();
        }
    }

    /**
     * 播放器基础参数配置
     */
    private void applyPlayerSettings() {
        // 配置清晰度
        ftIndex = SettingPreferenceUtils.getftReference();
        // ftIndex is re-read from preferences each time, and changeFt saves there, so a quality
        // the user picked survives a reload; the index must fall within Quality.values().
        mPlayPackage.setProp(PlayPackage.PROP_QUALITY, PlayPackage.Quality.values()[ftIndex]);
        LogUtils.d("PLAYER--", "[Quality]--" + PlayPackage.Quality.values()[ftIndex].toString());
        // 配置画面缩放模式
        if (zoomModeIndex != -1) {
            // After the first call per video a stored index is reapplied as it stands; the
            // auto-skip preference is applied only on the first call, when the zoom mode is not
            // yet set.
            mPlayPackage.setProp(PlayPackage.PROP_ZOOM_MODE, PlayPackage.ZoomMode.values()[zoomModeIndex]);
        } else {
            setAutoSkip(SettingPreferenceUtils.getSkipReference());
            zoomModeIndex = PlayPackage.ZoomMode.SCALE.ordinal();
            mPlayPackage.setProp(PlayPackage.PROP_ZOOM_MODE, PlayPackage.ZoomMode.SCALE);
            LogUtils.d("PLAYER--", "[ZoomMode]--Scale");
        }
    }

    /**
     * 获取清晰度列表
     */
    private List<PlayPackage.Quality> getQualityList() {
        // Builds one entry per URL of the current program, in URL order; with no playInfo it falls
        // back to a single entry for the current ftIndex.
        List<PlayPackage.Quality> qualityList = new ArrayList<PlayPackage.Quality>();
        if (playInfo != null) {
            PlayProgram mlistDefaultProgram = playInfo.getPropDef(PlayInfo.PROP_PROGRAM, null);
            PlayURL[] purles = mlistDefaultProgram.getPropDef(PlayProgram.PROP_PLAY_URLS, null);
            if (purles != null && purles.length >= 0) {
                LogUtils.d("PLAYER--", "getQuality:" + purles.toString());
                for (PlayURL p : purles) {
                    qualityList.add(p.getProp(PlayURL.PROP_QUALITY));
                }
            }
        } else {
            LogUtils.d("PLAYER--", "getQuality fail because mPlayInfo is null");
            qualityList.add(PlayPackage.Quality.values()[ftIndex]);
        }
        return qualityList;
    }


    /**
     * 重置状态数据
     */
    private void resetData() {
        // Called by initPlayingData for each new video. Clearing watchHistory makes
        // loadWatchHistory and saveWatchHistory start from the database again, not from the
        // previous video's record.
        LogUtils.d("PLAYER--", "======resetData begin=====");
        watchHistory = null;
        needResetPlayPos = true;
        seekPosition = 0;
        seekTarget = -1;
        progressReset = false;
        isSeekBusy = false;
        collectionSwitched = false;
        zoomModeIndex = -1;
        initedLoadingData = false;
    }

    /**
     * The QoS info is built once, which needs a live contextRef; later calls update that same
     * object in place with the current request params and seek info.
     */
    public QosInfo getQosInfo() {
        if (mQosinfo == null) {
            mQosinfo = QosReporter.getInstance().buildQosInfo(playParamMap, contextRef.get(), seekCount, mSeekEnd);
        } else {
            QosReporter.getInstance().applyRequestParams(mQosinfo, playParamMap);
            QosReporter.getInstance().applySeekInfo(mQosinfo, mSeekEnd, seekCount);
        }
        return mQosinfo;
    }

    /**
     * Each call starts a new thread and acts only for playType 0 with a non-empty mvid. With no
     * record loaded, it builds a record at watch time 0 from jsonDetail and inserts it. With a
     * record loaded, it updates the episode id, time and total and writes them back, and mvid must
     * parse as a long.
     */
    public void saveWatchHistory(final int watchTime, final boolean isCompleted) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (playType == 0 && !TextUtils.isEmpty(mvid)) {
                    if (watchHistory == null) {
                        if (jsonDetail != null) {
                            watchHistory = VideoUtil.buildWatchHistroy(videoBean.getEpgVideoBean(), childVideo, mvid, 0, getTotalDuration(), jsonDetail);
                            VideoUtil.saveWatchHistroyDB(watchHistory);
                        }
                    } else {
                        String collecSubtitle = watchHistory.getCollectionSubTitle();
                        if (videoBean != null) {
                            watchHistory.setSubEpgId(Long.valueOf(mvid));
                            // The completed flag is only ever set to true here; a later call with
                            // false leaves an earlier true in place.
                            if (isCompleted) {
                                watchHistory.setWatchCompleted(isCompleted);
                            }
                            watchHistory.setWatchTime(watchTime);
                            watchHistory.setCollectionSubTitle(collecSubtitle);
                            watchHistory.setTotalTime(totalTime);
                            boolean isSuccess = VideoUtil.updateWatchTimeHistroyDB(watchHistory);
                            LogUtils.d("PLAYER--", "------save watch histroy at stop status with duration:" + (progressReset ? 0 : watchTime) + "with result success:" + isSuccess);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * 播放方法，路径需要处理
     */
    protected void realPlay(String playUrl) {
        // The current task is removed first, which also tears down a paster ad that is still
        // running, so two streams never share the player layer; the pending error is reported
        // before the new stream starts.
        removeCurrentTask();
        LogUtils.d("PLAYER--", "PlayerController realPlay begin:" + playUrl);
        addLaiedListener(playUrl);
        notifyPendingError();
        mVideoView.getPlayInlayer().setPlayerConfig(PlayPackage.PROP_PERSISTED, false);
        mVideoView.getPlayInlayer().play(filterUrl(playUrl), mPlayPackage);
    }

    @Override
    public void autoSkip(boolean isAutoSkip) {
        SettingPreferenceUtils.saveSkipReference(isAutoSkip);
    }

    public void onInitialized() {
    }

    /**
     * 发送错误信息
     */
    public void sendErrorMessage(String error) {
        // Safe to call from any thread because the work happens in the handler: it removes the
        // media task, sets hasError, shows the error with a retry flag and writes it to the
        // feedback log.
        Message msg = Message.obtain();
        msg.what = 20006;
        msg.obj = error;
        playHandler.sendMessage(msg);
    }

    /**
     * 初始化QOS参数
     */
    public void initQosParam() {
        // Without playParamMap nothing is set. playType 1 takes type and trace id from the
        // carousel's current program and leaves the type name empty; other types use the program's
        // type and catalog, with the vid parameter as trace id. videoBean must already hold the
        // bean that matches the type.
        if (playParamMap == null) {
            LogUtils.d("PLAYER--", "initQosParam stoped as the playParamMap is null");
            return;
        }
        playParamMap.put("qosId", mvid);
        if (1 == playType) {
            playParamMap.put("qosType", videoBean.getCarsouProgramListBean().getCurrentChannel().getCurrentProgram().getType());
            playParamMap.put("traceId", videoBean.getCarsouProgramListBean().getCurrentChannel().getCurrentProgram().getTraceId());
            playParamMap.put("qosTypeName", "");
        } else {
            playParamMap.put("qosType", videoBean.getEpgVideoBean().getV().getType());
            playParamMap.put("traceId", playParamMap.get("vid"));
            playParamMap.put("qosTypeName", videoBean.getEpgVideoBean().getV().getCatalog());
        }
    }

    @Override
    public void changeFt(int ftIndex) {
        // Picking the index that is already active does nothing; otherwise the new quality goes to
        // the live player and is saved, so applyPlayerSettings reads it back on the next play.
        if (this.ftIndex == ftIndex) {
            return;
        }
        pauseOrResume(true);
        this.ftIndex = ftIndex;
        ftChanged = true;
        mVideoView.getPlayInlayer().setConfig(PlayPackage.PROP_QUALITY, PlayPackage.Quality.values()[ftIndex]);
        SettingPreferenceUtils.saveFtReference(ftIndex);
    }

    @Override
    public void changeScaleType(int screenType) {
        LogUtils.e("PLAYER--", "ChangeScale=" + screenType);
        // screenType is used as an ordinal of ZoomMode and must be in range; zoomModeIndex is not
        // updated here.
        mVideoView.getPlayInlayer().setConfig(PlayPackage.PROP_ZOOM_MODE, PlayPackage.ZoomMode.values()[screenType]);
    }

    @Override
    public void changeToNext() {
        // Marks the switch as user-driven by clearing autoPlayNext. For playType 0 it moves to the
        // episode after mvid. For playType 1 it moves to the carousel's next program and refetches
        // the carousel when the next position is -1.
        autoPlayNext = false;
        switch (playType) {
            case 0:
                LogUtils.d("PLAYER--", "vod change to next");
                final EpgVideoBean.VBean.VideoListBean.Playlink2Bean nextVideo = videoBean.getEpgVideoBean().getV().getVideo_list().getNextVideo(mvid);
                // With no next episode, the controller either returns to the carousel or, if the
                // config says so, finishes the hosting Activity; it does neither once contextRef
                // no longer holds a context.
                if (nextVideo == null) {
                    if (contextRef.get() != null) {
                        if (isCarouseToVod) {
                            backToCarouse();
                        } else {
                            if (AppConfig.config != null && AppConfig.config.closeActivityAferCompleteion) {
                                ((Activity) contextRef.get()).finish();
                            }
                        }
                    }
                    LogUtils.d("PLAYER--", "auto play next ep fail,resason:single ep or this is the last episode");
                } else {
                    LogUtils.d("PLAYER--", "auto play next ep success");
                    initPlayingData(videoBean, playType, nextVideo, null);
                }
                // The listener is told on the executor even when nextVideo is null, so it also
                // learns when the last episode ends.
                if (autoPlayNextListener != null) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            autoPlayNextListener.onPlayNextVideo(nextVideo);
                        }
                    });
                }
                break;
            case 1:
                LogUtils.d("PLAYER--", "carouse change to next");
                // mvid is taken from the next program before its position is checked;
                // initPlayingData then runs with the same videoBean, so the new position decides
                // what resolveMvid picks.
                mvid = videoBean.getCarsouProgramListBean().getCurrentChannel().getNextProgram().getEpg_id();
                int currPlayPos = videoBean.getCarsouProgramListBean().getCurrentChannel().getNextProgramPosition();
                if (currPlayPos != -1) {
                    videoBean.getCarsouProgramListBean().getCurrentChannel().setCurrentProgramPosition(currPlayPos);
                } else {
                    getCarouseInfo();
                }
                initPlayingData(videoBean, playType, null, null);
                break;
        }
    }

    public void removeMediaTask() {
        LogUtils.v("PLAYER--", "PlayerController do remove mediaTask");
        mVideoView.getPlayInlayer().remove();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning false leaves every key event for the caller to handle.
        return false;
    }

    public void hidePasterAd() {
        if (pasterAdImageView != null) {
            pasterAdImageView.setVisibility(View.INVISIBLE);
        }
    }

    public int getBufferPercent2() {
        return mVideoView.getPlayInlayer().getBufferPercent();
    }

    /**
     * 显示暂停广告时，如果要隐藏，只要调用该方法
     */
    public void onPauseAdFinished() {
        // Acts only for playType 0 with a pause ad pending; the view must implement the on-demand
        // contract for the cast. It runs through message 1001 from resume() and directly from
        // stop().
        if (playType == 0 && pauseAdPending) {
            pauseAdPending = false;
            ((IVodPlayerContract.View) getView()).showPauseAd(false);
            if (pauseAdController != null) {
                pauseAdController.sendPauseCompleteDac();
            }
        }
    }

    @Override
    public void getCarouseInfo() {
        // Sets the loading state on the view and then requests the carousel list; any result comes
        // back in the callback below.
        LogUtils.d("PLAYER--", "PlayerController getCarouseinfo Begin");
        getView().onInfoLoading(true);
        if (carouselInfoCallback == null) {
            carouselInfoCallback = new DataCallback<CarsoulProgramListBean>() {
                @Override
                public void onSuccess(CarsoulProgramListBean jsonEntity, String jsonDetail) {
                    LogUtils.d("PLAYER--", "PlayerController getCarouseinfo success");
                    VideoBean mvideoBean = new VideoBean();
                    mvideoBean.setCarsouProgramListBean(jsonEntity);
                    String channelId;
                    // The channel is chosen in this order: the vid parameter, then the saved
                    // channel preference, then the first station in the list.
                    if (TextUtils.isEmpty(playParamMap.get("vid"))) {
                        channelId = SettingPreferenceUtils.getChannelReference();
                    } else {
                        channelId = playParamMap.get("vid").trim();
                    }
                    if (jsonEntity != null && jsonEntity.getData() != null && jsonEntity.getData().size() > 0) {
                        if (TextUtils.isEmpty(channelId)) {
                            channelId = jsonEntity.getData().get(0).getStation_id() + "";
                        }
                        // When the chosen channel is missing or has no programs, a scan picks the
                        // first channel that has any. For example, list sizes [0,0,5] try channel
                        // 0 and then 1, and stop at channel 2. If every channel is empty, the scan
                        // ends on the last one.
                        if (jsonEntity.getChannelBeanWithId(Integer.parseInt(channelId)) != null && jsonEntity.getChannelBeanWithId(Integer.parseInt(channelId)).getList().size() > 0) {

                        } else {
                            // 取第一个有节目的频道
                            int i = 0;
                            do {
                                channelId = jsonEntity.getData().get(i).getStation_id() + "";
                                i++;
                            } while (i < jsonEntity.getData().size() && jsonEntity.getData().get(i - 1).getList().size() == 0);
                        }
                        // Channel ids must parse as int. The current position is reset and the id
                        // saved, so the next start opens on this channel.
                        jsonEntity.setCurrentChannelPos(jsonEntity.getChannelPosWithId(Integer.parseInt(channelId)));
                        jsonEntity.getChannelBeanWithId(Integer.parseInt(channelId)).resetCurrPlayPos();
                        SettingPreferenceUtils.saveChannelId(channelId);
                        // videoBean and carouselBean now point to the same object and playType is
                        // forced to 1, so the handler's 20002 branch sets up both playback and the
                        // channel selector.
                        videoBean = mvideoBean;
                        carouselBean = mvideoBean;
                        childVideo = null;
                        playType = 1;
                        Message msg = Message.obtain();
                        msg.what = 20002;
                        msg.obj = jsonDetail;
                        playHandler.sendMessage(msg);
                    } else {
                        sendErrorMessage("请求数据失败,请检查网络");
                        if (getPlayerStatusCallback() != null) {
                            getPlayerStatusCallback().onLoadingdataError(1, "请求数据失败,请检查网络");
                        }
                    }
                }

                @Override
                public void onFailure() {
                    sendErrorMessage("请求数据失败,请检查网络");
                    if (getPlayerStatusCallback() != null) {
                        getPlayerStatusCallback().onLoadingdataError(1, "请求数据失败,请检查网络");
                    }
                }
            };
        }
        dataRepository.loadCarouselInfo(playParamMap.get("appid"), playParamMap.get("channel_id"), carouselInfoCallback);
    }

    @Override
    public int getCurrentDuration() {
        // The player reports milliseconds, and integer division returns whole seconds.
        return mVideoView.getPlayInlayer().getCurrentPosition()/1000;
    }

    @Override
    public void getEpgVideoInfo() {
        LogUtils.d("PLAYER--", "PlayerController getEpgVideoinfo Begin");
        // Sets the loading state on the view and then requests program info for the vid parameter;
        // the callback then replaces the data as shown below.
        getView().onInfoLoading(true);

        if (epgInfoCallback == null) {
            epgInfoCallback = new DataCallback<EpgVideoBean>() {
                @Override
                public void onSuccess(EpgVideoBean jsonEntity, String jsonDetail) {
                    // playType 0 or 2 replaces videoBean and picks the child from the cid
                    // parameter; playType 1 attaches the program info to the existing carousel
                    // bean. Any other type keeps its data but still posts 20002.
                    switch (playType) {
                        case 0:
                        case 2:
                            VideoBean mVideoBean = new VideoBean();
                            mVideoBean.setEpgVideoBean(jsonEntity);
                            videoBean = mVideoBean;
                            autoPlayNext = true;
                            if (!TextUtils.isEmpty(playParamMap.get("cid"))) {
                                childVideo = VideoUtil.quaryChildVideoViaChildId(playParamMap.get("cid"), jsonEntity);
                            } else {
                                childVideo = null;
                            }
                            break;
                        case 1:
                            videoBean.setEpgVideoBean(jsonEntity);
                            childVideo = null;
                            break;
                    }
                    Message msg = Message.obtain();
                    msg.what = 20002;
                    msg.obj = jsonDetail;
                    playHandler.sendMessage(msg);
                }

                @Override
                public void onFailure() {
                    sendErrorMessage("请求数据失败,请检查网络");
                    if (getPlayerStatusCallback() != null) {
                        getPlayerStatusCallback().onLoadingdataError(1, "请求数据失败,请检查网络");
                    }
                }
            };
        }
        dataRepository.loadEpgVideoInfo(playParamMap.get("vid"), epgInfoCallback);
    }

    @Override
    public void getLiveShelterInfo() {
        LogUtils.d("PLAYER--", "PlayerController getLiveShelter Begin");
        // Sets the loading state on the view and then requests shelter info for the vid parameter.
        getView().onInfoLoading(true);

        if (liveShelterCallback == null) {
            liveShelterCallback = new DataCallback<LiveShelterBean>() {
                @Override
                public void onSuccess(LiveShelterBean jsonEntity, String jsonDetail) {
                    LogUtils.v("PLAYER--", "get liveShelter success json:" + jsonEntity);
                    // Success and failure both post 20003, so the program info request in the
                    // handler always follows; msg.obj stays null on failure or on a null result.
                    Message msg = Message.obtain();
                    msg.what = 20003;
                    if (jsonEntity != null) {
                        msg.obj = jsonEntity;
                    }
                    playHandler.sendMessage(msg);
                }

                @Override
                public void onFailure() {
                    LogUtils.v("PLAYER--", "get liveShelter fail");
                    Message msg = Message.obtain();
                    msg.what = 20003;
                    playHandler.sendMessage(msg);
                }
            };
        }
        dataRepository.loadLiveShelterInfo(playParamMap.get("vid"), "1", liveShelterCallback);
    }

    /**
     * The weak reference stops queued messages from keeping a destroyed controller alive; messages
     * that arrive after it is collected are dropped. The no-argument Handler constructor binds to
     * the Looper of the thread that builds the controller.
     */
    private static class PlayHandler extends Handler {
        private final WeakReference<PlayerController2> controllerRef;

        public PlayHandler(PlayerController2 controller) {
            this.controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            if (controllerRef == null || controllerRef.get() == null) return;
            switch (msg.what) {
                // Starts playback setup from the fields the data callback just stored; for the
                // carousel it also passes carouselBean to the view's channel selector.
                case 20002:
                    String jsonDetail = (String) msg.obj;
                    controllerRef.get().initPlayingData(controllerRef.get().videoBean, controllerRef.get().playType, controllerRef.get().childVideo, jsonDetail);
                    if (controllerRef.get().playType == 1 && controllerRef.get().carouselBean != null) {
                        ((ICarouselPlayerContract.View) (controllerRef.get().getView())).initSelectChannel(controllerRef.get().carouselBean);
                    }
                    break;
                case 20007:
                    controllerRef.get().playAfterGetData();
                    break;
                // Loads program info and, unless playType is 5, sets the shelter logo on the view,
                // which must implement ILiveVideoView.
                case 20003:
                    controllerRef.get().getEpgVideoInfo();
                    LiveShelterBean shelterBean = (LiveShelterBean) msg.obj;
                    if (shelterBean != null && controllerRef.get().playType != 5) {
                        ((ILiveVideoView) controllerRef.get().getView()).setLiveShelterLogo(shelterBean);
                    }
                    break;
                // The media task is removed before the error is shown, and hasError then blocks
                // resume() until the error is reported again and cleared.
                case 20006:
                    controllerRef.get().removeMediaTask();
                    controllerRef.get().hasError = true;
                    controllerRef.get().getView().onError((String) msg.obj, true);
                    FeedBackManager.INSTANCE.writeCrashLog("====Error msg:" + msg.obj.toString() + "======");

                    break;
                case 1001:
                    controllerRef.get().onPauseAdFinished();
                    break;
            }
        }
    }

    @Override
    public int getTotalDuration() {
        // Converts milliseconds to whole seconds; the seek methods use this as their upper bound.
        return mVideoView.getPlayInlayer().getDuration()/1000;
    }

    @Override
    public void initPlayingData(VideoBean mvideoBean, final int type, EpgVideoBean.VBean.VideoListBean.Playlink2Bean childVideo, String jsonDetail) {
        LogUtils.d("PLAYER--", "startPlayerData() method invoked");
        videoBean = mvideoBean;
        this.childVideo = childVideo;
        this.playType = type;
        this.jsonDetail = jsonDetail;
        onInitialized();
        resetData();
        resolveMvid();
    }

    @Override
    public void onDestroy() {
        // Releases the view, ad controllers, context and callbacks so they can be collected.
        mVideoView.destory();
        pasterAdController = null;
        bootAdController = null;
        pauseAdController = null;
        pasterAdImageView = null;
        contextRef = null;
        watchHistory = null;
        carouselInfoCallback = null;
        epgInfoCallback = null;
    }

    @Override
    public void onSelectChannel(VideoBean videoBean, String vid, String favid) {
        // initPlayingData starts the async resolve while the URL for vid is played at once; favid
        // must parse as int, and the chosen channel becomes the current one and is saved.
        autoPlayNext = false;
        initPlayingData(videoBean, playType, null, null);
        play(VideoUtil.generateUrlViaVID(vid, playParamMap));
        videoBean.getCarsouProgramListBean().setCurrentChannelPos(videoBean.getCarsouProgramListBean().getChannelPosWithId(Integer.parseInt(favid)));
        videoBean.getCarsouProgramListBean().getChannelBeanWithId(Integer.parseInt(favid)).resetCurrPlayPos();
        SettingPreferenceUtils.saveChannelId(favid);
    }

    @Override
    public void onUserSeekBackwardTo(int seekPos , int keyCount) {
        // Each key press moves 30 seconds and a repeat adds another 30. For example, seekPos 100
        // with keyCount 2 gives 100-90=10, and seekPos 50 with keyCount 2 gives -40, clamped to 0.
        // Only the progress bar moves here, and no seek is issued.
        seekTarget = seekPos - (keyCount + 1) * 30;
        if (seekTarget < 0) {
            seekTarget = 0;
        }
        getView().onProgressUpdate(seekTarget, getTotalDuration());
        LogUtils.i("KeyEvent--", "progressbar fake seekbackworadto:" + seekTarget);
    }

    @Override
    public void onUserSeekForawardTo(int seekPos , int keyCount) {
        // seekPos 100 with keyCount 0 gives 130; a result past the total duration is clamped to
        // the duration.
        seekTarget = seekPos + (keyCount + 1) * 30;
        if (seekTarget >= getTotalDuration()) {
            seekTarget = getTotalDuration();
        }
        getView().onProgressUpdate(seekTarget, getTotalDuration());
        LogUtils.i("KeyEvent--", " progressbar fake seekForwardto:" + seekTarget + "--onkeydownTimeis:" + seekPos + "--repeattimes:" + keyCount);

    }

    @Override
    public void orderSetting(int orderSelect) {
        SettingPreferenceUtils.saveOrderReference(orderSelect);
    }

    @Override
    public void pause() {
        if (mVideoView != null) {
            mVideoView.getPlayInlayer().pause();
            if (pasterAdController != null && adEnabled && !adFinish) {
                pasterAdController.onAdPaused();
            }
            if (pauseAdController != null && adEnabled && !adFinish) {
                pauseAdController.onAdPaused();
            }
        }
    }

    @Override
    public void play(String url) {
        try {
            if (TextUtils.isEmpty(url)) {
                throw (new PlayParameterErrorException("play url is empty"));
            }
            prepareSource(url);
            realPlay(playUrl);
        } catch (PlayParameterErrorException e) {
            LogUtils.d("PLAYER--", "cath exception when play:" + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void playBootAd(HashMap<String, String> bootParam, IAdBootListener mBootAdListener) {
        if (bootParam != null) {
            openParamMap = bootParam;
            this.mBootAdListener = mBootAdListener;
            // 设置广告渠道和平台
            if (bootParam.containsKey("channel")) {
                DataService.setChannel(bootParam.get("channel"));
            }
            if (bootParam.containsKey("ad_platform")) {
                DataService.setPlatForm(bootParam.get("ad_platform"));
            }
        }
    }

    @Override
    public void removeCurrentTask() {
        if (pasterAdController != null && adEnabled && !adFinish) {
            LogUtils.d("PLAYER--", "do remove ad show before remove currentTask");
            pasterAdController.destoryAdControll();
            getView().showAd(false);
        }
        removeMediaTask();
    }

    @Override
    public void resume() {
        if (mVideoView != null) {
            if (hasError) {
                LogUtils.v("PLAYER--", "player haserror should not to resume");
                return;
            }
            if (playType == 0 && getView() != null) {
                playHandler.sendEmptyMessage(1001);
            }
            LogUtils.v("PLAYER--", "player to resume url:" + playUrl);
            mVideoView.getPlayInlayer().resume();
            if (pasterAdController != null && adEnabled && !adFinish && pasterAdController.isAdPause()) {
                pasterAdController.onAdStarted();
            }
            if (pauseAdController != null && adEnabled && !adFinish) {
                pauseAdController.onAdStarted();
            }
        }
    }

    @Override
    public void resumePlay() {
        LogUtils.v("PLAYER--", "PlayerController resumePlay begin");
        if (!shouldResumePlay) {
            LogUtils.v("PLAYER--", "PlayerController resumePlay should not do and shounldResumePlay=" + shouldResumePlay);
            return;
        }
        notifyPendingError();
        if (playType == 4) {
            // 开屏广告处理
            if (TextUtils.isEmpty(playUrl)) {
                if (bootAdController.isVideoAd()) {
                    LogUtils.v("PLAYER--", "PlayerController resumePlay ad playUrl is null and is videoAd");
                    bootAdController.onAdError(2, 100404);
                    return;
                } else {
                    LogUtils.v("PLAYER--", "PlayerController resumePlay ad playUrl is null should be image bootAd");
                    bootAdController.onAdStarted();
                    return;
                }
            }
            realPlay(playUrl);
            return;
        }
        if (playType == 0 && adEnabled && !adFinish) {
            LogUtils.v("PLAYER--", "PlayerController resumePlay ad");
            if (pasterAdController != null) {
                if (pasterAdController.getAdMode() == VastAdInfo.PlayMode.IMAGE) {
                    pasterAdController.onAdStarted();
                    LogUtils.v("PLAYER--", "PlayerController resumePlay ad playUrl is null should be image ad");
                } else if (pasterAdController.getAdMode() == VastAdInfo.PlayMode.VIDEO && playUrl != null) {
                    realPlay(playUrl);
                } else {
                    adFinish = true;
                    resumeFromDb();
                }
            }
        } else {
            LogUtils.v("PLAYER--", "PlayerController resumePlay video begin quare DB");
            resumeFromDb();
        }
    }

    @Override
    public void setAutoSkip(boolean isAutoSkip) {
        // Writes the auto-skip setting straight to the player; autoSkip only saves the preference.
        mVideoView.getPlayInlayer().setConfig(PlayPackage.PROP_SKIP_HEAD_TAIL, isAutoSkip);
    }

    @Override
    public void showScaleType() {
        // Only FULL and SCALE are offered, and the view gets the mode in use as the selected
        // ordinal.
        PlayPackage.ZoomMode curtype = mVideoView.getPlayInlayer().getZoomMode();
        List<Integer> list = new ArrayList<>();
        list.add(PlayPackage.ZoomMode.FULL.ordinal());
        list.add(PlayPackage.ZoomMode.SCALE.ordinal());
        getView().showScaleType(curtype.ordinal(), list);
    }

    @Override
    public void showftList() {
        // ft list
        if (playInfo != null) {
            try {
                // ftIndex is synced to the quality of the URL actually selected, with SD as the
                // default. A missing selection (-1) or any lookup failure is caught and logged,
                // and the list is then not shown.
                int currentFt = playInfo.getPropDef(PlayInfo.PROP_URL_SELECT, -1);
                playProgram = playInfo.getPropDef(PlayInfo.PROP_PROGRAM, null);
                if (playProgram != null) {
                    PlayPackage.Quality tempQuality = playProgram.getProp(PlayProgram.PROP_PLAY_URLS)[currentFt].getPropDef(PlayURL.PROP_QUALITY, PlayPackage.Quality.SD);
                    ftIndex = tempQuality.ordinal();
                    getView().setFtlist(ftIndex, SettingPreferenceUtils.qulityToIntegerList(getQualityList()));
                }
            } catch (Exception e) {
                LogUtils.e("AD_HTTP:", e.toString());
            }
        }
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {
        // Marks that resumePlay must rebuild playback, because removeCurrentTask below discards
        // the current media task.
        shouldResumePlay = true;
        LogUtils.d("PLAYER--", "PlayerController doStop begin and shoundResumePlay=" + shouldResumePlay);
        if (adEnabled && !adFinish) {
            LogUtils.d("PLAYER--", "PlayerController doStop notes AdPosition");
            if (pasterAdController != null) {
                pasterAdController.onAdPaused();
                pasterAdController.resetCountThread();
            }
            // The boot ad is paused only for playType 4, and mBootAdListener must already be set
            // by playBootAd.
            if (bootAdController != null && 4 == playType) {
                bootAdController.onAdPaused();
                mBootAdListener.bootAdPause();
                bootAdController.resetCountThread();
            }
        } else {
            LogUtils.d("PLAYER--", "PlayerController doStop isReadWatch is true");
        }
        removeCurrentTask();
        // The pause ad is paused and then hidden through onPauseAdFinished, which acts only when
        // one is pending for playType 0.
        if (pauseAdController != null) {
            pauseAdController.onAdPaused();
            onPauseAdFinished();
        }
    }

}
