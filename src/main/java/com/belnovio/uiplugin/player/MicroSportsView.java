/*
 * Runs a workout session beside the main player: an optional tip, a loading view, a muted sports
 * clip with live counters, and a result page with statistics, an ad image and a share QR code. The
 * session moves through mViewState: -1 idle, 0 waiting to start, 1 loading, 2 playing, 3 result.
 * willShowSports leads to showSportsView, which builds a side panel and an overlay from two
 * ViewCreater layouts and resolves a video path, either directly or through a parser callback.
 * createPlayer and the player callbacks (onCreateSurfaceView, onPlayerPlay) lead to
 * showPlayingView, which starts a WorkThread that polls the position once a second and posts UI
 * updates to the main handler. doneSports shows the result page, and finishSports, reset or
 * destory tear everything down. The fields are shared between the main thread, the worker thread
 * and background and parser callbacks, and the handlers guard against nulled fields after
 * teardown.
 */
package com.belnovio.uiplugin.player;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.net.util.RemoteCache;
import com.belnovio.android.player.Anchor3JNILib;
import com.belnovio.android.player.BasePlayer;
import com.belnovio.android.player.OnPlayerEventListener;
import com.belnovio.android.player.PlayerConst;
import com.belnovio.android.plugin.IUIPluginCallback;
import com.belnovio.android.util.MD5Util;
import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.belnovio.uiplugin.UIPluginDelegate;
import com.belnovio.uiplugin.UIPluginLog;
import com.belnovio.uiplugin.UIResourceManager;
import com.belnovio.uiplugin.ViewCreater;

import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * Receives player callbacks as an OnPlayerEventListener and, as an MRObserver, the
 * "notify_playevent" messages it registers for in createPlayer. One instance serves several
 * sessions: reset and finishSports return it to the idle state.
 */
public class MicroSportsView implements OnPlayerEventListener, MRObserver{
	private Context mContext = null;
	private final String LOG_TAG = "MicroSportsView";
	private UIResourceManager mUIResources = null;
	
	/**
	 * The side panel built from playersports_layout.xml; mOverlayCreater holds the small overlay
	 * built from playersports_overlay_layout.xml. Most view code treats a session as built only
	 * when both are non-null.
	 */
	private ViewCreater mViewCreater = null;
	private ViewCreater mOverlayCreater = null;
	
	/**
	 * Tip image slid in at the top right while an automatic start waits its 5 seconds; removed by
	 * showSportsView, onBackPressed, reset or finishSports.
	 */
	private ImageView mWillShowTipView = null;
	
	/**
	 * Map describing the main video, read for error logs and for the result upload ("vid",
	 * "title", "videoTitle", "mid", "collectionTitle", "episodeTitle"). setVideoInfo replaces it
	 * only while no session is active.
	 */
	private Map<String, Object> mVideoInfo;
	
	public enum ViewMode{
		Normal,
		Overlay;
		
		/**
		 * Maps the stored config value to a mode: 1 gives Overlay, and any other value, such as 0
		 * or 5, gives Normal.
		 */
		public static ViewMode toViewMode(int original) {
			return original == 1 ? Overlay : Normal;
		}
	}
	
	/**
	 * Blocks a second willShowSports while a session is pending or shown; cleared by
	 * onBackPressed, finishSports and reset.
	 */
	private boolean mShowing = false;
	/**
	 * True from willShowSports until showSportsView starts or back is pressed. The delayed
	 * automatic start checks it, so clearing it cancels that start.
	 */
	private boolean mWillShowSports = false;
	private BasePlayer mPlayer = null;
	private String mVideoPath = null;
	private boolean mFocused = false;
	/**
	 * -1 idle, 0 waiting to start, 1 loading (start layout with a spinner), 2 playing, 3 result
	 * page. Many callbacks check it so that they act only in the state they expect.
	 */
	private int mViewState = -1;
	private WorkThread mThread = null;
	/**
	 * Whether the side panel's playing area shows its data layout (true) or its bar layout;
	 * flipped by changePlayingView and read by WorkThread to time the next flip.
	 */
	private boolean mIsPlayingDataShowing = false;
	private SportsVideo mVideo = null;
	/**
	 * Playback position in seconds as corrected by WorkThread.fixPosition. It is written on the
	 * worker thread and read on the main thread.
	 */
	private int mCurrentPos = 0;
	/**
	 * Session stamp: showSportsView sets it to the current time and reset and finishSports set it
	 * to 0. Each ParseCallback compares the value it captured with this one, so results from an
	 * older session are dropped.
	 */
	private long mKey = System.currentTimeMillis();
	
	private ViewMode mViewMode = ViewMode.Normal;
	private Handler mMainHandler = null;
	
	/**
	 * The player's surface, kept so that swtichMode can move it into the VideoView of the other
	 * layout; closePlayer clears it.
	 */
	private SurfaceView mSurfaceView = null;
	
	public MicroSportsView(Context context, UIResourceManager resouces, Handler mainHandler) {
		mContext = context;
		mUIResources = resouces;
		mMainHandler = mainHandler;
		
		// Starts in the mode that finishSports last saved, with 0 (Normal) as the default.
		int viewMode = BaseSetting.getConfigInt("config_sports_viewmode", 0);
		mViewMode = ViewMode.toViewMode(viewMode);
		SportsLog.getInstance().setViewMode(mViewMode);
		
		Utility.LogD(LOG_TAG, "create MicroSportsView");
	}
	
	/**
	 * Final teardown. mContext, mUIResources and mMainHandler are nulled before the thread and
	 * player stop, so any posted runnable or late callback that checks these fields returns early.
	 * The finish status is logged only if the session got past the waiting state (mViewState > 0).
	 */
	public void destory() {
		if(mViewState > 0) {
			SportsLog.getInstance().setStatus(mVideoInfo, null, SportsLogStatus.FinishSports_Destory);
		}
		
		AdManager.endAd();
		mAdImageView = null;
		
		mContext = null;
		mUIResources = null;
		mMainHandler = null;
		
		mVideo = null;
		mWillShowTipView = null;
		
		if (mViewCreater != null) {
			mViewCreater.destory();
			mViewCreater = null;
		}
		
		if (mOverlayCreater != null) {
			mOverlayCreater.destory();
			mOverlayCreater = null;
		}
		
		mVideoPath = null;
		
		if (mThread != null) {
			mThread.finish();
			mThread = null;
		}
		
		mVideoInfo = null;
		
		closePlayer();
	}
	
	/**
	 * Accepted only while idle (mViewState < 0). During a session the call is logged as
	 * WrongViewState and the old map stays in place, so the logs and the upload keep describing
	 * the video the session started with.
	 */
	public void setVideoInfo(Map<String, Object> videoInfo) {
		if(mViewState >= 0) {
			if(UIPluginDelegate.getInstance() != null) {
				UIPluginLog.logError(UIPluginDelegate.getInstance().getVersion(), 0, mVideoInfo, SportsErrorCode.WrongViewState.ordinal(), "mViewState="+mViewState+" (setVideoInfo)");
			}
		} else {
			mVideoInfo = videoInfo;
		}
	}
	
	/**
	 * Returns to idle without restoring the controller margin, saving the view mode or finishing
	 * SportsLog, all of which finishSports does. The two pending runnables are removed so that the
	 * result page swap and the 60 second auto finish cannot fire after the reset.
	 */
	public void reset() {
		mVideoPath = null;
		closePlayer();
		if (mThread != null) {
			mThread.finish();
			mThread = null;
		}
		
		AdManager.endAd();
		mAdImageView = null;
		if(mWillShowTipView != null && mWillShowTipView.getParent() != null)
			((ViewGroup) mWillShowTipView.getParent()).removeView(mWillShowTipView);
		mWillShowTipView = null;
		
		if(mMainHandler != null) {
			mMainHandler.removeCallbacks(mChangeResultRunnable);
			mMainHandler.removeCallbacks(mAutoFinishSports);
		}
		
		if(mViewCreater != null) {
			mViewCreater.destory();
			mViewCreater = null;
		}
		
		if(mOverlayCreater != null) {
			mOverlayCreater.destory();
			mOverlayCreater = null;
		}
		
		mShowing = false;
		mFocused = false;
		mViewState = -1;
		// A zero key no longer matches the stamp captured by any outstanding ParseCallback, so
		// late parse results are ignored.
		mKey = 0;
		mVideo = null;
		mCurrentPos = 0;
	}
	
	/**
	 * Picks the creater that matches the mode in use, so lookups by name find the views the user
	 * sees; it can return null between sessions.
	 */
	private ViewCreater getCurrentViewCreater() {
		return mViewMode == ViewMode.Overlay ? mOverlayCreater : mViewCreater;
	}
	
	public boolean isOverlay() {
		return mViewMode == ViewMode.Overlay;
	}
	
	/**
	 * Switches a shown session between the side panel and the overlay, as showSportsView lays
	 * them out; the sports video's surface moves into the VideoView of the new mode.
	 */
	public void swtichMode() {
		// Needs both layouts, because the mode switch shows one root and hides the other.
		if(mViewCreater == null || mOverlayCreater == null || mContext == null || mMainHandler == null || mUIResources == null)
			return;
		
		// The overlay root was added into the player's controller FrameLayout by showSportsView,
		// so its parent is the view whose right margin makes room for the side panel. It is null
		// if the overlay was never attached.
		ViewGroup controllerView = (ViewGroup) mOverlayCreater.getRootView().getParent();
		if(controllerView == null)
			return;
		
		mViewMode = isOverlay() ? ViewMode.Normal : ViewMode.Overlay;
		SportsLog.getInstance().setViewMode(mViewMode);
		
		FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) controllerView.getLayoutParams();
		if(mViewMode == ViewMode.Overlay) {
			mOverlayCreater.getRootView().setVisibility(View.VISIBLE);
			mViewCreater.getRootView().setVisibility(View.GONE);
			// Overlay mode lets the controller span the full width. Normal mode sets a right
			// margin of getSize(384), the same width the side panel was added with, so the video
			// ends where the panel begins.
			p.rightMargin = 0;
			
			ObserverManager.getInstance().notify("notify_playerpanelview_dismiss", null, null);
		} else {
			mOverlayCreater.getRootView().setVisibility(View.GONE);
			mViewCreater.getRootView().setVisibility(View.VISIBLE);
			p.rightMargin = mUIResources.getSize(384);
		}
		controllerView.setLayoutParams(p);
		
		if(mSurfaceView != null) {
			ViewGroup parent = (ViewGroup) mSurfaceView.getParent();
			View videoView = getCurrentViewCreater().findViewByName("VideoView");
			// A view can have only one parent, so the surface is detached from its old VideoView
			// before it is added to the new one; nothing is done if it already sits in the target.
			if(videoView != null && parent != videoView) {
				if(parent != null)
					parent.removeView(mSurfaceView);
				((LinearLayout) videoView).addView(mSurfaceView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			}
		}
		
		// Passing false redraws the current state in the new layout without refilling the result
		// data or requesting a new ad, which only happen on the first entry into state 3.
		onViewStateChanged(false);
		
		// Listeners recompute the video aspect after the margin change; the request is posted 100
		// ms later on the main handler.
		mMainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ObserverManager.getInstance().notify("notify_pup_setvideoaspect", null, null);
			}
		}, 100);
	}
	
	/**
	 * Starts a session for the given video. A manual start shows the views at once. An automatic
	 * start slides in a tip and starts 5 seconds later unless onBackPressed cancels it. A null
	 * video is logged as InvalidData and changes no state. Each accepted call adds one to the
	 * video's playTimes.
	 */
	public void willShowSports(SportsVideo video, boolean manual) {
		if(mShowing || mUIResources == null || mContext == null || mMainHandler == null)
			return;
		
		mVideo = video;
		if(mVideo == null) {
			if(UIPluginDelegate.getInstance() != null) {
				UIPluginLog.logError(UIPluginDelegate.getInstance().getVersion(), 0, mVideoInfo, SportsErrorCode.InvalidData.ordinal(), "SportsVideo is null (willShowSports)");
			}
			return;
		}
		
		mVideo.playTimes++;
		mViewState = 0;
		mShowing = true;
		mWillShowSports = true;
		Utility.LogD(LOG_TAG, "willShowSports");
		
		// Saves the start time in whole seconds; for example 12345678 ms is stored as "12345".
		BaseSetting.setConfig("config_showsports_time", String.valueOf(System.currentTimeMillis()/1000));
		
		if(manual) {
			SportsLog.getInstance().setStatus(mVideoInfo, mVideo, SportsLogStatus.StartSports_Manual);
			showSportsView(true);
		} else {
			SportsLog.getInstance().setStatus(mVideoInfo, mVideo, SportsLogStatus.WillShowSports);
			
			FrameLayout parentView = null;
			// The context must be an Activity. The tip goes into the window's content view, and
			// only when that view is a FrameLayout.
			View root = ((Activity)mContext).findViewById(android.R.id.content);
			if(root != null) {
				if(root instanceof FrameLayout)
					parentView = (FrameLayout) root;
			}
			
			if(parentView != null) {
				mWillShowTipView = new ImageView(mContext);
				mUIResources.setImage(mWillShowTipView, "demo_tip.png");
				FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(mUIResources.getSize(456), mUIResources.getSize(90));
				param.gravity = Gravity.RIGHT;
				param.topMargin = mUIResources.getSize(60);
				
				parentView.addView(mWillShowTipView, param);
				
				// Relative x from 1 to 0 of the view's own width, so the tip slides in from just
				// beyond its right edge over 200 ms.
				TranslateAnimation aniIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
				aniIn.setDuration(200);
				
				mWillShowTipView.startAnimation(aniIn);
				
				// Rechecks mWillShowSports when the 5 seconds have passed, so a back press or a
				// manual start in the meantime prevents a second start.
				mMainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(mWillShowSports) {
							SportsLog.getInstance().setStatus(mVideoInfo, mVideo, SportsLogStatus.StartSports_Auto);
							showSportsView(false);
						}
					}
				}, 5000);
			}
		}
	}

	/**
	 * Focus is offered only on the playing page (Done button) and the result page (Finish button).
	 */
	public boolean canFocused() {
		return mViewCreater != null && (mViewState == 2 || mViewState == 3);
	}
	
	/**
	 * Selects both buttons; handleKeyEvent clicks whichever one belongs to the current state.
	 */
	public void focused() {
		if(mViewCreater != null) {
			mFocused = true;
			
			Button button = (Button) mViewCreater.findViewByName("DoneButton");
			if(button != null)
				button.setSelected(true);
			
			Button finishButton = (Button) mViewCreater.findViewByName("FinishButton");
			if(finishButton != null)
				finishButton.setSelected(true);
		}
	}
	
	public void lostFocused() {
		if(mViewCreater != null) {
			mFocused = false;
			
			Button button = (Button) mViewCreater.findViewByName("DoneButton");
			if(button != null)
				button.setSelected(false);
			
			Button finishButton = (Button) mViewCreater.findViewByName("FinishButton");
			if(finishButton != null)
				finishButton.setSelected(false);
		}
	}
	
	public boolean isPlaying() {
		return mViewCreater != null && mViewState == 2;
	}
	
	public boolean isWorking() {
		return mViewState >= 0;
	}
	
	public int getViewState() {
		return mViewState;
	}
	
	public SportsVideo getSportsVideo() {
		return mVideo;
	}
	
	/**
	 * While focused, every D-pad and Enter event, down or up, is consumed so it does not reach the
	 * player behind. Actions run on ACTION_UP only: center or Enter clicks Done in state 2 or
	 * Finish in state 3, and left gives up focus. Without focus it returns false and the caller
	 * handles the key.
	 */
	public boolean handleKeyEvent(KeyEvent event) {
		boolean used = false;
		if(!mFocused || mViewCreater == null || mContext == null)
			return used;
		
		int keyCode = event.getKeyCode();
		int keyAction = event.getAction();
		
		if((keyCode == KeyEvent.KEYCODE_DPAD_DOWN
				|| keyCode == KeyEvent.KEYCODE_DPAD_UP
				|| keyCode == KeyEvent.KEYCODE_DPAD_LEFT
				|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
				|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER
				|| keyCode == KeyEvent.KEYCODE_ENTER)) {
			
			used = true;
			
			if((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && keyAction == KeyEvent.ACTION_UP) {
				if(mViewState == 2) {
					Button button = (Button) mViewCreater.findViewByName("DoneButton");
					if(button != null)
						button.performClick();				
				} else if(mViewState == 3) {
					Button finishButton = (Button) mViewCreater.findViewByName("FinishButton");
					if(finishButton != null)
						finishButton.performClick();
				}
			} else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT && keyAction == KeyEvent.ACTION_UP) {
				lostFocused();
			}
		}
		
		return used;
	}

	/**
	 * Consumes back only during the waiting period of an automatic start. It cancels the start,
	 * logs the cancel, slides the tip out and saves the cancel time in seconds. In any other case
	 * it returns false.
	 */
	public boolean onBackPressed() {
		if(!mWillShowSports || mContext == null)
			return false;
		
		SportsLog.getInstance().setStatus(mVideoInfo, null, SportsLogStatus.CancelWillShowSports);
		
		SportsLog.getInstance().finish();
		
		if(mWillShowTipView != null) {
			// The reverse of the entry slide: x goes from 0 to 1 of the view's width, so the tip
			// leaves to the right.
			TranslateAnimation aniOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
			aniOut.setDuration(200);
			aniOut.setAnimationListener(new TranslateAnimation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					// reset or finishSports may already have removed and nulled the tip before the
					// 200 ms animation ends.
					if (mWillShowTipView != null) {
						mWillShowTipView.clearAnimation();
						ViewGroup parent = (ViewGroup) mWillShowTipView.getParent();
						if(parent != null)
							parent.removeView(mWillShowTipView);
						mWillShowTipView = null;
					}
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			mWillShowTipView.startAnimation(aniOut);
		}
		
		mWillShowSports = false;
		mShowing = false;
		
		mViewState = -1;
		
		BaseSetting.setConfig("config_cancelsports_time", String.valueOf(System.currentTimeMillis()/1000));
		
		return true;
	}
	
	/**
	 * Inflates both layouts for mVideo and fills the side panel's title color, item title and
	 * goal. If either root is missing, the error is logged and mViewCreater is dropped, which
	 * makes showSportsView stop at its next check.
	 */
	private void createView() {
		if(mContext == null || mUIResources == null || mVideo == null)
			return;
		
		mViewCreater = new ViewCreater(mContext, mUIResources.getFilePath("playersports_layout.xml"), mUIResources);
		mOverlayCreater = new ViewCreater(mContext, mUIResources.getFilePath("playersports_overlay_layout.xml"), mUIResources);
		
		if(mViewCreater.getRootView() == null || mOverlayCreater.getRootView() == null) {
			if(UIPluginDelegate.getInstance() != null) {
				UIPluginLog.logError(UIPluginDelegate.getInstance().getVersion(), mVideo.id, mVideoInfo, SportsErrorCode.InvalidView.ordinal(), "sportsView is null (showSportsView)");
			}
			mViewCreater.destory();
			mViewCreater = null;
		}else{
			TextView titleTextView = (TextView) mViewCreater.findViewByName("TitleTextView");
			if(titleTextView != null)
				titleTextView.setTextColor(Color.parseColor("#67cccb"));
			
			TextView playingItemTitleTextView = (TextView) mViewCreater.findViewByName("PlayingItemTitleTextView");
			if(playingItemTitleTextView != null) {
				playingItemTitleTextView.setText(mVideo.title);
			}
			
			TextView playingGoalTextView = (TextView) mViewCreater.findViewByName("PlayingGoalTextView");
			if(playingGoalTextView != null) {
				playingGoalTextView.setText(mVideo.goal);
			}
		}
	}
	
	/**
	 * Builds and attaches the views, then starts loading the clip. It runs only once per
	 * willShowSports: mWillShowSports must still be set and no creater may exist yet. The 100 ms
	 * delayed step shows the loading state and then takes videoUrl directly, or else hands pageUrl
	 * to the parser with a ParseCallback.
	 */
	private void showSportsView(final boolean manual) {
		if(mUIResources == null || mContext == null || mMainHandler == null)
			return;
		
		if(mVideo == null)
			return;
		
		if(!mWillShowSports || mViewCreater != null || mOverlayCreater != null)
			return;
		
		Utility.LogD(LOG_TAG, "showSportsView");
		
		// The state and the new mKey are set before the possible early returns below, so a
		// ParseCallback created later captures this session's stamp.
		mViewState = 1;
		mBakIndex = 0;
		mKey = System.currentTimeMillis();
		mWillShowSports = false;
		
		FrameLayout parentView = null;
		View root = ((Activity)mContext).findViewById(android.R.id.content);
		if(root != null) {
			if(root instanceof FrameLayout)
				parentView = (FrameLayout) root;
		}
		
		if(parentView == null)
			return;
		
		if(mWillShowTipView != null) {
			parentView.removeView(mWillShowTipView);
			mWillShowTipView = null;
		}
		
		createView();
		
		if(mViewCreater == null || mOverlayCreater == null)
			return;
		
		if(!manual) {
			BaseSetting.setConfig("config_sports_auto", "1");
			// An automatic start opens in overlay mode when the stored refusal count is exactly 2;
			// any other count keeps the saved mode.
			if(BaseSetting.getConfigInt("config_refusesports_times", 0) == 2) {
				mViewMode = ViewMode.Overlay;
			}
		}
		SportsLog.getInstance().setViewMode(mViewMode);
		
		if(parentView.getChildCount() == 0)
			return;
		
		FrameLayout controllerView = null;
		// The first child of the content view is taken to be the player's controller; without a
		// FrameLayout there the views are not attached.
		View child = parentView.getChildAt(0);
		if(child != null) {
			if(child instanceof FrameLayout)
				controllerView = (FrameLayout) child;
		}
		
		if(controllerView == null)
			return;
		
		// The overlay is a 390 by 390 box at the top right of the controller.
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(mUIResources.getSize(390), mUIResources.getSize(390));
		p.gravity = Gravity.RIGHT | Gravity.TOP;
		
		// Index 1 needs the controller to hold at least one child already; it places the overlay
		// after that first child in drawing order.
		controllerView.addView(mOverlayCreater.getRootView(), 1, p);
		
		// The side panel is a full-height strip getSize(384) wide on the right of the content
		// view; the controller's right margin is set to match in Normal mode.
		p = new FrameLayout.LayoutParams(mUIResources.getSize(384), FrameLayout.LayoutParams.MATCH_PARENT);
		p.gravity = Gravity.RIGHT;
		
		parentView.addView(mViewCreater.getRootView(), p);
		
		p = (FrameLayout.LayoutParams) controllerView.getLayoutParams();
		if(mViewMode == ViewMode.Overlay) {
			mOverlayCreater.getRootView().setVisibility(View.VISIBLE);
			mViewCreater.getRootView().setVisibility(View.GONE);
			p.rightMargin = 0;
			
			ObserverManager.getInstance().notify("notify_playerpanelview_dismiss", null, null);
		} else {
			mOverlayCreater.getRootView().setVisibility(View.GONE);
			mViewCreater.getRootView().setVisibility(View.VISIBLE);
			p.rightMargin = mUIResources.getSize(384);
		}
		
		mMainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showStartView();
				
				mBakIndex = 0;
				
				ObserverManager.getInstance().notify("notify_pup_setvideoaspect", null, null);
				
				// A path that was already set, for example by an earlier parse result, is not
				// replaced.
				if(mVideo != null && mVideoPath == null) {
					if(!Utility.stringIsEmpty(mVideo.videoUrl)) {
						mVideoPath = mVideo.videoUrl;
						Utility.LogD(LOG_TAG, "video has videoUrl");
						
						Utility.runInUIThread(new Runnable() {
							@Override
							public void run() {
								// Runs later on the UI thread, so the state is checked again; a
								// session that has moved on is logged as WrongViewState instead of
								// opening a player.
								if(mViewState == 1)
									createPlayer();
								else {
									if(UIPluginDelegate.getInstance() != null) {
										UIPluginLog.logError(UIPluginDelegate.getInstance().getVersion(), mVideo == null ? 0 : mVideo.id, mVideoInfo, SportsErrorCode.WrongViewState.ordinal(), "mViewState="+mViewState+" (createPlayer)");
									}
								}
							}
						});
					} else if(!Utility.stringIsEmpty(mVideo.pageUrl)) {
						Utility.LogD(LOG_TAG, "video has pageUrl");
						ObserverManager.getInstance().notify("notify_pup_parseurl", new ParseCallback(), mVideo.pageUrl);
					}
				}
			}
		}, 100);
	}
	
	/**
	 * Enters state 1 and tells listeners to refresh their settings with the sports tag before
	 * drawing the start layout.
	 */
	private void showStartView() {
		if(mViewCreater == null || mOverlayCreater == null || mContext == null)
			return;
		
		mViewState = 1;
		
		ObserverManager.getInstance().notify("notify_player_refreshsetting", null, PlayerConst.TAG_SPORTS);
		onViewStateChanged(true);
	}
	
	/**
	 * Shows the layout of the current state in the current mode's creater. stateChanged is true
	 * when entering a state and false when swtichMode redraws one; for state 3 it decides whether
	 * result data and the ad are created or only laid out again. If any of the four layouts is
	 * missing, it logs InvalidView and returns.
	 */
	private void onViewStateChanged(boolean stateChanged) {
		if(mViewCreater == null || mOverlayCreater == null || mContext == null || mMainHandler == null || mUIResources == null)
			return;
		
		View startLayout = getCurrentViewCreater().findViewByName("StartLayout");
		
		View loadingImageView = getCurrentViewCreater().findViewByName("LoadingImageView");
		
		View playingLayout = getCurrentViewCreater().findViewByName("PlayingLayout");
		
		View resultView = getCurrentViewCreater().findViewByName("ResultLayout");
		
		if(startLayout == null || loadingImageView == null || playingLayout == null || resultView == null) {
			if(UIPluginDelegate.getInstance() != null) {
				UIPluginLog.logError(UIPluginDelegate.getInstance().getVersion(), mVideo == null ? 0 : mVideo.id, mVideoInfo, SportsErrorCode.InvalidView.ordinal(), "layout is null (onViewStateChanged)");
			}
			return;
		}
		
		if(mViewState == 1) {
			resultView.setVisibility(View.GONE);
			playingLayout.setVisibility(View.GONE);
			startLayout.setVisibility(View.VISIBLE);
			
			// Spins the loading image around its center, one turn per 2000 ms at constant speed,
			// until a later state clears it.
			RotateAnimation ani = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			ani.setDuration(2000);
			LinearInterpolator lir = new LinearInterpolator();
			ani.setInterpolator(lir);
			ani.setRepeatCount(Animation.INFINITE);
			
			loadingImageView.startAnimation(ani);
		} else if(mViewState == 2) {
			loadingImageView.clearAnimation();
			startLayout.setVisibility(View.GONE);
			resultView.setVisibility(View.GONE);
			
			mIsPlayingDataShowing = false;
			playingLayout.setVisibility(View.VISIBLE);
			
			// Normal mode starts the playing page on the data layout with the bar hidden, which
			// matches the true flag set below.
			if(mViewMode != ViewMode.Overlay) {
				View playingBarView = mViewCreater.findViewByName("PlayingBarLayout");
				
				View playingDataView = mViewCreater.findViewByName("PlayingDataLayout");
				
				if(playingBarView == null || playingDataView == null)
					return;
				
				playingDataView.setVisibility(View.VISIBLE);
				playingBarView.setVisibility(View.GONE);
			}
			
			mIsPlayingDataShowing = true;
		} else if(mViewState == 3) {
			loadingImageView.clearAnimation();
			startLayout.setVisibility(View.GONE);
			playingLayout.setVisibility(View.GONE);
			resultView.setVisibility(View.VISIBLE);
			
			// Any pending swap is dropped here, so the timer is restarted from this point below.
			mMainHandler.removeCallbacks(mChangeResultRunnable);
			
			if(stateChanged) {
				updateResultData();
				String filePath = AdManager.startAd();
				if(filePath != null && mUIResources != null) {
					Bitmap bitmap = null;
					if(mOverlayCreater != null) {
						bitmap = Utility.getBitmap(filePath);
						if(bitmap != null) {
							RelativeLayout rootView = (RelativeLayout) mOverlayCreater.getRootView();
							FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootView.getLayoutParams();
							// The overlay root grows to getSize(1080) tall to hold the ad. The
							// result block becomes 342 by 330 with a 30 top margin, ending at 360,
							// which is the top margin given to the ad in showAdView.
							params.height = mUIResources.getSize(1080);
							rootView.setLayoutParams(params);
							
							View resultDataView = mOverlayCreater.findViewByName("ResultLayout");
							View resultDataLayout = (View) resultDataView.getParent();
							RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(mUIResources.getSize(342), mUIResources.getSize(330));
							p.addRule(RelativeLayout.CENTER_HORIZONTAL);
							p.topMargin = mUIResources.getSize(30);
							resultDataLayout.setLayoutParams(p);
							
							mAdImageView = new ImageView(mContext);
							mAdImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
							
							mAdImageWidth = bitmap.getWidth();
							mAdImageHeight = bitmap.getHeight();
							
							mAdImageView.setImageBitmap(bitmap);
						}
					}
					
					// An ad file that yields no bitmap, or an overlay that no longer exists,
					// clears the ad so that no empty ad view is shown.
					if(bitmap == null) {
						AdManager.clearAd();
					}
				}
			}
			
			showAdView();
			
			if(mViewMode == ViewMode.Overlay || mAdImageView != null)		//仅悬浮模式或有广告时切换
				mMainHandler.postDelayed(mChangeResultRunnable, 10*1000);		//10秒钟切换一次显示信息
			
			// Removing first makes the 60 second auto finish restart on each redraw of state 3
			// instead of adding a second timer.
			mMainHandler.removeCallbacks(mAutoFinishSports);
			mMainHandler.postDelayed(mAutoFinishSports, 60*1000);			//延时1分钟自动关闭结果页面
		}
	}
	
	/**
	 * Ad view and the bitmap's natural size, kept so that showAdView can scale it to a fixed width
	 * while keeping its aspect.
	 */
	private ImageView mAdImageView = null;
	private int mAdImageWidth;
	private int mAdImageHeight;
	
	/**
	 * Lays out the result page with the ad. The data and QR blocks always come from the overlay
	 * creater: in Overlay mode they are moved into the overlay's ResultLayout, and in Normal mode
	 * they are moved into the side panel's ResultLayout. The ad is placed under them in both
	 * cases. Any earlier slide on the two blocks is cleared first.
	 */
	private void showAdView() {
		if(mOverlayCreater == null || mAdImageView == null || mViewCreater == null || mUIResources == null)
			return;
		
		View resultDataView = mOverlayCreater.findViewByName("ResultDataLayout");
		
		View resultQRView = mOverlayCreater.findViewByName("ResultQRLayout");
		
		if(resultDataView == null || resultQRView == null)
			return;
		
		resultDataView.clearAnimation();
		resultQRView.clearAnimation();
		
		if(mViewMode == ViewMode.Overlay) {
			RelativeLayout resultLayout = (RelativeLayout) mOverlayCreater.findViewByName("ResultLayout");
			
			RelativeLayout rootView = (RelativeLayout) mOverlayCreater.getRootView();
			
			if(resultLayout == null || rootView == null)
				return;
			
			RelativeLayout parent = (RelativeLayout) resultDataView.getParent();
			
			if(resultLayout != parent) {
				if(parent != null)
					parent.removeView(resultDataView);
				
				resultLayout.addView(resultDataView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			}
			
			parent = (RelativeLayout) resultQRView.getParent();
			if(resultLayout != parent) {
				if(parent != null)
					parent.removeView(resultQRView);
				
				resultLayout.addView(resultQRView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			}
			parent = (RelativeLayout) mAdImageView.getParent();
			if(parent != null)
				parent.removeView(mAdImageView);
			
			// The width is fixed and the height follows the bitmap's aspect with integer division;
			// a 600 by 400 bitmap with w = 342 gives h = 400 * 342 / 600 = 228.
			int w = mUIResources.getSize(342);
			int h = mAdImageHeight * w / mAdImageWidth;
			
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(w, h);
			p.topMargin = mUIResources.getSize(360);
			p.addRule(RelativeLayout.CENTER_HORIZONTAL);
			
			rootView.addView(mAdImageView, p);
		} else {
			RelativeLayout resultLayout = (RelativeLayout) mViewCreater.findViewByName("ResultLayout");
			if(resultLayout == null)
				return;
			
			// Clears the side panel's own result children, so only the moved data and QR blocks
			// and the ad are shown there.
			resultLayout.removeAllViews();
			
			RelativeLayout parent = (RelativeLayout) resultDataView.getParent();
			
			if(resultLayout != parent) {
				if(parent != null)
					parent.removeView(resultDataView);
				
				RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(mUIResources.getSize(342), mUIResources.getSize(610));
				p.addRule(RelativeLayout.CENTER_HORIZONTAL);
				
				resultLayout.addView(resultDataView, p);
			}
			
			parent = (RelativeLayout) resultQRView.getParent();
			if(resultLayout != parent) {
				if(parent != null)
					parent.removeView(resultQRView);
				
				RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(mUIResources.getSize(342), mUIResources.getSize(610));
				p.addRule(RelativeLayout.CENTER_HORIZONTAL);
				
				resultLayout.addView(resultQRView, p);
			}
			
			parent = (RelativeLayout) mAdImageView.getParent();
			if(parent != null)
				parent.removeView(mAdImageView);
			
			int w = mUIResources.getSize(342);
			int h = mAdImageHeight * w / mAdImageWidth;
			
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(w, h);
			p.topMargin = mUIResources.getSize(360);
			p.addRule(RelativeLayout.CENTER_HORIZONTAL);
			
			resultLayout.addView(mAdImageView, p);
		}
	}
	
	/**
	 * Enters state 2 once playback has begun. It replaces any old WorkThread with a fresh one, so
	 * the counters in fixPosition and the title timing start from zero. It also asks AdManager for
	 * this video's ad; AdManager.startAd reads it when the result page opens.
	 */
	private void showPlayingView() {
		if(mViewCreater == null || mContext == null)
			return;
		
		SportsLog.getInstance().setStatus(mVideoInfo, null, SportsLogStatus.StartSportsPlaying);
		
		mViewState = 2;
		ObserverManager.getInstance().notify("notify_player_refreshsetting", null, PlayerConst.TAG_SPORTS);
		onViewStateChanged(true);
		
		if(mThread != null) {
			mThread.finish();
			mThread = null;
		}
		
		mThread = new WorkThread();
		mThread.start();
		
		AdManager.getAd(mVideo.id);
	}
	
	/**
	 * Enters state 3; the result layout, data, QR code, ad and timers are set up in
	 * onViewStateChanged.
	 */
	private void showResultView() {
		if(mViewCreater == null || mContext == null)
			return;
		
		mViewState = 3;
		ObserverManager.getInstance().notify("notify_player_refreshsetting", null, PlayerConst.TAG_SPORTS);
		onViewStateChanged(true);
	}
	
	/**
	 * The player and the poller stop before the result page is built, so mCurrentPos holds its
	 * final value when the result data reads it. closePlayer also records this position in
	 * SportsLog.
	 */
	public void doneSports() {
		closePlayer();
		if (mThread != null) {
			mThread.finish();
			mThread = null;
		}
		
		showResultView();
	}
	
	/**
	 * Ends the session and returns to idle. Besides what reset does, it gives the controller its
	 * full width back, saves the view mode, tells listeners to refresh and finishes SportsLog.
	 */
	public void finishSports() {
		mVideoPath = null;
		closePlayer();
		if (mThread != null) {
			mThread.finish();
			mThread = null;
		}
		
		AdManager.endAd();
		mAdImageView = null;
		if(mWillShowTipView != null && mWillShowTipView.getParent() != null)
			((ViewGroup) mWillShowTipView.getParent()).removeView(mWillShowTipView);
		mWillShowTipView = null;
		
		if(mViewCreater != null && mMainHandler != null) {
			mMainHandler.removeCallbacks(mChangeResultRunnable);
			mMainHandler.removeCallbacks(mAutoFinishSports);
			
			// The side panel's parent is the content view, whose first child is the controller
			// that showSportsView narrowed with a right margin.
			ViewGroup parent = mViewCreater.getRootView() == null ? null : (ViewGroup) mViewCreater.getRootView().getParent();
			if(parent != null && parent.getChildCount() > 0) {
				View controllerView = parent.getChildAt(0);
				FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) controllerView.getLayoutParams();
				p.rightMargin = 0;
				controllerView.setLayoutParams(p);
				
				mMainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ObserverManager.getInstance().notify("notify_pup_setvideoaspect", null, null);
					}
				}, 100);
			}
			
			mViewCreater.destory();
			mViewCreater = null;
		}
		
		if(mOverlayCreater != null) {
			mOverlayCreater.destory();
			mOverlayCreater = null;
		}
		
		// Saved only if the session got past waiting (state > 0), so the constructor restores the
		// last mode the user actually saw.
		if(mViewState > 0)
			BaseSetting.setConfig("config_sports_viewmode", String.valueOf(mViewMode.ordinal()));
		
		mShowing = false;
		mFocused = false;
		mViewState = -1;
		mKey = 0;
		mVideo = null;
		mCurrentPos = 0;
		
		ObserverManager.getInstance().notify("notify_player_refreshsetting", null, PlayerConst.TAG_SPORTS);
		
		SportsLog.getInstance().finish();
	}
	
	/**
	 * Opens at most one player per path. The clip starts at the video's start position, given in
	 * seconds and passed in ms, so 30 becomes 30000. The observer is registered before Create, so
	 * events sent while the player is created reach notify.
	 */
	private void createPlayer() {
		if(mVideoPath == null || mContext == null || mPlayer != null || mMainHandler == null)
			return;
		
		SportsLog.getInstance().setStatus(mVideoInfo, null, SportsLogStatus.CreatePlayer);
		
		Utility.LogD(LOG_TAG, "createPlayer");
		mCurrentPos = 0;
		int start = mVideo == null ? 0 : mVideo.getStartPos();
		
		ObserverManager.getInstance().addObserver("notify_playevent", this);
		// JSON option string with audio_enable set to disable, handed to BasePlayer.Create.
		String option = "{\"audio_enable\":\"disable\"}";
		mPlayer = BasePlayer.Create(mContext, mVideoPath, "", start * 1000,
				false, true, this, false, 1, false, BaseSetting.getTempPath(), false, option);
	}
	
	/**
	 * Records the last position in SportsLog before the player is dropped. It also clears the
	 * path, so a later showSportsView step can resolve a new one, and detaches the surface
	 * reference and this object's observer registrations. It does these steps even when no player
	 * exists.
	 */
	private void closePlayer() {
		Utility.LogD(LOG_TAG, "closePlayer");
		SportsLog.getInstance().setPosition(mCurrentPos);
		
		if (mPlayer != null) {
			mPlayer.Close();
		}
		mPlayer = null;
		mVideoPath = null;
		
		mSurfaceView = null;
		
		ObserverManager.getInstance().removeObserver(this);
	}
	
	public void play() {
		if (mPlayer == null || mContext == null)
			return;
		
		Utility.LogD(LOG_TAG, "play");
		// The player is handed itself through setPlayer before Play is called.
		mPlayer.setPlayer(mPlayer);
		mPlayer.Play();
	}
	
	public void onCreatePlayView(View view) {

	}

	/**
	 * Places the new surface into the VideoView of the current mode, replacing whatever was there.
	 * setZOrderMediaOverlay(true) puts this surface above another SurfaceView's surface, such as
	 * the main player's. play is called whether or not the surface could be placed.
	 */
	public void onCreateSurfaceView(SurfaceView view) {
		Utility.LogD(LOG_TAG, "onCreateSurfaceView");
		if(view == null) {
			if(UIPluginDelegate.getInstance() != null) {
				UIPluginLog.logError(UIPluginDelegate.getInstance().getVersion(), mVideo == null ? 0 : mVideo.id, mVideoInfo, SportsErrorCode.PlayError.ordinal(), "surfaceView is null (onCreateSurfaceView)");
			}
			return;
		}
		if (mViewCreater != null && mOverlayCreater != null && mContext != null) {		
			mSurfaceView = view;
			
			View videoView = getCurrentViewCreater().findViewByName("VideoView");
			if (videoView != null) {
				LinearLayout createView = (LinearLayout)videoView;
				createView.removeAllViews();
				view.setZOrderMediaOverlay(true);
				createView.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				Utility.LogD(LOG_TAG, "add surfaceView");
			}
		}	
		play();
	}
	
	/**
	 * Clears the VideoView of both layouts, because the surface may be in either of them after a
	 * mode switch.
	 */
	public void onPlayerClose() {
		Utility.LogD(LOG_TAG, "onPlayerClose");
		
		if(mViewCreater != null) {
			LinearLayout hideView = (LinearLayout) mViewCreater.findViewByName("VideoView");
			
			if(hideView != null) {
				hideView.removeAllViews();
			}
		}
		
		if(mOverlayCreater != null) {
			LinearLayout hideView = (LinearLayout) mOverlayCreater.findViewByName("VideoView");
			
			if(hideView != null) {
				hideView.removeAllViews();
			}
		}
	}

	public void onPlayerError(int error) {
		Utility.LogD(LOG_TAG, "onPlayerError");
		
		if(UIPluginDelegate.getInstance() != null) {
			UIPluginLog.logError(UIPluginDelegate.getInstance().getVersion(), mVideo == null ? 0 : mVideo.id, mVideoInfo, SportsErrorCode.PlayError.ordinal(), "errorReason="+error+" (onPlayerError)");
		}
	}

	public void onPlayerPause() {
	}

	/**
	 * Switches to the playing page 500 ms after playback begins, and only from the loading state,
	 * so a later play event does not restart the page or the WorkThread.
	 */
	public void onPlayerPlay(final BasePlayer player, String filename) {
		Utility.LogD(LOG_TAG, "onPlayerPlay");
		Utility.postInUIThread(new Runnable() {
			@Override
			public void run() {
				if(mViewState == 1)
					showPlayingView();
			}
		}, 500);
	}
	
	public void onSetVideoAspect(BasePlayer player) {
		Utility.LogD(LOG_TAG, "onSetVideoAspect");
	}
	
	/**
	 * Holds the ValueAnimator used by updateBar, stored as Object and cast at each use; it is
	 * created only in the API 11+ branch.
	 */
	private Object mAnimator = null;
	
	/**
	 * A VERTICAL orientation sets a bar's height from the parent's height, and any other value sets a width
	 * from the parent's width. For example, a 0.25 percent on a 400 px parent gives 100 px.
	 * Animation is used only for vertical bars on API 11 or later. A zero-sized parent skips the
	 * update.
	 */
	private void updateBar(float percent, String viewName, int orientation, boolean anim) {
		if(mViewCreater == null || mOverlayCreater == null || mContext == null)
			return;
		
		View progressBar = getCurrentViewCreater().findViewByName(viewName);
		if(progressBar == null || progressBar.getParent() == null)
			return;
		
		final View parentView = (View) progressBar.getParent();
		
		if(anim && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && orientation == LinearLayout.VERTICAL) {
			final int h = parentView.getHeight();
			
			if(h > 0) {
				int w1 = progressBar.getHeight();
				int w2 = (int)(h * percent);
				
				final View view = progressBar;
				
				// A running height animation is ended first, which jumps it to its end value, so
				// two animators never set the same bar's height at once.
				if(mAnimator != null) {
					((ValueAnimator)mAnimator).end();
					mAnimator = null;
				}
				
				// Animates from the bar's current height w1 to the new target over 600 ms, slowing
				// towards the end.
				mAnimator = ValueAnimator.ofInt(w1, w2);
				((ValueAnimator)mAnimator).setInterpolator(new DecelerateInterpolator());
				((ValueAnimator)mAnimator).setDuration(600);
				((ValueAnimator)mAnimator).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animator) {
						int value = (Integer) animator.getAnimatedValue();
						
						ViewGroup.LayoutParams p = view.getLayoutParams();
						if(p.height != value) {
							p.height = value;
							view.setLayoutParams(p);
						}
					}
				});
				((ValueAnimator)mAnimator).start();
			}
		} else {
			ViewGroup.LayoutParams p = progressBar.getLayoutParams();
			if(p == null)
				return;
			
			if(orientation == LinearLayout.VERTICAL) {
				int h = parentView.getHeight();
				
				if(h <= 0)
					return;
				
				int w = (int)(h * percent);
				p.height = w;
			} else {
				int w = parentView.getWidth();
				
				if(w <= 0)
					return;
				
				w = (int)(w * percent);
				p.width = w;
			}
			progressBar.setLayoutParams(p);
		}
	}

	/**
	 * Fills the progress bar for the current section; its fraction is the time spent in the
	 * section over the section's length. For a section from 60 to 120 with the position at 90, it
	 * is (90 - 60) / (120 - 60) = 0.5, half the parent's width. No section means no update.
	 */
	private void updateVideoView() {
		if(mViewCreater == null || mOverlayCreater == null || mContext == null || mVideo == null)
			return;
		
		SportsVideoSection section = mVideo.getCurrentSection(mCurrentPos);
		if(section != null) {
			updateBar(((float) mCurrentPos - section.start) / (section.end - section.start), "ProgressLayout", LinearLayout.HORIZONTAL, false);
			
			TextView subTitleTextView = (TextView) getCurrentViewCreater().findViewByName("SubTitleTextView");
			if(subTitleTextView != null) {
				subTitleTextView.setText(section.title);
			}
		}
	}
	
	/**
	 * Side panel only: remaining time as duration minus position, an animated strength bar, and a
	 * calorie bar at kcal so far over total kcal; 45 of 180 kcal gives 0.25 of the parent's
	 * height.
	 */
	private void updatePlayingBar() {
		if(mViewCreater == null || mContext == null || mVideo == null || mViewMode == ViewMode.Overlay)
			return;
		
		TextView timeRemainTextView = (TextView) mViewCreater.findViewByName("TimeRemainTextView");
		if(timeRemainTextView != null) {
			timeRemainTextView.setText(Utility.getTimeString(mVideo.duration - mCurrentPos));
		}
		
		updateBar(mVideo.getStrength(mCurrentPos), "StrengthProgressBar", LinearLayout.VERTICAL, true);
		updateBar(mVideo.getKcal(mCurrentPos) / mVideo.getTotalKcal(), "CostProgressBar", LinearLayout.VERTICAL, false);
	}
	
	/**
	 * Live numbers for the current mode: calories with two decimals, elapsed time counted from the
	 * start position (start 30 and position 95 show 65 seconds) and the repetition count.
	 */
	private void updatePlayingData() {
		if(mViewCreater == null || mContext == null || mVideo == null)
			return;
		
		TextView costTextView = (TextView) getCurrentViewCreater().findViewByName("CostKcalTextView");
		if(costTextView != null) {
			costTextView.setText(String.format("%.2f", mVideo.getKcal(mCurrentPos)));
		}
		
		TextView scoreTextView = (TextView) getCurrentViewCreater().findViewByName("PlayingScoreTextView");
		
		TextView timeTextView = (TextView) getCurrentViewCreater().findViewByName("PlayingTimeTextView");
		if(timeTextView != null) {
			timeTextView.setText(Utility.getTimeString(mCurrentPos - mVideo.getStartPos()));
		}
		
		TextView timesTextView = (TextView) getCurrentViewCreater().findViewByName("PlayingTimesTextView");
		if(timesTextView != null) {
			timesTextView.setText(String.format("%d", mVideo.getTimes(mCurrentPos)));
		}
	}
	
	/**
	 * Fills one creater's result page from mCurrentPos. The tip text is set only when one was
	 * picked; otherwise the layout's own text stays.
	 */
	private void updateResultData(ViewCreater creater, String resultTip) {
		if(creater == null || mContext == null || mVideo == null)
			return;
		
		TextView resultTimeTextView = (TextView) creater.findViewByName("ResultTimeTextView");
		if(resultTimeTextView != null) {
			resultTimeTextView.setText(Utility.getTimeString(mCurrentPos - mVideo.getStartPos()));
		}
		
		TextView resultTipTextView = (TextView) creater.findViewByName("ResultTipTextView");
		if(resultTipTextView != null && !Utility.stringIsEmpty(resultTip)) {
			resultTipTextView.setText(resultTip);
		}
		
		TextView scoreTextView = (TextView) creater.findViewByName("ResultScoreTextView");
		
		TextView kcalTextView = (TextView) creater.findViewByName("ResultKcalTextView");
		if(kcalTextView != null) {
			kcalTextView.setText(String.format("%.2f", mVideo.getKcal(mCurrentPos)));
		}
		
		TextView timesTextView = (TextView) creater.findViewByName("ResultTimesTextView");
		if(timesTextView != null) {
			timesTextView.setText(String.format("%d", mVideo.getTimes(mCurrentPos)));
		}
	}
	
	/**
	 * Fills both result pages with the same randomly chosen tip, then in the background stores a
	 * JSON summary in RemoteCache and requests a QR code for a share URL carrying its key. The QR
	 * bitmap arrives through the "notify_pup_qr" callback and is shown in both layouts on the UI
	 * thread.
	 */
	private void updateResultData() {
		if(mViewCreater == null || mOverlayCreater == null || mContext == null || mVideo == null)
			return;
		
		String resultTip = null;
		if(mUIResources != null) {
			String[] tips = mUIResources.getStringArray("tips_result");
			
			if(tips != null) {
				Random random = new Random();
				int index = random.nextInt(tips.length);
				resultTip = tips[index];
			}
		}
		
		updateResultData(mViewCreater, resultTip);
		updateResultData(mOverlayCreater, resultTip);
		
		Utility.runInBackground(new Runnable() {	
			@Override
			public void run() {
				// This runs on a background thread, so the fields are checked again here; teardown
				// on the main thread can null them at any time.
				if(mUIResources != null && mViewCreater != null && mOverlayCreater != null && mContext != null && mVideoInfo != null) {
					JSONObject json = new JSONObject();
					// Millis followed by the device UUID; its MD5 becomes the cache key and the
					// key in the share URL.
					String timekey = String.valueOf(System.currentTimeMillis()) + BaseSetting.getMyUUID();
					
					try {
						int vid = Utility.parseInt(mVideoInfo.get("vid"));
						String videoTitle = Utility.checkNullString((String) mVideoInfo.get("title"));
						String videoName = Utility.checkNullString((String) mVideoInfo.get("videoTitle"));
						int mid = Utility.parseInt(mVideoInfo.get("mid"));
						json.put("videoId", String.valueOf(vid));
						json.put("videoName", Utility.stringIsEmpty(videoName) ? videoTitle : videoName);
						json.put("collectionName", Utility.checkNullString((String) mVideoInfo.get("collectionTitle")));
						json.put("episodeName", Utility.checkNullString((String) mVideoInfo.get("episodeTitle")));
						json.put("time", Utility.getTimeString(mCurrentPos - mVideo.getStartPos()));
						json.put("count", String.valueOf(mVideo.getTimes(mCurrentPos)));
						json.put("calorie", String.format("%.2f", mVideo.getKcal(mCurrentPos)));
						json.put("item", mVideo.title);
						json.put("itemId", mVideo.id);
						json.put("mediaUrlId", String.valueOf(mid));
						json.put("pageUrl", mVideo.pageUrl);
						json.put("uuid", BaseSetting.getMyUUID());
						json.put("deviceId", BaseSetting.getDeviceID());
						json.put("timekey", timekey);
						json.put("versionCode", Utility.getVersionCode());
						json.put("versionName", Utility.getVersionName());
						if(UIPluginDelegate.getInstance() != null) {
							json.put("pluginVersion", String.valueOf(UIPluginDelegate.getInstance().getVersion()));
						}
						
						TextView textView = (TextView) mViewCreater.findViewByName("ResultTipTextView");
						if(textView != null) {
							json.put("tip_result", textView.getText().toString());
						}
					} catch (Exception e) {
						if(UIPluginDelegate.getInstance() != null) {
							UIPluginLog.logError(UIPluginDelegate.getInstance().getVersion(), mVideo == null ? 0 : mVideo.id, mVideoInfo, SportsErrorCode.Exception.ordinal(), e.getMessage() + " (updateResultData)");
						}
						e.printStackTrace();
					}
					
					String key = MD5Util.getMD5String(timekey);
					String value = json.toString();
					Utility.LogD(LOG_TAG, String.format("key=%s value=%s", key, value));
					
					RemoteCache remoteCache = new RemoteCache();
					// The summary is stored unencrypted under the MD5 key, with an expiry argument
					// of 24*60*60 = 86400.
					remoteCache.setKVWithOutEncryptsync(key, value, 24*60*60);
					
					String domain = BaseSetting.getConfig("mobiledomain", UIPluginDelegate.isCIBN() ? "m.tv-partner.example" : "m.player-site.example");
					
					String url = "http://" + domain + "/share/calorie.aspx?key=" + key;
					// Default QR size 282 (scaled by getSize) with white for both colors. When
					// getVersionCode() is above 53, the size is 240, the second color changes and
					// a center icon is added.
					int w = 282;
					
					Bitmap centerIcon = null;
					
					int color1 = Color.WHITE;
					int color2 = Color.WHITE;
					
					if(mUIResources != null) {
						if(Utility.getVersionCode() > 53) {
							w = 240;
							color2 = Color.parseColor("#4eb5b4");
							centerIcon = mUIResources.getBitmap("icon_qr_center.png");
							if(centerIcon != null) {
								int w2 = mUIResources.getSize(90);
								int h2 = mUIResources.getSize(54);
								
								// The icon is scaled to getSize(90) by getSize(54) when it
								// differs; a 180 by 108 source with targets 90 and 54 gives scale
								// factors 0.5 and 0.5. The source is recycled after the copy, and
								// on any failure the icon is dropped so the QR is made without it.
								if(centerIcon.getWidth() != w2 || centerIcon.getHeight() != h2) {
									try {
										Matrix matrix = new Matrix();
										float scaleW = w2 * 1.0f / centerIcon.getWidth();
										float scaleH = h2 * 1.0f / centerIcon.getHeight();
										matrix.setScale(scaleW, scaleH);
										
										Bitmap newBitmap = Bitmap.createBitmap(centerIcon, 0, 0, centerIcon.getWidth(), centerIcon.getHeight(), matrix, false);
										centerIcon.recycle();
										
										centerIcon = newBitmap;
									} catch (Throwable e) {
										if(centerIcon != null)
											centerIcon.recycle();
										
										centerIcon = null;
									}
								}
							}
						}

						ObserverManager.getInstance().notify("notify_pup_qr", new IUIPluginCallback() {
							public void onCallback(final Object object) {
								Utility.runInUIThread(new Runnable() {	
									@Override
									public void run() {
										Bitmap bitmap = (Bitmap) object;
										if(bitmap != null) {
											ImageView qrImageView1 = null;
											ImageView qrImageView2 = null;
											
											if (mViewCreater != null && mOverlayCreater != null && mContext != null) {
												qrImageView1 = (ImageView) mViewCreater.findViewByName("QRImageView");
												qrImageView2 = (ImageView) mOverlayCreater.findViewByName("QRImageView");
											}
											
											if (qrImageView1 != null) {
												qrImageView1.setImageBitmap(bitmap);
											}
											
											if(qrImageView2 != null) {
												qrImageView2.setImageBitmap(bitmap);
											}
											
											// A bitmap that no layout shows is recycled at once.
											if(qrImageView1 == null && qrImageView2 == null) {
												bitmap.recycle();
											}
										}
									}
								});
							}
						}, new Object[] {url, mUIResources.getSize(w), centerIcon, color1, color2});
					}	
				}
			}
		});
	}
	
	/**
	 * Side panel only, in either direction: the view coming in slides from the right and the view
	 * going out slides to the left and is set GONE when its slide ends. Data to bar takes 500 ms,
	 * bar to data takes 200 ms. Each branch needs the flag and the visibility of the outgoing view
	 * to agree.
	 */
	private void changePlayingView() {
		if(mViewCreater == null || mContext == null || mViewMode == ViewMode.Overlay)
			return;
		
		View playingBarView = mViewCreater.findViewByName("PlayingBarLayout");
		
		View playingDataView = mViewCreater.findViewByName("PlayingDataLayout");
		
		if(playingBarView == null || playingDataView == null)
			return;
		
		if(mIsPlayingDataShowing && playingDataView.getVisibility() == View.VISIBLE) {		
			mIsPlayingDataShowing = false;
			
			playingBarView.clearAnimation();
			playingDataView.clearAnimation();
			
			playingBarView.setVisibility(View.VISIBLE);
			
			TranslateAnimation aniIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
			aniIn.setDuration(500);
			
			TranslateAnimation aniOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
			aniOut.setDuration(500);
			aniOut.setAnimationListener(new TranslateAnimation.AnimationListener() {	
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					if(mViewCreater != null) {
						View playingDataView = mViewCreater.findViewByName("PlayingDataLayout");
						if(playingDataView != null) {
							playingDataView.clearAnimation();
							playingDataView.setVisibility(View.GONE);
						}
					}
				}
			});
			
			playingBarView.startAnimation(aniIn);
			playingDataView.startAnimation(aniOut);
		} else if(!mIsPlayingDataShowing && playingBarView.getVisibility() == View.VISIBLE) {
			mIsPlayingDataShowing = true;
			
			playingBarView.clearAnimation();
			playingDataView.clearAnimation();
			
			playingDataView.setVisibility(View.VISIBLE);
			
			TranslateAnimation aniIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
			aniIn.setDuration(200);
			
			TranslateAnimation aniOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
			aniOut.setDuration(200);
			aniOut.setAnimationListener(new TranslateAnimation.AnimationListener() {	
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					if(mViewCreater != null) {
						View playingBarView = mViewCreater.findViewByName("PlayingBarLayout");
						if(playingBarView != null) {
							playingBarView.clearAnimation();
							playingBarView.setVisibility(View.GONE);
						}
					}
				}
			});
			
			playingDataView.startAnimation(aniIn);
			playingBarView.startAnimation(aniOut);
		}
	}
	
	/**
	 * Swaps the result page between the data block and the QR block. It runs in Overlay mode, or
	 * in Normal mode once an ad exists, when showAdView has moved these overlay-owned blocks into
	 * the side panel. Whichever block is visible slides out to the left and the other slides in
	 * from the right over 500 ms.
	 */
	private void changeResultView() {
		if(mOverlayCreater == null || mContext == null || (mViewMode != ViewMode.Overlay && mAdImageView == null))
			return;
		
		View resultDataView = mOverlayCreater.findViewByName("ResultDataLayout");
		
		View resultQRView = mOverlayCreater.findViewByName("ResultQRLayout");
		
		if(resultDataView == null || resultQRView == null)
			return;
		
		resultDataView.clearAnimation();
		resultQRView.clearAnimation();
		
		View fromView;
		View toView;
		
		if(resultDataView.getVisibility() == View.VISIBLE) {
			fromView = resultDataView;
			toView = resultQRView;
		} else {
			fromView = resultQRView;
			toView = resultDataView;
		}
		
		toView.setVisibility(View.VISIBLE);
		
		TranslateAnimation aniIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		aniIn.setDuration(500);
		
		TranslateAnimation aniOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		aniOut.setDuration(500);
		
		final View view = fromView;
		aniOut.setAnimationListener(new TranslateAnimation.AnimationListener() {	
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				view.clearAnimation();
				view.setVisibility(View.GONE);
			}
		});
		
		fromView.startAnimation(aniOut);
		toView.startAnimation(aniIn);
	}
	
	/**
	 * Set on the main thread when a timed message from the video replaces the title; WorkThread
	 * counts ticks from then and restores the title afterwards.
	 */
	private boolean mShowPointMsg = false;
	
	/**
	 * Fades the current mode's title out over 500 ms, then sets the new text and color on the side
	 * panel's TitleTextView and fades it in. setFillAfter keeps the faded-out state until the
	 * fade-in starts.
	 */
	private void changeTitleView(final String text, final int color) {
		if(mViewCreater == null || mOverlayCreater == null || mContext == null)
			return;
		
		TextView titleView = (TextView) getCurrentViewCreater().findViewByName("TitleTextView");
		if(titleView == null)
			return;
		
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(500);
		animation.setFillAfter(true);
		
		animation.setAnimationListener(new AlphaAnimation.AnimationListener() {	
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if(mViewCreater == null)
					return;
				
				TextView titleView = (TextView) mViewCreater.findViewByName("TitleTextView");
				if(titleView != null) {
					titleView.setText(text);
					titleView.setTextColor(color);
					
					AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
					fadeIn.setDuration(500);
					fadeIn.setFillAfter(true);
					
					titleView.startAnimation(fadeIn);
				}
			}
		});

		titleView.startAnimation(animation);
	}
	
	/**
	 * Posted for 60 seconds after the result page opens; it finishes the session only if that page
	 * is still shown.
	 */
	private Runnable mAutoFinishSports = new Runnable() {	
		@Override
		public void run() {
			if(mViewState == 3)
				finishSports();
		}
	};
	
	/**
	 * Swaps the result blocks every 10 seconds while the result page is shown and swapping
	 * applies. Removing before posting keeps a single pending copy.
	 */
	private Runnable mChangeResultRunnable = new Runnable() {	
		@Override
		public void run() {
			if(mViewState == 3 && (mViewMode == ViewMode.Overlay || mAdImageView != null) && mMainHandler != null && mContext != null && mOverlayCreater != null) {
				changeResultView();
				
				mMainHandler.removeCallbacks(mChangeResultRunnable);
				mMainHandler.postDelayed(mChangeResultRunnable, 10*1000);
			}
		}
	};
	
	/**
	 * Posted by WorkThread on each tick. After the live numbers it shows the video's message for
	 * this position, if getMsg returns one, and marks mShowPointMsg.
	 */
	private Runnable updateDataRunnable = new Runnable() {
		@Override
		public void run() {
			updatePlayingBar();
			updatePlayingData();
			updateVideoView();
			
			if(mVideo != null) {
				String text = mVideo.getMsg(mCurrentPos);
				if(text != null) {
					mShowPointMsg = true;
					changeTitleView(text, Color.parseColor("#67cccb"));
				}
			}
		}
	};
	
	/**
	 * Index of the next backup page URL to try after a failed parse; showSportsView resets it for
	 * each session.
	 */
	private int mBakIndex = 0;
	
	/**
	 * Receives the parser's result for one page URL, tied to the session stamp taken at
	 * construction. A null result logs ParseFailed and tries the next backup URL. A String result
	 * becomes the video path and opens the player on the UI thread. Results for another session, a
	 * state other than loading, or a path already found are ignored.
	 */
	private class ParseCallback implements IUIPluginCallback {
		private long mCallbackKey = 0L;
		
		public ParseCallback() {
			mCallbackKey = mKey;
		}
		
		@Override
		public void onCallback(Object object) {
			if(mCallbackKey != mKey || mViewState != 1 || mVideo == null)
				return;
			
			Utility.LogD(LOG_TAG, "parse callback");
			
			if(object == null) {
				if(UIPluginDelegate.getInstance() != null) {
					UIPluginLog.logError(UIPluginDelegate.getInstance().getVersion(), mVideo == null ? 0 : mVideo.id, mVideoInfo, SportsErrorCode.ParseFailed.ordinal(), "onCallback");
				}
				
				// Each failure moves to the next backup: with mBakIndex at 0, a failure tries
				// backup 0, and a failure of that tries backup 1, until getBakPageUrl returns an
				// empty value.
				final String url = mVideo.getBakPageUrl(mBakIndex);
				if(!Utility.stringIsEmpty(url) && mViewState == 1 && Utility.stringIsEmpty(mVideoPath)) {
					mBakIndex++;
					Utility.runInUIThread(new Runnable() {
						@Override
						public void run() {
							if(mViewState != 1 || !Utility.stringIsEmpty(mVideoPath))						//转换到Loading状态前,不用解析,或者已经解析到
								return;
							
							if(mCallbackKey != mKey)		//已经转换到另外一个视频了，则抛弃前一个视频的解析结果
								return;
							
							ObserverManager.getInstance().notify("notify_pup_parseurl", new ParseCallback(), url);
						}
					});
				}
			} else if(object != null && object instanceof String) {
				// The first path to arrive wins; a later result finds mVideoPath set and is
				// ignored.
				if(mVideoPath == null) {
					mVideoPath = (String)object;
					Utility.runInUIThread(new Runnable() {
						@Override
						public void run() {
							if(mViewState == 1)
								createPlayer();
							else {
								if(UIPluginDelegate.getInstance() != null) {
									UIPluginLog.logError(UIPluginDelegate.getInstance().getVersion(), mVideo == null ? 0 : mVideo.id, mVideoInfo, SportsErrorCode.WrongViewState.ordinal(), "mViewState="+mViewState+" (createPlayer)");
								}
							}
						}
					});
				}
			}
		}
	}
	
	/**
	 * Polls the player once a second while playing. It writes mCurrentPos, posts UI updates and
	 * ends the session at the clip's end, and in Normal mode it also times the panel flips and the
	 * title changes. It stops when finish is called, teardown nulls the context or handler, or the
	 * player or video goes away.
	 */
	private class WorkThread extends Thread {
		/**
		 * volatile so that finish, called on the main thread, is seen by the loop.
		 */
		private volatile boolean mIsWorking = true;
		private int mPlayingTimes = 0;
		/**
		 * Starting at 15 puts the first title change 6 ticks in. After each reset to 0, the
		 * playing message comes 10 ticks later and the title comes back 11 ticks after that.
		 */
		private int mTitleTimes = 15;
		/**
		 * The number in the playing message, changed by a random step from -5 to +5 each time it
		 * is shown and set to 152 when it falls below 100.
		 */
		private int mLastNum = 200;
		private int mShowPointTimes = 0;
		
		public void finish() {
			mIsWorking = false;
		}
		
		private int mLastPos = -1;
		private int mTimes = 0;
		
		private int fixPosition(int pos) {		//从第10次起按播放器位置的增量累加，位置回退时只前进1秒
			mTimes++;
			int fixedPos;
			// From the tenth call: with mCurrentPos 100 and mLastPos 50, pos 52 gives 102 and pos
			// 40 gives 101. The first nine calls return the player's position unchanged.
			if(mLastPos >= 0 && mTimes >= 10) {
				if(pos >= mLastPos)
					fixedPos = mCurrentPos + (pos - mLastPos);
				else {
					Utility.LogD(LOG_TAG, "fixPosition pos=" + pos + " mLastPos=" + mLastPos + " mCurrentPos=" + mCurrentPos);
					fixedPos = mCurrentPos + 1;
				}
				
				mLastPos = pos;
			} else {
				mLastPos = pos;
				fixedPos = pos;
			}
			
			return fixedPos;
		}

		@Override
		public void run() {
			while (mIsWorking && mContext != null && mMainHandler != null) {
				// Local copies, so a field nulled on the main thread after the check is not read
				// again during this tick.
				BasePlayer player = mPlayer;
				SportsVideo video = mVideo;
				if(player == null || video == null)
					break;
				int currentPos = player.GetPos();
				// GetPos is in ms; 65432 becomes 65 seconds before the correction.
				mCurrentPos = fixPosition(currentPos / 1000);
				Utility.LogD(LOG_TAG, "pos="+currentPos);
				// Past the clip's duration, the end is handled on the main thread and the loop
				// stops without posting another update.
				if(mCurrentPos > video.duration) {
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							SportsLog.getInstance().setStatus(mVideoInfo, null, SportsLogStatus.DoneSports_Auto);
							
							doneSports();
						}
					});
					break;
				}
				mMainHandler.post(updateDataRunnable);
				
				if(mViewState == 2 && mViewMode != ViewMode.Overlay) {
					// && binds tighter than ||. The data layout is swapped out after about 9 ticks
					// and the bar layout after about 23, counting from the reset to 0 followed by
					// the increment to 1.
					if(mIsPlayingDataShowing && mPlayingTimes >= 9 || (!mIsPlayingDataShowing && mPlayingTimes >= 14+9) ) {
						mMainHandler.post(new Runnable() {
							@Override
							public void run() {
								changePlayingView();
							}
						});
						mPlayingTimes = 0;
					}
					
					mPlayingTimes++;
					
					// A message from the video stays for 6 ticks; then the title returns and
					// mTitleTimes restarts, so the playing message comes 10 ticks later.
					if(mShowPointMsg) {
						mShowPointTimes++;
						if(mShowPointTimes > 5) {
							mShowPointTimes = 0;
							
							mShowPointMsg = false;
							
							mMainHandler.post(new Runnable() {
								@Override
								public void run() {
									if(mVideo != null) {
										// Checked again on the main thread, because a new message
										// may have been shown since this was posted.
										if(!mShowPointMsg)
											changeTitleView(mVideo.title, Color.WHITE);
									}
								}
							});
							
							mTitleTimes = 0;
						}
					}
					
					// Title and playing message are driven only while no message from the video is
					// shown.
					if(mTitleTimes > 20 && !mShowPointMsg) {
						mMainHandler.post(new Runnable() {
							@Override
							public void run() {
								if(mVideo != null) {
									if(!mShowPointMsg)
										changeTitleView(mVideo.title, Color.WHITE);
								}
							}
						});
						
						mTitleTimes = 0;
					} else if(mTitleTimes == 10 && !mShowPointMsg){
						mMainHandler.post(new Runnable() {
							@Override
							public void run() {
								if(mUIResources != null) {
									if(!mShowPointMsg) {
										try {
											Random random = new Random();
											mLastNum += random.nextInt(11) - 5;
											
											if(mLastNum < 100) {
												mLastNum = 152;
											}
											
											String format = mUIResources.getString("format_playing");
											String text = String.format(format, mLastNum);
											
											changeTitleView(text, Color.WHITE);
										} catch (Exception e) {
											if(e != null)
												e.printStackTrace();
										}
									}
								}
							}
						});
					}
					
					mTitleTimes++;
				}
				
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Handles only "notify_playevent" messages while loading or playing. Media end finishes the
	 * workout on the UI thread, and before-load passes the preload handle on to the player.
	 */
	@Override
	public void notify(String name, Object sender, Object data) {
		if(name.equals("notify_playevent") && (mViewState == 2 || mViewState == 1) && data != null && data instanceof Message) {			
			Message msg = (Message)data;
			boolean bBeforeloading = false;

			// For EVENT_MEDIA_BEFORELOAD, a file name is looked up for the handle in arg2. If it matches the
			// current player's real file name, the event is accepted even when msg.obj does not
			// carry this player's media handle. If the native library is not loaded, the event is
			// also accepted.
			if (msg.arg1 == PlayerConst.EVENT_MEDIA_BEFORELOAD) {
				Anchor3JNILib mMyLib = Anchor3JNILib.getInstance();
				if (mMyLib != null && mPlayer != null) {
					int preHandle = msg.arg2;
					byte[] GetFilename = null;
					try {
						GetFilename = mMyLib.GetFilename(preHandle);
					} catch(Throwable e) {
						if(e instanceof UnsatisfiedLinkError) {
							bBeforeloading = true;
						}
					}
					String strGetFilename = null;
					if(GetFilename != null)
						strGetFilename = Utility.bytesToString(GetFilename);
					
					String filename = mPlayer.getRealFilename();
					if(strGetFilename != null && filename != null && filename.equals(strGetFilename)) {	//更新正在播放文件名预加载
						bBeforeloading = true;
					}
				}
			}
			
			
			// Unless the before-load check accepted it, an event must carry this player's media
			// handle as an Integer in msg.obj, so events for the main player are ignored.
			if((msg.obj == null || mPlayer == null || !(msg.obj instanceof Integer) || !msg.obj.equals(mPlayer.getMediaHandle())) && !bBeforeloading)
				return;

			if (msg.arg1 == PlayerConst.EVENT_MEDIA_END) {
				Utility.runInUIThread(new Runnable() {
					@Override
					public void run() {
						SportsLog.getInstance().setStatus(mVideoInfo, null, SportsLogStatus.DoneSports_Auto);
						doneSports();
					}
				});
			} else if(msg.arg1 == PlayerConst.EVENT_MEDIA_BEFORELOAD) {
				int preHandle = msg.arg2;
				if(mPlayer!=null){
					mPlayer.SetPreloadingHandle(preHandle);
				}
			}
		}
	}
}
