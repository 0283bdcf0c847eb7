/*
 * Hosts a video surface and the overlays drawn over it (subtitles, an ad countdown, a watermark, a
 * pause-time advert, a debug info text and a full-screen loading image) inside one RelativeLayout.
 * Construction runs init, which builds the surface through onBuild; onBuild clears all children,
 * then re-adds the surface first and each existing overlay above it, reusing layout-param fields
 * so their rules survive. The player-facing callbacks onPause, onPlay, waterMarkEnable and
 * setPauseAdvertShow only post messages to ScreenHandler, whose handleMessage calls
 * EventHandleMessageg to change views on the handler's thread. Sizing goes through
 * setVideoViewSize, which rewrites the margins of the shared video and subtitle params, and then
 * setViewParams, which reapplies them. The pause advert's tag ("show" or "hide") is state shared
 * by onPauseProcess, setPauseAdvertShowProcess and onPlayProcess to decide whether an incoming
 * pause advert may appear.
 */
package com.youku.player.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.player.base.logger.LG;
import com.youku.player.base.utils.PlayerUACheckUtils;
import com.youku.player.entity.AdInfo;
import com.youku.player.entity.PauseAdvertShowParams;
import com.youku.player.manager.AppContext;
import com.youku.player.manager.PlayEvent;
import com.youku.player.player.BasePlayer;
import com.youku.player.player.YoukuPlayer;
import com.youku.player.setting.PlayerSettings;
import com.youku.player.setting.ReleaseConfig;
import com.youku.player.statis.advert.AdvertManager;
import com.youku.player.statis.vv.Track4AD;
import com.youku.player.utils.PackageUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class YoukuScreenView extends RelativeLayout implements
        PlayEvent.AdViewListener {

  private static final String TAG = "YoukuScreenView";

  /**
   * Message codes read by EventHandleMessageg; each posting method sets one as msg.what and packs
   * its arguments into obj or arg1.
   */
  private static final int EVENT_PLAY_PROCESS = 1;
  private static final int EVENT_PAUSE_PROCESS = 2;
  private static final int EVENT_WATER_MART_PROCESS = 3;
  private static final int EVENT_PAUSE_SHOW_PROCESS = 4;

  /**
   * mOnClickListener forwards a click only when the clicked view's id equals this value.
   */
  private static final int SCREEN_CONTAINER_ID = 3;

  private static final float COUNT_DOWN_TEXT_SIZE_IN_SP = 18f;
  private static final float COUNT_DOWN_PADDING_IN_DP = 20f;
  /**
   * Extra horizontal inset added to the subtitle margins in setVideoViewSize; at 0 the subtitles
   * span exactly the width of the shown video frame.
   */
  private static final int SUBTITLE_MARGIN_LEFT_RIGHT = 0;

  /**
   * Set by onBuild and replaced by onScreenRange; setVideoViewSize returns early while it is null.
   */
  private VideoView mCurrentVideoView = null;

  private BasePlayer mBasePlayer;
  private SubtitleView mSubtitleView = null;
  /**
   * Layout size used for sizing: setVideoViewSize takes it from getWidth/getHeight or from
   * scaleLayoutWidth/Height, and onPauseProcess passes it to the pause advert.
   */
  private int mVideoLayoutWidth;
  private int mVideoLayoutHeight;
  /**
   * Source video size from onScreenRange; if either is 0, setVideoViewSize leaves every margin at
   * 0.
   */
  private int mVideoWidth;
  private int mVideoHeight;
  /**
   * Percentage of the layout the video may fill; -1 skips the computation and leaves zero margins.
   */
  private int screenPercent = 100;
  /**
   * 1 forces 16:9 from the width, 2 forces 4:3 from the height, any other value keeps the video's
   * own aspect ratio.
   */
  private int scaleType = -1;
  /**
   * Replaces the measured layout size only when both width and height are not -1.
   */
  private int scaleLayoutWidth = -1;
  private int scaleLayoutHeight = -1;
  /**
   * Resolved to a drawable only when the watermark is enabled; null or empty keeps the watermark
   * from being shown.
   */
  private String mWaterMarkResName = null;
  /**
   * Layout params are held as fields so onBuild can reattach each overlay with the same rules and
   * margins after removeAllViews.
   */
  private RelativeLayout.LayoutParams mWaterMarkerLP = new RelativeLayout.LayoutParams(
          LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
  private RelativeLayout.LayoutParams mAdvertCountDownLP = new RelativeLayout.LayoutParams(
          LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

  private RelativeLayout.LayoutParams mPauseAdvertLP = new RelativeLayout.LayoutParams(
          LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

  private RelativeLayout.LayoutParams mSubtitleViewLP = new RelativeLayout.LayoutParams(
          LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

  /**
   * Stays match-parent; setVideoViewSize shrinks the video by setting margins on these params
   * rather than width and height.
   */
  private RelativeLayout.LayoutParams mVideoViewLP = new RelativeLayout.LayoutParams(
          LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
  
  private RelativeLayout.LayoutParams mInnerTextLP = new RelativeLayout.LayoutParams(
          LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
  
  private RelativeLayout.LayoutParams mDefintionLP = new RelativeLayout.LayoutParams(
          LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
  
  private VideoAdvertView mCountDownView;
  private PauseAdvertView mPauseAdvertView;
  private ImageView mWaterMarkerView;
  
  /**
   * 内测版显示内容
   */
  private TextView mInnerText;
  /**
   * Added last in onBuild, so it sits above every other child; shown and hidden through
   * showLoadingPageView.
   */
  private ImageView loadingPageView;

  // Dispatches advert and watermark updates onto the handler's thread
  ScreenHandler myHandler = new ScreenHandler(this);

  /**
   * Each constructor runs init, so the surface and overlays exist as soon as the view is created.
   */
  public YoukuScreenView(Context context) {
    super(context);
    init(context);
  }

  public YoukuScreenView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public YoukuScreenView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  /**
   * Runs on the handler's thread and unpacks messages posted by onPlay, onPause, waterMarkEnable
   * and setPauseAdvertShow; unknown codes are ignored.
   */
  private void EventHandleMessageg(Message msg) {
      switch (msg.what) {
          case EVENT_PLAY_PROCESS:
              onPlayProcess((PauseAdvertView.PauseAdvertListener) msg.obj);
              break;
          case EVENT_PAUSE_PROCESS:
              // onPause stores ad info, bitmap and listener at indices 0, 1 and 2; a list of any
              // other size is dropped, and a wrong element type throws ClassCastException, which
              // is caught and printed.
              ArrayList<?> params = (ArrayList<?>) msg.obj;
              if (params != null && params.size() == 3) {
                  try {
                      onPauseProcess((AdInfo) params.get(0), (Bitmap) params.get(1),
                              (PauseAdvertView.PauseAdvertListener) params.get(2));
                  } catch (Exception e) {
                      e.printStackTrace();
                  }
              }
              break;
          case EVENT_WATER_MART_PROCESS:
              // A null obj counts as disabled.
              waterMarkEnableProcess(msg.obj != null ? ((Boolean) msg.obj).booleanValue() : false);
              break;
          case EVENT_PAUSE_SHOW_PROCESS:
              // arg1 carries the flag: 1 means show, any other value means hide.
              setPauseAdvertShowProcess(msg.arg1 == 1, (PauseAdvertView.PauseAdvertListener) msg.obj);
              break;
          default:
              break;
      }
  }

  /**
   * initScreenContainer runs first and its onBuild clears the children, so only views added after
   * it remain; initSubtitleView adds the subtitle view itself, while the other overlays are only
   * created here and become children on a later onBuild.
   */
  public void init(Context context) {
    initScreenContainer();
    initSubtitleView();
    initPausedAdvert();
    initWaterMarker();
    initCountDown();
    initInnerTest();
    initLoadingPage();
  }

  /**
   * Created hidden with FIT_XY so any bitmap set later is stretched to fill the whole view.
   */
  private void initLoadingPage(){
      if(loadingPageView == null){
          loadingPageView = new ImageView(AppContext.getInstance().getContext());
          loadingPageView.setScaleType(ImageView.ScaleType.FIT_XY);
          loadingPageView.setVisibility(View.GONE);
      }
  }
  
  /**
   * Only built when core logging is on; sits at the top right, 30dp below the top. If creation
   * throws, mInnerText stays null and both setInnerTestShow and addInnerTest then do nothing.
   */
  private void initInnerTest(){
      if (ReleaseConfig.PLAYER_SDK_CORE_LOG_OPEN) {
          if (null == mInnerText) {
              try {
				mInnerText = new TextView(AppContext.getInstance().getContext());
				mInnerText.setVisibility(View.GONE);
				int padding = getRawSize(TypedValue.COMPLEX_UNIT_DIP, 30);
				mInnerTextLP.setMargins(0, padding, 0, 0);
				mInnerTextLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				mInnerTextLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			} catch (Exception e) {
				e.printStackTrace();
			}
          }
      }
  }
  
  /**
   * Builds a multi-line text from the SDK build time, the decode type label and the H.265 support
   * check, then makes it visible; no-op when logging is off or the text view is absent.
   */
  public void setInnerTestShow(){
      if (ReleaseConfig.PLAYER_SDK_CORE_LOG_OPEN && null != mInnerText) {
          String buildTime = PackageUtils.getSdkBuildTime(AppContext.getContext());
          String playerDecodeTypeHint = getPlayerDecodeTypeHint();
          String text=String.format("player_sdk_version : 2.2.0.150\nplayer_sdk_build : %s\nplayer_type : %s\nplayer_h265 : %s", buildTime,playerDecodeTypeHint,PlayerUACheckUtils.isSupportH265Device(AppContext.getInstance().getContext()));
          mInnerText.setText(text);
          mInnerText.setVisibility(View.VISIBLE);
      }
  }

  /**
   * A configured -1 defers to the decode type currently held in playParams; any other configured
   * value is used directly, so a configured 3 yields "MEDIACODEC". Values outside 0 to 7 keep
   * "DEFAULT_SYSTEM".
   */
  public static String getPlayerDecodeTypeHint() {
      int type = ReleaseConfig.PLAYER_DECODE_TYPE_VALUE;
      String hint = "DEFAULT_SYSTEM";
      if (type == -1) {
          type = AppContext.getInstance().playParams.playerCurrentDecodeType;
      }
      LG.d(TAG, "getPlayerDecodeTypeHint type : " + type);
      switch (type) {
          case 0:
              hint = "SYSTEM";
              break;
          case 1:
              hint = "SOFTWARE";
              break;
          case 2:
              hint = "STAGEFRIGHT";
              break;
          case 3:
              hint = "MEDIACODEC";
              break;
          case 4:
              hint = "AMPLAYER";
              break;
          case 5:
              hint = "J-MEDIACODEC";
              break;
          case 6:
              hint = "K1";
              break;
          case 7:
              hint = "JMEDIACODEC_4_MTK";
              break;
      }
      return hint;
  }
  
  /**
   * Called by onBuild right after the surface is added, so the debug text stacks above the video
   * and below the other overlays.
   */
  private void addInnerTest(){
      if (ReleaseConfig.PLAYER_SDK_CORE_LOG_OPEN && null != mInnerText) {
          addView(mInnerText, mInnerTextLP);
      }
  }
  
  /**
   * Hidden until waterMarkEnableProcess enables it; placed at the top right with 30dp margins on
   * every side, and CENTER_INSIDE keeps the drawable's aspect inside the view.
   */
  private void initWaterMarker() {
    if (null == mWaterMarkerView) {
    	mWaterMarkerView = new ImageView(AppContext.getInstance().getContext());
    	mWaterMarkerView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    	mWaterMarkerView.setVisibility(View.GONE);
      int w = getRawSize(TypedValue.COMPLEX_UNIT_DIP, 30f);
      mWaterMarkerLP.setMargins(w, w, w, w);
      mWaterMarkerLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      mWaterMarkerLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);

    }
  }

  /**
   * Only stored; takes effect on the next waterMarkEnable(true).
   */
  public void setWaterMarkResName(String waterMarkResName) {
    this.mWaterMarkResName = waterMarkResName;
  }

  /**
   * Only gives the countdown view a black background through setAdvertCountDownRes; the passed
   * name plays no part.
   */
  public void setAdCountDownResName(String adCountDownResName) {
    setAdvertCountDownRes();
  }
  
  public void setOnVideoClickListener(OnClickListener listener) {
      this.onVideoClickListener = listener;
  }

  /**
   * Receives this screen view, not the clicked child, as the click source.
   */
  @Deprecated
  private OnClickListener onVideoClickListener;

  /**
   * Dispatches by view id; a null view or any other id is ignored.
   */
  private final OnClickListener mOnClickListener = new OnClickListener() {

    @Override
    public void onClick(View v) {
        if (v==null) return;
        switch (v.getId()) {
        case SCREEN_CONTAINER_ID:
            LG.d(TAG, "onClick, SCREEN_CONTAINER_ID");
            if (onVideoClickListener != null) {
            	onVideoClickListener.onClick(YoukuScreenView.this);
            }
            break;
        }
    }
  };

  /**
   * Goes through addVideoView, which creates a surface only when none exists yet.
   */
  private void initScreenContainer() {
    LG.d(TAG, "initScreenContainer.");
      addVideoView();
  }
  /**
   * Builds a YoukuVideoView with a logging-only surface callback and hands it to onBuild, which
   * rebuilds all children around it; skipped when a surface already exists, so repeated calls do
   * not stack surfaces.
   */
  private void addVideoView() {
      LG.d(TAG, "addVideoView.");
      if (mCurrentVideoView == null) {
        LG.d(TAG, "addVideoView. onBuild");
		YoukuVideoView surface = new YoukuVideoView(AppContext.getInstance().getContext());
          surface.getHolder().addCallback(new SurfaceHolder.Callback() {
				
				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
					LG.d(TAG, "addVideoView surfaceDestroyed.");
				}
				
				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					LG.d(TAG, "addVideoView surfaceCreated.");
				}
				
				@Override
				public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
					LG.d(TAG, "addVideoView surfaceChanged.");
				}
			});
        onBuild(surface);
      }
  }

  /**
   * Makes the subtitle view visible if it is not, then forwards the text; after release the view
   * is null and the call only logs.
   */
  public void updateSubtitle(String value) {
    LG.d(TAG, "updateSubtitle .");
    if (null == mSubtitleView) {
      LG.e(TAG, " updateSubtitle mSubtitleView is null.");
      return;
    }
    if (mSubtitleView.getVisibility() != View.VISIBLE) {
      mSubtitleView.setVisibility(View.VISIBLE);
    }
    mSubtitleView.doPlayerShowSubtitleAction(value);
  }

  /**
   * Hides only a visible subtitle view; a null view (after release) only logs.
   */
  public void setUpdateSubtitleViewGone() {
    if (null == mSubtitleView) {
      LG.e(TAG, " setUpdateSubtitleViewGone mSubtitleView is null.");
		return;
	}
	if (mSubtitleView.getVisibility() == View.VISIBLE) {
	      LG.d(TAG, "setUpdateSubtitleViewGone.");
		mSubtitleView.setVisibility(View.GONE);
	}
  }
  
  
  
  /**
   * Bottom-aligned with 20dp margins, though setVideoViewSize later overwrites the margins to
   * follow the video frame. It adds itself because the onBuild that ran earlier in init found no
   * subtitle view to attach.
   */
  private void initSubtitleView() {
    LG.d(TAG, "initSubtitleView.");
    if (null == mSubtitleView) {
      mSubtitleView = new SubtitleView(AppContext.getInstance().getContext());
      mSubtitleViewLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      int w = getRawSize(TypedValue.COMPLEX_UNIT_DIP, 20f);
      mSubtitleViewLP.setMargins(w, w, w, w);
      addView(mSubtitleView, mSubtitleViewLP);
    }
  }

  /**
   * Placed at the top right; created here but attached only by onBuild.
   */
  private void initCountDown() {
    LG.d(TAG, "initCountDown.");
    if (null == mCountDownView) {
        mCountDownView = new VideoAdvertView(AppContext.getInstance().getContext());
        mAdvertCountDownLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mAdvertCountDownLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // With the pixel unit, applyDimension returns the value unchanged, so each margin is 20 px
        // at any screen density.
        int round = getRawSize(TypedValue.COMPLEX_UNIT_PX, COUNT_DOWN_PADDING_IN_DP);
        mAdvertCountDownLP.setMargins(round, round, round, round);
    }
  }

  /**
   * Converts a value in the given unit to whole pixels with the app context's display metrics,
   * truncating: 30dp at density 1.5 gives 45. Returns 0 without an app context, which collapses
   * the margins built from it.
   */
  private int getRawSize(int unit, float value) {
      if (AppContext.getInstance().getContext() == null) {
          return 0;
      }
      return (int) TypedValue.applyDimension(unit, value, AppContext
              .getInstance().getContext().getResources().getDisplayMetrics());
  }

  /**
   * Rebuilds the child list: removeAllViews, then the surface at the bottom of the z-order, the
   * debug text, subtitle, countdown, watermark, pause advert, and the loading page on top. Each
   * overlay is added only if it exists, with its stored params.
   */
  @Override
  public void onBuild(VideoView videoView) {
    LG.d(TAG, "onBuild.");
    this.removeAllViews();
    // Centering plus the symmetric margins from setVideoViewSize keeps the video in the middle of
    // the view.
    mVideoViewLP.addRule(RelativeLayout.CENTER_IN_PARENT);
    addView(videoView, mVideoViewLP);
    mCurrentVideoView = videoView;
    addInnerTest();
    if (mSubtitleView != null) {
      addView(mSubtitleView, mSubtitleViewLP);
    }
    if (mCountDownView != null) {
      addView(mCountDownView, mAdvertCountDownLP);
    }
    
    if (mWaterMarkerView != null) {
    	addView(mWaterMarkerView, mWaterMarkerLP);
    }
    if (mPauseAdvertView != null) {
      mPauseAdvertLP.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
      addView(mPauseAdvertView, mPauseAdvertLP);
    }
    
    if(loadingPageView != null){
        // Uses fresh match-parent params, so the loading page ignores the video margins and covers
        // the whole view.
        addView(loadingPageView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
    
  }

  /**
   * Stores the player, surface and video size, then recomputes the margins for the current
   * screenPercent and applies them. The layout size comes from getWidth/getHeight at call time, so
   * a call before layout gives a zero size and zero margins unless scaleLayoutWidth/Height are
   * set.
   */
  @Override
  public void onScreenRange(final BasePlayer basePlayer,
                            final VideoView videoView, int videoWidth, int videoHeight) {
    LG.d(TAG, "onScreenRange viewWidth : " + videoWidth + " ,viewHeight : " + videoHeight);
    mVideoWidth = videoWidth;
    mVideoHeight = videoHeight;
    mBasePlayer = basePlayer;
    mCurrentVideoView = videoView;
    setVideoViewSize(screenPercent);
    setViewParams();
  }
  
  /**
   * setVideoViewSize mutates the params objects in place; setting them again makes the views take
   * the new margins, and postInvalidate asks for a redraw.
   */
  public void setViewParams(){
  	if (mCurrentVideoView != null) {
          mCurrentVideoView.setLayoutParams(mVideoViewLP);
      }
      if (mSubtitleView != null) {
          mSubtitleView.setLayoutParams(mSubtitleViewLP);
      }
      this.postInvalidate();
  }

  /**
   * Stores the sizing options, then recomputes and applies the margins; pass -1 for both layout
   * sizes to use the view's measured size.
   */
  public void setScreenPercent(int pScencent, int scaleType, int scaleLayoutWidth,
          int scaleLayoutHeight) {
      LG.d(TAG, "setScreenPercent percent : " + pScencent);
      this.screenPercent = pScencent;
      this.scaleType = scaleType;
      this.scaleLayoutWidth = scaleLayoutWidth;
      this.scaleLayoutHeight = scaleLayoutHeight;
      setVideoViewSize(screenPercent);
      setViewParams();
  }
  
  /**
   * Starts hidden with tag "show", meaning a pause advert arriving later may be displayed;
   * setPauseAdvertShowProcess switches the tag and onPlayProcess resets it.
   */
  private void initPausedAdvert() {
    LG.d(TAG, "initPausedAdvert.");
    if (null == mPauseAdvertView) {
        mPauseAdvertView = new PauseAdvertView(AppContext.getInstance().getContext());
        mPauseAdvertView.setTag("show");
        mPauseAdvertView.setVisibility(View.GONE);
    }
  }

  private void setAdvertCountDownRes() {
    if (mCountDownView != null) {
      mCountDownView.setBackgroundColor(Color.parseColor("#000000"));
    }
  }

  /**
   * Hides and closes the countdown first, then reports the ad end and clears ad state in
   * AdvertManager; an exception from that reporting is printed and swallowed, leaving the view
   * already hidden.
   */
  public void updateCountDownComplete() {
    if (this.mCountDownView == null) {
      return;
    }
    LG.d(TAG, "updateCountDownComplete.");
    this.mCountDownView.setVisibility(View.GONE);
    this.mCountDownView.close();
    try {
		AdvertManager.getInstance().sendODDAdvert();
      AdvertManager.getInstance().aliEndDisposeAdvert(AdvertManager.getInstance().getAdvertLength(), 2);
      AdvertManager.getInstance().clearTrueViewAdvert();
      AdvertManager.getInstance().release();
      Track4AD.adEndPlaySystemTotalTime();
	} catch (Exception e) {
		e.printStackTrace();
	}
  }

  /**
   * extra is the remaining time in milliseconds and is shown as whole seconds. The small-player
   * branch never allows skipping and never shows the detail link; the full branch shows a skip
   * countdown or skip text for TrueView ads and shows the detail link when AdvertManager allows it
   * at position current.
   */
  public void updateCountDown(int type, int extra, int current) {
    if (this.mCountDownView == null) {
      LG.e(TAG, " updateCountDown is null.");
      return;
    }
    boolean isSmall = PlayerSettings.getPlayerIsSmall();
    // Integer division truncates: 15999 ms shows 15.
    int num = extra / 1000;
      LG.d(TAG, "updateCountDown type : " + type + " ,extra : " + extra + " ,showTime : " + num
              + " ,current : " + current + " ,isSmall : " + isSmall);
    // In the small player a TrueView ad gets close text of type 0 with an empty label and no VIP
    // button; other ads hide the close text and show the VIP button only to non-VIP users.
    if (isSmall) {
        if (AdvertManager.getInstance().isTrueViewAdvert()) {
            mCountDownView.showAdCloseText(0, 0, "");
            if (AdvertDetailVipSwitch.isEnabled()) {
            	this.mCountDownView.setAdvertDetailVisibility(View.GONE);
            	this.mCountDownView.setAdvertVipVisibility(isSmall, View.GONE);
            }
        } else {
            mCountDownView.hideAdCloseText();
            if (AdvertDetailVipSwitch.isEnabled()) {
            	this.mCountDownView.setAdvertDetailVisibility(View.GONE);
            	if (!AdvertManager.getInstance().getIsVip()) {
            		this.mCountDownView.setAdvertVipVisibility(isSmall, View.VISIBLE);
				} else {
            		this.mCountDownView.setAdvertVipVisibility(isSmall, View.GONE);
				}
            }
        }
        this.mCountDownView.showAdCountDownText(num);
    } else {
        if (AdvertManager.getInstance().isTrueViewAdvert()) {
          // Once the position passes the skip point, type 2 shows the skip label; before it, type
          // 1 shows a seconds countdown with the waiting label.
          if (AdvertManager.getInstance().canCloseTrueViewAdvert(current)) {
            LG.d(TAG, "updateCountDown closeTrueView can close state.");
            mCountDownView.showAdCloseText(
                    2,
                    0,
                    AdvertManager.getInstance().impSkipTx2);
          } else {
            LG.d(TAG, "updateCountDown closeTrueView Counting state.");
            // Seconds until skipping: with impSkipT 5000 and current 1200, (5000 - 1200) / 1000
            // gives 3.
            int countDown = (AdvertManager.getInstance().impSkipT - current)
                    / 1000;
            mCountDownView.showAdCloseText(
                    1,
                    countDown,
                    AdvertManager.getInstance().impSkipTx1
            );
          }
        } else {
        	mCountDownView.hideAdCloseText();
        }
        // The detail and VIP buttons are only managed while AdvertDetailVipSwitch is enabled;
        // otherwise their visibility is left as it was.
        if (AdvertDetailVipSwitch.isEnabled()) {
    		if (AdvertManager.getInstance().getIsShowAdvertDetail(current)) {
    			this.mCountDownView.setAdvertDetailVisibility(View.VISIBLE);
        	} else {
        		this.mCountDownView.setAdvertDetailVisibility(View.GONE);
        	}
        	if (!AdvertManager.getInstance().getIsVip()) {
        		this.mCountDownView.setAdvertVipVisibility(isSmall, View.VISIBLE);
			} else {
        		this.mCountDownView.setAdvertVipVisibility(isSmall, View.GONE);
			}
        }
        this.mCountDownView.showAdCountDownText(num);
    }
    // Shown after its content is set; exposure is reported with the whole-second count on every
    // update.
    this.mCountDownView.setVisibility(View.VISIBLE);
    AdvertManager.getInstance().sendExposedPointAdvert(num);
    Track4AD.adStartPlaySystemTotalTime();
  }

  /**
   * Packs the three arguments at fixed indices, which EventHandleMessageg checks before use; does
   * nothing after release because myHandler is null.
   */
  @Override
  public void onPause(
		  AdInfo pauseOAD, 
          Bitmap imageBitmap, 
		  PauseAdvertView.PauseAdvertListener listener) {
      if (null != myHandler) {
          ArrayList<Object> params=new ArrayList<Object>();
          params.add(0, pauseOAD);
          params.add(1, imageBitmap);
          params.add(2, listener);
          Message msg = myHandler.obtainMessage();
          msg.what = EVENT_PAUSE_PROCESS;
          msg.obj = params; 
          msg.sendToTarget();
      }
  }
  
  /**
   * Needs both the ad info and the bitmap. The image is set even when it stays hidden, so a later
   * setPauseAdvertShow(true) can reveal it; it is shown only when the tag is "show" and the player
   * is not small, with the impression reported only then. The listener hears the outcome and
   * exceptions are swallowed.
   */
  private void onPauseProcess(
          AdInfo pauseOAD, 
          Bitmap imageBitmap, 
          PauseAdvertView.PauseAdvertListener listener){
      LG.d(TAG, "setPauseAdvertShowProcess ");
      if (pauseOAD == null || imageBitmap == null) {
          LG.e(TAG, "setPauseAdvertShowProcess error.");
          return;
      }
      try {
          if (mPauseAdvertView != null){
        	  
        	  AdvertManager.getInstance().initPauseOADInfo(pauseOAD);
        	  mPauseAdvertView.setContainerViewWH(mVideoLayoutWidth, mVideoLayoutHeight);
              boolean isAllowShow = "show".equals((String) mPauseAdvertView.getTag()) && !PlayerSettings.getPlayerIsSmall();
              mPauseAdvertView.setPauseAdvertImage(imageBitmap);
              if (isAllowShow) {
                  mPauseAdvertView.setVisibility(View.VISIBLE);
                  AdvertManager.getInstance().sendPauseADSUS();
              } else {
                  mPauseAdvertView.setVisibility(View.GONE);
              }
              if (null != listener) {
                  listener.onVisibilityChanged(isAllowShow);
              }
              LG.d(TAG, "onPause advert isShow : " + isAllowShow);
          }
      } catch (Exception e) {
      }
  }
  
  /**
   * Hides the countdown and clears TrueView state; unlike updateCountDownComplete it neither
   * closes the view nor reports the ad end.
   */
  public void close() {
    if (mCountDownView != null) {
      mCountDownView.setVisibility(View.GONE);
    }
    AdvertManager.getInstance().clearTrueViewAdvert();
  }
  
  /**
   * Forwards display parameters and drawable size to the pause advert view; no-op once released.
   */
  public void setPauseAdvertParams(
		  PauseAdvertShowParams params,
		  int drawableWidth,
		  int drawableHeight) {
      if (mPauseAdvertView != null){
          LG.d(TAG, "setPauseAdvertParams w : " + drawableWidth + " ,h" + drawableHeight);
    	  mPauseAdvertView.setPauseAdvertParams(params,drawableWidth,drawableHeight);
      }
  }

  /**
   * Posts the request so the view change runs on the handler's thread; the flag travels as arg1 1
   * or 0.
   */
  public void setPauseAdvertShow(boolean isShow, PauseAdvertView.PauseAdvertListener listener){
      LG.d(TAG, "setPauseAdvertShow isShow: " + isShow);
      if (null != myHandler) {
    	  Message msg = myHandler.obtainMessage();
          msg.what = EVENT_PAUSE_SHOW_PROCESS;
          msg.arg1 = isShow ? 1 : 0;
          msg.obj = listener;
          msg.sendToTarget();
      }
  }
  
  /**
   * The tag is written first so that a later onPauseProcess respects this request. A show request
   * takes effect, and notifies, only when the view is hidden and already holds a bitmap; otherwise
   * the tag still becomes "show" silently. A hide request always hides and notifies.
   */
  private void setPauseAdvertShowProcess(boolean isShow,
                                         PauseAdvertView.PauseAdvertListener listener) {
      LG.d(TAG, "setPauseAdvertShowProcess ");
      
      try {
          if (mPauseAdvertView != null) {
              mPauseAdvertView.setTag(isShow ? "show" : "hide");
              if (isShow && mPauseAdvertView.getVisibility() != View.VISIBLE && hasPauseAdvertBitmap()) {
            	  mPauseAdvertView.setVisibility(View.VISIBLE);
                  if (null != listener) {
                      listener.onVisibilityChanged(isShow);
                  }
              } else if (!isShow) {
            	  mPauseAdvertView.setVisibility(View.GONE);
                  if (null != listener) {
                      listener.onVisibilityChanged(isShow);
                  }
              }
          }
      } catch (Exception e) {
          e.printStackTrace();
      }
  }

  /**
   * False when there is no pause advert view.
   */
  public boolean hasPauseAdvertBitmap() {
      return (mPauseAdvertView != null ? mPauseAdvertView.getPauseAdvertImageViewHasBitmap() : false);
  }

  /**
   * Posts the listener so onPlayProcess runs on the handler's thread; no-op after release.
   */
  @Override
  public void onPlay(PauseAdvertView.PauseAdvertListener listener) {
      if (null != myHandler) {
		  Message msg = myHandler.obtainMessage();
          msg.what = EVENT_PLAY_PROCESS;
          msg.obj = listener;
          msg.sendToTarget();
      }
  }

  /**
   * Closes the pause advert, resets the tag to "show" so the next pause may display an advert,
   * reports the ad end and tells the listener it is hidden; exceptions are swallowed.
   */
  public void onPlayProcess(PauseAdvertView.PauseAdvertListener listener) {
      try {
          if (mPauseAdvertView != null) {
        	  mPauseAdvertView.closePauseAdvert();
              mPauseAdvertView.setTag("show");
              AdvertManager.getInstance().sendPauseADSUE();
              if (null != listener) {
                  listener.onVisibilityChanged(false);
              }
              LG.d(TAG, "onPause advert close ");
          }
      } catch (Exception e) {
      }
  }
  
  /**
   * Null before the first onBuild and after release.
   */
  public SurfaceView getSurfaceView() {
    return mCurrentVideoView;
  }

  /**
   * The flag is autoboxed into obj; EventHandleMessageg unboxes it, treating null as false.
   */
  @Override
  public void waterMarkEnable(boolean enable){
      if (null != myHandler) {
		  Message msg = myHandler.obtainMessage();
          msg.what = EVENT_WATER_MART_PROCESS;
          msg.obj = enable;
          msg.sendToTarget();
      }
  }
  
  /**
   * Enabling resolves the drawable by name in the app package on every call and shows it; enabling
   * with no name leaves visibility unchanged, while disabling always hides.
   */
  private void waterMarkEnableProcess(boolean enable) {
      LG.d(TAG, "waterMarkEnableProcess ");
      try {
          if (this.mWaterMarkerView != null) {
              if (enable) {
              	if (!TextUtils.isEmpty(this.mWaterMarkResName)) {
                  	mWaterMarkerView.setImageResource(AppContext.getInstance().getContext().getResources().getIdentifier(this.mWaterMarkResName, "drawable", AppContext.getInstance().getContext().getPackageName()));
                  	mWaterMarkerView.setVisibility(View.VISIBLE);
              	}
              } else {
            	  mWaterMarkerView.setVisibility(View.GONE);
              }
          }
      } catch (Exception e) {
      }
  }

  /**
   * Fits the video into percent of the layout and centers it with margins. Example: layout
   * 1920x1080, percent 100, video 640x480, default scaleType: width 1920 gives height 1440, which
   * exceeds 1080, so height becomes 1080 and width 640 * 1080 / 480 = 1440, giving left and right
   * margins of 240 and top and bottom margins of 0.
   */
  public void setVideoViewSize(int percent) {
      if (mCurrentVideoView == null) {
          LG.e(TAG, " mCurrentVideoView is null.");
          return;
      }
      int leftMargin = 0;
      int topMargin = 0;
      int rightMargin = 0;
      int bottomMargin = 0;
      mVideoLayoutWidth = getWidth();
      mVideoLayoutHeight = getHeight();
      LG.d(TAG, "LayoutWidth : " + mVideoLayoutWidth + " ,LayoutHeight : "
              + mVideoLayoutHeight + " ,VideoWidth : " + mVideoWidth
              + " ,VideoHeight : " + mVideoHeight + " ,percent : " + percent
              + " ,scaleType : " + scaleType);
      int showWidth = 0;
      int showHeight = 0;
      int screenHeight;
      int screenWidth;

      if (percent != -1) {
          if (mVideoWidth == 0 || mVideoHeight == 0) {

          } else {
              if (scaleLayoutWidth != -1 && scaleLayoutHeight != -1) {
                  mVideoLayoutWidth = scaleLayoutWidth;
                  mVideoLayoutHeight = scaleLayoutHeight;
              }
              // Integer math: 1080 * 80 / 100 gives 864.
              screenHeight = mVideoLayoutHeight * percent / 100;
              screenWidth = mVideoLayoutWidth * percent / 100;
              if (scaleType == 1) {
                  showWidth = screenWidth;
                  // Height follows the width at 16:9 and is not clamped: width 1920 gives 1080.
                  showHeight = (int) (9f * showWidth / 16f);
                  LG.d(TAG, " showWidth > showHeight : " + showWidth
                          + " ,showHeight : " + showHeight + " ,scaleType : "
                          + scaleType);
              } else if (scaleType == 2) {
                  showHeight = screenHeight;
                  // Width follows the height at 4:3 and is not clamped: height 1080 gives 1440.
                  showWidth = (int) (4f * showHeight / 3f);
                  LG.d(TAG, " showHeight > showWidth : " + showWidth
                          + " ,showHeight : " + showHeight + " ,scaleType : "
                          + scaleType);
              } else {
                  showWidth = screenWidth;

                  // Keeps the video's aspect ratio; mVideoWidth and mVideoHeight are non-zero here
                  // because the zero case was excluded above.
                  showHeight = mVideoHeight * showWidth / mVideoWidth;
                  if (showHeight > screenHeight) {
                      showHeight = screenHeight;
                      showWidth = mVideoWidth * showHeight / mVideoHeight;
                      LG.d(TAG, " showHeight > resizeScreenHeight showWidth : "
                              + showWidth + " ,showHeight : " + showHeight
                              + " ,scaleType : " + scaleType);
                  }
              }
              LG.d(TAG, "showWidth : " + showWidth + " ,showHeight : "
                      + showHeight + " ,resizeWidth : " + screenWidth
                      + " ,resizeHeight : " + screenHeight);
              // left、top、right、bottom
              topMargin = (mVideoLayoutHeight - showHeight) / 2;
              bottomMargin = topMargin;
              leftMargin = (mVideoLayoutWidth - showWidth) / 2;
              rightMargin = leftMargin;

          }
      }

      LG.d(TAG, "topMargin : " + topMargin + " ,bottomMargin : " + bottomMargin
              + " ,leftMargin : " + leftMargin + " ,rightMargin : "
              + rightMargin);
      mVideoViewLP.setMargins(leftMargin, topMargin, rightMargin,
                              bottomMargin);

      // Subtitles get the same margins so they stay inside the shown video frame.
      this.mSubtitleViewLP.setMargins(leftMargin + SUBTITLE_MARGIN_LEFT_RIGHT, topMargin,
              rightMargin + SUBTITLE_MARGIN_LEFT_RIGHT, bottomMargin);

      // A YoukuVideoView is resized only when the player is a YoukuPlayer; a SystemVideoView
      // always gets the source video size instead.
      if (mCurrentVideoView instanceof YoukuVideoView) {
    	  if (mBasePlayer != null
    			  && mBasePlayer instanceof YoukuPlayer) {
    		  mCurrentVideoView.setYoukuSurfaceViewSize(leftMargin, topMargin, showWidth, showHeight);
    	  }
      } else if (mCurrentVideoView instanceof SystemVideoView) {
          // For one device brand the system surface also gets an explicit size 10 px smaller than
          // the scale layout each way, applied only when both results are positive, so unset -1
          // sizes skip it.
          if (Build.BRAND.equals("Tcl")) {
              int w = scaleLayoutWidth - 10, h = (scaleLayoutHeight) - 10;
              Log.d(TAG, "!!===!! w:" + (w) + " " + " h:" + h
                      + "  mVideoWidth:" + mVideoWidth + "  mVideoHeight:"
                      + mVideoHeight);
              if (w > 0 && h > 0) {

                  ViewGroup.LayoutParams params = mCurrentVideoView.getLayoutParams();
                  params.width = w;
                  params.height = h;
                  mCurrentVideoView.setLayoutParams(params);
              }
          }
          mCurrentVideoView.setSystemSurfaceViewSize(mVideoWidth, mVideoHeight);
      }
  }
  
  /**
   * Sets the bitmap and the requested visibility; an exception while doing so is printed and
   * swallowed.
   */
  public void showLoadingPageView(Bitmap bp, int visibility){
      if(loadingPageView != null){
          try {
              loadingPageView.setImageBitmap(bp);
              loadingPageView.setVisibility(visibility);
          } catch (Exception e) {
              e.printStackTrace();
          }
      }
  }

  /**
   * Releases the advert views, then drops every reference; afterwards the posting methods, sizing
   * and subtitle calls all return early because their fields are null.
   */
  public void release(){
      LG.d(TAG, "YoukuScreenView release");
      if (mPauseAdvertView != null) {
          mPauseAdvertView.release();
      }
      if (mCountDownView != null) {
          mCountDownView.uninit();
      }
      mInnerText = null;
      mWaterMarkerView = null;
      mPauseAdvertView = null;
      mCountDownView = null;
      mSubtitleView = null;
      mCurrentVideoView = null;
      mBasePlayer = null;

      myHandler = null;
      
      loadingPageView = null;
  }

  /**
   * Created with the no-argument Handler constructor, so it uses the looper of the thread that
   * constructs the view; the weak reference lets the view be collected while messages are pending,
   * and messages are dropped once it is gone.
   */
  static class ScreenHandler extends Handler {
      private WeakReference<YoukuScreenView> viewRef;

      public ScreenHandler(YoukuScreenView view) {
          viewRef = new WeakReference<>(view);
      }

      @Override
      public void handleMessage(Message msg) {
          super.handleMessage(msg);
          YoukuScreenView view = viewRef.get();
          if (view != null) {
              view.EventHandleMessageg(msg);
          }
      }
  }

}
