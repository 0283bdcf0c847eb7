/*
 * Overlays a video player with its controls: a controller bar with a seek bar and time labels, a
 * title bar, two loading panels, an error view, an episode picker for on-demand playback and a
 * channel carousel for live playback. The constructors inflate the layer layout and look up its
 * children, either by compiled ids or by name through RUtil, depending on
 * AppConfig.config.useReflectResource. playType (0 on-demand, 1 live) gates most methods;
 * setPlayType only stores it, and resetView pushes it to the child views. Choosing an episode or
 * program calls OTTPlayerManager with the view given to setVideoView. Focusing a carousel channel
 * sends a delayed message to LayerHandler, which switches the channel.
 */
package com.ixraren.ottplayer.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixraren.ottplayer.R;
import com.ixraren.ottplayer.app.AppConfig;
import com.ixraren.ottplayer.base.ILiveVideoView;
import com.ixraren.ottplayer.data.bean.EpgVideoBean.VBean.VideoListBean.Playlink2Bean;
import com.ixraren.ottplayer.data.bean.LoadingVideoInfo;
import com.ixraren.ottplayer.data.bean.VideoBean;
import com.ixraren.ottplayer.external.IViewDissmissedListener;
import com.ixraren.ottplayer.external.OTTPlayerManager;
import com.ixraren.ottplayer.module.list.view.CarouselChannelView;
import com.ixraren.ottplayer.module.list.view.VideoSelectViewFactory;
import com.ixraren.ottplayer.module.player.exception.PlayParameterErrorException;
import com.ixraren.ottplayer.module.player.exception.PlayerUninitedException;
import com.ixraren.ottplayer.util.LogUtils;
import com.ixraren.ottplayer.util.RUtil;
import com.ixraren.ottplayer.util.SettingPreferenceUtils;
import com.ixraren.ottplayer.util.SizeUtil;
import com.ixraren.ottplayer.util.VideoUtil;
import com.ixraren.ottplayer.widget.DButton;
import com.ixraren.ottplayer.widget.DTextView;
import com.ixraren.ottplayer.widget.FocusFrameLayout;
import com.ixraren.ottplayer.widget.IndicateSeekBar;
import com.ixraren.ottplayer.widget.videoselect.BaseVideoSelectView;
import com.ixraren.player.core.PlayStatus;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * onClick finishes the hosting activity when the clicked view's id is error_back_btn; clicks on
 * any other view are ignored.
 */
public class StandardPlayerLayer extends FocusFrameLayout implements View.OnClickListener {
    private static final String TAG = "StandardPlayerLayer";
    public View mControllerLayout = null; // 控制器superlayout
    private ImageView mPlayBtn = null; // 播放状态控件
    private TextView mCurrentTimeTv = null; // 当前进度
    private TextView mDurationTv = null; //总时长
    private IndicateSeekBar mSeekBar = null; // 进度

    public StandardPlaysettingView playSettingView;// 清晰度切换
    /**
     * 0 means on-demand and 1 means live carousel; the carousel methods act only on 1, and the
     * picker, seek bar and buffering methods act only on 0.
     */
    private int playType = 0; // default is vod
    /**
     * What code of the delayed channel-switch message; it is cancelled on each new focus event and
     * when the layer is detached.
     */
    private static final int MSG_SELECT_CHANEL = 100006;

    public StandardToastView toastView; // active view
    public StandardPlayerTitleBar titleBarView; // toolbar

    /**
     * Set by showLoadingUI and cleared by dissmissLoadingUI.
     */
    public boolean isLoaded = false;
    /**
     * Public and never written in this class; dissmissLoadingUI reads it to decide whether the
     * toast progress comes back.
     */
    public boolean isbuffering = false;
    /**
     * Inflated without attaching, then added as a child in initView; after that it is shown and
     * hidden only through its visibility.
     */
    private View loadingView;
    private View infoLoadView; //加载小窗
    private TextView infoSpeedView;//加载速度
    private ImageView infoloadprogressView; //加载进度条
    private DTextView errorCodeTx;
    private ImageView progressImgView;
    private TextView titleView;
    private TextView speedView;
    private TextView sourceView;
    /**
     * Drawable of the small loading panel's progress image, started and stopped by
     * showInfoLoadView.
     */
    AnimationDrawable progressAnimationDrawable;

    /**
     * Inflated in initView but added as a child only by showErrorView while flag is true.
     */
    private View errorView;
    /**
     * Non-null only while an episode picker exists; showCollectionView refuses to build a second
     * one until removeCollectionView's posted runnable sets this to null.
     */
    private BaseVideoSelectView mBvsv; // 视频检索


    /**
     * Created and cleared only inside synchronized blocks on this layer, so the existence check
     * and the removal do not interleave.
     */
    private CarouselChannelView mBvsvCarouse; // carsouel channel view
    /**
     * Data last bound to the carousel in showSelectChannel; LayerHandler reads it to resolve the
     * channel it switches to.
     */
    private VideoBean vBean = null;

    /**
     * init casts the constructor's context, so building the layer with a context that is not an
     * Activity throws ClassCastException.
     */
    private Activity mActivity;
    private ILiveVideoView mControllView; // 用于OTTPlayer获取信息回调


    /**
     * Created during field initialization, so it is bound to the looper of the thread that
     * constructs the layer.
     */
    private LayerHandler mHandler = new LayerHandler(this);

    /**
     * Each constructor calls init, so views are inflated and looked up during construction, before
     * any setter runs; initView therefore always sees playType 0.
     */
    public StandardPlayerLayer(Context context) {
        super(context);
        init(context);
    }

    public StandardPlayerLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StandardPlayerLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Returns the index of the entry in the episode list whose id matches info.currentVid, or 0
     * when the type is not on-demand, info is null, any level of the list is missing, or nothing
     * matches.
     */
    private int findCurrentVideoInList(LoadingVideoInfo info) {
        int currentVideoPos = 0;
        if (playType == 0 && info != null) {
            if (info.vBean.getEpgVideoBean() == null
                    || info.vBean.getEpgVideoBean().getV() == null
                    || info.vBean.getEpgVideoBean().getV().getVideo_list() == null
                    || info.vBean.getEpgVideoBean().getV().getVideo_list().getListPlaylink2() == null) {
                return currentVideoPos;
            }
            // The loop does not stop at a match, so with duplicate ids the last one wins: ids [a,
            // b, a] and currentVid a give 2.
            for (int i = 0; i < info.vBean.getEpgVideoBean().getV().getVideo_list().getListPlaylink2().size(); i++) {
                if (info.currentVid.equals(info.vBean.getEpgVideoBean().getV().getVideo_list()
                        .getListPlaylink2().get(i).get_attributes().getId())) {
                    currentVideoPos = i;
                }
            }
            LogUtils.d(TAG, "[findCurrentVideoInList] current video index:"
                    + currentVideoPos);
        }
        return currentVideoPos;
    }

    /**
     * Both branches must find the same set of views, one through compiled R ids and one by
     * resource name through RUtil; a view added to only one branch stays null in the other mode.
     */
    private void initView() {
        if (!AppConfig.config.useReflectResource) {
            playSettingView = findViewById(R.id.standard_playsetting);
            playSettingView.setPlayType(playType);

            mControllerLayout = findViewById(R.id.main_controller);
            mPlayBtn = (ImageView) findViewById(R.id.player_status);
            mCurrentTimeTv = (TextView) findViewById(R.id.current_time);
            mDurationTv = (TextView) findViewById(R.id.duration_time);
            mSeekBar = (IndicateSeekBar) findViewById(R.id.seekbar);
            // The anchor is the button that shows the time over the seek bar; updateSeekBar writes
            // the position text into it.
            mSeekBar.anchorView = (DButton) findViewById(R.id.inticatetime);
            titleBarView = (StandardPlayerTitleBar) findViewById(R.id.player_title_bar);
            // Inflating with attachToRoot false takes layout params from this layer without adding
            // the view; showErrorView adds it only when an error is shown.
            errorView = LayoutInflater.from(getContext())
                    .inflate(R.layout.ottplayer_error_view, this, false);
            errorCodeTx = (DTextView) errorView.findViewById(R.id.error_code_tx);
            toastView = findViewById(R.id.standard_active_view);
            infoLoadView = LayoutInflater.from(getContext())
                    .inflate(R.layout.ottplayer_info_loadview, this, false);
            infoSpeedView = (TextView) infoLoadView.findViewById(R.id.loading_speed);
            infoloadprogressView = (ImageView) infoLoadView.findViewById(R.id.info_loading_progress);


            loadingView = LayoutInflater.from(getContext())
                    .inflate(R.layout.ottplayer_loading_view, this, false);
            titleView = (TextView) loadingView.findViewById(R.id.loading_title);
            speedView = (TextView) loadingView.findViewById(R.id.loading_speed);
            sourceView = (TextView) loadingView.findViewById(R.id.loading_source);
            progressImgView = (ImageView) loadingView.findViewById(R.id.loading_progress);
        } else {
            playSettingView = findViewById(RUtil.getId("standard_playsetting"));
            playSettingView.setPlayType(playType);

            mControllerLayout = findViewById(RUtil.getId("main_controller"));
            mPlayBtn = (ImageView) findViewById(RUtil.getId("player_status"));
            mCurrentTimeTv = (TextView) findViewById(RUtil.getId("current_time"));
            mDurationTv = (TextView) findViewById(RUtil.getId("duration_time"));
            mSeekBar = (IndicateSeekBar) findViewById(RUtil.getId("seekbar"));
            mSeekBar.anchorView = (DButton) findViewById(RUtil.getId("inticatetime"));
            titleBarView = (StandardPlayerTitleBar) findViewById(RUtil.getId("player_title_bar"));
            errorView = LayoutInflater.from(getContext())
                    .inflate(RUtil.getLayoutId("ottplayer_error_view"), this, false);
            errorCodeTx = (DTextView) errorView.findViewById(RUtil.getId("error_code_tx"));
            toastView = (StandardToastView) findViewById(RUtil.getId("standard_active_view"));
            infoLoadView = LayoutInflater.from(getContext())
                    .inflate(RUtil.getLayoutId("ottplayer_info_loadview"), this, false);
            infoSpeedView = (TextView) infoLoadView.findViewById(RUtil.getId("loading_speed"));
            infoloadprogressView = (ImageView) infoLoadView.findViewById(RUtil.getId("info_loading_progress"));

            loadingView = LayoutInflater.from(getContext())
                    .inflate(RUtil.getLayoutId("ottplayer_loading_view"), this, false);
            titleView = (TextView) loadingView.findViewById(RUtil.getId("loading_title"));
            speedView = (TextView) loadingView.findViewById(RUtil.getId("loading_speed"));
            sourceView = (TextView) loadingView.findViewById(RUtil.getId("loading_source"));
            progressImgView = (ImageView) loadingView.findViewById(RUtil.getId("loading_progress"));
        }
        // The layout's progress image must hold an AnimationDrawable, or this cast throws during
        // construction.
        progressAnimationDrawable = (AnimationDrawable) infoloadprogressView.getDrawable();

        toastView.setPlayType(playType);
        // The controller, the seek bar and its anchor are made unfocusable so directional-key
        // focus never lands on them.
        mSeekBar.anchorView.setFocusable(false);
        mSeekBar.anchorView.setVisibility(View.INVISIBLE);
        mControllerLayout.setFocusable(false);
        mSeekBar.setFocusable(false);
        // 安装loading的view
        addView(loadingView);

        // Both loading panels are added after the inflated children, so they draw on top of them.
        addView(infoLoadView);//加载小窗添加
    }

    /**
     * Formats a count of seconds as HH:MM:SS. Zero or negative gives 00:00:00. 59 gives minute 0,
     * so 00:00:59. 3725 gives minute 62, hour 1, minute 2, second 3725 − 3600 − 120 = 5, so
     * 01:02:05. From 360000 seconds on, the hour would pass 99, so the result is clamped to
     * 99:59:59.
     */
    public String secToTime(int time) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        if (time <= 0)
            return "00:00:00";
        else {
            minute = time / 60;
            if (minute < 60) {
                second = time % 60;
                timeStr = "00:" + unitFormat(minute) + ":" + unitFormat(second);
            } else {
                hour = minute / 60;
                // when hour > 99
                if (hour > 99) {
                    timeStr = "99:59:59";
                } else {
                    minute = minute % 60;
                    second = time - hour * 3600 - minute * 60;

                    timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
                }
            }
        }
        return timeStr;
    }

    /**
     * Pads 0 to 9 to two digits ("7" becomes "07"); negatives and values of 10 or more are
     * returned unchanged.
     */
    private String unitFormat(int i) {
        String retStr = null;
        if (i >= 0 && i < 10) {
            retStr = "0" + Integer.toString(i);
        } else {
            retStr = "" + i;
        }
        return retStr;
    }

    /**
     * Forwards to the play-setting view, which initView looked up, so this works at any time after
     * construction.
     */
    public void addDissmissListener(IViewDissmissedListener dissmissedListener) {
        playSettingView.addDismisslistener(dissmissedListener);
    }

    /**
     * showLoadingUI turns the toast progress off; if the player is still marked as buffering when
     * the panel closes, the progress is turned back on here.
     */
    public void dissmissLoadingUI() {
        loadingView.setVisibility(INVISIBLE);
        titleView.setText("");
        isLoaded = false;
        if (isbuffering) {
            toastView.showProgress(true);
        }
    }

    public int getPlayType() {
        return playType;
    }

    /**
     * The layer itself is not focusable. The layout is inflated with attachToRoot true, so its
     * views become direct children that initView can find.
     */
    protected void init(Context context) {
        setFocusable(false);
        mActivity = (Activity) context;
        if (AppConfig.config.useReflectResource) {
            LayoutInflater.from(getContext()).inflate(RUtil.getLayoutId("ottplayer_layer"), this, true);
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.ottplayer_layer, this, true);
        }

        initView();
    }

    /**
     * A visibility of 0 is View.VISIBLE.
     */
    public boolean isChannelViewShow() {
        return (1 == playType && mBvsvCarouse != null && mBvsvCarouse.getVisibility() == 0);
    }

    public boolean isCollectionViewShow() {
        return playType == 0
                && mBvsv != null
                && (mBvsv.getVisibility() == View.VISIBLE);
    }

    public boolean isPlaySettingViewShow() {
        return playSettingView != null && playSettingView.isPlaySettingShow();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (AppConfig.config.useReflectResource) {
            if (id == RUtil.getId("error_back_btn") && mActivity != null) {
                mActivity.finish();
            }
        } else {
            if (id == R.id.error_back_btn && mActivity != null) {
                mActivity.finish();
            }
        }
    }

    /**
     * Drops any pending channel switch, so a debounced switch does not run after the layer leaves
     * the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (mHandler != null)
            mHandler.removeMessages(MSG_SELECT_CHANEL);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Does nothing unless the type is on-demand and a picker exists. Removing the view, refocusing
     * the layer and clearing mBvsv run in a runnable posted with zero delay, so mBvsv stays
     * non-null until the next message-loop pass. Only flag 1 with a PAUSED state shows the
     * controller again.
     */
    public void removeCollectionView(int flag, PlayStatus.ProgramState state) {
        if (!(playType == 0 && mBvsv != null)) {
            return;
        }

        mBvsv.removePostAction();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                removeView(mBvsv);//移除子view
                requestFocus();
                mBvsv = null;
            }
        }, 0);

        if (state == PlayStatus.ProgramState.PAUSED && flag == 1) {
            showActivateView(true);
        }
    }

    /**
     * Pushes the current playType to the setting and toast views, which setPlayType alone does not
     * do, then hides the controls; the picker is removed with flag 0 so the controller is not
     * shown again.
     */
    public void resetView() {
        playSettingView.setPlayType(playType);
        toastView.setPlayType(playType);
        mControllerLayout.setVisibility(INVISIBLE);
        titleBarView.showTitle(false, false);
        showPlayerStatusBtn(false);
        showSeekbarIndicator(false);
        showPlaySetting(false);
        removeCollectionView(0, PlayStatus.ProgramState.INITIALIZED);
    }

    /**
     * info must be non-null; its title and subtitle go to the title bar together with the
     * formatted name of the current resolution.
     */
    public void setFtlist(int curFttype, List<Integer> fts, LoadingVideoInfo info) {
        titleBarView.setTitleTextInfo(info.currentTitle, info.subTitle
                , SettingPreferenceUtils.getFormatResolutionString(curFttype));
        playSettingView.setFtList(fts, curFttype);
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    /**
     * 设置播放状态图标
     */
    public void setPlayerStatusBtn(int level) {
        // Only sets the drawable's level; the image shown for each level comes from the drawable
        // resource.
        mPlayBtn.getDrawable().setLevel(level);
    }

    /**
     * The player manager is looked up with this view when an episode is played, a carousel program
     * is started or a channel is switched, so it must be set before those happen.
     */
    public void setVideoView(ILiveVideoView view) {
        mControllView = view;
    }


    /**
     * In on-demand mode the controller and the title bar are shown or hidden together, and the
     * active toast is only hidden here, never shown; in live mode only the toast is toggled.
     */
    public void showActivateView(boolean flag) {
        if (playType == 0) {
            int visibleFlag = flag ? VISIBLE : INVISIBLE; // 同时显示隐藏
            mControllerLayout.setVisibility(visibleFlag); // 播放按键等
            titleBarView.showTitle(flag, true); // title bar显示问题
            if (!flag) {
                toastView.showActiveToastView(flag, null);
            }
        } else {
            toastView.showActiveToastView(flag, null); //直播
        }
    }

    /**
     * 检索视频
     */
    public void showCollectionView(LoadingVideoInfo info, final PlayStatus.ProgramState state, final StandardPlayerView view) {
        LogUtils.d(TAG, "[showCollectionView] show:");

        // The episode picker exists only for on-demand playback.
        if (!(playType == 0)) {
            return;
        }

        // Bails out when the episode list or any level above it is missing, or when the list is
        // empty, since the picker and the current-index lookup both index into it.
        if (info == null || info.vBean == null
                || info.vBean.getEpgVideoBean().getV() == null
                || info.vBean.getEpgVideoBean().getV().getVideo_list() == null
                || info.vBean.getEpgVideoBean().getV().getVideo_list()
                .getListPlaylink2() == null
                || info.vBean
                .getEpgVideoBean()
                .getV()
                .getVideo_list().getListPlaylink2()
                .size() == 0) {
            LogUtils.d(TAG, "[showCollectionView] info wrong return");
            return;
        }

        // Allows one picker at a time, including while an earlier one is still waiting for its
        // posted removal.
        if (mBvsv != null) {
            LogUtils.d(TAG, "[showCollectionView] info wrong return");
            return;
        }

        // Hides the last-watch hint, the active toast and the controller so they do not overlap
        // the picker.
        toastView.showLastWatchView(false);
        toastView.showActiveToastView(false, 0l); //不显示活动框
        showActivateView(false);
        final VideoUtil.VideoType videoType;
        videoType = VideoUtil.getVideoType(info.vBean.getEpgVideoBean());

        LogUtils.d(TAG, "[showCollectionView] video type:" + videoType);
        // The factory code follows the video type: FILM gives 1, SHOW gives 3, and any other type
        // gives 4 when video_list_count is at most 11, else 2. A count of "24" gives 2. A count
        // that is not a number makes parseInt throw.
        switch (videoType) {
            case FILM: //电影
                mBvsv = VideoSelectViewFactory.create(1, getContext(), this);
                break;
            case SHOW:
                mBvsv = VideoSelectViewFactory.create(3, getContext(), this);
                break;
            default:
                if (Integer.parseInt(info.vBean.getEpgVideoBean().getV().getVideo_list_count()) <= 11) {
                    mBvsv = VideoSelectViewFactory.create(4, getContext(),
                            this);
                } else {
                    mBvsv = VideoSelectViewFactory.create(2, getContext(), this);
                }
                break;
        }

        if (mBvsv != null) {
            mBvsv.setDissmissedListener(new IViewDissmissedListener() {
                @Override
                public void onViewDissmissed() {
                    LogUtils.d(TAG, "[onViewDissmissed] remove collection view");
                    removeCollectionView(1, state); // 用户手动退出
                    if (PlayStatus.ProgramState.PAUSED == state) {
                        showPlayerStatusBtn(true); //显示播放按钮
                    }
                }

            });
            mBvsv.bindEpgData(info.vBean.getEpgVideoBean());
            //点击选集回调
            mBvsv.setMenuStatedChangedListener(new BaseVideoSelectView.MenuStateChangedListener() {
                @Override
                public void onFirstScrolledFinished(int pos) {
                }

                @Override
                public void onSecondScrolledFinished(int pos) {
                }

                @Override
                public void onItemSelected(int menuPos, int[] selectedPos) {
                    // Which slot of selectedPos holds the episode index depends on the picker
                    // kind, so this switch uses the same type and the same count threshold of 11
                    // as the factory call: FILM uses slot 0, SHOW slot 2, short lists slot 0 and
                    // long lists slot 1.
                    Playlink2Bean selectedInfo;
                    // Marks the player view as moving to another item before playback starts.
                    view.isChangeToNext = true;
                    // The new bean carries the same EPG data, so the next video keeps the same
                    // episode list.
                    VideoBean videoBean = new VideoBean();
                    videoBean.setEpgVideoBean(info.vBean.getEpgVideoBean());
                    switch (videoType) {
                        case FILM:
                            selectedInfo = (Playlink2Bean) info.vBean.getEpgVideoBean()
                                    .getV()
                                    .getVideo_list()
                                    .getListPlaylink2()
                                    .get(selectedPos[0]);
                            break;
                        case SHOW:
                            selectedInfo = (Playlink2Bean) info.vBean.getEpgVideoBean()
                                    .getV()
                                    .getVideo_list()
                                    .getListPlaylink2()
                                    .get(selectedPos[2]);
                            break;
                        default:
                            if (Integer.parseInt(info.vBean.getEpgVideoBean()
                                    .getV()
                                    .getVideo_list_count()) <= 11) {
                                selectedInfo = (Playlink2Bean) info.vBean.getEpgVideoBean()
                                        .getV()
                                        .getVideo_list()
                                        .getListPlaylink2()
                                        .get(selectedPos[0]);
                            } else {
                                selectedInfo = (Playlink2Bean) info.vBean.getEpgVideoBean()
                                        .getV()
                                        .getVideo_list()
                                        .getListPlaylink2()
                                        .get(selectedPos[1]);
                            }
                            break;
                    }
                    // Plays the chosen link through the manager for mControllView and then closes
                    // the picker with flag 0. If the player is not initialized, the exception is
                    // only printed and the picker stays open.
                    try {
                        OTTPlayerManager
                                .getInstance(mControllView)
                                .innerPlay(selectedInfo,
                                        0, videoBean);//播放
                        removeCollectionView(0, state); // 视频检索加载视图
                    } catch (PlayerUninitedException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onScrolledFinished(int[] selectedPos) {
                }
            });
        } else {
            LogUtils.e(TAG, "[showCollectionView] video type is"
                    + videoType);
        }
        // The picker takes focus first; it is then scrolled to the current episode, found the same
        // way as in findCurrentVideoInList.
        boolean request_focus = mBvsv.requestFocus();
        int currentVideoInList = findCurrentVideoInList(info);
        mBvsv.initViewPos(currentVideoInList); // 首次当前选集聚焦
        // The header is set only when the current entry has attributes with a non-empty title;
        // otherwise the picker keeps its default header.
        if (info.vBean.getEpgVideoBean().getV().getVideo_list().getListPlaylink2().get(currentVideoInList) != null &&
                info.vBean.getEpgVideoBean()
                        .getV()
                        .getVideo_list()
                        .getListPlaylink2()
                        .get(currentVideoInList).get_attributes() != null &&
                !TextUtils.isEmpty(info.vBean.getEpgVideoBean()
                        .getV()
                        .getVideo_list()
                        .getListPlaylink2()
                        .get(currentVideoInList).get_attributes().getTitle())) {
            mBvsv.setCurrVideoTitle(info.vBean.getEpgVideoBean().getV().getTitle(),
                    info.vBean.getEpgVideoBean()
                            .getV()
                            .getVideo_list()
                            .getListPlaylink2()
                            .get(currentVideoInList).get_attributes().getTitle(),
                    info.vBean.getEpgVideoBean()
                            .getV()
                            .getVideo_list()
                            .getListPlaylink2()
                            .get(currentVideoInList).get_attributes().getSubtitle(), videoType);
        }

        LogUtils.d(TAG, "requestFocus:" + request_focus);
    }

    /**
     * Adds the error view only while it has no parent, because adding a view that already has one
     * throws. It is removed only when flag is false and it is attached.
     */
    public void showErrorView(String errorCode, boolean flag) {
        // The code text and the scaling are applied on every call, including calls that remove the
        // view.
        errorCodeTx.setText("播放错误:" + errorCode);
        SizeUtil.resetViewWithScale(errorView, SizeUtil.screenWidthScale);

        if (errorView != null) {
            if (flag && errorView.getParent() == null) {
                addView(errorView);
            } else if (!flag && errorView.getParent() != null) {
                removeView(errorView);
            }
        }
    }

    /**
     * The network speed is read once, when the panel is shown; this method does not refresh it.
     * The progress animation runs only while the panel is visible.
     */
    public void showInfoLoadView(boolean flag) {
        if (flag) {
            infoSpeedView.setText(VideoUtil.getNetSpeedByte() + "KB/s");

        }
        infoLoadView.setVisibility(flag ? VISIBLE : INVISIBLE);
        if (flag) {
            progressAnimationDrawable.start();
        } else {
            progressAnimationDrawable.stop();
        }
    }

    /**
     * Hides the small loading panel and the toast progress so only the full loading panel shows.
     * The title is currentTitle and subTitle joined with no separator, so "Show" and "EP1" give
     * "ShowEP1".
     */
    public void showLoadingUI(LoadingVideoInfo info) {
        showInfoLoadView(false);
        isLoaded = true;
        toastView.showProgress(false);
        if (info != null) {
            // update current playing video info before display
            titleView.setText(info.currentTitle + info.subTitle);
            LogUtils.v("showloadingUi", info.currentTitle + info.subTitle);
            speedView.setText(VideoUtil.getNetSpeedByte() + "KB/s");
            sourceView.setText(info.videoSoure);
        }

        ((AnimationDrawable) progressImgView.getDrawable()).start();
        // The animation is started before the panel becomes visible; dissmissLoadingUI hides the
        // panel but does not stop it.
        loadingView.setVisibility(View.VISIBLE);//加载条显示
    }

    /**
     * In on-demand mode the last-watch hint and the active toast are hidden on every call, whether
     * the setting panel is being shown or hidden.
     */
    public void showPlaySetting(boolean flag) {
        playSettingView.showActive(flag);

        if (playType == 0) {
            toastView.showLastWatchView(false);
            toastView.showActiveToastView(false, 0l);
        }
    }

    public void showPlayerStatusBtn(boolean flag) {
        mPlayBtn.setVisibility(flag ? VISIBLE : INVISIBLE);
    }

    public void showScaleType(int curType, List<Integer> list) {
        playSettingView.setScaleList(curType, list);
    }

    /**
     * The anchor is only shown or hidden here; updateSeekBar keeps its text current.
     */
    public void showSeekbarIndicator(boolean flag) {
        mSeekBar.anchorView.setVisibility(flag ? VISIBLE : INVISIBLE);
    }

    public void showSelectChannel(boolean flag, final VideoBean videoBean,
                                  final StandardPlayerView playerView) {
        // The carousel exists only for live playback; with flag true it is built, and with flag
        // false it is dismissed and removed.
        if (1 != playType) {
            return;
        }

        if (flag) { //直播
            // The existence check and the creation run under the same lock as the posted removal,
            // so a carousel being removed is not replaced halfway.
            synchronized (this) {
                if (mBvsvCarouse != null) {
                    LogUtils.d(TAG, "[showSelectChannel] view not null return");
                    return;
                }
                //创建频道view
                mBvsvCarouse = new CarouselChannelView();
                mBvsvCarouse.attachTo(getContext(), this);
            }
            // Kept for LayerHandler, which resolves the focused channel from this bean.
            vBean = videoBean;
            mBvsvCarouse.bindData(videoBean, getContext());// 核心数据
            // 顶部栏处理
            mBvsvCarouse.setTitleInfo(
                    null,
                    videoBean
                            .getCarsouProgramListBean()
                            .getCurrentChannel()
                            .getCurrentProgram().getTitle(),
                    null);
            mBvsvCarouse
                    .setChannelListener(new CarouselChannelView.CarouselChannelListener() {
                        @Override
                        public void onOneSecondFocused(int channelPos) {
                            LogUtils.d(TAG,
                                    "[onOneSecondFocused] channge channle:"
                                            + channelPos);
                            mHandler.removeMessages(MSG_SELECT_CHANEL);//消除
                            Message msg = Message.obtain();
                            msg.what = MSG_SELECT_CHANEL;
                            msg.arg1 = channelPos;
                            mHandler.sendMessageDelayed(msg, 1000);
                        }

                        @Override
                        public void onProgramSelected(int selectType, int channelPos,
                                                      int currProgramPos) {
                            // Selection type 1 leaves live mode for on-demand playback of the
                            // chosen program: it cancels any pending channel switch, closes the
                            // carousel and sets playType to 0 here and on the player view.
                            if (1 == selectType) {
                                mHandler.removeMessages(MSG_SELECT_CHANEL);
                                showSelectChannel(false, videoBean,
                                        playerView);
                                playType = 0;
                                playerView.setPlayType(playType);

                                playerView.showActivateView(false);
                                // The station id is read before the current channel position is
                                // updated, so the saved id belongs to the channel that was current
                                // before this selection.
                                String channelIdString = String
                                        .valueOf(videoBean
                                                .getCarsouProgramListBean()
                                                .getCurrentChannel()
                                                .getStation_id());
                                videoBean
                                        .getCarsouProgramListBean()
                                        .setCurrentChannelPos(channelPos);
                                SettingPreferenceUtils
                                        .saveChannelId(channelIdString);

                                // Reuses the player's existing parameter map when it has one, so
                                // entries already in it are kept and only vid and cid are
                                // overwritten.
                                HashMap<String, String> paramMap = OTTPlayerManager
                                        .getInstance(playerView)
                                        .getPlayMap();
                                if (paramMap == null)
                                    paramMap = new HashMap<String, String>();

                                String traceId = videoBean
                                        .getCarsouProgramListBean()
                                        .getData()
                                        .get(channelPos)
                                        .getList()
                                        .get(currProgramPos)
                                        .getTraceId();
                                String epgId = videoBean
                                        .getCarsouProgramListBean()
                                        .getData()
                                        .get(channelPos)
                                        .getList()
                                        .get(currProgramPos)
                                        .getEpg_id();
                                // A trace id that is empty or "0" counts as missing. With trace id
                                // t1 and epg id e1, vid is t1 and cid is e1; with trace id "0",
                                // vid is e1 and cid is empty.
                                if (!TextUtils.isEmpty(traceId)
                                        && !traceId.equals("0")) {
                                    paramMap.put("vid", traceId);
                                    paramMap.put("cid", epgId);
                                } else {
                                    paramMap.put("vid", epgId);
                                    paramMap.put("cid", "");
                                }
                                // The carousel-to-on-demand flag is set on the manager for
                                // playerView and playback starts on the manager for mControllView,
                                // with playType now 0; a parameter error is only printed.
                                try {
                                    OTTPlayerManager.getInstance(playerView).setCarouseToVod(true);
                                    OTTPlayerManager
                                            .getInstance(mControllView)
                                            .startPlay(
                                                    paramMap,
                                                    playType,
                                                    playerView
                                            );
                                } catch (PlayParameterErrorException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    });
            // Dismissing the carousel's own view goes through the flag-false path, so it is
            // removed the same way as an explicit close.
            if (mBvsvCarouse.getView() != null) {
                ((BaseVideoSelectView) mBvsvCarouse.getView())
                        .setDissmissedListener(new IViewDissmissedListener() {

                            @Override
                            public void onViewDissmissed() {
                                showSelectChannel(false, videoBean, playerView);
                            }
                        });
            }
            // Stops here so the flag-true path does not fall through into the removal below.
            return;
        }

        // Starts the dismiss animation, then removes the view in a runnable posted with zero
        // delay, on the next message-loop pass.
        if (mBvsvCarouse != null && mBvsvCarouse.getView() != null) {
            LogUtils.d(TAG, "[showSelectChannel] remove carsoul channel select view");
            mBvsvCarouse.startDismiss();// mBvs anim
            // Post移除事件
            StandardPlayerLayer.this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checks again under the lock, because another call may already have removed
                    // the carousel and cleared the field before this runnable runs.
                    synchronized (StandardPlayerLayer.this) { // thread_sync
                        if (mBvsvCarouse != null && mBvsvCarouse.getView() != null) {
                            removeView(mBvsvCarouse.getView());
                            mBvsvCarouse = null;
                        }
                    }
                }
            }, 0);
        }
    }

    /**
     * The second argument is true only in on-demand mode, matching the call in showActivateView.
     */
    public void showTitleBar(boolean show) {
        if (playType == 0) {
            titleBarView.showTitle(show, true);
        } else {
            titleBarView.showTitle(show, false);
        }
    }

    /**
     * Secondary progress is the buffered share of the bar's max: a max of 3600 and 25 percent give
     * 900.
     */
    public void updateBufferingProgressBar(int netBufferPercent) {
        if (!(playType == 0)) {
            return;
        }
        //now focus only vod
        mSeekBar.setSecondaryProgress((int) (mSeekBar.getMax() * netBufferPercent / 100f));
    }

    /**
     * Only on-demand mode is updated. Position and duration are in seconds, as secToTime expects;
     * max changes only when the duration does. A position of 75 shows 00:01:15.
     */
    public void updateSeekBar(int position, int duration) {
        if (playType == 0) {
            if (mSeekBar.getMax() != duration) {
                mSeekBar.setMax(duration);
            }
            mCurrentTimeTv.setText(secToTime(position));
            mDurationTv.setText(secToTime(duration));
            mSeekBar.anchorView.setText(secToTime(position));
            mSeekBar.setProgress(position);
        }
    }

    /**
     * Static and holding the layer only weakly, so a queued message does not keep a discarded
     * layer alive; once the layer is collected, messages are ignored.
     */
    private static class LayerHandler extends Handler {
        private WeakReference<StandardPlayerLayer> layerRef;

        public LayerHandler(StandardPlayerLayer layer) {
            super();
            layerRef = new WeakReference<StandardPlayerLayer>(layer);
        }

        @Override
        public void handleMessage(Message msg) {
            // Resolves the station id for the focused position and makes it the current channel,
            // resets that channel's play position, tells the carousel presenter if one exists, and
            // refreshes the carousel view if it is still open.
            if (layerRef != null && layerRef.get() != null && msg.what == MSG_SELECT_CHANEL) {
                int channelPos = msg.arg1;
                int channelId = layerRef
                        .get()
                        .vBean
                        .getCarsouProgramListBean()
                        .getData()
                        .get(channelPos)
                        .getStation_id();
                layerRef.get().vBean.getCarsouProgramListBean().setCurrentChannelPos(channelPos);

                LogUtils.d("DEMO--", "----show select channel running---");
                layerRef.get().vBean.getCarsouProgramListBean()
                        .getChannelBeanWithId(channelId).resetCurrPlayPos();
                // The epg id is read after setCurrentChannelPos, so the presenter receives the
                // current program of the newly selected channel.
                if (OTTPlayerManager.getInstance(layerRef.get().mControllView).getCarouselPresenter() != null) {
                    OTTPlayerManager
                            .getInstance(layerRef.get().mControllView)
                            .getCarouselPresenter()
                            .onSelectChannel(
                                    layerRef.get().vBean,
                                    layerRef.get().vBean
                                            .getCarsouProgramListBean()
                                            .getCurrentChannel()
                                            .getCurrentProgram().getEpg_id(),
                                    String.valueOf(channelId)); //channelid
                }
                if (layerRef.get().mBvsvCarouse != null) {
                    layerRef.get().mBvsvCarouse
                            .refreshChannel();
                }
            }
        }
    }

}
