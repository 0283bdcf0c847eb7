/*
 * Drives the on-screen player overlay. Player events and status changes arrive from a
 * PlayerManager and become updates to the panel, info, expand and top-loading child views. Key
 * presses, taps, gestures and settings choices go the other way, as numbered commands run through
 * sendCommand. Most incoming calls are first passed on to an optional parent controller, so a
 * second overlay mirrors the same state. Child views are looked up when inflation finishes, while
 * observers and the gesture handler are set up on attach and everything is dropped on detach;
 * commands act only while a player core is set. The get...Items methods build settings menus whose
 * tag is the command a chosen value is sent back as.
 */
package com.jalronor.android.view.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.player.Anchor3JNILib;
import com.belnovio.android.player.AudioTrackInfo;
import com.belnovio.android.player.PlayerConst;
import com.belnovio.android.player.PlayerStatus;
import com.belnovio.android.player.SubtitleTrack;
import com.belnovio.android.plugin.BaseUIPlugin;
import com.belnovio.android.plugin.IPlayerUIPlugin;
import com.belnovio.android.plugin.IUIPluginCallback;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.plugin.UIPluginManager;
import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.AppHelper;
import com.jalronor.android.R;
import com.jalronor.android.activity.MRBaseActivity;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.model.CIBNLiveChannel;
import com.jalronor.android.model.FunctionItem;
import com.jalronor.android.model.FunctionItemData;
import com.jalronor.android.model.LiveChannel;
import com.jalronor.android.model.LiveChannelManager;
import com.jalronor.android.model.ParsePlayItem;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.PlayList;
import com.jalronor.android.model.PlayListProvider;
import com.jalronor.android.model.WebVideoPlayItem;
import com.jalronor.android.model.WebVideoPlayList;
import com.jalronor.android.partner.PptvPartner;
import com.jalronor.android.partner.YoukuPartner;
import com.jalronor.android.app.TvAppContext;
import com.jalronor.android.view.FunctionItemView;
import com.jalronor.android.view.LightExerciseHistoryView;
import com.jalronor.android.view.widget.DialogBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class PlayerController extends FrameLayout implements MRObserver, FunctionItemView.OnValueChangeListener,
			PlayerControl, PlayerHost {
	/**
	 * True after the Ready or Playing status and false after Paused. TAG_PLAY and TAG_PAUSE act
	 * only when it differs from the wanted state, and the key and back handlers use it to choose
	 * between resuming and pausing.
	 */
	boolean playing; /* is playing or paused */
	private PlayerPanelView playerPanelView;
	private PlayerInfoView playerInfoView;
	private PlayerExpandView playerExpandView;
	/**
	 * Created on attach and released on detach. While it exists, every touch on this view and on
	 * the gesture area is handed to it and consumed.
	 */
	private GestureController gestureHandler;
	private boolean locked; /* is locked or unlocked */
	private PlayList.PlayInBackgroundStyle playInBackgroundStyle;
	private PlayItem currentPlayItem;
	/**
	 * Recorded by command 1007 from the playing flag. TAG_RESTOREPLAYER restarts playback only
	 * when it is true, then clears it, so one pause-for-seek is undone at most once.
	 */
	private boolean resumeAfterSeek;
	/**
	 * Set when TAG_ZOOM resizes the surface. It is cleared by release() or by TAG_ZOOM_END once
	 * the surface is back at its default size with zero margins. isDragAllowed reports it, so
	 * drags move only a zoomed surface.
	 */
	private boolean zooming;
	PlayerManager playerCore;
	/**
	 * True while the last buffer report was under 100 percent; isLoading returns it. Cleared again
	 * on the Ready status.
	 */
	private boolean buffering;
	
	/**
	 * -1 until the first setPlayItem picks a mode from config. After that only TAG_FRAME changes
	 * it, and release() lays the surface out from it.
	 */
	private int frameMode = -1;
	private CenterInfoView topLoadingView = null;
	/**
	 * Written only after onStatusError has confirmed that a player core exists, so statuses that
	 * arrive without a core are not recorded.
	 */
	private PlayerStatus playerStatus = PlayerStatus.None;
	
	/**
	 * Starts at 1 and is reset to 1 for URL items. The audio channel menu and TAG_AUDIOCHANEL both
	 * require it to be above 0.
	 */
	private int audioChannelCount = 1;
	/**
	 * Index of the chosen channel entry. In the AudioTrack fallback, 0 plays both sides, 1 only
	 * the left and 2 only the right.
	 */
	private int audioChannel = 0;
	private boolean pendingEnable = false;
	private String lastTitle = null;
	private String lastTag = null;
	/**
	 * Set by togglePlayPause and cleared by player message 310. isReady reports it.
	 */
	private boolean seekPending = false;
	/**
	 * setProgress writes this, and falls back to 0 when no top loading view exists. Every show and
	 * close of the loading text branches on it, and a value other than 0 or 1 matches neither
	 * view.
	 */
	private int loadingMode = 0; //0: info view, 1: top loading view
	/**
	 * When set, core, message, status, item, status text and progress calls are forwarded to it
	 * first. The key and back handlers also mirror panel changes onto its panel. It is cleared on
	 * detach.
	 */
	private PlayerController parentController = null;
	/**
	 * Copied from the item in setPlayItem and cleared when the user switches decoding.
	 */
	private boolean firstAttempt = true;

	/**
	 * The three standard View constructors do no setup of their own; child lookup waits for
	 * onFinishInflate and touch setup for onAttachedToWindow.
	 */
	public PlayerController(Context context) {
		super(context);
	}

	public PlayerController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlayerController(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * The link runs one way: this controller forwards to the parent, and the parent does not call
	 * back.
	 */
	public final void setParentController(PlayerController parentController) {
		this.parentController = parentController;
	}
	
	@Override
	public final PlayItem getPlayItem() {
		return currentPlayItem;
	}
	
	public final PlayListProvider getPlayListProvider() {
		return (playerCore == null ? null : playerCore.getPlayList());
	}
	
	/**
	 * Counts as full screen whenever the core currently holds a player, regardless of the view's
	 * actual size.
	 */
	@Override
	public final boolean isFullScreen() {
		return (playerCore != null && playerCore.hasPlayer());
	}
	
	public final boolean isLivePlaying() {
		return (playerCore != null && playerCore.isLivePlaying());
	}

	/**
	 * Skipped in the layout editor, where the app classes the children need are not available. Any
	 * child may be missing from the layout, so each is null-checked and wired back to this
	 * controller; the background style is set to Forbidden either way.
	 */
	@Override
	protected void onFinishInflate() {
		if (!this.isInEditMode()) {
			playerPanelView = (PlayerPanelView) findViewById(R.id.PlayerPanelView);
			playerExpandView = (PlayerExpandView) findViewById(R.id.PlayerExpandView);
			playerInfoView = (PlayerInfoView) findViewById(R.id.PlayerInfoView);
			topLoadingView = (CenterInfoView) findViewById(R.id.TopLoadingView);
			if (playerPanelView != null) {
				playerPanelView.setController(this);
			}
			if (playerInfoView != null) {
				playerInfoView.setPlayer(this);
			}
			if (playerExpandView != null) {
				playerExpandView.setController(this);
			}
			if (topLoadingView != null) {
				topLoadingView.useSmallLoading();
				topLoadingView.setPlaybackControl(this);
			}
		}
		playInBackgroundStyle = PlayList.PlayInBackgroundStyle.Forbidden;
		super.onFinishInflate();
	}

	/**
	 * The context is cast to MRBaseActivity, so this view must be hosted by such an activity or
	 * attaching throws ClassCastException.
	 */
	@Override
	protected void onAttachedToWindow() {
		if (!this.isInEditMode()) {
			gestureHandler = new GestureController((MRBaseActivity) getContext(), this);
			final LinearLayout gestureControllView = (LinearLayout)findViewById(R.id.GestureControllPlayPosView);
			if (gestureControllView != null) {
				// The listener always returns true, so the gesture area consumes all touches even
				// when no gesture handler exists.
				gestureControllView.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (gestureHandler != null) {
							gestureHandler.handleTouch(gestureControllView, event);
						}
						return true;
					}
				});
			}
			
			// These four events are handled in notify(); they are removed together on detach.
			ObserverManager.getInstance().addObserver("notify_pup_setvideoaspect", this);
			ObserverManager.getInstance().addObserver("notify_pup_showdialog", this);
			ObserverManager.getInstance().addObserver("notify_pup_qr", this);
			ObserverManager.getInstance().addObserver("notify_player_refreshsetting", this);
		}
		super.onAttachedToWindow();
	}

	/**
	 * Tears down in an order that matters: observers go first so no notification reaches
	 * half-cleared state, releaseResources runs while the child references are still set, and then
	 * the references are dropped.
	 */
	@Override
	protected void onDetachedFromWindow() {
		parentController = null;
		if (gestureHandler != null) {
			gestureHandler.release();
			gestureHandler = null;
		}
		ObserverManager.getInstance().removeObserver(this);
		releaseResources();
		playerPanelView = null;
		playerExpandView = null;
		playerInfoView = null;
		topLoadingView = null;
		playerCore = null;
		currentPlayItem = null;
		// Removing all callbacks drops a pending debounced seek and any delayed channel switch.
		// With handler set to null, a later seekTo does nothing.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		removeAllViews();
		super.onDetachedFromWindow();
	}

	/**
	 * The parent receives the core before this controller does, so both overlays command the same
	 * player.
	 */
	public final void setPlayerCore(PlayerManager core) {
		if (parentController != null) {
			parentController.setPlayerCore(core);
		}
		playerCore = core;
	}
	
	public final PlayerManager getPlayerCore() {
		return playerCore;
	}
	
	/**
	 * With a gesture handler every touch is consumed here; without one the default FrameLayout
	 * handling applies.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (gestureHandler != null) {
			gestureHandler.handleTouch(this, event);
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Shared by detach and the Closed status: it clears the info text, hides the top loading view
	 * and releases the panel. Each view is null-checked because detach can run after the views are
	 * gone.
	 */
	void releaseResources() {
		if (playerInfoView != null)
			playerInfoView.clearInfo();
		setLoadingVisible(false);
		if (playerPanelView != null)
			playerPanelView.release();
	}

	/**
	 * Volume and brightness go to app-wide singletons, so the change is not tied to this view.
	 */
	@Override
	public final void setVolume(int volume) {
		VolumeController.getInstance().adjustVolume(volume);
	}

	@Override
	public final void setBrightness(int brightness) {
		BrightnessController.getInstance().adjustBrightness(brightness);
	}

	@Override
	public final boolean isTouchLocked() {
		return this.locked;
	}

	/**
	 * Returns true when the back key was used here. It checks in order: the exercise history
	 * overlay, an open settings view in the expand view, and then the panels. It returns false
	 * only when the controller is hidden or nothing is showing.
	 */
	public final boolean handleBackKey() {
		if (!isControllerVisible())
			return false;
		
		// While the history overlay is up the key is always consumed. It slides the overlay away
		// only when focusGraph returns false.
		if(this.exerciseHistoryView != null) {
			if(!this.exerciseHistoryView.focusGraph()) {
				if(this.exerciseHistoryView != null) {
					this.exerciseHistoryView.clearAnimation();
					// Slides the overlay up by its own height over 100 ms.
					TranslateAnimation ani = new TranslateAnimation(
							Animation.RELATIVE_TO_SELF,
							0.0f, 
							Animation.RELATIVE_TO_SELF,
							0.0f,
							Animation.RELATIVE_TO_SELF,
							0.0f,
							Animation.RELATIVE_TO_SELF,
							-1.0f);
					ani.setDuration( 100);
					// fillAfter keeps the overlay off screen between the end of the animation and
					// its removal in the listener.
					ani.setFillAfter(true);
					ani.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							// After removal the panel resumes its dismiss timer when playing, or
							// has its controls hidden when paused.
							clearAnimation();
							removeView(exerciseHistoryView);
							exerciseHistoryView = null;
							
							if(playerPanelView != null) {
								if(playing)
									playerPanelView.resetDismissTimer();
								else
									playerPanelView.hideControls(false);
							}
						}
					});
					exerciseHistoryView.startAnimation(ani);
				}
			}
			return true;
		}
		
		// An open settings view is closed first, leaving the panels as they are.
		if (playerExpandView != null && playerExpandView.hasSettingView()) {
			if (playerExpandView != null)
				playerExpandView.dismissSettings();
			return true;
		} else if (playerPanelView != null && playerPanelView.isPanelVisible()) {
			// Open side panels are hidden first; only a second press with no side panel hides the
			// top and bottom bars.
			if (playerPanelView.isAnyPanelShowing()) {
				playerPanelView.autoHide();
				if(parentController != null && parentController.playerPanelView != null) {
					parentController.playerPanelView.autoHide();
				}
			} else {
				playerPanelView.hideTopBar(true);
				playerPanelView.hideBottomBar(true);
				if(parentController != null && parentController.playerPanelView != null) {
					parentController.playerPanelView.hideTopBar(true);
					parentController.playerPanelView.hideBottomBar(true);
				}
				
				if (playerInfoView != null)
					playerInfoView.hideTips();
				// Cancels the delayed hide posted on Paused, since the bars are already hidden.
				Utility.getMainHandler().removeCallbacks(hideControlsRunnable);
			}
			return true;
		} else
			return false;
	}

	public final boolean togglePanel() {
		if (!isControllerVisible())
			return false;

		// Nothing happens while the history overlay is up, but the call still reports true so the
		// key counts as handled.
		if(exerciseHistoryView == null)
			sendCommand(PlayerConst.TAG_SETTING, null);
		return true;
	}

	/**
	 * Surface size from the last layout in release(). Zoom commands use it as the smallest size
	 * allowed, and TAG_ZOOM_END compares against it to tell whether the surface is back to normal.
	 */
	private int defaultWidth = 0;
	private int defaultHeight = 0;

	/**
	 * Recomputes the video surface size for frameMode and ends any zoom. The VR system player, an
	 * unknown video size, or an unmeasured view leaves the layout unchanged.
	 */
	@Override
	public final void release() {
		// Zoom ends even when an early return below leaves the layout as it is.
		zooming = false;
		// Observers hear the current frame mode before any early return, so they are told on every
		// call.
		ObserverManager.getInstance().notify("notify_player_frame_changed", null, frameMode);

		if (playerCore == null || playerCore.getSurfaceView() == null)
			return;

		if (playerCore.getPlayerType() == PlayerConst.TYPE_SYSTEM_PLAYER_VR)
			return;

		if (playerCore.getVideoHeight() <= 0 || playerCore.getVideoWidth() <= 0)
			return;

		int width = getWidth();
		int height = getHeight();

		// The view has not been measured yet, so layout is retried every 500 ms until it has a
		// size.
		if (width <= 0 || height <= 0) {
			postDelayed(new Runnable() {

				@Override
				public void run() {
					release();
				}
			}, 500);
			return;
		}

		// The partner players (Youku and PPTV) resize through their own SDK handle instead of
		// through layout params.
		if ((android.os.Build.VERSION.SDK_INT > 8) || playerCore.isReconnectablePlayer()) {
			if (playerCore.getPlayerType() == PlayerConst.TYPE_YOUKU_PLAYER) {
				YoukuPartner.getInstance().changeFrame(playerCore.getPlayer(), frameMode);
				return;
			}
			
			if (playerCore.getPlayerType() == PlayerConst.TYPE_PPTV_PLAYER) {
				PptvPartner.getInstance().changeFrame(playerCore.getPlayer(), frameMode);
				return;
			}

			LinearLayout.LayoutParams layoutParams = null;

			// The user's frame mode is kept in frameMode; this local override only affects this
			// layout pass.
			int realFrameMode = frameMode;
			// an advertisement at the bottom forces the stretched frame
			if ((currentPlayItem instanceof LiveChannel &&
					!Utility.stringIsEmpty(((LiveChannel)currentPlayItem).ad_bottom)) ||
					(currentPlayItem instanceof WebVideoPlayItem &&
					!Utility.stringIsEmpty(((WebVideoPlayItem)currentPlayItem).ad_bottom))){
				realFrameMode = PlayerConst.VIDEO_FILL;
			}
			
			switch (realFrameMode) {
			// Centre mode uses the video's own size, with the width scaled by the sample aspect
			// ratio.
			case PlayerConst.VIDEO_CENTER:
				layoutParams = new LinearLayout.LayoutParams(
						(int) (playerCore.getVideoWidth() * playerCore.getVideoSAR()), playerCore.getVideoHeight());
				break;
			// Fit compares the view's width-to-height ratio with the video's. Example: a 1920x1080
			// view has ratio 1.78, and a 640x480 video with SAR 1 has 1.33. Since 1.78 > 1.33, the
			// surface becomes 1.33*1080 = 1440 wide and 1080 high, centred with bars at the sides.
			// A 1280x720 video has ratio 1.78, not below the view's, so it fills 1920 by 1080.
			case PlayerConst.VIDEO_FIT: {
				float ww = (float) width / height;
				double wh = playerCore.getVideoHeight() > 0
						? playerCore.getVideoWidth() * playerCore.getVideoSAR() / playerCore.getVideoHeight() : 0;
				if (ww > wh)
					layoutParams = new LinearLayout.LayoutParams((int) (wh * height), height);
				else {
					layoutParams = new LinearLayout.LayoutParams(width, (int) (width / wh));
				}
				break;
			}
			// Fill stretches the surface to the full view size, ignoring aspect ratio.
			case PlayerConst.VIDEO_FILL:
				layoutParams = new LinearLayout.LayoutParams(width, height);
				break;
			// Any other mode leaves layoutParams null, so the surface keeps its current size.
			default:
				break;
			}

			// These stored defaults are what the zoom commands clamp to and compare against.
			if (playerCore.getSurfaceView() != null && layoutParams != null) {
				defaultWidth = layoutParams.width;
				defaultHeight = layoutParams.height;
				playerCore.getSurfaceView().setLayoutParams(layoutParams);
			}
		}
	}

	/**
	 * Drags are passed to the surface only while it is zoomed.
	 */
	@Override
	public final boolean isDragAllowed() {
		return this.zooming;
	}

	/**
	 * May be called off the UI thread, so handling is posted to this view's queue. The parent is
	 * given the same Message first, so a chain of controllers each handles it once.
	 */
	@Override
	public final void handleMessage(final Message msg) {
		if (parentController != null) {
			parentController.handleMessage(msg);
		}
		post(new Runnable() {

			@Override
			public void run() {
				handlePlayerEvent(msg);
			}
		});
	}
	

	/**
	 * Same as handleMessage but after delay milliseconds. showMessageTip and OpenFailed use it
	 * with 10 ms.
	 */
	public final void postMessageDelayed(final Message msg, final int delay) {
		if (parentController != null) {
			parentController.postMessageDelayed(msg, delay);
		}
		postDelayed(new Runnable() {

			@Override
			public void run() {
				handlePlayerEvent(msg);
			}
		}, delay);
	}

	/**
	 * Handles player events by msg.arg1: it shows and hides the loading message, reports buffer
	 * percent and speed, ends a pending seek, marks the first frame, and reports fast forward and
	 * fast rewind.
	 */
	@SuppressLint("DefaultLocale")
	public final void handlePlayerEvent(Message msg) {
		// Only msg.arg1 picks the case; arg2 and obj carry the payload, and unknown codes are
		// ignored.
		switch (msg.arg1) {
		// A non-String obj shows an empty text. loadingMode picks whether the text goes to the
		// info view or the top loading view.
		case PlayerConst.MSG_PROGRESSBAR_SHOW: {
			showProgressBar();
			String infoStr = "";
			if (msg.obj != null && msg.obj instanceof String)
				infoStr = (String) msg.obj;
			if (loadingMode == 0 && playerInfoView != null) {
				playerInfoView.showCenterInfo(infoStr);
			} else if (loadingMode == 1 && topLoadingView != null) {
				topLoadingView.showLoadingTitle(infoStr, 0);
			}
			break;
		}
		case PlayerConst.MSG_PROGRESSBAR_CLOSE:
			closeProgressBar();
			break;
		case PlayerConst.EVENT_MEDIA_PLAY:
			onStatusError(PlayerStatus.Playing, null);
			break;
		// arg2 is the buffered percentage.
		case PlayerConst.EVENT_MEDIA_BUFFERINGCHANGED: {
			// load percent
			int loadPercent = msg.arg2;
			// After the first frame a full buffer normally closes the indicator. For a non-live
			// item within 1500 ms of the end it is left as is. Example: duration 60000 and
			// position 58600 give 60100 > 60000, so the indicator stays and buffering keeps its
			// value.
			if (loadPercent >= 100 && frameStepped) {
				if (currentPlayItem != null && currentPlayItem instanceof LiveChannel == false) {
					int total = getDuration();
					if (getCurrentPosition() + 1500 > total) {
						break;
					}
				}

				buffering = false;
				closeProgressBar();
				break;
			}
			// Before the first frame a 100 percent report still shows the indicator, with the text
			// "100%".
			if (loadPercent >= 100)
				buffering = false;
			else
				buffering = true;
			showProgressBar();
			// Zero or negative percent shows the indicator with no text.
			if (loadPercent <= 0) {
				break;
			}
			String loadPercentStr = String.format("%d%%", loadPercent);
			if (loadingMode == 0 && playerInfoView != null) {
				playerInfoView.showScrollSubtitle(loadPercentStr);
			} else if (loadingMode == 1 && topLoadingView != null) {
				topLoadingView.showLoadingTitle(loadPercentStr, -1);
			}
			break;
		}
		case PlayerConst.EVENT_MEDIA_NETSPEED: {
			// load speed
			showProgressBar();
			// arg2 is the speed times 10000 in KB/s, and 1000 KB/s or more is shown in MB/s.
			// Example: arg2 25000000 gives 2500 KB/s, shown as "2.50MB/s"; arg2 5000000 gives
			// "500.00KB/s".
			double speed = (double) (msg.arg2) / 10000.0;
			Utility.LogD("handleMesage", "speed:" + speed);
			String loadSpeedStr;
			if (speed >= 1000) {//KB/s  
				loadSpeedStr = String.format("%.2f%s", speed / 1000, "MB/s");
			} else {
				loadSpeedStr = String.format("%.2f%s", speed, "KB/s");
			}
			if (loadingMode == 0 && playerInfoView != null) {
				playerInfoView.showCenterHint(loadSpeedStr);
			} else if (loadingMode == 1 && topLoadingView != null) {
				topLoadingView.showBufferInfo(loadSpeedStr);
			}
			break;
		}
		// Cache progress is not shown here; observers get the raw arg2.
		case PlayerConst.EVENT_MEDIA_CACHECHANGE: {
			ObserverManager.getInstance().notify("notify_player_cacheprogress_changed", null, msg.arg2);
			break;
		}
		// Clears the flag that isReady reports.
		case PlayerConst.EVENT_MEDIA_SEEKCHANGE: {
			seekPending = false;
			break;
		}
		case PlayerConst.EVENT_MEDIA_FRAMESTEPLOADING:
			Utility.LogD("Debug", "EVENT_MEDIA_FRAMESTEPLOADING: " + String.valueOf(msg.arg2));
			if (playerExpandView != null)
				PlayerExpandView.release();
			break;
		// Lets the next full-buffer report close the indicator; the Ready status resets it.
		case PlayerConst.EVENT_MEDIA_FIRSTFRAME:
			frameStepped = true;
			break;
		// arg2 non-zero means fast forward started. In lite mode obj carries the target in
		// milliseconds, shown as a time string in whole seconds.
		case PlayerConst.EVENT_MEDIA_FASTFORWARD: {
			// fast forwarding
			boolean isForwarding = msg.arg2 != 0;
			if (playerInfoView != null)
				playerInfoView.showFastForward(isForwarding);
			if (loadingMode == 1) {
				setLoadingVisible(false);
			}
			if (AppSettings.isLiteMode() && playerInfoView != null && isForwarding) {
				int forwardTo = Utility.parseInt(msg.obj, -1);
				if (forwardTo >= 0) {
					playerInfoView.showCenterSubInfo( "快进："+Utility.getTimeString(forwardTo / 1000));
				}
			}
			break;
		}
		case PlayerConst.EVENT_MEDIA_FASTBACK: {
			// fast backwarding
			boolean isBackwarding = msg.arg2 != 0;
			if (playerInfoView != null)
				playerInfoView.showFastRewind(isBackwarding);
			if (loadingMode == 1) {
				setLoadingVisible(false);
			}
			if (AppSettings.isLiteMode() && playerInfoView != null && isBackwarding) {
				int forwardTo = Utility.parseInt(msg.obj, -1);
				if (forwardTo >= 0) {
					playerInfoView.showCenterSubInfo( "快退："+Utility.getTimeString(forwardTo / 1000));
				}
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Both modes need playerInfoView present, so without it the indicator is never shown, even in
	 * top-loading mode.
	 */
	private void showProgressBar() {
		Utility.LogD("Debug", "showProgressBar");
		if (playerInfoView != null) {
			// The VR system player never shows the loading indicator.
			if (playerCore != null && playerCore.getPlayerType() == PlayerConst.TYPE_SYSTEM_PLAYER_VR)
				return;
			
			if (loadingMode == 0 && playerInfoView != null) {
				playerInfoView.setCenterInfoVisible(true);
			} else if (loadingMode == 1 && topLoadingView != null) {
				this.setLoadingVisible(true);
			}
		}
	}

	/**
	 * Mirror of showProgressBar with the same guards.
	 */
	private void closeProgressBar() {
		Utility.LogD("Debug", "closeProgressBar");
		if (playerInfoView != null) {
			if (playerCore != null && playerCore.getPlayerType() == PlayerConst.TYPE_SYSTEM_PLAYER_VR)
				return;
			if (loadingMode == 0 && playerInfoView != null) {
				playerInfoView.setCenterInfoVisible(false);
			} else if (loadingMode == 1 && topLoadingView != null) {
				this.setLoadingVisible(false);
			}
		}
	}

	/**
	 * A tap in the rightmost sixth of the screen opens the playback panel. Example: on a 1920 px
	 * screen the limit is 320, so any x of 1600 or more counts as right.
	 */
	@Override
	public final void onSingleTap(Point p) {
		if (playerPanelView == null)
			return;

		final int screenWidth = AppHelper.getScreenWidth();
		
		boolean right = screenWidth - p.x <= screenWidth / 6;
		// An open settings panel is closed before any other tap action is considered.
		if (playerPanelView != null && playerPanelView.isSettingsPanelShowing()) {
			playerPanelView.autoHide();
		} else if (right && !playerPanelView.isAnyPanelShowing()){
			playerPanelView.showPlaybackPanel();
		} else {
			// Live channels toggle the panels. Other items act as a centre-key release through
			// handleKeyEvent, which requires the controller to be visible.
			if (currentPlayItem != null && currentPlayItem instanceof LiveChannel) {
				if (playerPanelView != null) {
					if (playerPanelView.isPanelVisible()) {
						playerPanelView.autoHide();
					} else
						playerPanelView.showPanels(false);
				}
			} else {
				handleKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
			}
		}
	}

	@Override
	public final boolean isPlaying() {
		boolean isplaying = true;
		if (loadingMode == 0 && playerInfoView != null) {
			isplaying = 	playerInfoView.isCenterInfoVisible();
		} else if (loadingMode == 1 && topLoadingView != null) {
			if (topLoadingView.getVisibility() != VISIBLE)
				isplaying = false;
		}
		return isplaying;
	}

	@Override
	public final boolean isPaused() {
		return playing;
	}

	/**
	 * A settings entry's tag is the panel command it stands for, so a changed value is run as that
	 * command.
	 */
	@Override
	public final void onValueChanged(int tag, Object value) {
		sendCommand(tag, value);
	}

	/**
	 * Does nothing without a panel and a core. Every command restarts the auto-dismiss timer on
	 * both panels. Any exception, such as a ClassCastException or a NullPointerException from an
	 * obj of the wrong type or null, is caught and dropped, and the command simply stops.
	 */
	@Override
	public final void sendCommand(int command, final Object obj) {
		try {
			if (playerPanelView == null || playerCore == null)
				return;

			playerPanelView.resetDismissTimer();
			if(parentController != null && parentController.playerPanelView != null) {
				parentController.playerPanelView.resetDismissTimer();
			}

			switch (command) {
			// The Playing status is applied even when there is no player to start, which updates
			// the play-state observers.
			case PlayerConst.TAG_PLAY: {
				// play
				if (!playing) {
					if (playerCore != null && playerCore.hasPlayer()) {
						playerCore.startPlayer();
					}
					onStatusError(PlayerStatus.Playing, null);
				}
				break;
			}
			// Live channels cannot be paused.
			case PlayerConst.TAG_PAUSE: {
				// pause
				if (playing && currentPlayItem != null && !(currentPlayItem instanceof LiveChannel)) {
					if (playerCore != null && playerCore.hasPlayer())
						playerCore.pause(true);
					onStatusError(PlayerStatus.Paused, null);
				}
				break;
			}
			// Non-live items only. The step comes from the interval setting as a percent of the
			// duration or as seconds, and the target is clamped to the range 0 to duration.
			case PlayerConst.TAG_FASTBACK: {
				// seek backward
				if (playerCore != null && currentPlayItem != null && currentPlayItem.playItemSubType != PlayItem.PlayItemSubType.Live) {
					if (playerPanelView != null)
						playerPanelView.showControls();
					int currentTime = getCurrentPosition();
					if (playerPanelView != null)
						playerPanelView.getProgressView();
					int totalTime = playerCore != null ? playerCore.getDuration() : 0;
					int selectedIndex = AppSettings.getPlayInterval();
					int dest;

					// FastByChoice (default true) picks the percent table; otherwise the seconds
					// table is used.
					if (AppSettings.getConfigBoolean("FastByChoice", true)) {
						String[] intervalValues = getResources().getStringArray(R.array.setting_interval);
						if (intervalValues.length == 0)
							break;
						// A negative setting index falls back to entry 2, and an index past the
						// end uses the last entry.
						if (selectedIndex < 0)
							selectedIndex = 2;
						int percent = Integer.parseInt(intervalValues[selectedIndex >= intervalValues.length
								? intervalValues.length - 1 : selectedIndex]);
						// An entry of 0 means 5 percent. Example: duration 3600000 ms, entry 10
						// and position 1000000 give 1000000 - 360000 = 640000.
						if (percent == 0) {
							dest = (int) (currentTime - 0.05 * totalTime);
						} else {
							dest = (int) (currentTime - percent * totalTime / 100.0);
						}
					} else {
						String[] seconds = getResources().getStringArray(R.array.setting_interval_seconds);
						if (seconds.length == 0)
							break;
						if (selectedIndex < 0)
							selectedIndex = 2;
						int secondValue = Integer.parseInt(seconds[selectedIndex >= seconds.length
								? seconds.length - 1 : selectedIndex]);
						if (secondValue == 0)
							dest = currentTime - 5000;
						else
							dest = currentTime - secondValue * 1000;
					}
					if (dest < 0)
						dest = 0;
					if (dest > totalTime)
						dest = totalTime;
					// The seek is debounced, but observers get the new progress at once so the bar
					// moves immediately.
					seekTo(dest);
					ObserverManager.getInstance().notify("notify_player_setprogress", null, dest);
				}
				break;
			}
			// Mirrors 1002 in the other direction, with the target clamped to the duration. As in
			// 1002, a negative index is replaced by 2.
			case PlayerConst.TAG_FASTFORWARD: {
				// seek forward
				if (playerCore != null && currentPlayItem != null && currentPlayItem.playItemSubType != PlayItem.PlayItemSubType.Live) {
					if (playerPanelView != null)
						playerPanelView.showControls();
					int currentTime = getCurrentPosition();
					if (playerPanelView != null)
						playerPanelView.getProgressView();
					int totalTime = playerCore != null ? playerCore.getDuration() : 0;
					int selectedIndex = AppSettings.getPlayInterval();
					int dest;
					if (selectedIndex < 0)
						selectedIndex = 2;
					if (AppSettings.getConfigBoolean("FastByChoice", true)) {
						// current percent
						String[] intervalValues = getResources().getStringArray(R.array.setting_interval);
						int percent = Integer.parseInt(intervalValues[intervalValues.length <= selectedIndex
								? intervalValues.length - 1 : selectedIndex]);
						if (percent == 0) {
							dest = (int) (currentTime + 0.05 * totalTime);
						} else
							dest = (int) (currentTime + percent * totalTime / 100.0);
					} else {
						// current seconds
						String[] seconds = getResources().getStringArray(R.array.setting_interval_seconds);
						int secondValue = Integer.parseInt(seconds[seconds.length <= selectedIndex
								? seconds.length - 1 : selectedIndex]);
						if (secondValue == 0)
							dest = currentTime + 5000;
						else
							dest = secondValue * 1000 + currentTime;
					}
					// Example with the seconds table: entry 30, position 3590000 and duration
					// 3600000 give 3620000, which is clamped to 3600000.
					if (dest < 0)
						dest = 0;
					if (dest > totalTime)
						dest = totalTime;
					seekTo(dest);
					ObserverManager.getInstance().notify("notify_player_setprogress", null, dest);
				}
				break;
			}
			// obj is a Boolean passed on unchanged. The channel key handlers send false on key
			// down and true from the delayed runnable on key up.
			case PlayerConst.TAG_PREV:
				if (playerCore != null) playerCore.switchItem(2, (Boolean) obj);
				break;
			// Unlike TAG_PREV, a null obj is allowed here and is taken as true.
			case PlayerConst.TAG_NEXT:
				if (playerCore != null) playerCore.switchItem(1, (obj != null) ? (Boolean) obj : true);
				break;
			// Records whether playback was running, so TAG_RESTOREPLAYER knows whether to resume.
			// Ignored while a settings view is open.
			case 1007:
				if (playerCore != null && playerCore.hasPlayer() && playerExpandView != null
						&& !playerExpandView.hasSettingView()) {
					resumeAfterSeek = playing;
				}
				break;
			// The Integer becomes the new frame mode and the surface is laid out again at once.
			case PlayerConst.TAG_FRAME:
				if (obj != null) {
					frameMode = (Integer) obj;
					release();
				}
				break;
			// Toggles the playback panel: hides it when the settings panel is showing, otherwise
			// shows it.
			case PlayerConst.TAG_SETTING: {
				if (playerPanelView != null) {
					if (playerPanelView.isSettingsPanelShowing()) {
						playerPanelView.autoHide();
					} else {
						playerPanelView.showPlaybackPanel();
					}
				}
				break;
			}
			// obj's type picks the action: null opens the panels for live channels, a PlayList
			// replaces the list, a PlayItem is played and an Integer plays that episode position.
			case PlayerConst.TAG_PLAYLIST: {
				if (playerCore != null) {
					if (obj == null) {
						if (currentPlayItem instanceof LiveChannel) {
							playerPanelView.showPanels(false);
						}
					} else if (obj instanceof PlayList) {
						playerCore.setPlayList((PlayList) obj);
					} else if (obj instanceof PlayItem) {
						playerCore.playItem((PlayItem) obj, false, true);
					} else if (obj instanceof Integer) {
						playerCore.playEpisode((Integer) obj);
					}
				}
				break;
			}
			case PlayerConst.TAG_SWITCHDECODING: {
				// switch decode type
				if (playerPanelView != null && playerExpandView != null && !playerExpandView.hasSettingView()) {
					playerPanelView.showControls();
				}
				if (playerCore != null) {
					// Once the user has switched decoding, a later OpenHWFailed status may show
					// its toast.
					firstAttempt = false;
					playerCore.switchDecodeType((Integer) obj);
				}
				break;
			}
			// Speed is offered only for reconnectable players and items that are not downloading;
			// otherwise a toast explains why.
			case PlayerConst.TAG_PLAYERSPEED: {
				// play speed
				if (!playerCore.isReconnectablePlayer()) {
					if (playerInfoView != null) {
						playerInfoView.showToast(getContext().getString(R.string.controlpanel_cannotCapture_tip));
					}
					break;
				}

				if (currentPlayItem != null && currentPlayItem.isDownloading()) {
					if (playerInfoView != null) {
						playerInfoView.showToast(getContext().getString(R.string.player_download_notsupport_tip));
					}
					break;
				}
				if (playerCore != null) playerCore.setRate((Float)obj * 1.0f);
				break;
			}
			// Needs a running player; obj is the track index as listed by getAudioTrackItems.
			case PlayerConst.TAG_AUDIOTRACK: {
				// audio track
				int value = (Integer) obj;
				if (playerCore != null && playerCore.hasPlayer()) {
					if (!playerCore.isReconnectablePlayer()) {
						if (playerInfoView != null) {
							playerInfoView.showToast(getContext().getString(R.string.controlpanel_cannotCapture_tip));
						}
						break;
					}
					if (currentPlayItem != null && currentPlayItem.isDownloading()) {
						if (playerInfoView != null) {
							playerInfoView.showToast(getContext().getString(R.string.player_download_notsupport_tip));
						}
						break;
					}
					if (playerCore != null) playerCore.setAudioTrack(value);
				}
				break;
			}
			// The core's stereo method is preferred. Otherwise the gains of the shared native
			// AudioTrack are set, and a value other than 0, 1 or 2 is stored but leaves the gains
			// unchanged.
			case PlayerConst.TAG_AUDIOCHANEL: {
				// audio channel
				int track = (Integer)obj;
				if (audioChannelCount > 0 && playerCore != null && playerCore.hasPlayer()) {
					audioChannel = track;
					if (playerCore.isSupportMethod("SetAudioStereo")) {
						playerCore.setAudioStereo(audioChannel);
					} else {
						AudioTrack audioTrack = Anchor3JNILib.getInstance().mAudioTrack;
						if (audioTrack != null) {
							if (audioChannel == 0)
								audioTrack.setStereoVolume(1.0f, 1.0f);
							else if (audioChannel == 1)
								audioTrack.setStereoVolume(1.0f, 0.0f);
							else if (audioChannel == 2)
								audioTrack.setStereoVolume(0.0f, 1.0f);
						}
					}
				}
				break;
			}
			// obj is formatted into the progress tip string, for non-live items only.
			case PlayerConst.TAG_ANGLEINFO: {
				if (playerInfoView != null && obj != null && currentPlayItem != null
						&& currentPlayItem.playItemSubType != PlayItem.PlayItemSubType.Live) {
					playerInfoView.showAngleInfo(String.format(getContext().getString(R.string.player_progress_tip), (String) obj));
				}
				break;
			}
			case PlayerConst.TAG_RESTOREPLAYER:
				if (resumeAfterSeek && playerCore != null && playerCore.hasPlayer()) {
					playerCore.startPlayer();
					onStatusError(PlayerStatus.Playing, null);
					resumeAfterSeek = false;
				}
				break;
			// A null obj selects index 0. Downloading items are refused with a toast.
			case PlayerConst.TAG_SWITCHVIDEOSUBTITLE: {
				// subtitle
				int index = 0;
				String[] subtitles = null;
				if (obj != null)
					index = (Integer) obj;
				if (playerCore != null && playerCore.hasPlayer() && currentPlayItem != null) {
					if (currentPlayItem.isDownloading()) {
						if (playerInfoView != null) {
							playerInfoView.showToast(getContext().getString(R.string.player_download_notsupport_tip));
						}
						break;
					}
					// When the stream has its own subtitle tracks, the index goes straight to the
					// player and the item is not reloaded.
					ArrayList<SubtitleTrack> tracks = SubtitleTrack.parseTracks(playerCore.getSubtitleTracks());
					if (tracks != null && tracks.size() > 0) {
						playerCore.setSubtitleTrack(index);
						break;
					}
					// External subtitles: a negative index clears the choice, and an index outside
					// the found list leaves subTitle unchanged.
					if (index < 0) {
						currentPlayItem.subTitle = "";
					} else {
						// URL items look up subtitles in the playlist by decoded path; local files
						// are searched on disk.
						if (currentPlayItem.isURL()) {
							if (playerCore != null && playerCore.getPlayList() != null)
								subtitles = playerCore.getPlayList().getSubTitles(Utility.decode(currentPlayItem.videoPath));
						} else if (currentPlayItem.isLocal()) {
							subtitles = Utility.getSubTitles(currentPlayItem.videoPath,
									getContext().getString(R.string.setting_subtitle_title));
						}
						if (subtitles != null && index < subtitles.length)
							currentPlayItem.subTitle = subtitles[index];
					}
					if (playerExpandView != null && !playerExpandView.hasSettingView()) {
						playerPanelView.showControls();
					}
					// Reloading the item applies the new subTitle.
					if (playerCore != null) {
						playerCore.resetPlayItem(PlayItem.PlayItemResetType.Subtitle, (Object) null);
					}
				}
				break;
			}
			// Surface margins hold a signed offset: a positive shift sits in left or top, a
			// negative one in right or bottom. Example: leftMargin 0 with rightMargin 40 means
			// -40; a drag of +100 gives 60, so leftMargin becomes 60 and rightMargin 0.
			case PlayerConst.TAG_DRAG: {
				// move the zoomed video
				Point location = (Point)obj;
				if (playerCore != null && playerCore.hasPlayer()) {
					SurfaceView surface = playerCore.getSurfaceView();
					if (surface != null && zooming && (location.x != 0 || location.y != 0)) {
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)surface.getLayoutParams();
						if (lp != null) {
							int left = lp.leftMargin == 0 ? -lp.rightMargin : lp.leftMargin;
							int top = lp.topMargin == 0 ? -lp.bottomMargin : lp.topMargin;
							left += location.x;
							top += location.y;
							lp.leftMargin = left > 0 ? left : 0;
							lp.topMargin = top > 0 ? top : 0;
							lp.rightMargin = left < 0 ? -left : 0;
							lp.bottomMargin = top < 0 ? -top : 0;
							surface.setLayoutParams(lp);
						}
					}
				}
				break;
			}
			// Scales the size captured at TAG_ZOOM_START, so ZOOM_START must come first and
			// nothing happens until release() has stored default sizes.
			case PlayerConst.TAG_ZOOM: {
				// resize the zoomed video
				float scale = (Float) obj;
				if (playerCore != null && playerCore.hasPlayer()) {
					SurfaceView surface = playerCore.getSurfaceView();
					if (surface != null && scale != 1.0f && originalOffset != null && defaultWidth > 0
							&& defaultHeight > 0 && originalWidth > 0 && originalHeight > 0) {
						// Damps the pinch. Example: a gesture scale of 1.5 becomes 1.3, so a 1920
						// px wide start size grows to 2496.
						scale = 1 + (scale - 1) * 0.6f;
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)surface.getLayoutParams();
						if (lp != null) {
							zooming = true;
							boolean isLimit = false;
							
							// Shrinking below the default snaps back to the default width and
							// height. Example: a gesture scale of 0.5 becomes 0.7, and 1920*0.7 =
							// 1344 < 1920, so the default size is used.
							if (originalWidth * scale < defaultWidth) {
								scale = defaultWidth / originalWidth;
								isLimit = true;
							}
							lp.width = isLimit ? defaultWidth : (int)(originalWidth * scale);
							lp.height = isLimit ? defaultHeight : (int)(originalHeight * scale);
							// The start offset scales with the size, so the zoom stays around the
							// same area of the picture.
							int left = (int)(originalOffset.x * scale);
							int top = (int)(originalOffset.y * scale);

							lp.leftMargin = left > 0 ? left : 0;
							lp.topMargin = top > 0 ? top : 0;
							lp.rightMargin = left < 0 ? -left : 0;
							lp.bottomMargin = top < 0 ? -top : 0;
							surface.setLayoutParams(lp);
						}
					}
				}
				break;
			}
			// Captures the current size and signed offset as the base for later TAG_ZOOM steps.
			case PlayerConst.TAG_ZOOM_START: {
				// zoom start: remember the current size and offset
				if (playerCore != null && playerCore.hasPlayer()) {
					SurfaceView surface = playerCore.getSurfaceView();
					if (surface != null && defaultWidth > 0 && defaultHeight > 0) {
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) surface.getLayoutParams();
						if (lp != null) {
							originalWidth = lp.width;
							originalHeight = lp.height;
							// Non-positive sizes, such as MATCH_PARENT, are not usable as a base;
							// the offset is then not refreshed and TAG_ZOOM does nothing.
							if (originalWidth > 0 && originalHeight > 0)
								originalOffset = new Point(lp.leftMargin > 0 ? lp.leftMargin : -lp.rightMargin,
										lp.topMargin > 0 ? lp.topMargin : -lp.bottomMargin);
						}
					}
				}
				break;
			}
			// Ends one pinch gesture without undoing it.
			case PlayerConst.TAG_ZOOM_END: {
				// zoom stop
				if (playerCore != null && playerCore.hasPlayer()) {
					SurfaceView surface = playerCore.getSurfaceView();
					// The base is cleared, so a new pinch must send ZOOM_START again.
					originalWidth = originalHeight = 0;
					originalOffset = null;
					if (surface != null) {
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)surface.getLayoutParams();
						if (lp != null) {
							Utility.LogD("Debug", String.format("left=%d, top=%d, right=%d, bottom=%d, w=%d, h=%d, ow=%d, oh=%d",
									lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin, lp.width, lp.height,
									defaultWidth, defaultHeight));
							// zooming stays true unless the surface is exactly at its default size
							// with no offset, so dragging still works after the pinch ends.
							if (lp.leftMargin == 0 && lp.topMargin == 0 && lp.rightMargin == 0 && lp.bottomMargin == 0 &&
									lp.width == defaultWidth && lp.height == defaultHeight) {
								zooming = false;
								Utility.LogD("Debug", "set _isZooming false");
							}
						}
					}
				}
				break;
			}
			// A double tap undoes a zoom by laying the surface out again.
			case PlayerConst.TAG_DOUBLETAP: {
				if (zooming)
					release();
				break;
			}
			case PlayerConst.TAG_STEP: {
				if (playerCore != null) playerCore.step();
				break;
			}
			case PlayerConst.TAG_SEEKMODE: {
				if (playerCore != null) playerCore.setSeekMode((Boolean)obj);
				break;
			}
			// obj is an Object[] with an Integer at 0 and a Boolean at 1, passed to the core in
			// the opposite order.
			case PlayerConst.TAG_SEEKPREVIEW: {
				Object[] params = (Object[])obj;
				if (playerCore != null) playerCore.seekPreview((Boolean)params[1], (Integer)params[0]);
				break;
			}
			// An Integer selects a source index. A Message with arg2 4 switches to the next source;
			// any other Message, or none, lets the source switch pick automatically.
			case PlayerConst.TAG_VIDEOSOURCE: {
				// switch source
				if (obj != null && obj instanceof Integer && currentPlayItem != null) {
					playerCore.resetPlayItem(PlayItem.PlayItemResetType.SwitchSourceWithIndex, obj);
				} else if(obj != null && currentPlayItem != null && obj instanceof Message) {
					Message message = (Message) obj;
					if(4 == message.arg2) {
						playerCore.switchPlaySource(4);
					} else {
						playerCore.switchPlaySource(0);
					}
				} else if(obj == null && currentPlayItem != null) {
					playerCore.switchPlaySource(0);
				}
				break;
			}
			// Only a String obj is saved as the province.
			case PlayerConst.TAG_PROVINCE: {
				if (obj != null && obj instanceof String)
					AppSettings.setProvince((String) obj);
				break;
			}
			// Toggles the channel's favourite state by its channelId, for obj when it is a
			// LiveChannel, otherwise for the current live item, then refreshes that setting's
			// entry.
			case PlayerConst.TAG_FAVORITE: {
				// toggle favorite
				LiveChannel channel = null;
				if (obj != null && obj instanceof LiveChannel) {
					channel = (LiveChannel)obj;
				} else if (currentPlayItem != null && currentPlayItem  instanceof LiveChannel) {
					channel = (LiveChannel)currentPlayItem;
				}
				
				if (channel != null) {
					if (LiveChannelManager.getInstance().isFavorited(channel.channelId)) {
						LiveChannelManager.getInstance().removeFavoritedChannel(channel);
					} else {
						LiveChannelManager.getInstance().addFavoritedChannel(channel);
					}
					
					if (playerExpandView != null) {
						playerExpandView.setSettingIndex(PlayerConst.TAG_FAVORITE);
					}
				}
				break;
			}
			// Closes side panels so the progress controls are visible during a drag seek.
			case PlayerConst.TAG_GESTURE_STARTSEEK: {
				// drag seek start
				if (playerPanelView != null && playerCore != null && playerCore.hasPlayer() && currentPlayItem != null
						&& !(currentPlayItem instanceof LiveChannel)) {
					if (playerPanelView.isSettingsPanelShowing())
						playerPanelView.hideSidePanels(false);
					playerPanelView.showControls();
				}
				break;
			}
			// Turns the drag distance into repeated key-down steps on the bottom progress bar.
			case PlayerConst.TAG_GESTURE_SEEK: {
				// drag seek
				if (playerCore != null && playerCore.hasPlayer() && currentPlayItem != null
						&& !(currentPlayItem instanceof LiveChannel) && playerPanelView != null) {
					int pos = Utility.parseInt(obj);
					Utility.LogD("my", "seekPos=" + pos);
					// One step per 10 units plus one. Example: 35 gives 4 right steps, -5 gives 1
					// left step, and 0 also gives 1 left step.
					int count = Math.abs(pos) / 10 + 1;
					for (int i = 0; i < count; i++) {
						if (pos > 0) {
							playerPanelView.setBottomProgress(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.ACTION_DOWN);
						} else {
							playerPanelView.setBottomProgress(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.ACTION_DOWN);
						}
					}
				}
				break;
			}
			
			// The matching key-up lets the progress bar finish the seek in the drag's direction.
			case PlayerConst.TAG_GESTURE_ENDSEEK: {
				// drag seek stop
				if (playerPanelView != null && playerCore != null && playerCore.hasPlayer() && currentPlayItem != null
						&& !(currentPlayItem instanceof LiveChannel)) {
					if (Utility.parseInt(obj) > 0) {
						playerPanelView.setBottomProgress(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.ACTION_UP);
					} else {
						playerPanelView.setBottomProgress(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.ACTION_UP);
					}
				}
				break;
			}
				
			case PlayerConst.TAG_VIDEODEFINITION:{
				VideoDefinition definition = (VideoDefinition)obj;
				if (playerCore != null) playerCore.setVideoDefinition(definition);
				break;
			}
			
			case PlayerConst.TAG_VIDEOSITE:{
				String siteName = String.valueOf(obj);
				if (playerCore != null) playerCore.setSite(siteName);
				break;
			}
			// The chosen value is handed to the player UI plugin and nothing else happens here.
			case PlayerConst.TAG_SPORTS: {
				BaseUIPlugin plugin = PluginFactory.single().getBaseUIPlugin(UIPluginManager.UIPluginType.Player);
				if (plugin != null) {
					plugin.getData(20002, obj);
				}
				break;
			}
			// obj is a list index. The provider must be a WebVideoPlayList, and the first entry of
			// that list is played.
			case PlayerConst.TAG_WEBVIDEOPLAYLIST: {
				PlayListProvider provider = getPlayListProvider();
				int index = (Integer)obj;
				PlayList playlist = null;
				if (provider != null) {
					playlist = ((WebVideoPlayList)provider).getPlayList(index);
				}
				if (playlist != null) {
					playerCore.playEpisode(((WebVideoPlayList)provider).getPos(index, 0));
				}
				break;
			}
				
			// -99 is the value getLightExerciseItems puts on its history entry. It opens the
			// history overlay; any other Integer goes to the plugin.
			case PlayerConst.TAG_SPORTSCATEGORY: {
				if(obj != null && obj instanceof Integer) {
					if((Integer)obj == -99) {
						if(this.exerciseHistoryView == null && playerPanelView != null) {
							// Playback is paused before the overlay covers the video; the back key
							// removes it.
							if(playing && playerCore != null && playerCore.hasPlayer())
								playerCore.pause(false);
							
							playerPanelView.hideControls(false);
							// Only one overlay at a time, since this branch runs only while
							// exerciseHistoryView is null.
							this.exerciseHistoryView = (LightExerciseHistoryView) LayoutInflater.from(this.getContext()).inflate(R.layout.lightexercisehistory_layout, null);
							this.addView(exerciseHistoryView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
							// Slides the overlay down from one height above over 100 ms, then
							// gives it focus so keys reach it.
							TranslateAnimation ani = new TranslateAnimation(
									Animation.RELATIVE_TO_SELF,
									0.0f, 
									Animation.RELATIVE_TO_SELF,
									0.0f,
									Animation.RELATIVE_TO_SELF,
									-1.0f,
									Animation.RELATIVE_TO_SELF,
									0.0f);
							ani.setDuration( 100);
							this.exerciseHistoryView.startAnimation(ani);
							this.exerciseHistoryView.requestFocus();
						}
						break;
					}
					BaseUIPlugin player = PluginFactory.single().getBaseUIPlugin(UIPluginManager.UIPluginType.Player);
					if (player != null) {
						player.getData(20002, obj);
					}
				}
				break;
			}
			case PlayerConst.TAG_STEREOTYPE: {
				if (obj != null && obj instanceof Integer) {
					int type = (Integer)obj;
					StereoController.getInstance().setStereoType(type);
				}
				break;
			}
			default:
				break;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns -1 until the first item sets a mode.
	 */
	public final int getFrameMode() {
		return frameMode;
	}

	/**
	 * Returns null for partner players. A single disabled entry explains why tracks are not
	 * offered when there is no player, the player is not reconnectable, or the item is
	 * downloading.
	 */
	public final FunctionItemData getAudioTrackItems() {
		if (playerCore == null || !playerCore.isPartnerPlayerType()) {
			FunctionItemData item = new FunctionItemData();
			item.title = getContext().getString(R.string.player_function_audiotrace);
			item.tag = PlayerConst.TAG_AUDIOTRACK;
			
			if (playerCore != null && playerCore.hasPlayer() && currentPlayItem != null) {
				if (!playerCore.isReconnectablePlayer()) {
					item.setItems(new String[]{getContext().getString(R.string.player_hw_notsupport)}, new Object[]{0});
					item.enabled = false;
					return item;
				}
				
				if (currentPlayItem != null && currentPlayItem.isDownloading()) {
					item.setItems(new String[]{getContext().getString(R.string.player_video_notsupport)}, new Object[]{0});
					item.enabled = false;
					return item;
				}
				// Values are the tracks' own indices; the selected position comes from
				// findAudioTrackIndex, -1 when none matches.
				int index = -1;
				ArrayList<String> itemValues = new ArrayList<String>();
				ArrayList<Integer> values = new ArrayList<Integer>();
				ArrayList<AudioTrackInfo> tracks = AudioTrackInfo.parseAudioTracks(playerCore.getAudioTracks());
				int selectTrack = playerCore.getAudioTrack();
				index = findAudioTrackIndex(tracks, selectTrack);
				if (tracks != null && tracks.size() > 0) {
					for(AudioTrackInfo track : tracks) {
						if (track == null) continue;
						String language = track.language;
						// Labels read "<label> #<index>", with "-<language>" added when a language
						// is known.
						language =  (language == null || language.length() == 0) ? 
								getResources().getString(R.string.controlpanel_audiostrack_item) + " #" + track.index :
								getResources().getString(R.string.controlpanel_audiostrack_item) + " #" + track.index + "-" + track.language;
						itemValues.add(language);
						values.add(track.index);
					}
				}
				// Null tracks are skipped in the labels, but findAudioTrackIndex counts them, so
				// the two positions can differ.
				item.index = index;
				item.setItems(itemValues.toArray(new String[0]), values.toArray());
				return item;
			}
			item.setItems(new String[]{getContext().getString(R.string.player_notready)}, new Object[]{0});
			item.enabled = false;
			return item;
		}
		return null;
	}
	
	/**
	 * Returns null for partner players. Unlike the audio menu, the not-ready and downloading
	 * placeholders stay enabled.
	 */
	public final FunctionItemData getSubtitleItems() {
		if (playerCore == null || !playerCore.isPartnerPlayerType()) {
			FunctionItemData item = new FunctionItemData();
			item.title = getContext().getString(R.string.player_function_subtitle);
			item.tag = PlayerConst.TAG_SWITCHVIDEOSUBTITLE;
			
			if (playerCore == null || !playerCore.hasPlayer() || currentPlayItem == null) {
				item.setItems(new String[]{getContext().getString(R.string.player_notready)}, new Object[]{0});
				return item;
			}
			
			if (currentPlayItem.isDownloading()) {
				item.setItems(new String[]{getContext().getString(R.string.setting_subtitle_title)}, new Object[]{0});
				return item;
			}
			
			String[] subtitles = null;
			int index = 0;
			ArrayList<SubtitleTrack> tracks = SubtitleTrack.parseTracks(playerCore.getSubtitleTracks());
			ArrayList<String> itemValues = new ArrayList<String>();
			ArrayList<Integer> values = new ArrayList<Integer>();
			// Embedded tracks use their own indices as values, plus a final off entry with value
			// -1.
			if (tracks != null && tracks.size() > 0) {
				for(SubtitleTrack track : tracks) {
					if (track == null) continue;
					itemValues.add(TextUtils.isEmpty(track.language) ? 
							getResources().getString(R.string.settingview_subtitle_title) + " #" + track.index :
							getResources().getString(R.string.settingview_subtitle_title) + " #" + track.index + "-" + track.language);
					values.add(track.index);
				}
				int selectTrack = playerCore.getSubtitleTrack();
				// A player track of -1 selects the off entry, whose position equals the list size
				// before it is added.
				index = (selectTrack == -1) ? itemValues.size() :  findSubtitleIndex(tracks, selectTrack);
				itemValues.add(getContext().getString(R.string.setting_subtitle_title));
				values.add(-1);
			} else {
				// Without embedded tracks the external subtitle names are listed, with their list
				// positions as values.
				if (currentPlayItem.isURL()) {
					if (playerCore != null && playerCore.getPlayList() != null)
						subtitles = playerCore.getPlayList().getSubTitles(
								Utility.decode(currentPlayItem.videoPath));	
				} else if (currentPlayItem.isLocal()) {
					subtitles = Utility.getSubTitles(currentPlayItem.videoPath, getContext().getString(
							R.string.setting_subtitle_title)); 
				}
				if (subtitles != null) {
					for (int i = 0; i < subtitles.length; i++) {
						itemValues.add(subtitles[i]);
						values.add(i);
						// Matches the item's subTitle ignoring case. An empty subTitle selects the
						// entry titled as the off choice.
						if (subtitles[i].equalsIgnoreCase(currentPlayItem.subTitle)   ||
								(Utility.stringIsEmpty(currentPlayItem.subTitle)    &&
								subtitles[i].equalsIgnoreCase(getContext().getString(
										R.string.setting_subtitle_title))))
							index = i;
					}
				}
			}
			// With nothing found, one off entry with value -1 is offered; index stays 0 and points
			// at it.
			if (itemValues.size() == 0) {
				itemValues.add(getContext().getString(R.string.setting_subtitle_title));
				values.add(-1);
			}
			item.setItems(itemValues.toArray(new String[0]), values.toArray());
			item.index = index;
			return item;
		}
		return null;
	}
	
	/**
	 * Returns null for partner players. Values are the positions in the audio channel string
	 * array, and the current audioChannel is selected.
	 */
	public final FunctionItemData getAudioChannelItems() {
		if (playerCore == null || !playerCore.isPartnerPlayerType()) {
			FunctionItemData item = new FunctionItemData();
			item.title = getContext().getString(R.string.player_function_audiochannel);
			item.tag = PlayerConst.TAG_AUDIOCHANEL;
			if (playerCore == null || !playerCore.hasPlayer() || currentPlayItem == null) {
				item.setItems(new String[]{getContext().getString(R.string.player_notready)}, new Object[]{0});
				item.enabled = false;
				return item;
			}
			
			if (audioChannelCount <= 0) { 
				item.setItems(new String[]{getContext().getString(R.string.player_video_notsupport)}, new Object[]{0});
				item.enabled = false;
				return item;
			}
			
			String[] channels = getResources().getStringArray(R.array.audio);
			ArrayList<Integer> values = new ArrayList<Integer>();
			for (int i = 0; i < channels.length; i++)
				values.add(i);
			item.setItems(channels, values.toArray());
			item.index = audioChannel;
			return item;
		}
		return null;
	}

	/**
	 * Not offered for the VR system player or without a core.
	 */
	public final FunctionItemData getFrameItems() {
		if (playerCore != null && playerCore.getPlayerType() != PlayerConst.TYPE_SYSTEM_PLAYER_VR) {
			FunctionItemData item = new FunctionItemData();
			item.title = getContext().getString(R.string.player_function_frame);
			// Labels default, full and stretch carry frame mode values 1, 3 and 2.
			item.setItems(new String[] {
					getContext().getString(R.string.choiceview_framechange_default_title),
					getContext().getString(R.string.choiceview_framechange_full_title),
					getContext().getString(R.string.choiceview_framechange_stretch_title) },
					new Object[]{1, 3, 2});
			// Maps frameMode back to its menu position. A mode outside 1, 2 and 3, such as -1
			// before the first item, selects nothing.
			item.index = -1;
			switch (frameMode) {
			case 1:
				item.index = 0;
				break;
			case 3:
				item.index = 1;
				break;
			case 2:
				item.index = 2;
				break;
			}
			item.tag = PlayerConst.TAG_FRAME;
			return item;
		}
		return null;
	}

	/**
	 * Province names are both labels and values; a saved province that is not found, or none,
	 * selects entry 0.
	 */
	public final FunctionItemData getProvinceItems() {
		FunctionItemData data = new FunctionItemData();
		data.title = getContext().getString(R.string.setting_province_title);
		String[] provinces = getResources().getStringArray(R.array.province);
		data.setItems(provinces, provinces);
		data.index = 0;
		String finalProvince = AppSettings.getProvince();
		if (!Utility.stringIsEmpty(finalProvince)) {
			for (int i = 0; i < provinces.length; i++) {
				if (provinces[i].equalsIgnoreCase(finalProvince)) {
					data.index = i;
					break;
				}
			}
		}
		data.tag = PlayerConst.TAG_PROVINCE;
		return data;
	}

	/**
	 * A single entry for live channels only, titled by the channel's current favourite state.
	 */
	public final FunctionItemData getFavoriteItem() {
		if (currentPlayItem == null || !(currentPlayItem instanceof LiveChannel))
			return null;
		LiveChannel channel = (LiveChannel) currentPlayItem;
		FunctionItemData data = new FunctionItemData();
		data.title = getContext().getString(LiveChannelManager.getInstance().isFavorited(channel.channelId) ?
				R.string.player_function_fav_remove : R.string.player_function_fav_add);
		data.tag = PlayerConst.TAG_FAVORITE;
		return data;
	}

	/**
	 * Returns null unless the provider holds more than one item.
	 */
	public final FunctionItemData getEpisodeItems() {
		if (playerCore == null)
			return null;
		PlayListProvider provider = playerCore.getPlayList();
		if (provider == null || provider.getPlayCount() <= 1)
			return null;
		FunctionItemData data = new FunctionItemData();
		// Flat lists use positions as values. Web video entries add an episode description; other
		// items show only their title.
		if (provider instanceof PlayList) {
			PlayList list = (PlayList) provider;
			data.title = getContext().getString(R.string.player_function_episode);
			ArrayList<String> itemValues = new ArrayList<String>();
			ArrayList<String> titles = new ArrayList<String>();
			ArrayList<Integer> values = new ArrayList<Integer>();
			if (list == null || list.size() <= 1)
				return null;
			int size = list.size();
			for (int i = 0; i < size; i++) {
				values.add(i);
				if (list.get(i) instanceof WebVideoPlayItem) {
					WebVideoPlayItem webVideo = (WebVideoPlayItem) list.get(i);
					itemValues.add(webVideo.getEpisodeTitle());
					titles.add(webVideo.getEpisodeDesc());
				} else
					itemValues.add(list.get(i).title);
			}
			data.index = list.getCurrentPos();
			data.setItems(itemValues.toArray(new String[0]), null, titles.toArray(new String[0]), values.toArray());
			data.tag = PlayerConst.TAG_PLAYLIST;
		} else if (provider instanceof WebVideoPlayList) {
			WebVideoPlayList vList = (WebVideoPlayList) provider;
			data.title = getContext().getString(R.string.player_function_vodplaylist);
			ArrayList<String> titles = new ArrayList<String>();
			ArrayList<String> itemValues = new ArrayList<String>();
			ArrayList<Integer> values = new ArrayList<Integer>();
			for (int i = 0; i < vList.getPlayListCount(); i++) {
				titles.add(vList.getPlayList(i).getTitle());
				values.add(i);
			}
			data.index = vList.getIndex();
			data.setItems(titles.toArray(new String[0]), null, itemValues.toArray(new String[0]), values.toArray());
			data.tag = PlayerConst.TAG_WEBVIDEOPLAYLIST;
		} else
			data = null;
		return data;
	}
	
	public final String getVodPlaylistTitle() {
		PlayListProvider provider = getPlayListProvider();
		if (provider == null || !(provider instanceof WebVideoPlayList))
			return null;
		return ((WebVideoPlayList)provider).getTitle();
	}
	
	/**
	 * Lists one sub-list's episodes. Values are flat positions, so a choice reaches TAG_PLAYLIST
	 * as an Integer and plays that episode.
	 */
	public final FunctionItemData getPlaylistEpisodes(int playlistIndex) {
		if (playerCore == null)
			return null;
		PlayListProvider provider = playerCore.getPlayList();
		if (provider == null || !(provider instanceof WebVideoPlayList))
			return null;
		WebVideoPlayList vList = (WebVideoPlayList) provider;
		// The range is start inclusive and end exclusive.
		int[] pos = vList.getRange(playlistIndex);
		if (pos == null || pos.length != 2)
			return null;
		// Returns null for a sub-list of one or zero items. Example: range {4, 5} gives 4 + 1 >=
		// 5.
		if (pos[0] + 1 >= pos[1]) // 只有一个
			return null;
		PlayList playList = vList.getPlayList(playlistIndex);
		if (playList == null)
			return null;
		FunctionItemData data = new FunctionItemData();
		data.title = playList.getTitle();
		ArrayList<String> titles = new ArrayList<String>();
		ArrayList<String> itemValues = new ArrayList<String>();
		ArrayList<Integer> values = new ArrayList<Integer>();
		for (int i = pos[0]; i < pos[1]; i++) {
			values.add(i);
			PlayItem item = vList.getItem(i);
			if (item instanceof WebVideoPlayItem) {
				WebVideoPlayItem webVideo = (WebVideoPlayItem) item;
				titles.add(webVideo.getEpisodeTitle());
				itemValues.add(webVideo.getEpisodeDesc());
			} else
				titles.add(item.title);
		}
		// The sub-index is selected only when this sub-list is the one playing; otherwise nothing
		// is selected.
		if (playlistIndex == vList.getIndex())
			data.index = vList.getSubIndex();
		else
			data.index = -1;
		data.setItems(titles.toArray(new String[0]), null, itemValues.toArray(new String[0]), values.toArray());
		data.tag = PlayerConst.TAG_PLAYLIST;
		return data;
	}

	/**
	 * Returns null for partner players and for an empty speed table.
	 */
	public final FunctionItemData getSpeedItems() {
		if (playerCore == null || !playerCore.isPartnerPlayerType()) {
			FunctionItemData item = new FunctionItemData();
			item.title = getContext().getString(R.string.player_function_speed);
			item.tag = PlayerConst.TAG_PLAYERSPEED;
			if (playerCore == null || !playerCore.hasPlayer() || currentPlayItem == null) {
				item.setItems(new String[]{getContext().getString(R.string.player_notready)}, new Object[]{0});
				item.enabled = false;
				return item;
			}
			
			if (!playerCore.isReconnectablePlayer()) {
				item.setItems(new String[]{getContext().getString(R.string.player_hw_notsupport)}, new Object[]{0});
				item.enabled = false;
				return item;
			}
			
			if (currentPlayItem.isDownloading()) {
				item.setItems(new String[]{getContext().getString(R.string.player_video_notsupport)}, new Object[]{0});
				item.enabled = false;
				return item;
			}
			
			String[] speedValues = getResources().getStringArray(R.array.controlpanle_playfasterspeed);
			if (speedValues == null || speedValues.length == 0)
				return null;
			ArrayList<String> itemValues = new ArrayList<String>();
			ArrayList<Object> values = new ArrayList<Object>();
			for (int i = 0; i < speedValues.length; i++) {
				// The first half of the table is labelled slower, the middle entry normal and the
				// rest faster. Example: with 5 entries, 5/2 = 2, so entries 0 and 1 are slower, 2
				// is normal and 3 and 4 are faster. With 4 entries, entry 2 is normal and only 3
				// is faster.
				if (i >= 0 && i < speedValues.length / 2) {
					itemValues.add(getContext().getString(R.string.controlpanel_speed_slower) + " " + speedValues[i]);
				} else if (i == speedValues.length / 2) {
					itemValues.add(getContext().getString(R.string.controlpanel_speed_normal) + " " + speedValues[i]);
				} else {
					itemValues.add(getContext().getString(R.string.controlpanel_speed_faster) + " " + speedValues[i]);
				}
				values.add(Float.valueOf(speedValues[i]));
			}
			item.setItems(itemValues.toArray(new String[0]), values.toArray());
			item.index = Utility.getSpeedSelectedIndex(speedValues, playerCore.getRate());
			return item;
		}
		return null;
	}
	
	/**
	 * Hidden for player type 4; without a current item a disabled placeholder is returned.
	 */
	public final FunctionItemData getSourceItems() {
		if (playerCore == null || playerCore.getPlayerType() != 4) {
			FunctionItemData data = new FunctionItemData();
			data.title = getContext().getString(R.string.player_function_source);
			data.tag = PlayerConst.TAG_VIDEOSOURCE;
			
			if (currentPlayItem == null) {
				data.setItems(new String[]{getContext().getString(R.string.player_notready)}, new Object[]{0});
				data.enabled = false;
				return data;
			}

			String[] sources = currentPlayItem.getSourceNameArray().toArray(new String[0]);
			String[] descs = null;
			String[] benefits = null;
			// Live channels show name array 1 as the description and array 2 as the benefit; other
			// items swap the two.
			if (currentPlayItem instanceof LiveChannel) {
				descs = currentPlayItem.getSourceName1Array().toArray(new String[0]);
				benefits = currentPlayItem.getSourceName2Array().toArray(new String[0]);
			} else {
				descs = currentPlayItem.getSourceName2Array().toArray(new String[0]);
				benefits = currentPlayItem.getSourceName1Array().toArray(new String[0]);
			}
			data.setItems(sources, descs, benefits, currentPlayItem.getSourceIndexArray().toArray());
			data.index = currentPlayItem.sourceIndex;
			return data;
		}
		return null;
	}

	/**
	 * Only web video and parsed items have sites. The names are both labels and values.
	 */
	public final FunctionItemData getSiteItems() {
		if (playerCore == null || playerCore.getPlayerType() != 4) {
			FunctionItemData data = new FunctionItemData();
			data.title = getContext().getString(R.string.player_function_site);
			data.tag = PlayerConst.TAG_VIDEOSITE;

			if (currentPlayItem == null ||  !(currentPlayItem instanceof WebVideoPlayItem
					|| currentPlayItem instanceof ParsePlayItem)) {
				data.setItems(new String[]{getContext().getString(R.string.player_notready)}, new Object[]{0});
				data.enabled = false;
				return data;
			}

			ArrayList<String> sites = null;
			if (currentPlayItem instanceof WebVideoPlayItem) {
				sites = ((WebVideoPlayItem) currentPlayItem).getSiteNameArray();
			} else {
				sites = ((ParsePlayItem) currentPlayItem).getSiteNameArray();
			}
			String[] sitesA = sites.toArray(new String[0]);
			data.setItems(sitesA, sitesA);
			// indexOf gives -1 when the current site is not in the list, which leaves nothing
			// selected.
			if (currentPlayItem instanceof WebVideoPlayItem) {
				data.index = sites.indexOf(((WebVideoPlayItem) currentPlayItem).getCurrentSiteName());
			} else {
				data.index = sites.indexOf(((ParsePlayItem) currentPlayItem).getCurrentSiteName());
			}
			return data;
		}
		return null;
	}

	/**
	 * Only web video and parsed items have definitions; other items get a disabled placeholder.
	 */
	public final FunctionItemData getDefinitionItems() {
		if (playerCore == null || playerCore.getPlayerType() != 4) {
			FunctionItemData data = new FunctionItemData();
			data.title = getContext().getString(R.string.player_function_definition);
			data.tag = PlayerConst.TAG_VIDEODEFINITION;
			
			if (currentPlayItem == null || !(currentPlayItem instanceof WebVideoPlayItem
					|| currentPlayItem instanceof ParsePlayItem)) {
				data.setItems(new String[]{getContext().getString(R.string.player_notready)}, new Object[]{0});
				data.enabled = false;
				return data;
			}

			ArrayList<VideoDefinition> defs = null;
			if (currentPlayItem instanceof WebVideoPlayItem)
				defs = ((WebVideoPlayItem) currentPlayItem).getVideoDefinitionArray();
			else
				defs = ((ParsePlayItem) currentPlayItem).getVideoDefinitionArray();

			// Definitions reported by a partner player's SDK that are missing are added, and the
			// list is then sorted by descending ordinal.
			if (playerCore != null && playerCore.getPlayerType() == PlayerConst.TYPE_YOUKU_PLAYER) {
				List<VideoDefinition> additions = YoukuPartner.getInstance().getVideoDefinitions(playerCore.getPlayer());
				if (additions != null && additions.size() > 0) {
					boolean changed = false;
					for(VideoDefinition definition : additions) {
						if (!defs.contains(definition)) {
							defs.add(definition);
							changed = true;
						}
					}
					if (changed) {
						Collections.sort(defs, new Comparator<VideoDefinition>(){
							@Override
							public int compare(VideoDefinition object1,
									VideoDefinition object2) {
									return object2.ordinal() - object1.ordinal();
							}
					        });
					}
				}
			}
			
			if (playerCore != null && playerCore.getPlayerType() == PlayerConst.TYPE_PPTV_PLAYER) {
				List<VideoDefinition> additions = PptvPartner.getInstance().getVideoDefinitions(playerCore.getPlayer());
				if (additions != null && additions.size() > 0) {
					boolean changed = false;
					for(VideoDefinition definition : additions) {
						if (!defs.contains(definition)) {
							defs.add(definition);
							changed = true;
						}
					}
					if (changed) {
						Collections.sort(defs, new Comparator<VideoDefinition>(){
							@Override
							public int compare(VideoDefinition object1,
									VideoDefinition object2) {
									return object2.ordinal() - object1.ordinal();
							}
					        });
					}
				}
			}

			// Labels are looked up by each definition's ordinal, so the string array must have an
			// entry for every ordinal in use.
			String[] titles = getContext().getResources().getStringArray(R.array.videodefinition);
			String[] vals = new String[defs.size()];
			for (int i = 0; i < defs.size(); i++)
				vals[i] = titles[defs.get(i).ordinal()];
			data.setItems(vals, defs.toArray());
			
			VideoDefinition def = VideoDefinition.VideoDefinition_None;
			if (playerCore != null && playerCore.getPlayerType() == PlayerConst.TYPE_YOUKU_PLAYER)
				def = YoukuPartner.getInstance().getCurrentVideoDefinition(playerCore.getPlayer());
			if (playerCore != null && playerCore.getPlayerType() == PlayerConst.TYPE_PPTV_PLAYER)
				def = PptvPartner.getInstance().getCurrentVideoDefinition(playerCore.getPlayer());
			
			// A partner player's current definition wins. Otherwise the item's current definition,
			// after merge, is looked up, giving -1 when it is absent.
			if (def != VideoDefinition.VideoDefinition_None)
				data.index = defs.indexOf(def);
			else if (currentPlayItem instanceof WebVideoPlayItem)
				data.index = defs.indexOf(VideoDefinition.merge(((WebVideoPlayItem) currentPlayItem).getCurrentVideoDefinition()));
			else
				data.index = defs.indexOf(VideoDefinition.merge(((ParsePlayItem) currentPlayItem).getCurrentVideoDefinition()));
			return data;
		}
		return null;
	}

	/**
	 * Returns null for partner players and for one live channel subclass. Offers two decode
	 * choices with values 0 and 1.
	 */
	public final FunctionItemData getDecodeItems() {
		if (playerCore == null || playerCore.isPartnerPlayerType()) {
			return null;
		}
		
		if (currentPlayItem != null && currentPlayItem instanceof CIBNLiveChannel)
			return null;

		FunctionItemData data = new FunctionItemData();
		data.title = getContext().getString(R.string.player_function_decode);
		data.tag = PlayerConst.TAG_SWITCHDECODING;
		if (currentPlayItem == null || playerCore == null) {
			data.setItems(new String[]{getContext().getString(R.string.player_notready)}, new Object[]{0});
			data.enabled = false;
			return data;
		}
		
		data.setItems(getContext().getResources().getStringArray(R.array.controlpanle_playdecode),
				new Object[]{0, 1});
		// Decode type 1 selects the second entry; any other type selects the first.
		data.index = currentPlayItem.getDecodeType() == 1 ? 1 : 0; 
		return data;
	}
	
	/**
	 * Builds a menu from the map the player plugin returns, using keys title, names, desc, values,
	 * an optional index and an optional unselected list. Choices go back to the plugin through
	 * TAG_SPORTS. A cast failure is caught and gives null, as does an empty menu.
	 */
	public static FunctionItemData createPluginFunction(String pluginName) {
		BaseUIPlugin plugin = PluginFactory.single().getBaseUIPlugin(UIPluginManager.UIPluginType.Player);
		if (plugin != null) {
			Object result = plugin.getData(20005, pluginName);
			if (result != null && result instanceof Map<?, ?>) {
				try {
					final Map<String, Object> map = (Map<String, Object>)result;
					FunctionItemData data = new FunctionItemData();
					data.title = (String)map.get("title");
					data.tag = PlayerConst.TAG_SPORTS;
					// The desc array is passed as the third array, the place other menus use for
					// descriptions.
					data.setItems((String[])map.get("names"), null, (String[])map.get("desc"), (Object[])map.get("values"));
					if (map.containsKey("index"))
						data.index = Utility.parseInt(map.get("index"));
					else
						data.index = -1;
					//无法选择的菜单
					if (map.containsKey("unselected")) {
						// Entries listed by position under "unselected" are marked as not
						// selectable; positions with no entry are skipped.
						ArrayList<Integer> disables = (ArrayList<Integer>)map.get("unselected");
						if (disables != null) {
							for(Integer index : disables) {
								FunctionItem item = data.getItem(index);
								if (item != null) {
									item.canSelected = false;
								}
							}
						}
					}
					if (data.getCount() > 0)
						return data;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	/**
	 * Uses the plugin's category map when the first query returns true; otherwise it falls back to
	 * the plain plugin menu.
	 */
	public final FunctionItemData getLightExerciseItems() {
		BaseUIPlugin plugin = PluginFactory.single().getBaseUIPlugin(UIPluginManager.UIPluginType.Player);
		if (plugin != null) {
			Object result = plugin.getData(20006, null);
			// Only a Boolean true counts. Any other result, null included, gives the fallback
			// menu.
			if(result != null && result instanceof Boolean && (Boolean)result) {
				result = plugin.getData(20004, null);
			} else {
				return createPluginFunction(null);
			}
			if (result != null && result instanceof Map<?, ?>) {
				try {
					final Map<String, Object> map = (Map<String, Object>)result;
					FunctionItemData data = new FunctionItemData();
					data.title = (String)map.get("title");
					data.tag = PlayerConst.TAG_SPORTSCATEGORY;
					String[] names = (String[])map.get("names");
					String[] descs = (String[])map.get("desc");
					Object[] values = (Object[])map.get("values");
					// With a history flag and names, a history entry with value -99 is put first,
					// and plugin positions shift by one.
					boolean haveHistory = false;
					// 添加光感历史菜单
					if(TvAppContext.hasLightExerciseHistory && names != null) {
						haveHistory = true;
						String[] newNames = new String[names.length + 1];
						String[] newDescs = descs == null ? null : new String[descs.length + 1];
						Object[] newValues = new Object[values.length + 1];
						for(int i = 0; i < newNames.length; i ++) {
							if(i == 0) {
								newNames[0] = this.getContext().getString(R.string.player_function_lightexercisehistory);
								if(newDescs != null)
									newDescs[0] = null;
								newValues[0] = -99;
							} else {
								newNames[i] = names[i - 1];
								if(newDescs != null)
									newDescs[i] = descs[i - 1];
								newValues[i] = values[i - 1];
							}
						}

						names = newNames;
						descs = newDescs;
						values = newValues;
					}
					data.setItems(names, null, descs, values);
					
					if (map.containsKey("index"))
						data.index = Utility.parseInt(map.get("index"));
					else
						data.index = -1;
					
					// The history entry is marked not selectable, and a plugin index of 2 becomes
					// 3.
					if(haveHistory) {
						FunctionItem temp = data.getItem(0);
						if(temp != null)
							temp.canSelected = false;
						if(data.index >= 0)
							data.index ++;
					}
					//无法选择的菜单
					if (map.containsKey("unselected")) {
						ArrayList<Integer> disables = (ArrayList<Integer>)map.get("unselected");
						if (disables != null) {
							for(Integer index : disables) {
								// Unselected positions shift by the same one entry.
								FunctionItem item = data.getItem(index + (haveHistory ? 1 : 0));
								if (item != null) {
									item.canSelected = false;
								}
							}
						}
					}
					if (data.getCount() > 0)
						return data;
						
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns null unless VR is ready and a stereo type is set. Values are positions in the stereo
	 * string array.
	 */
	public final FunctionItemData getStereoItems() {
		if (!StereoController.getInstance().isVrReady()) {
			return null;
		}
		
		int type = StereoController.getInstance().getStereoType();
		if (type < 0)
			return null;
		
		FunctionItemData data = new FunctionItemData();
		data.title = getContext().getString(R.string.player_function_stereotype);
		data.tag = PlayerConst.TAG_STEREOTYPE;
		
		String[] stereos =	getContext().getResources().getStringArray(R.array.stereo);
		Object[] values = new Object[stereos.length];
		for (int i = 0; i < stereos.length; ++i) {
			values[i] = i;
		}
		data.setItems(stereos, values);
		// A type beyond the array selects the first entry.
		data.index = type >= 0 && type < stereos.length ? type : 0;
		return data;
	}

	/**
	 * Returns the list position of the track whose index matches, -1 for none or an empty list. A
	 * single track returns 0 without checking its index.
	 */
	private static int findAudioTrackIndex(ArrayList<AudioTrackInfo> tracks, int trackIndex) {
		if (tracks == null || tracks.size() == 0)
			return -1;
		
		if (tracks.size() == 1)
			return 0;
		
		for(int i = 0; i < tracks.size(); ++i) {
			AudioTrackInfo t = tracks.get(i);
			if (t != null && t.index == trackIndex) {
				return i;
			}
		}
		return -1;
	}
	

	/**
	 * Same search as findAudioTrackIndex, over subtitle tracks.
	 */
	private static int findSubtitleIndex(ArrayList<SubtitleTrack> tracks, int trackIndex) {
		if (tracks == null || tracks.size() == 0)
			return -1;
		
		if (tracks.size() == 1)
			return 0;
		
		for(int i = 0; i < tracks.size(); ++i) {
			SubtitleTrack t = tracks.get(i);
			if (t != null && t.index == trackIndex) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Bound to the looper of the thread that builds the view. It runs the debounced seek and the
	 * delayed channel switches, and is cleared and nulled on detach.
	 */
	private Handler handler = new Handler();
	/**
	 * Surface size and signed offset captured by TAG_ZOOM_START and cleared by TAG_ZOOM_END.
	 */
	private int originalWidth = 0;
	private int originalHeight = 0;
	private Point originalOffset = null;
	/**
	 * Set by the first-frame event and reset on Ready. Until it is set, a full buffer report does
	 * not close the indicator.
	 */
	private boolean frameStepped = false;

	/**
	 * Posted on the main handler 20 s after a pause and removed on Playing or when the back key
	 * hides the bars.
	 */
	private Runnable hideControlsRunnable = new Runnable() {

		@Override
		public final void run() {
			if (playerPanelView != null) {
				playerPanelView.hideTopBar(true);
			}
			if (playerInfoView != null) {
				playerInfoView.hideTips();
			}
		}
	};

	/**
	 * Only the most recent seekTo target is kept; the runnable reads it when it finally runs.
	 */
	private int pendingProgress = 0;
	private final Runnable progressRunnable = new Runnable() {

		@Override
		public final void run() {
			if (playerCore != null) playerCore.seek(pendingProgress);
		}
	};
	
	public static void doNothing() {}

	/**
	 * Both position getters return 0 when there is no player.
	 */
	@Override
	public final int getPosition() {
		if (playerCore != null && playerCore.hasPlayer()) {
			return playerCore.getPosition();
		}
		return 0;
	}

	@Override
	public final int getCurrentPosition() {
		return (playerCore != null && playerCore.hasPlayer()) ? playerCore.getPosition() : 0;
	}

	@Override
	public final int getDuration() {
		return playerCore != null ? playerCore.getDuration() : 0;
	}

	@Override
	public final void seekTo(int pos) {
		// the seek is delayed so that fast repeated requests only seek once
		pendingProgress = pos;
		// Example: calls at 10 s, 20 s and 30 s within 500 ms give a single seek to 30 s, 500 ms
		// after the last call.
		if (handler != null) {
			handler.removeCallbacks(progressRunnable);

			handler.postDelayed(progressRunnable, 500);
		}
	}

	@Override
	public final boolean isLocked() {
		return playerCore != null ? playerCore.isLocked() : false;
	}

	/**
	 * Time of a channel key-down that first revealed the controls; the key-up delay is measured
	 * from it.
	 */
	private long lastKeyTime = 0;
    /**
     * Posted on key-up to switch the channel with the true flag, replacing any pending switch.
     */
    private final Runnable leftKeyRunnable = new Runnable() {
        @Override
        public final void run() {
            sendCommand(PlayerConst.TAG_PREV, true);
        }
    };

    private final Runnable rightKeyRunnable = new Runnable() {
        @Override
        public final void run() {
            sendCommand(PlayerConst.TAG_NEXT, true);
        }
    };

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Handles only the arrow, centre and Enter keys, and only while the controller is visible, no
	 * expand view is showing and no history overlay is open. It returns true for every key taken
	 * by the main branch.
	 */
	public final boolean handleKeyEvent(KeyEvent event) {
		if (!isControllerVisible())
			return false;

		int keyCode = event.getKeyCode();
		int action = event.getAction();
		
		if (!((keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP
				|| keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
				|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
				&& (this.playerExpandView == null || !this.playerExpandView.isShowing())
				&& this.exerciseHistoryView == null))
			return false;
		
		boolean handled = false;
		// The main branch runs when no panel is open or nothing has focus; otherwise open panels
		// handle keys themselves.
		if (playerPanelView == null || !playerPanelView.isAnyPanelShowing() || findFocus() == null) {
			// Centre and Enter act on key-up only.
			if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && action == KeyEvent.ACTION_UP) {
				// An open panel that lost focus gets it back instead of toggling playback.
				if (playerPanelView != null && playerPanelView.isAnyPanelShowing()) {
					playerPanelView.requestFocus();
				} else {
					if (playerPanelView != null) {
						// Live channels open the channel panels.
						if (currentPlayItem != null && currentPlayItem instanceof LiveChannel) {
							sendCommand(PlayerConst.TAG_PLAYLIST, null);
						} else if (currentPlayItem != null && playerCore != null && playerCore.hasPlayer()) {
							// On a TV a paused item resumes and a playing one pauses, with the
							// panels adjusted too. On other devices the key only shows or hides
							// the controls.
							if (!playing) {
								if (Utility.isTV()) {
									if (playerPanelView.isPanelVisible()) {
										playerPanelView.autoHide();
										if(parentController != null && parentController.playerPanelView != null) {
											parentController.playerPanelView.autoHide();
										}
									}
								} else {
									if (playerPanelView.isPanelVisible() && !playerPanelView.isControlsHidden()) {
										playerPanelView.autoHide();
										if(parentController != null && parentController.playerPanelView != null) {
											parentController.playerPanelView.autoHide();
										}
									}
									else {
										playerPanelView.showControls();
										if(parentController != null && parentController.playerPanelView != null) {
											parentController.playerPanelView.showControls();
										}
									}
								}
								if (Utility.isTV()) {
									sendCommand(PlayerConst.TAG_PLAY, null);
								}
							} else if (!(currentPlayItem instanceof LiveChannel)) {
								if (playerPanelView.isPanelVisible() && !playerPanelView.isControlsHidden()) {
									if (!Utility.isTV()) {
										playerPanelView.autoHide();
										if(parentController != null && parentController.playerPanelView != null) {
											parentController.playerPanelView.autoHide();
										}
									}
								}
								else {
									playerPanelView.showControls();
									if(parentController != null && parentController.playerPanelView != null) {
										parentController.playerPanelView.showControls();
									}
								}
								if (Utility.isTV()) {
									sendCommand(PlayerConst.TAG_PAUSE, null);
								}
							}
						}
						playerPanelView.resetDismissTimer();
					}
				}
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				// show records whether this press revealed the controls, which decides whether
				// lastKeyTime is set.
				boolean show = false;
				if(playerPanelView != null) {
					if(playerPanelView.isPanelVisible() && !playerPanelView.isControlsHidden()) {
						playerPanelView.resetDismissTimer();
						if(parentController != null && parentController.playerPanelView != null) {
							parentController.playerPanelView.resetDismissTimer();
						}
					} else {
						playerPanelView.showControls();
						if(parentController != null && parentController.playerPanelView != null) {
							parentController.playerPanelView.showControls();
						}
						show = true;
					}
				}
				// An open panel gets the key. Live channels switch to the previous channel. Any
				// other item seeks through the bottom progress bar.
				if (playerPanelView != null && playerPanelView.isAnyPanelShowing()) {
					playerPanelView.dispatchKeyEvent(event);
				} else if (currentPlayItem != null && currentPlayItem instanceof LiveChannel) {
					if (handler != null) {
						// Key-up schedules the switch 200 ms minus the time since lastKeyTime,
						// clamped to 0 to 100. Example: 50 ms after the reveal gives 150, clamped
						// to 100; 180 ms gives 20; 250 ms gives 0.
						if (action == KeyEvent.ACTION_UP) {
		                    handler.removeCallbacks(leftKeyRunnable);
		                    long delay = 200 - (System.currentTimeMillis() - lastKeyTime);
		                    if(delay < 0)
		                    	delay = 0;
		                    else if (delay > 100)
		                    	delay = 100;
		                    handler.postDelayed(leftKeyRunnable, delay);
		                    Utility.LogD("my", "time:"+String.valueOf(delay));
						} else if (action == KeyEvent.ACTION_DOWN) {
		                    // Key-down cancels a pending delayed switch and switches at once with
		                    // the false flag.
		                    handler.removeCallbacks(leftKeyRunnable);
							sendCommand(PlayerConst.TAG_PREV, false);
							if(show)
								lastKeyTime = System.currentTimeMillis();
						}
	                }
				} else if (playerPanelView != null) {
					// Non-live items seek by passing the raw key code and action to the progress
					// bar.
					playerPanelView.setBottomProgress(keyCode, action);
				}
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				// Mirror of the left key: next channel for live items, forward seek otherwise.
				boolean show = false;
				if(playerPanelView != null) {
					if(playerPanelView.isPanelVisible() && !playerPanelView.isControlsHidden()) {
						playerPanelView.resetDismissTimer();
						if(parentController != null && parentController.playerPanelView != null) {
							parentController.playerPanelView.resetDismissTimer();
						}
					} else {
						playerPanelView.showControls();
						if(parentController != null && parentController.playerPanelView != null) {
							parentController.playerPanelView.showControls();
						}
						show = true;
					}
				}
				if (playerPanelView != null && playerPanelView.isAnyPanelShowing()) {
					playerPanelView.dispatchKeyEvent(event);
				} else if (currentPlayItem != null && currentPlayItem instanceof LiveChannel) {
					if (handler != null) {
						if (action == KeyEvent.ACTION_UP) {
		                    handler.removeCallbacks(rightKeyRunnable);
		                    long delay = 200 - (System.currentTimeMillis() - lastKeyTime);
		                    if(delay < 0)
		                    	delay = 0;
		                    else if (delay > 100)
		                    	delay = 100;
		                    handler.postDelayed(rightKeyRunnable, delay);
		                    Utility.LogD("my", "time:"+String.valueOf(delay));
						} else if (action == KeyEvent.ACTION_DOWN) {
		                    handler.removeCallbacks(rightKeyRunnable);
							sendCommand(PlayerConst.TAG_NEXT, false);
							if(show)
								lastKeyTime = System.currentTimeMillis();
						}
	                }
				} else if (playerPanelView != null) {
					playerPanelView.setBottomProgress(keyCode, action);
				}
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				// volume up, unless the up/down keys are configured to switch channels
				if ((AppSettings.getConfigInt("config_customupdownbtn", 0) != 0
						&& (AppSettings.getConfigInt("config_customupdownbtn", 0) != 1
						|| currentPlayItem == null || currentPlayItem instanceof LiveChannel))
						|| action != KeyEvent.ACTION_DOWN) {
					// With setting 1 on a live item, up acts like left and switches to the
					// previous channel. Key-ups always come here, and other non-zero settings come
					// here but do nothing.
					if (AppSettings.getConfigInt("config_customupdownbtn", 0) == 1) {
						boolean show = false;
						if(playerPanelView != null) {
							if(playerPanelView.isPanelVisible() && !playerPanelView.isControlsHidden()) {
								playerPanelView.resetDismissTimer();
								if(parentController != null && parentController.playerPanelView != null) {
									parentController.playerPanelView.resetDismissTimer();
								}
							} else {
								playerPanelView.showControls();
								if(parentController != null && parentController.playerPanelView != null) {
									parentController.playerPanelView.showControls();
								}
								show = true;
							}
						}
						
						// Uses the same delay rule and runnable as the left key.
						if (playerPanelView != null && playerPanelView.isAnyPanelShowing()) {
							playerPanelView.dispatchKeyEvent(event);
						} else if (currentPlayItem != null && currentPlayItem instanceof LiveChannel && handler != null) {
							if (action == KeyEvent.ACTION_UP) {
			                    handler.removeCallbacks(leftKeyRunnable);
			                    long delay = 200 - (System.currentTimeMillis() - lastKeyTime);
			                    if(delay < 0)
			                    	delay = 0;
			                    else if (delay > 100)
			                    	delay = 100;
			                    handler.postDelayed(leftKeyRunnable, delay);
			                    Utility.LogD("my", "time:"+String.valueOf(delay));
							} else if (action == KeyEvent.ACTION_DOWN) {
			                    handler.removeCallbacks(leftKeyRunnable);
								sendCommand(PlayerConst.TAG_PREV, false);
								if(show)
									lastKeyTime = System.currentTimeMillis();
							}
						}
					}
				} else {
					// Reached only on key-down with setting 0, or setting 1 with a non-live item.
					// New users outside lite mode get a volume tip.
					if (!AppSettings.isLiteMode() && AppSettings.isNewUser()) {
						MRBaseActivity context = (MRBaseActivity) getContext();
						context.showToast(context.getString(R.string.toast_volume_tips), Gravity.BOTTOM);
					}
					
					// Each press adjusts volume by one step and keeps the controls on screen.
					VolumeController.getInstance().adjustVolume(1);
					if (playerPanelView.isPanelVisible() && !playerPanelView.isControlsHidden()) {
						playerPanelView.resetDismissTimer();
						if(parentController != null && parentController.playerPanelView != null) {
							parentController.playerPanelView.resetDismissTimer();
						}
					} else {
						playerPanelView.showControls();
						if(parentController != null && parentController.playerPanelView != null) {
							parentController.playerPanelView.showControls();
						}
					}
				}
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				// volume down, unless the up/down keys are configured to switch channels
				if ((AppSettings.getConfigInt("config_customupdownbtn", 0) != 0
						&& (AppSettings.getConfigInt("config_customupdownbtn", 0) != 1
						|| currentPlayItem == null || currentPlayItem instanceof LiveChannel))
						|| action != KeyEvent.ACTION_DOWN) {
					// With setting 1 on a live item, down acts like right and switches to the next
					// channel.
					if (AppSettings.getConfigInt("config_customupdownbtn", 0) == 1) {
						boolean show = false;
						if(playerPanelView != null) {
							if(playerPanelView.isPanelVisible() && !playerPanelView.isControlsHidden()) {
								playerPanelView.resetDismissTimer();
								if(parentController != null && parentController.playerPanelView != null) {
									parentController.playerPanelView.resetDismissTimer();
								}
							} else {
								playerPanelView.showControls();
								if(parentController != null && parentController.playerPanelView != null) {
									parentController.playerPanelView.showControls();
								}
								show = true;
							}
						}
						if (playerPanelView != null && playerPanelView.isAnyPanelShowing()) {
							playerPanelView.dispatchKeyEvent(event);
						} else if (currentPlayItem != null && currentPlayItem instanceof LiveChannel && handler != null) {
							if (action == KeyEvent.ACTION_UP) {
			                    handler.removeCallbacks(rightKeyRunnable);
			                    long delay = 200 - (System.currentTimeMillis() - lastKeyTime);
			                    if(delay < 0)
			                    	delay = 0;
			                    else if (delay > 100)
			                    	delay = 100;
			                    handler.postDelayed(rightKeyRunnable, delay);
			                    Utility.LogD("my", "time:"+String.valueOf(delay));
							} else if (action == KeyEvent.ACTION_DOWN) {
			                    handler.removeCallbacks(rightKeyRunnable);
								sendCommand(PlayerConst.TAG_NEXT, false);
								if(show)
									lastKeyTime = System.currentTimeMillis();
							}
						}
					}
				} else {
					// Volume-down counterpart of the up key, with the same tip and panel handling.
					if (!AppSettings.isLiteMode() && AppSettings.isNewUser()) {
						MRBaseActivity context = (MRBaseActivity) getContext();
						context.showToast(context.getString(R.string.toast_volume_tips), Gravity.BOTTOM);
					}
					VolumeController.getInstance().adjustVolume(-1);
					if (playerPanelView.isPanelVisible() && !playerPanelView.isControlsHidden()) {
						playerPanelView.resetDismissTimer();
						if(parentController != null && parentController.playerPanelView != null) {
							parentController.playerPanelView.resetDismissTimer();
						}
					} else {
						playerPanelView.showControls();
						if(parentController != null && parentController.playerPanelView != null) {
							parentController.playerPanelView.showControls();
						}
					}
				}
			}
			// Any key that passed the filter and took the main branch is reported as handled.
			handled = true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && action == KeyEvent.ACTION_UP
				&& playerPanelView.isSettingsFullyShown()) {
			// A right-key release with the settings fully shown moves focus into the plugin UI
			// when it accepts it.
			BaseUIPlugin uiPlugin = PluginFactory.single().getBaseUIPlugin(UIPluginManager.UIPluginType.Player);
			if (uiPlugin != null && uiPlugin.canFocused()) {
				uiPlugin.focused();
				handled = true;
			}
		}

		return handled;
	}

	/**
	 * Reports the buffering flag, not the status.
	 */
	@Override
	public final boolean isLoading() {
		return buffering;
	}

	@Override
	public final void togglePlayPause() {
		seekPending = true;
	}
	
	@Override
	public final boolean isReady() {
		return seekPending;
	}

	/**
	 * Posted as a MSG_PROGRESSBAR_SHOW message, so the text appears on the UI thread through
	 * handlePlayerEvent.
	 */
	private void showMessageTip(int id) {
		Message message = Message.obtain();
		message.arg1 = PlayerConst.MSG_PROGRESSBAR_SHOW;
		message.obj = getContext().getString(id);
		// The 10 ms delay also reaches the parent, which shows the same tip.
		postMessageDelayed(message, 10);
	}

	/**
	 * The last status recorded while a core was set.
	 */
	@Override
	public final PlayerStatus getStatus() {
		return playerStatus;
	}

	/**
	 * A plain status change is an error call with no info text.
	 */
	@Override
	public final void onStatusChanged(PlayerStatus status) {
		onStatusError(status, null);
	}
	
	/**
	 * Every status is logged as a statistics event and passed to the parent, even without a core.
	 * Only with a core is it recorded, reported to the player plugin with the item as a map, and
	 * shown in the views.
	 */
	@Override
	public final void onStatusError(PlayerStatus status, String info) {
		TvAppContext.getInstance();
		TvAppContext.sendStatEvent(this.getContext(), "play", "playStatus", 
				new String[]{"playStatus"}, 
				new Object[]{status!=null?status.toString():""});
		
		if (parentController != null) {
			parentController.onStatusError(status, info);
		}
		if (playerCore == null) return;
		
		this.playerStatus = status;
		IPlayerUIPlugin plugin = PluginFactory.single().getPlayerUIPlugin();
		if (plugin != null) {
			plugin.onPlayerStatusChanged(status, (currentPlayItem == null) ? null : currentPlayItem.toMap());
		}
		switch (playerStatus) {
		case Parsing:
			showMessageTip(R.string.player_parsing);
			break;
		case ParserComplete:
			if (playerPanelView != null) {
				playerPanelView.selectSettingsItem(PlayerConst.TAG_VIDEODEFINITION);
				playerPanelView.selectSettingsItem(PlayerConst.TAG_VIDEOSITE);
			}
			break;
		case SourceCompleted:
			if (playerPanelView != null) {
				playerPanelView.selectSettingsItem(PlayerConst.TAG_VIDEOSOURCE);
			}
			break;
		case PlayItemReady:
			if (playerExpandView != null)
				playerExpandView.setSettingIndex(PlayerConst.TAG_SWITCHDECODING);
			showMessageTip(R.string.player_opening);
			break;
		// The status text is cleared first. During live playback with fewer than 10 invalid items,
		// a toast is shown and the next item is tried.
		case PlayItemInvalid: {
			onStatusUpdated(status, "");
			if (playerCore != null && playerCore.isLivePlaying() && playerCore.getInvalidItemCount() < 10) {
				Context context = getContext();
				if (context != null && context instanceof MRBaseActivity) {
					((MRBaseActivity)context).showToast(context.getString(R.string.toast_player_nosource), Gravity.BOTTOM);
				}
				// When no adjacent item can play and playback is still running, the end-of-media
				// listener is called.
				if (!retryPlay(1) && playerCore != null && !playerCore.isPlaybackStopped() && playerCore.getPlayerEventListener() != null)
					playerCore.getPlayerEventListener().onMediaEnd();
				break;
			}
			
			// Otherwise the loading text is closed through the message path, and a failure dialog
			// with a single OK button is shown.
			Message simpleMsg = Message.obtain();
			simpleMsg.arg1 = PlayerConst.MSG_PROGRESSBAR_CLOSE;
			handleMessage(simpleMsg);
			
			DialogBuilder builder = new DialogBuilder(getContext()).setContent(R.string.weibovideourlparser_failed)
					.setNegativeButton(R.string.ok, null);
			Utility.showDialog(builder.createDialog((View.OnClickListener) null));
			break;
		}
		case PlayerCreated:
			if (playerPanelView != null) {
				playerPanelView.hideSettingsPanel();
			}
			if (playerInfoView != null) {
				playerInfoView.hideError();
			}
			showMessageTip(R.string.player_opening);
			break;
		case Opening:
			if (playerInfoView != null) {
				playerInfoView.hideError();
			}
			showMessageTip(R.string.player_opening);
			break;
		case Reconnect: {
			Context context = getContext();
			if (context != null && context instanceof MRBaseActivity) {
				((MRBaseActivity)context).showToast(context.getString(R.string.toast_player_reconnect), Gravity.BOTTOM);
			}
			break;
		}
		case SwitchingSW:
			showMessageTip(R.string.player_switching_sw);
			break;
		case SwitchingDecode:
			showMessageTip(R.string.player_switching);
			break;
		case SwitchingSource:
			if (playerExpandView != null) {
				playerExpandView.setSettingIndex(PlayerConst.TAG_VIDEOSOURCE);
			}
			showMessageTip(R.string.player_switching_source);
			break;
		case HWNotSupport:
			if (playerInfoView != null) {
				playerInfoView.showToast(getContext().getString(R.string.mreliplayer_ultrasnow_prompt));
			}
			break;
		case OpenHWFailed:
			if(!firstAttempt) {
				if (playerInfoView != null) {
					playerInfoView.showToast(getContext().getString(R.string.listview_longdataing));
				}
				firstAttempt = false;
			}
			break;
		case OpenFailed:
			// A message appears unless the item has exactly one source and is not live. The given
			// info text wins; otherwise web video and parsed items get the retry text and others
			// the failure text.
			if (currentPlayItem == null || currentPlayItem.getSourceSize() != 1 || currentPlayItem instanceof LiveChannel) {
				if (!Utility.stringIsEmpty(info)) {
					Message message = Message.obtain();
					message.arg1 = PlayerConst.MSG_PROGRESSBAR_SHOW;
					message.obj = info;
					postMessageDelayed(message, 10);
				} else {
					showMessageTip(currentPlayItem != null &&
							(currentPlayItem instanceof WebVideoPlayItem || currentPlayItem instanceof ParsePlayItem)
							? R.string.player_open_retry : R.string.player_open_failed);
				}
			}
			break;
		case PlayError:
			showMessageTip(R.string.dialog_play_error_title);
			break;
		// Resets the first-frame and buffering flags, then pushes the core's current item into
		// every view.
		case Ready: {
			PlayItem item = playerCore.getCurrentItem();
			if (playerCore == null) {
				break;
			}
	
			frameStepped = false;
			buffering = false;
	
			if (item == null) {
				break;
			}
	
			// The core's item is adopted only when setPlayItem has not set one already.
			if (currentPlayItem == null)
				currentPlayItem = item;
			
			playing = true;
			isLocked();
			
			if (playerInfoView != null) {
				playerInfoView.updateItem(item);
			}
			if (topLoadingView != null) {
				topLoadingView.forceDismiss();
			}
			if (playerPanelView != null) {
				playerPanelView.showPlayItem(item);
				playerPanelView.showFrameSize(playerCore.getVideoWidth(), playerCore.getVideoHeight());
			}
			if (playerExpandView != null) {
				playerExpandView.updatePlayItem(item);
			}
	
			// An item is marked as music when the core reports it, never the other way round.
			if (!item.isMusic()) {
				if (playerCore.isMusic()) {
					item.setIsMusic(true);
				}
			}
			break;
		}
		// Playing cancels the delayed hide; Paused schedules it for 20 s. Both tell observers the
		// new playing flag.
		case Playing:
			this.playing = true;
			this.isLocked();
			Utility.getMainHandler().removeCallbacks(hideControlsRunnable);
			ObserverManager.getInstance().notify("notify_playstate_changed", null, this.playing);
			break;
		case Paused:
			this.playing = false;
			this.isLocked();			
			Utility.getMainHandler().postDelayed(hideControlsRunnable, 20000);
			ObserverManager.getInstance().notify("notify_playstate_changed", null, this.playing);
			break;
		case Closed:
			releaseResources();
			break;
		// The source setting is reselected, and the info text is split at the literal "#moli#"
		// into a title and a description. Example: "A#moli#B" shows title A with description B.
		case Offline: {
			if (playerPanelView != null) {
				playerPanelView.selectSettingsItem(PlayerConst.TAG_VIDEOSOURCE);
			}
			String txt = null;
			String desc = null;
			if (!Utility.stringIsEmpty(info)) {
				String[] txts = info.split("#moli#");
				if (txts != null) {
					if (txts.length > 0)
						txt = txts[0];
					if (txts.length > 1)
						desc = txts[1];
				}
			}
			
			if (playerInfoView != null)
				playerInfoView.showError(txt, desc);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * The parent gets the item first, even when it is null; a null item then stops here.
	 */
	@Override
	public final void setPlayItem(final PlayItem item) {
		if(parentController != null) {
			parentController.setPlayItem(item);
		}
		if (item == null) {
			return;
		}
		// URL items reset the channel count to 1.
		if (item.isURL()) {
			audioChannelCount = 1;
		}
		
		firstAttempt = item.isFirtError;

		if (item instanceof LiveChannel && playerPanelView != null) {
			PlayerPanelView.doNothing();
		}

		// The frame mode is chosen once, from the first item. Live items use config_frame_live,
		// defaulting to 3 on phones and 2 on tablets; others use config_frame, defaulting to 2.
		// Later items keep the mode.
		if (frameMode == -1) {
			if (item instanceof LiveChannel)
				frameMode = AppSettings.getConfigInt("config_frame_live", 
						!AppHelper.isTabletScreen() ? 3 : 2);
			else
				frameMode = AppSettings.getConfigInt("config_frame", 2);
		}
		// Becomes the item every command and menu reads from here on.
		this.currentPlayItem = item;
		if (this.playerPanelView != null) {
			this.playerPanelView.updatePlayItem(item);
		}
		if (playerExpandView != null) {
			playerExpandView.setPlayItem(item);
		}
	}

	/**
	 * The update is posted to the UI thread. For Parsing and Opening, non-empty text is put into
	 * the ready-to-play template.
	 */
	@Override
	public final void onStatusUpdated(final PlayerStatus status, final String text) {
		if (parentController != null) {
			parentController.onStatusUpdated(status, text);
		}
		if (playerInfoView != null) {
			Utility.runInUIThread(new Runnable() {

				@Override
				public void run() {
					// Checked again because detach may clear the view before the posted runnable
					// runs.
					if (playerInfoView != null) {
						String info = text;
						if (!Utility.stringIsEmpty(info) && (status == PlayerStatus.Parsing || status == PlayerStatus.Opening)) {
							info = String.format(getContext().getString(R.string.readytoplay_tips), text);
						}
						playerInfoView.setTipsText(info);
					}

				}
			});
		}
	}
	
	/**
	 * Non-null while the history overlay is shown. Key handling and togglePanel step back while it
	 * exists, and the back key removes it.
	 */
	LightExerciseHistoryView exerciseHistoryView = null;
	
	/**
	 * -1 closes the indicator and keeps the mode. Otherwise the value becomes loadingMode: 0 hides
	 * the top loading view, and 1 hides the centre info and shows the top loading view.
	 */
	@Override
	public final void setProgress(int progress) {
		if (parentController != null) {
			parentController.setProgress(progress);
		}
		if (progress == -1) {
			closeProgressBar();
		} else {
			loadingMode = progress;
			// Without a top loading view, mode 1 falls back to 0. The progress-1 branch still
			// runs, and its show call does nothing without the view.
			if (loadingMode == 1 && topLoadingView == null)
				loadingMode = 0;
			if (progress == 0) {
				setLoadingVisible(false);
			} else if (progress == 1) {
				if (playerInfoView != null) {
					playerInfoView.setCenterInfoVisible(false);
				}
				setLoadingVisible(true);
			}
		}
	}

	/**
	 * No effect without a top loading view. While it is showing, the top bar loses focus, and it
	 * regains focus on dismiss.
	 */
	public final void setLoadingVisible(boolean visible) {
		if (topLoadingView != null) {
			if (visible) {
				if (playerPanelView != null) {
					if (playerPanelView.isTopVisible()) {
						playerPanelView.setTopBarFocus(false);
					}
					adjustTopLoadingPosition(false);
				}
				topLoadingView.showLoading();
			} else {
				topLoadingView.dismiss();
				if (playerPanelView != null) {
					if (playerPanelView.isTopVisible()) {
						playerPanelView.setTopBarFocus(true);
					}
				}
			}
		}
	}
	
	/**
	 * Places the top loading view at the right edge, clear of an open settings panel. With
	 * forcePos set it moves only while its info is visible.
	 */
	public final void adjustTopLoadingPosition(boolean forcePos) {
		if (topLoadingView != null && (!forcePos || topLoadingView.isInfoVisible())) {
			LinearLayout loadingPrantLayout = (LinearLayout) topLoadingView.getParent();
			int paddingRight = 0;
			if (playerPanelView != null && playerPanelView.isSettingsPanelShowing())
				paddingRight += playerPanelView.getSettingsPanelState();
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// Example: a parent 1920 wide, a view 200 wide, a settings panel 400 wide and
				// dp_52 at 78 px give left 678, so x becomes 1242.
				int left = paddingRight + (getResources().getDimensionPixelOffset(R.dimen.dp_52) + topLoadingView.getWidth());
				int tempLeft = 0;
				if(loadingPrantLayout != null) {
					tempLeft = loadingPrantLayout.getWidth() - left;
				} else {
					tempLeft = AppHelper.getScreenWidth() - left;
				}
				if(topLoadingView.getX() != tempLeft)
					topLoadingView.setX(tempLeft);
			} else {
				// Before Honeycomb setX is not available, so the parent's right padding is set to
				// the settings panel width instead, without the margin.
				if (loadingPrantLayout != null && loadingPrantLayout.getPaddingRight() != paddingRight)
					loadingPrantLayout.setPadding(0, 0, paddingRight, 0);
			}
		}
	}

	/**
	 * Handles the four events registered on attach.
	 */
	@Override
	public void notify(String event, Object sender, Object param) {
		
		if ("notify_pup_setvideoaspect".equals(event)) {
			if (playerCore != null && playerCore.hasPlayer()) {
				release();
			}
		} else if ("notify_pup_showdialog".equals(event) && param != null) {
			// param is a map with optional title, msg, btn1, btn2, listeners for the two buttons
			// and a back listener. A button is added only when its text is non-empty, and any cast
			// failure is printed and skipped.
			try {
				Map<String, Object> map = (Map<String, Object>)param;
				String title = (String)map.get("title");
				String msg = (String)map.get("msg");
				String btn1Txt = (String)map.get("btn1");
				String btn2Txt = (String)map.get("btn2");
				OnClickListener btn1Listener = (OnClickListener)map.get("btn1listener");
				OnClickListener btn2Listener = (OnClickListener)map.get("btn2listener");
				OnClickListener backListener = (OnClickListener)map.get("backlistener");
				
				DialogBuilder builder = new DialogBuilder(getContext(), R.layout.dialog_simple_layout);
				if(!Utility.stringIsEmpty(title))
					builder.setTitle(title);
				if(!Utility.stringIsEmpty(msg))
					builder.setContent(msg);
				if (!Utility.stringIsEmpty(btn1Txt))
					builder.setButton(R.id.DialogButton1, btn1Txt, btn1Listener);
				if (!Utility.stringIsEmpty(btn2Txt))
					builder.setButton(R.id.DialogButton2, btn2Txt, btn2Listener);
				Utility.showDialog(builder.createDialog(backListener));
			} catch(Throwable e) {
				e.printStackTrace();
			}
			
		} else if ("notify_pup_qr".equals(event) && param != null) {
			// sender must be the callback that receives the QR bitmap. param holds the URL and
			// size, an optional logo at 2 and optional colours at 3 and 4; missing colours stay
			// -1.
			try {
				IUIPluginCallback callback = (IUIPluginCallback)sender;
				if (callback != null) {
					Object[] params = (Object[])param;
					String url = (String)params[0];
					int size = (Integer)params[1];
					Bitmap icon;
					int forecolor = -1;
					int backcolor = -1;
					icon = params.length >= 3 ? (Bitmap)params[2] : null;
					if (params.length >= 5) {
						forecolor = (Integer)params[3];
						backcolor = (Integer)params[4];
					}
					callback.onCallback(AppHelper.createQrCodeWithLogo(url, size, icon, forecolor, backcolor));
				}
			} catch(Throwable e) {
				e.printStackTrace();
			}
			
		} else if ("notify_player_refreshsetting".equals(event) && playerPanelView != null) {
			// An Integer selects that settings item, and TAG_SPORTS first selects the sports
			// category too. Anything else hides the settings panel.
			if (param != null && param instanceof Integer) {
				if ((Integer)param == PlayerConst.TAG_SPORTS) {
					playerPanelView.selectSettingsItem(PlayerConst.TAG_SPORTSCATEGORY);
				}
				playerPanelView.selectSettingsItem((Integer)param);
			} else {
				playerPanelView.hideSettingsPanel();
			}
		}
	}

	/**
	 * step is passed to the core as is. The result is false without a panel or a core.
	 */
	public final boolean retryPlay(int step) {
		if (playerPanelView != null && playerCore != null) {
			playerPanelView.resetDismissTimer();
			return playerCore.playAdjacent(step);
		}
		return false;
	}

	/**
	 * The parent's visibility is changed as well. Focus is requested when shown so keys reach this
	 * view, and a hidden controller ignores keys and back presses.
	 */
	@Override
	public final void setFullScreen(boolean isFullScreen) {
		if (parentController != null) {
			parentController.setVisibility( isFullScreen ? VISIBLE : GONE);
		}
		this.setVisibility( isFullScreen ? VISIBLE : GONE);

		if (isFullScreen) {
			this.requestFocus();
		}
	}
	
	/**
	 * Checks only this view's own visibility flag, not whether its parents are shown.
	 */
	private boolean isControllerVisible() {
		return getVisibility() == VISIBLE;
	}
}
