/*
 * Inflates the player layout into this focusable frame and implements the carousel player
 * contract's view callbacks, forwarding most of them to the StandardPlayerLayer root and its
 * toast, title bar and setting subviews. Nearly every callback branches on playType, which the
 * field comment defines as 0 for on-demand, 1 for carousel and 2 for live. onStatus records the
 * playback state, and the pause, buffering, setting and collection logic reads it to decide
 * whether the status button shows. Loading, ad countdown and switch-text updates are posted
 * through a handler that holds this view weakly. Key events go to an optional listener first, then
 * to OTTPlayerManager, then to the normal view dispatch.
 */
package com.ixraren.ottplayer.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ixraren.ottplayer.R;
import com.ixraren.ottplayer.app.AppConfig;
import com.ixraren.ottplayer.data.bean.LiveShelterBean;
import com.ixraren.ottplayer.data.bean.LoadingVideoInfo;
import com.ixraren.ottplayer.data.bean.VideoBean;
import com.ixraren.ottplayer.external.IAdBootListener;
import com.ixraren.ottplayer.external.ICarouselPlayerContract;
import com.ixraren.ottplayer.external.IViewDissmissedListener;
import com.ixraren.ottplayer.external.OTTPlayerManager;
import com.ixraren.ottplayer.util.LogUtils;
import com.ixraren.ottplayer.util.RUtil;
import com.ixraren.ottplayer.util.SettingPreferenceUtils;
import com.ixraren.ottplayer.widget.AsyncImageView;
import com.ixraren.ottplayer.widget.FocusFrameLayout;
import com.ixraren.player.core.PlayStatus;
import com.ixraren.wallpaperplayer.util.ViewUtils;
import com.ixraren.wallpaperplayer.widget.videoview.InLaiedVideoView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class StandardPlayerView extends FocusFrameLayout implements ICarouselPlayerContract.View {
    private static final String TAG = StandardPlayerView.class.getSimpleName();
    /**
     * Found in init() and handed to OTTPlayerManager at the end of initView(). setVideoView only
     * replaces this field.
     */
    protected InLaiedVideoView mVideoView = null;
    /**
     * Owns the controller, toasts, title bar, seek bar and setting panels. Almost every callback
     * dereferences it, so init() must find it before anything else runs.
     */
    private StandardPlayerLayer root; 

    /** button type about play control */
    private static final int BTN_PLAY = 0, BTN_PASUE = 1, BTN_SEEKFORWARD = 2,
                      BTN_SEEKBACKWARD = 3, BTN_STOP = 4;

    /** info progressbar type */
    private static final int SHOW_LOADINFO_PROGRESS = 0,
                      DISSMISS_LOADINFO_PROGRESS = 1, ON_AD_COUNT_DOWN = 1001,ON_BOOT_AD_COUNT_DOWN = 1002;
    
    /**
     * Stored by initSelectChannel and passed to root each time the channel selector is shown.
     */
    private VideoBean mBean;
    /** current video information */
    private LoadingVideoInfo videoInfo;

    /**
     * Public flag. While it is true, onReady skips the start-play toast for on-demand content.
     */
    public boolean isChangeToNext = false;
    /**
     * Holds this view only through a weak reference, so pending messages do not keep a detached
     * view reachable.
     */
    private ViewHandler mHandler = new ViewHandler(this);

    /*隐藏切换画质的文字*/
    private static final int DISSMISS_SWITCH_TEXT = 300009;
    private TextView switchText;
    
    /**
     * Last state given to onStatus, and null until the first call. A PAUSED value makes several
     * panels hide or restore the paused status button as they open or close.
     */
    private PlayStatus.ProgramState currentStatus = null;

    /**广告父布局*/
    private View adView;
	
    private View countDownView;

    private TextView adHintTextView;

    /**
     * Shows the pause-ad bitmap. Its visibility is what isPauseAdImageViewShow reports.
     */
    public AsyncImageView mAdImageView;

    /**贴片广告显示*/
    public ImageView pasterImageView;


    private View pauseHintView;
    private TextView bootCountText;//开机广告倒计时
    private View bootCountDownView;//开机广告倒计时父布局
    
    /**
     * All three constructors run init(). The context must be an Activity, because initView casts
     * getContext() to one to set window flags.
     */
    public StandardPlayerView(Context context) {
        super(context);
        init();
    }

    public StandardPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StandardPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Notified about the boot ad. adFinished fires on error, normal finish, skip, and when no boot
     * ad exists.
     */
    public interface BootAdListener{

    	void adStarted();//广告播放时回调

    	void adFinished();//广告结束回调
    }

    
    private BootAdListener bootAdListener;
    
    /**
     * Holds a single listener, so a later call replaces the earlier one.
     */
    public void addBootAdListener(BootAdListener listener){
    	bootAdListener = listener;
    }
    
    
    private TextView mAdCountText;

    /**
     * Receives Back key-up events while this view is full width, and Enter key-up events while it
     * is not.
     */
    private OnSizeChangedListener sizeChangedListener;

    /**
     * When set, it takes every key event exclusively, and its return value becomes the result of
     * dispatchKeyEvent.
     */
    private OnKeyEventListener keyEventListener;

    private ImageView liveShelterLogo;

    /**
     * Set by setLiveShelterLogo. Its ratio fields size and place the logo relative to the video
     * rectangle, and the logo only shows for live play when this is non-null.
     */
    private LiveShelterBean shelterBean;

    /**
     * Looks up views by name through RUtil or by R constants, depending on useReflectResource.
     * Both branches must find mAdCountText, pauseHintView and adHintTextView, because the lines
     * after the lookup use them without null checks.
     */
    private void initView() {
        if (AppConfig.config.useReflectResource) {
        	bootCountDownView = findViewById(RUtil.getId("boot_countdown"));
        	mAdCountText = (TextView) findViewById(RUtil.getId("player_ad_count_and_skip"));
        	bootCountText = (TextView) findViewById(RUtil.getId("boot_countdown_tx"));


            mAdImageView = (AsyncImageView)findViewById(RUtil.getId("player_ad"));
            pasterImageView = (ImageView)findViewById(RUtil.getId("paster_imageView"));
            
            adView = findViewById(RUtil.getId("player_ad_view"));
            countDownView = findViewById(RUtil.getId("countdown_view"));
            pauseHintView = findViewById(RUtil.getId("ottplayer_pause_hint"));
            adHintTextView = (TextView) findViewById(RUtil.getId("ottplayer_ad_hint"));
            
            liveShelterLogo = (ImageView) findViewById(RUtil.getId("live_shelter_logo"));
            switchText = (TextView)findViewById(RUtil.getId("switch_text"));
        } else {
        	liveShelterLogo = (ImageView) findViewById(com.ixraren.ottplayer.R.id.live_shelter_logo);
        	bootCountDownView = findViewById(R.id.boot_countdown);
        	bootCountText = (TextView) findViewById(R.id.boot_countdown_tx);
        	mAdCountText = (TextView) findViewById(R.id.player_ad_count_and_skip);
            adHintTextView = (TextView) findViewById(R.id.ottplayer_ad_hint);
            
            mAdImageView = (AsyncImageView)findViewById(R.id.player_ad);
            pasterImageView = (ImageView)findViewById(R.id.paster_imageView);
            
            adView = findViewById(R.id.player_ad_view);
            countDownView = findViewById(R.id.countdown_view);
            pauseHintView = findViewById(R.id.ottplayer_pause_hint);
            switchText = (TextView)findViewById(R.id.switch_text);
        }

        mAdCountText.setVisibility(View.VISIBLE);
        pauseHintView.setVisibility(View.INVISIBLE);
        adHintTextView.setText(AppConfig.config.adHint);
        // keep the screen on and show the player over the keyguard.
        ((Activity) getContext()).getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Runs after mVideoView has been set in init(). The manager receives the same video view
        // and paster image view that this class shows.
        OTTPlayerManager.getInstance(this).initVideoView(getContext(),
                mVideoView, pasterImageView);
    }

    /**
     * Kept in sync with root through setPlayType, which the callbacks below branch on.
     */
    public int playType=0;    //0:单点播,1:轮播,2:直播

    @Override
	public void setPlayType(int playType) {
		this.playType = playType;
		root.setPlayType(playType);
	}

    /**
     * Inflates with attachToRoot true, so the layout becomes this view's child. root and
     * mVideoView must be found before initView(), because initView hands the video view to
     * OTTPlayerManager.
     */
    protected void init() {
        setFocusable(true);
        if (AppConfig.config.useReflectResource) {
            LayoutInflater.from(getContext()).inflate(
                RUtil.getLayoutId("ottplayer_standard_palyer_view"), this, true);
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.ottplayer_standard_palyer_view, this, true);
        }

        if(AppConfig.config.useReflectResource){
            root = (StandardPlayerLayer) findViewById(RUtil.getId("root"));
            mVideoView =(InLaiedVideoView) findViewById(RUtil.getId("video_view"));
        }else{
            root = (StandardPlayerLayer) findViewById(R.id.root);
            mVideoView = (InLaiedVideoView) findViewById(R.id.video_view);
        }
        root.setVideoView(this);
        // When root hides its overlay while playback is paused, the paused status button and
        // controller are shown again so the pause stays visible.
        root.addDissmissListener(new IViewDissmissedListener() {
			@Override
			public void onViewDissmissed() {
				if(PlayStatus.ProgramState.PAUSED == currentStatus){
					root.showPlayerStatusBtn(true);
					showActivateView(true);
				}
			}
		});
        initView();
    }



    /**
     * Passes the videoInfo from the last initUIWithVideoInfo call, which is still null if that
     * method has not yet run with real info.
     */
    @Override
    public void onLoading(boolean isLoading) {
    	if(isLoading){
    		root.showLoadingUI(videoInfo);
    	} else {
    		root.dissmissLoadingUI();
    	}
    }

    /**
     * On-demand only: a positive lastWatchSeconds shows a resume toast for 5000 ms with
     * root.secToTime's text. Otherwise, autoPlay with isChangeToNext false shows the start toast.
     * The status button and seek bar (0, 0) are reset after that. Carousel and live show the start
     * toast only while the settings panel is hidden.
     */
    @Override
    public void onReady(int lastWatchSeconds,boolean autoPlay) {
        if(playType==0){
        if (lastWatchSeconds > 0) {
            String time = root.secToTime(lastWatchSeconds);
            root.toastView.showLastWatchToast(time,5000L);
        }else{
			if (autoPlay && !isChangeToNext) {
				isChangeToNext = false;
				root.toastView.startPlay();
			}
		}
        root.setPlayerStatusBtn(BTN_PLAY);

        root.updateSeekBar(0, 0);
        }

        if((1 == playType || 2 == playType) && !isPlaySettingViewShow()) {
           root.toastView.startPlay();
        }
    }

    /**
     * Playback has begun, so the status button and the toast's time display are hidden.
     */
    @Override
    public void onStarted() {
        root.setPlayerStatusBtn(BTN_PLAY);
        root.showPlayerStatusBtn(false);
        root.toastView.showToastTime(false);
    }

    @Override
    public void onStoped() {

    }

    /**
     * On-demand switches to the stop button. Live hides the shelter logo, which onVideoSizeChanged
     * shows again.
     */
    @Override
    public void onCompletion() {
    	if(playType==0){
        root.setPlayerStatusBtn(BTN_STOP);
    	}
    	else if(2 == playType) {
            liveShelterLogo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {
        root.updateBufferingProgressBar(percent);
    }

    @Override
    public void onProgressUpdate(int pos, int dura) {
        root.updateSeekBar(pos, dura);
    }

    /**
     * On-demand only. It rebuilds the title with the new formatted resolution and reads videoInfo,
     * so initUIWithVideoInfo must have stored one first.
     */
    @Override
    public void onResolutionChanged(int resolution) {
        if(playType==0){
		root.titleBarView.setTitleTextInfo(videoInfo.currentTitle, videoInfo.subTitle,
                SettingPreferenceUtils.getFormatResolutionString(resolution));
        }
    }

    /**
     * State 1 makes the text visible with the in-progress wording. Any other state only changes
     * the text already shown and posts DISSMISS_SWITCH_TEXT, which hides it 2000 ms later.
     */
    @Override
    public void onSwitchEvent(int state, int resolution) {
        if (state == 1) {
            switchText.setVisibility(View.VISIBLE);
            switchText.setText("\u6b63\u5728\u4e3a\u60a8\u5207\u6362"
                    + SettingPreferenceUtils.getFormatResolutionString(resolution) + "\u753b\u8d28");
        } else {
            switchText.setText("\u5df2\u7ecf\u4e3a\u60a8\u5207\u6362"
                    + SettingPreferenceUtils.getFormatResolutionString(resolution) + "\u753b\u8d28");
            mHandler.sendEmptyMessageDelayed(DISSMISS_SWITCH_TEXT, 2000L);
        }
    }

    /**
     * Only on-demand clears the toast progress spinner. The error view is shown for every play
     * type.
     */
    @Override
    public void onError(String errorMsg, boolean isShowBufferingStuckToast) {
        if(playType==0){
        root.toastView.showProgress(false);
        }
        root.showErrorView(errorMsg, isShowBufferingStuckToast);
    }

    /**
     * Goes through the handler rather than calling root directly. SHOW also dismisses the regular
     * loading UI before showing the info-load view, so the two never appear together.
     */
    @Override
    public void onInfoLoading(boolean isLoading) {
        if (isLoading) {
            mHandler.sendEmptyMessage(SHOW_LOADINFO_PROGRESS);
        } else {
            mHandler.sendEmptyMessage(DISSMISS_LOADINFO_PROGRESS);
        }
    }

    /**
     * Hides the info-loading progress bar so it does not sit over the ad.
     */
    @Override
    public void onAdStarted() {
        // hide info-loading progressbar while playing ad.
        mHandler.sendEmptyMessage(DISSMISS_LOADINFO_PROGRESS);
    }

    @Override
    public void onAdLoading() {
    }

    @Override
    public void onAdError(int errorType, int errorCode) {
    }

    @Override
    public void onAdFinished() {
    	showAd(false);
    }

    /**
     * Formats the seconds and posts them, so the text and ad visibility change inside the handler.
     */
    @Override
    public void onAdCountDown(int time) {
        updateAdCountDownView(time);
    }

    /**
     * When isBufferingEnd is false, the status button is restored to match the paused or playing
     * state. In both cases the buffering flag is cleared and the spinner hidden.
     */
    @Override
    public void onBufferEnd(boolean isBufferingEnd) {
        if (!isBufferingEnd) {
            if(currentStatus == PlayStatus.ProgramState.PAUSED){
                root.setPlayerStatusBtn(BTN_PASUE);
            }else{
                root.setPlayerStatusBtn(BTN_PLAY);
            }
        }
        root.isbuffering = false;
        root.toastView.showProgress(false);
    }

    /**
     * Shows the spinner only while root.isLoaded is false, but always marks root as buffering.
     */
    @Override
    public void onBufferStart() {
        if(!root.isLoaded){
        root.toastView.showProgress(true);
        }
        root.isbuffering = true;
       
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * With true, overlays and the status button are hidden before root is detached. With false,
     * root is re-added, which needs a prior true call: addView on a view that still has a parent
     * throws IllegalStateException.
     */
    @Override
    public void dismissAllView(boolean isDismiss) {
        if (!isDismiss) {
            addView(root);
        } else {
        	showTitleBar(false);
        	showActivateView(false);
        	showLastWatchTimeToastView(false);
        	showBufferingStuckToast(false,0);
        	root.showPlayerStatusBtn(false);
        	removeView(root);
        }
    }

    /**
     * The literal 1 equals BTN_PASUE. The status button shows only when the manager has not
     * disabled control, while the toast's time display always shows.
     */
    @Override
    public void onPaused() {
        if(playType==0){
        root.setPlayerStatusBtn(1);
        }
        if(!OTTPlayerManager.getInstance(this).isDisableControll()){
        root.showPlayerStatusBtn(true);
        }


        root.toastView.showToastTime(true);
    }

    /**
     * Hides the pause ad and lets root reset its own subviews. initUIWithVideoInfo runs this
     * before applying new info.
     */
    private void resetViewOnTypeChanged() {
        showPauseAd(false);
        root.resetView();
    }

    /**
     * The logo is placed only for live play with shelter data. Every other case hides it,
     * including a live stream without shelter data.
     */
    @Override
    public void onVideoSizeChanged(Rect rect) {
        if(2 == playType && shelterBean != null) {
            liveShelterLogo.setVisibility(View.VISIBLE);
            liveShelterLogo.getLayoutParams();
            showCibnLogo(liveShelterLogo, rect);
        }
        else {
            liveShelterLogo.setVisibility(View.GONE);
        }
    }

    /**
     *
     * @param videoView 防盗水印view
     * @param videoRect videview绘制区域
     */
    private void showCibnLogo(View videoView, Rect videoRect) {

        // The only caller passes liveShelterLogo as videoView. The logo's layout params are cast
        // to RelativeLayout.LayoutParams, so its parent must be a RelativeLayout.
        if(videoRect==null){
            Log.e(TAG,"videoRect is null !");
            return;
        }
        Log.e(TAG, "videoRect : left=" + videoRect.left + ", top=" + videoRect.top + ", right=" + videoRect.right + ", bottom=" + videoRect.bottom);
        Rect parent = ViewUtils.getPositionOnScreen((View)videoView.getParent());
        Log.e(TAG, "parentRect : left=" + parent.left + ", top=" + parent.top + ", right=" + parent.right + ", bottom=" + parent.bottom);

        // Ratios are applied to the video rectangle's size, and margins add the gap between the
        // video and the parent edge. Example: video 0..1920 by 0..1080 in a parent with right 1920
        // and top 0, with ax 0.05, ay 0.05, aW 0.1 and ah 0.1, gives right margin 96, top margin
        // 54, width 192 and height 108.
        int shelterViewRightMargin = (int)((videoRect.right-videoRect.left) * shelterBean.ax + (parent.right - videoRect.right));//右边距
        int shelterViewTopMargin = (int) ((videoRect.bottom - videoRect.top) * shelterBean.ay + (videoRect.top - parent.top));//上边距

        int shelterViewWidth = (int)((videoRect.right - videoRect.left)*shelterBean.aW);//宽度
        int shelterViewHeight = (int)((videoRect.bottom - videoRect.top)*shelterBean.ah);//高度


        Log.e(TAG,"marginRight=" + shelterViewRightMargin + ", marginTop=" + shelterViewTopMargin + ", logoWidth=" + shelterViewWidth + ", logoHeight=" + shelterViewHeight);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)liveShelterLogo.getLayoutParams();
        lp.width = shelterViewWidth;
        lp.height = shelterViewHeight;
        lp.rightMargin = shelterViewRightMargin;
        lp.topMargin = shelterViewTopMargin;
        videoView.setLayoutParams(lp);

    }

    /**
     * On-demand only. It shows the forward or backward seek icon and the seek-bar indicator until
     * onAfterUserSeek.
     */
    @Override
    public void onPreUserSeek(boolean isForward) {
    	if(playType==0){
        root.setPlayerStatusBtn(isForward ? BTN_SEEKFORWARD
                : BTN_SEEKBACKWARD);
        root.showPlayerStatusBtn(true);
        root.showSeekbarIndicator(true);
        }
    }

    /**
     * If playback was not running before the seek, the status button is hidden. Otherwise it is
     * set to BTN_PASUE. The seek indicator is hidden in both cases.
     */
    @Override
    public void onAfterUserSeek(boolean isError, boolean isLastStatusPlaying) {
    	if(playType==0){
        if (!isLastStatusPlaying) {
            root.showPlayerStatusBtn(false);
        } else {
            root.setPlayerStatusBtn(BTN_PASUE);
        }
        root.showSeekbarIndicator(false);
        }
    }

    /**
     * The state must be non-null, because its toString() is logged.
     */
    @Override
    public void onStatus(PlayStatus.ProgramState state) {
        currentStatus = state;
        LogUtils.v("StandardPlayerView", state.toString());
    }

    /**
     * Runs on the looper of the thread that constructed the view. Every case reads view fields
     * through viewRef, and ON_AD_COUNT_DOWN also makes the ad layout visible.
     */
    private static class ViewHandler extends Handler {
    	
    	private final WeakReference<StandardPlayerView> viewRef;

        public ViewHandler(StandardPlayerView view) {
        	viewRef = new WeakReference<StandardPlayerView>(view);
        }

        
        public void handleMessage(android.os.Message msg) {
        	// The view has been collected, so the message is dropped.
        	if(viewRef == null || viewRef.get() == null) return;
            switch (msg.what) {
                case SHOW_LOADINFO_PROGRESS:{
                    viewRef.get().root.dissmissLoadingUI();
                    viewRef.get().root.showInfoLoadView(true);
                    break;
                }
                case DISSMISS_LOADINFO_PROGRESS:
                    viewRef.get().root.showInfoLoadView(false);
                    break;
                case ON_AD_COUNT_DOWN: {
                    String text = (String) msg.obj;
                    viewRef.get().mAdCountText.setText(text);
					viewRef.get().showAd(true);
                    LogUtils.d("player","onAdcountDown:"+text);
                    break;
                }
                case ON_BOOT_AD_COUNT_DOWN:
                	viewRef.get().bootCountDownView.setVisibility(VISIBLE);
                	String txt = (String) msg.obj;
                	viewRef.get().bootCountText.setText(txt);
                	break;
                case DISSMISS_SWITCH_TEXT:
                	viewRef.get().switchText.setVisibility(GONE);
                	break;
                default:
                    break;
            }
        };
    };

    public InLaiedVideoView getVideoView(){
        return mVideoView;
    }

    public void setVideoView(InLaiedVideoView mVideoView) {
        this.mVideoView = mVideoView;
    }

    /**
     * Last loaded pause-ad image, kept so showPauseAd can apply it whenever it is called later.
     */
    private Bitmap pauseAdBitmap;
    /**
     * Last visibility requested through showPauseAd. It starts at 0, which equals View.VISIBLE, so
     * an image that finishes loading before any showPauseAd call is treated as visible.
     */
    private int pauseAdVisblity;
    

    /**
     * Empty or null URLs are ignored. When loading completes, the first bitmap is shown at once if
     * the pause ad is meant to be visible. In every other case the bitmap is only stored for the
     * next showPauseAd call.
     */
    @Override
    public void onGetPauseAdImgUrl(String imgUrl) {

        if(TextUtils.isEmpty(imgUrl)){
            return;
        }
        
        mAdImageView.loadImageUrl(imgUrl, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				LogUtils.d("AD--", "on load started with ad img url:" + imageUri);
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if(pauseAdVisblity == View.VISIBLE){
					if (pauseAdBitmap == null) {
						pauseAdBitmap = loadedImage;
						showPauseAd(true);
					} else {
						pauseAdBitmap = loadedImage;
					}
				}else {
					pauseAdBitmap = loadedImage;
				}
				LogUtils.d("AD--", "on load completed with ad img url:" + imageUri);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
        LogUtils.v("AD--", "ImageView begin load IMG");
    }

    /**
     * Drops pending loading and countdown messages so none reach the view after it leaves the
     * window.
     */
    @Override
    protected void onDetachedFromWindow() {
        if(mHandler !=null){
        mHandler.removeMessages(ON_AD_COUNT_DOWN);
        mHandler.removeMessages(ON_BOOT_AD_COUNT_DOWN);
        mHandler.removeMessages(SHOW_LOADINFO_PROGRESS);
        mHandler.removeMessages(DISSMISS_LOADINFO_PROGRESS);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Order: the key listener, when set, decides alone. Otherwise Back and Escape go to the
     * manager, then super, then, on key-up at full width, the size listener. Enter and Center
     * key-up while not full width go to the size listener and take focus. Everything else tries
     * the manager, then super. handled starts true, so the paths that return early report the
     * event as consumed.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = true;
        if(keyEventListener!=null){
        	return keyEventListener.onKeyEvent(event);
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                || event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE) {
            if(OTTPlayerManager.getInstance(this).dispatchKeyEvent(event)) return handled;
            if(super.dispatchKeyEvent(event)) return handled;
            if(event.getAction() == KeyEvent.ACTION_UP){
                if(this.sizeChangedListener!=null) {
                    if ( this. getLayoutParams().width == LayoutParams.MATCH_PARENT) {
                        sizeChangedListener.handleKeyEvent(event);
                        return handled;
                    }
                }
            }
        }
        if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)
                && event.getAction() == KeyEvent.ACTION_UP) {
            if (this.getLayoutParams().width != LayoutParams.MATCH_PARENT) {
                if (sizeChangedListener != null) {
                    sizeChangedListener.handleKeyEvent(event);
                }
                requestFocus();
            } else {
            	
            	if(OTTPlayerManager.getInstance(this).dispatchKeyEvent(event)) {
            		LogUtils.i("KeyEvent--", "controller has  consumed the keyevent");
            		return handled;
                }else {
                	LogUtils.i("KeyEvent--", "controller did not consume the keyevent");
                	handled = super.dispatchKeyEvent(event);
                }
            }
        } else {
            if(OTTPlayerManager.getInstance(this).dispatchKeyEvent(event)) {
            	LogUtils.i("KeyEvent--", "controller has  consumed the keyevent");
                return handled;
            }else {
            	LogUtils.i("KeyEvent--", "controller did not consume the keyevent");
            	handled = super.dispatchKeyEvent(event);
            }
        }

        return handled;
    }

    /**
     * The paused status button is hidden while the collection panel is open, since root receives
     * the current state to restore it.
     */
    @Override
    public void showCollectionView() {
        LogUtils.d(TAG,"[showCollectionView] :");
        root.showCollectionView(this.videoInfo, currentStatus, StandardPlayerView.this);
        if(PlayStatus.ProgramState.PAUSED == currentStatus) {
            root.showPlayerStatusBtn(false);
        }
    }

    @Override
    public void removeCollectionView(int visibility) {
    	root.removeCollectionView(visibility, currentStatus);
    }

    public void setSizeChangedListener(OnSizeChangedListener l) {
        sizeChangedListener = l;
    }

    public OnSizeChangedListener getSizeChangedListener() {
        return sizeChangedListener;
    }

    public OnKeyEventListener getKeyEventListener() {
        return keyEventListener;
    }

    public void setKeyEventListener(OnKeyEventListener listener) {
        this.keyEventListener = listener;
    }

    /**
     * Only stores the data. It takes effect on the next onVideoSizeChanged.
     */
    @Override
    public void setLiveShelterLogo(LiveShelterBean bean) {
        this.shelterBean = bean;
    }

    @Override
    public void setFtlist(int currentFt, List ftList) {
        root.setFtlist(currentFt, ftList, videoInfo);
    }

    @Override
    public void showScaleType(int type, List scaleList) {
        root.showScaleType(type, scaleList);
    }

    @Override
    public void initSelectChannel(VideoBean bean) {
        mBean = bean;
    }

    @Override
    public void showSelectChannel(boolean isSelect) {
        root.showSelectChannel(isSelect, mBean, this);
    }

    @Override
    public boolean isCollectionViewShow() {
        return root.isCollectionViewShow();
    }

    @Override
    public boolean isChannelViewShow() {
        return root.isChannelViewShow();
    }

    @Override
    public void showActivateView(boolean isActivateViewShow) {
        root.showActivateView(isActivateViewShow);

    }

    /**
     * Every overlay and flag is reset first, even when videoInfo is null. A null argument then
     * returns early and keeps the previous videoInfo. On-demand and live take the title from the
     * EPG bean, and carousel takes it from the current channel's current program, plus the next
     * program and channel title.
     */
    @Override
    public void initUIWithVideoInfo(LoadingVideoInfo videoInfo, int currentFt) {
        LogUtils.d("TAG","initUIWithVideoInfo:"+ currentFt+SettingPreferenceUtils.getFormatResolutionString(currentFt));
        showActivateView(false);
        root.showSeekbarIndicator(false);
        root.showPlayerStatusBtn(false);
        resetViewOnTypeChanged();
        root.isbuffering=false;
        root.toastView.showProgress(false);
        if (null == videoInfo) {
            return;
        }
        this.videoInfo = videoInfo;
        if (playType == 0) {

            if (videoInfo != null && videoInfo.vBean != null && videoInfo.vBean.getEpgVideoBean() != null) {
                videoInfo.currentTitle = videoInfo.vBean.getEpgVideoBean().getV().getTitle();
            }

            if(videoInfo!=null) {
                root.titleBarView.setTitleTextInfo(this.videoInfo.currentTitle, this.videoInfo.subTitle,
                        SettingPreferenceUtils.getFormatResolutionString(currentFt));
            }
        } else if (1 == playType) {
            videoInfo.subTitle ="";
            if(videoInfo != null && videoInfo.vBean != null && videoInfo.vBean.getCarsouProgramListBean() != null) {
                videoInfo.currentTitle = videoInfo.vBean.getCarsouProgramListBean().getCurrentChannel().getCurrentProgram().getTitle();
            }

            root.toastView.setCurrentInfo(videoInfo.currentTitle);
            root.toastView.setNextInfo(videoInfo.vBean.getCarsouProgramListBean().getCurrentChannel().getNextProgram().getTitle());
            root.toastView.setChannelText(videoInfo.vBean.getCarsouProgramListBean().getCurrentChannel().getTitle());
        } else if (2 == playType) {
            videoInfo.subTitle ="";
            videoInfo.currentTitle = videoInfo.vBean.getEpgVideoBean().getV().getTitle();
            root.toastView.setCurrentInfo(videoInfo.currentTitle);
        }
        // A new listener is installed on each call and replaces the previous one. Scale and
        // resolution go to the manager, and auto-skip and order go to the carousel presenter when
        // it exists.
        root.playSettingView.setSelectListener(new StandardPlaysettingView.SettingSelectListener() {
            @Override
            public void onScaleSelected(int index) {
                if(null != OTTPlayerManager.getInstance(StandardPlayerView.this)) {
                    OTTPlayerManager.getInstance(StandardPlayerView.this).changeScale(index);
                }
            }

            @Override
            public void isAutoSkip(boolean isAutoSkip) {
                if(null != OTTPlayerManager.getInstance(StandardPlayerView.this).getCarouselPresenter()) {
                    OTTPlayerManager.getInstance(StandardPlayerView.this).getCarouselPresenter().autoSkip(isAutoSkip);
                }
            }

            @Override
            public void onOrderSelected(int index) {
                if(null != OTTPlayerManager.getInstance(StandardPlayerView.this).getCarouselPresenter()) {
                    OTTPlayerManager.getInstance(StandardPlayerView.this).getCarouselPresenter().orderSetting(index);
                }
            }

            @Override
            public void onFtSelected(int position) {
                if(null != OTTPlayerManager.getInstance(StandardPlayerView.this).getCarouselPresenter()) {
                    OTTPlayerManager.getInstance(StandardPlayerView.this).changeFt(position);
                }
            }
        });
    }

    @Override
    public void showTitleBar(boolean isShow) {
        root.showTitleBar(isShow);
    }

    @Override
    public void showBufferingStuckToast(boolean isShow, int duration) {
        root.toastView.showBufferingStuckView(isShow, duration);
    }

    @Override
    public void showLastWatchTimeToastView(boolean isShow) {
        if(playType==0){
        root.toastView.showLastWatchView(isShow);
        }
    }

    @Override
    public boolean isLastWatchTimeToastViewShow() {
    	if(playType==0){
        return root.toastView.isLastWatchTimeToastView();
        }
    	return false;
    }

    @Override
    public boolean isToastShow() {
        return root.toastView.isToastShow();
    }

    /**
     * On-demand reports the controller layout's visibility. Carousel and live report whether a
     * toast is shown, and any other play type reports false.
     */
    @Override
    public boolean isActivateViewShow() {
    	if(playType==0){
         return root.mControllerLayout.getVisibility() == VISIBLE;
    	}else if(1 == playType ||2 == playType) {
		return root.toastView.isToastShow();
	}
    	return false;
    }
    
    @Override
    public boolean isBufferingStuckToastShow() {
        return root.toastView.isBufferingToastViewShow();
    }

    /**
     * Records the requested visibility and applies any stored bitmap. The hint view follows only
     * when a bitmap exists. Hiding keeps adView's current visibility but clears its translucent
     * black background (alpha 150).
     */
    @Override
    public void showPauseAd(boolean isShow) {
    	pauseAdVisblity = isShow ? View.VISIBLE : View.INVISIBLE;
    	if(pauseAdBitmap != null){
    		mAdImageView.setImageBitmap(pauseAdBitmap);
    	}
        mAdImageView.setVisibility(pauseAdVisblity);
        if(pauseAdBitmap != null){
        if (pauseAdBitmap != null) {
		    pauseHintView.setVisibility(pauseAdVisblity);
        } else {
            LogUtils.d("AD--", "StandardPlayerView showPauseAd () method invoked but the bitmap was recycled however==");
        }
        }
        if (isShow) {
            adView.setVisibility(pauseAdVisblity);
        }
        if(pauseAdVisblity == View.VISIBLE){
        	adView.setBackgroundColor(Color.argb(150, 0, 0, 0));
        }else {
        	adView.setBackgroundDrawable(null);
        }

        if(!isShow) {
            pauseHintView.setVisibility(pauseAdVisblity);
        }
    }

    @Override
    public boolean isPauseAdImageViewShow() {
        return mAdImageView.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns early when the ad layout is already in the requested state, so repeated countdown
     * messages do not reset the countdown view.
     */
    @Override
    public void showAd(boolean isShow){
    	if((isShow && adView.getVisibility() == View.VISIBLE)||(!isShow && adView.getVisibility() != View.VISIBLE)){
    		return;
    	}
    	
    	adView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        countDownView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public boolean isPlaySettingViewShow() {
        return root.isPlaySettingViewShow();
    }

    /**
     * While paused, the status button is hidden when the settings panel opens and restored when it
     * closes.
     */
    @Override
    public void showPlaySetting(boolean isShow) {
        root.showPlaySetting(isShow);
        if(PlayStatus.ProgramState.PAUSED == currentStatus) {
            root.showPlayerStatusBtn(!isShow);
        }
    }
    
    /**
     * The manager receives this view and the internal boot listener, which forwards outcomes to
     * the BootAdListener set through addBootAdListener.
     */
    public void playBootAd(HashMap<String,String> retMsg){
    	OTTPlayerManager.getInstance(this).playBootAd(retMsg,this,mbootAdListener);
    }


    /**
     * Countdown ticks are posted through mHandler. Error, finish, skip and a missing ad hide the
     * countdown and report adFinished. Pause only hides the countdown.
     */
    private IAdBootListener mbootAdListener = new IAdBootListener(){

		@Override
		public void bootAdError() {
			bootCountDownView.setVisibility(GONE);
			if(bootAdListener!=null){
			bootAdListener.adFinished();
			}
		}

		@Override
		public void bootAdFinished() {
			bootCountDownView.setVisibility(GONE);
			if(bootAdListener!=null){
			bootAdListener.adFinished();
			}
		}

		@Override
		public void bootAdStarted() {
			if(bootAdListener!=null){
			bootAdListener.adStarted();
			}
		}

		@Override
		public void bootAdcountDown(int present, int total) {
			// For present 3 this gives " 3S", which the handler writes into bootCountText.
			String time = " "+present+"S";
			Message msg = mHandler.obtainMessage(StandardPlayerView.ON_BOOT_AD_COUNT_DOWN);
	        msg.obj = time;
	        mHandler.sendMessage(msg);
		}

		@Override
		public void bootAdPause() {
			bootCountDownView.setVisibility(GONE);
		}

		@Override
		public void bootAdSkip() {
			bootCountDownView.setVisibility(GONE);
			if(bootAdListener!=null){
			bootAdListener.adFinished();
			}
		}

		@Override
		public void isBootAdExist(boolean exist) {
			if(!exist){
				bootCountDownView.setVisibility(GONE);
				if(bootAdListener!=null){
				bootAdListener.adFinished();
				}
			}
		}
    	
    };

    /**
     * For time 5 this posts " 5S" as ON_AD_COUNT_DOWN, which sets mAdCountText and shows the ad
     * layout.
     */
    private void updateAdCountDownView(int time) {
        String timeStr = " "+time+"S";
        Message msg = mHandler.obtainMessage(StandardPlayerView.ON_AD_COUNT_DOWN);
        msg.obj = timeStr;
        mHandler.sendMessage(msg);

    }

    /**
     * Called from dispatchKeyEvent with key-up events for Back at full width and for Enter or
     * Center when not full width.
     */
    public interface OnSizeChangedListener {
        void handleKeyEvent(KeyEvent e);
    }

    /**
     * Its boolean result is returned directly from dispatchKeyEvent, bypassing all other handling.
     */
    public interface OnKeyEventListener {
        boolean onKeyEvent(KeyEvent e);
    }
}
