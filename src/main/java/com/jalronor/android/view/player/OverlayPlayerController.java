/*
 * Overlay drawn over a video surface that turns player status changes and player event messages
 * into on-screen tips, buffering percentages, speed readouts, toasts and dialogs, and resizes the
 * surface for the chosen aspect mode. A PlayerManager must be supplied through setController
 * before status callbacks have any effect, and the two child views are looked up once in
 * onFinishInflate. Status callbacks queue MSG_PROGRESSBAR_SHOW messages, which processMessage
 * later applies on the UI thread. displayMode decides whether that text goes to the info view or
 * to the loading view. sendCommand forwards user commands such as item switching, seeking and
 * source changes to the controller.
 */
package com.jalronor.android.view.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belnovio.android.player.PlayerConst;
import com.belnovio.android.player.PlayerStatus;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.activity.MRBaseActivity;
import com.jalronor.android.app.TvAppContext;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.model.LiveChannel;
import com.jalronor.android.model.ParsePlayItem;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.PlayList;
import com.jalronor.android.model.WebVideoPlayItem;
import com.jalronor.android.view.widget.DialogBuilder;

public class OverlayPlayerController extends FrameLayout implements PlayerControl, PlayerHost {
	/**
	 * Set only through setController. While it is null, status callbacks and sendCommand return at
	 * once, and the position and duration queries report 0.
	 */
	private PlayerManager controller;
	/**
	 * True while buffering is below 100 percent. It is cleared on Ready and on a full-buffer
	 * report, and isLoading returns it.
	 */
	private boolean loading;
	/**
	 * Current item, set by setPlayItem. On Ready it is taken from the controller only when it is
	 * still null.
	 */
	private PlayItem playItem;
	private CenterInfoView loadingView = null;
	private PlayerInfoView playerInfoView;
	private PlayerStatus status = PlayerStatus.None;
	// 1: original size, 2: keep aspect ratio, 3: stretch to fill
	private int aspectMode = 2;
	private int displayMode = 0; // 0, playerInfoView 1, loadingView
	/**
	 * Set by the first-frame event. While it is set, a 100 percent buffering report may hide the
	 * progress bar instead of showing it, and Ready clears it.
	 */
	private boolean readyPending = false;
	/**
	 * Copied from each new item in setPlayItem and cleared when the decoder is switched by
	 * command. The OpenHWFailed branch reads it.
	 */
	private boolean firstError = true;

	public OverlayPlayerController(Context context) {
		super(context);
	}

	public OverlayPlayerController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OverlayPlayerController(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final void setController(PlayerManager controller) {
		this.controller = controller;
	}

	@Override
	protected void onFinishInflate() {
		// Children are looked up only outside the layout editor. Either child may be absent, so
		// every later use checks for null.
		if (!isInEditMode()){
			playerInfoView = (PlayerInfoView) findViewById(R.id.PlayerInfoView);
			loadingView = (CenterInfoView) findViewById(R.id.TopLoadingView);
			
			if (playerInfoView != null)
				playerInfoView.setPlayer(this);
			
			if (null != loadingView) {
				loadingView.useSmallLoading();
				loadingView.setPlaybackControl(this);
			}
		}
		super.onFinishInflate();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

	}

	@Override
	public final PlayerStatus getStatus() {
		return status;
	}

	@Override
	public final void onStatusChanged(PlayerStatus newStatus) {
		onStatusError(newStatus, null);
	}

	@Override
	public final void onStatusError(PlayerStatus newStatus, String error) {
		// Without a controller the status is not even recorded, so getStatus keeps its previous
		// value.
		if (controller == null)
			return;

		// Every accepted status is first reported as a stat event, with an empty string for a null
		// status.
		TvAppContext.getInstance().sendStatEvent(getContext(), "play", "playStatus", new String[] {"playStatus"}, new Object[] {newStatus != null ? newStatus.toString() : ""});
		status = newStatus;
		switch (status) {
		case None:
			break;
		case Opening:
			showTipResource(R.string.player_opening);
			break;
		case Parsing:
			showTipResource(R.string.player_parsing);
			break;
		case PlayItemReady:
			showTipResource(R.string.player_opening);
			break;
		case OpenFailed:
			// A tip appears only when there is no item, the item's source count is other than 1,
			// or the item is a live channel. A single-source on-demand item shows nothing here.
			if (playItem == null || playItem.getSourceSize() != 1 || playItem instanceof LiveChannel) {
				// A non-empty error text takes precedence over the stock message and is shown as
				// given.
				if (!Utility.stringIsEmpty(error)) {
					Message msg = Message.obtain();
					msg.arg1 = PlayerConst.MSG_PROGRESSBAR_SHOW;
					msg.obj = error;
					postMessageDelayed(msg);
					break;
				}

				int msgId = R.string.player_open_failed;
				// Web and parsed items get the retry wording instead of the plain failure text.
				if (playItem != null && (playItem instanceof WebVideoPlayItem || playItem instanceof ParsePlayItem)) {
					msgId = R.string.player_open_retry;
				}
				showTipResource(msgId);
			}
			break;
		case PlayError:
			showTipResource(R.string.dialog_play_error_title);
			break;
		case Reconnect:
			Context context = getContext();
			if (null != context && context instanceof MRBaseActivity)
				((MRBaseActivity) context).showToast(context.getString(R.string.toast_player_reconnect),Gravity.BOTTOM);
			break;
		case PlayItemInvalid: {
			onStatusUpdated(newStatus, "");
			// The toast path needs live playback and fewer than 10 invalid items. Past that limit,
			// or when not playing live, the bar is closed and a dialog is shown instead.
			boolean canShowNoSource = controller != null && controller.isLivePlaying();
			if (canShowNoSource && controller.getInvalidItemCount() < 10) {
				context = getContext();
				if (null != context && context instanceof MRBaseActivity)
					((MRBaseActivity) context).showToast(context.getString(R.string.toast_player_nosource),Gravity.BOTTOM);

				// When isSourceValid(1) returns false and playback is not stopped, the event
				// listener is told the media ended.
				if (!isSourceValid(1)) {
					if (null!=controller && !controller.isPlaybackStopped() && null != controller.getPlayerEventListener()) {
						controller.getPlayerEventListener().onMediaEnd();
					}
				}
			} else {
				Message msg1 = android.os.Message.obtain();
				msg1.arg1 = PlayerConst.MSG_PROGRESSBAR_CLOSE;
				// handleMessage posts the close, so it runs on the UI thread after this call
				// returns, once the dialog has already been built.
				handleMessage(msg1);
				Utility.showDialog(new DialogBuilder(getContext()).setContent(R.string.weibovideourlparser_failed)
						.setNegativeButton(R.string.ok, null).createDialog((View.OnClickListener) null));
			}
		}
			break;
		case SwitchingDecode:
			showTipResource(R.string.player_switching);
			break;
		case SwitchingSW:
			showTipResource(R.string.player_switching_sw);
			break;
		case SwitchingSource:
			showTipResource(R.string.player_switching_source);
			break;
		case Ready: {
			// Ready settles playback. It clears readyPending and loading, keeps any item already
			// set, refreshes the info view and dismisses the loading view. It also flags the item
			// as music when the controller reports music.
			PlayItem item = controller.getCurrentItem();
			ObserverManager.getInstance().notify(
					"notify_fliptopic_readytoplay", null, null);
			if (controller != null) {
				this.readyPending = false;
				this.loading = false;
				if (item != null) {
					if (playItem == null) {
						this.playItem = item;
					}
					if (playerInfoView != null) {
						playerInfoView.updateItem(item);
					}

					if (loadingView != null)
						loadingView.forceDismiss();

					if (!item.isMusic() && controller.isMusic()) {
						item.setIsMusic(true);
					}
				}
			}
		}
			break;
		case OpenHWFailed:
			if (!firstError) {
				if (playerInfoView != null) {
					playerInfoView.showToast(getContext().getString(R.string.listview_longdataing));
				}
				firstError = false;
			}
			break;
		case Closed:
			// Closed clears the info text and hides the loading view, whatever displayMode is.
			if (playerInfoView != null)
				playerInfoView.clearInfo();
			setLoadingVisible(false);
			break;

		default:
			break;
		}

	}

	@Override
	public final void onStatusUpdated(final PlayerStatus newStatus, final String text) {
		// The tips text is set on the UI thread, and playerInfoView is checked again when the
		// runnable runs. For Parsing or Opening, a non-empty text is wrapped in the ready-to-play
		// template; any other status shows it as given.
		if (playerInfoView != null) {
			Utility.runInUIThread(new Runnable() {
				@Override
				public void run() {
					if (playerInfoView != null) {
						String title = text;
						if (!Utility.stringIsEmpty(title) && (newStatus == PlayerStatus.Parsing || newStatus == PlayerStatus.Opening)) {
							title = String.format(getContext().getString(R.string.readytoplay_tips), text);
						}
						playerInfoView.setTipsText(title);
					}
				}
			});
		}
	}

	@Override
	public final void setPlayItem(PlayItem item) {
		// A null item is ignored and leaves the previous item and firstError in place. Otherwise
		// observers are told the current item changed.
		if (item != null) {
			playItem = item;
			firstError = item.isFirtError;
			ObserverManager.getInstance().notify(
					"notify_fliptopic_currentplayitem_changed",
					null, item);
		}
	}

	@Override
	public final void setProgress(int mode) {
		// Mode -1 hides the bar. Mode 0 routes text to the info view and hides the loading view.
		// Mode 1 routes text to the loading view, hides the info view's center info and shows the
		// loading view.
		if (mode == -1)
			hideProgressBar();
		else {
			displayMode = mode;
			// Mode 1 without a loading view falls back to 0 for routing, but the branch below
			// still acts on the original argument.
			if (displayMode == 1 && loadingView == null) {
				displayMode = 0;
			}

			if (mode == 0) {
				setLoadingVisible(false);
			}
			else if (mode == 1) {
				if (playerInfoView != null) {
					playerInfoView.setCenterInfoVisible(false);
				}
				setLoadingVisible(true);
			}
		}
	}

	/**
	 * Sizes the surface for the given width and height. It does nothing until the video has
	 * positive dimensions, and it applies only on SDK levels above 8 or when hardware decoding is
	 * allowed.
	 */
	public final void updateLayoutSize(int width, int height) {

		LinearLayout.LayoutParams layoutParams = null;
		if (controller == null || controller.getVideoHeight() <= 0
				|| controller.getVideoWidth() <= 0)
			return;

		if (Build.VERSION.SDK_INT > 8
				|| (Build.VERSION.SDK_INT <= 8 && controller.isHwDecodeAllowed())) {
			switch (aspectMode) {
			case PlayerConst.VIDEO_FIT:
				float displayAspectRatio = (float) width / height;
				double videoAspectRatio = 0.0;
				if (controller.getVideoHeight() > 0) {
					videoAspectRatio = (controller.getVideoWidth() * controller
							.getVideoSAR()) / controller.getVideoHeight();
				}
				// Example: a 1920x1080 area (ratio 1.78) and a 640x480 video with sample ratio 1.0
				// (ratio 1.33) make the display the wider one, so the surface becomes 1440x1080. A
				// 1080x1080 area would instead give 1080x810.
				if (displayAspectRatio > videoAspectRatio) {
					layoutParams = new LinearLayout.LayoutParams(
							(int) (videoAspectRatio * height), height);
				} else {

					layoutParams = new LinearLayout.LayoutParams(width,
							(int) (width / videoAspectRatio));
				}
				break;
			// Center keeps the native size, with the width scaled by the pixel ratio. Fill fills
			// the given size. Any other mode passes null layout params.
			case PlayerConst.VIDEO_CENTER:
				layoutParams = new LinearLayout.LayoutParams(
						(int) (controller.getVideoWidth() * controller
								.getVideoSAR()),
						controller.getVideoHeight());
				break;
			case PlayerConst.VIDEO_FILL:
				layoutParams = new LinearLayout.LayoutParams(width, height);
				break;

			default:
				break;
			}

			// Modes outside the three cases reach this point with null params.
			if (controller.getSurfaceView() != null) {
				controller.getSurfaceView().setLayoutParams(layoutParams);
			}
		}
	}

	@Override
	public final void release() {
		// Recomputes the surface size from this view's own width and height, using the same aspect
		// rules as updateLayoutSize. TAG_FRAME relies on it to apply a new aspectMode.
		if (controller == null || controller.getVideoHeight() <= 0
				|| controller.getVideoWidth() <= 0)
			return;
		LinearLayout.LayoutParams layoutParams = null;
		// the view has no size yet, try again later
		if (getWidth() <= 0 || getHeight() <= 0) {
			// The retry repeats every 500 ms until the view has a size. It stops once the
			// video-size check above fails.
			postDelayed(new Runnable() {

				@Override
				public void run() {
					release();
				}
			}, 500);
			return;
		}
		if (Build.VERSION.SDK_INT > 8
				|| (Build.VERSION.SDK_INT <= 8 && controller.isHwDecodeAllowed())) {
			int width = getWidth();
			int height = getHeight();
			switch (aspectMode) {
			case PlayerConst.VIDEO_FIT:
				float displayAspectRatio = (float) width / height;
				double videoAspectRatio = 0.0;
				if (controller.getVideoHeight() > 0) {
					videoAspectRatio = (controller.getVideoWidth() * controller
							.getVideoSAR()) / controller.getVideoHeight();
				}
				if (displayAspectRatio > videoAspectRatio) {
					layoutParams = new LinearLayout.LayoutParams(
							(int) (videoAspectRatio * height), height);
				} else {

					layoutParams = new LinearLayout.LayoutParams(width,
							(int) (width / videoAspectRatio));
				}
				break;
			case PlayerConst.VIDEO_CENTER:
				layoutParams = new LinearLayout.LayoutParams(
						(int) (controller.getVideoWidth() * controller
								.getVideoSAR()),
						controller.getVideoHeight());
				break;
			case PlayerConst.VIDEO_FILL:
				layoutParams = new LinearLayout.LayoutParams(width, height);
				break;
			default:
				break;
			}

			if (controller.getSurfaceView() != null) {
				controller.getSurfaceView().setLayoutParams(layoutParams);
			}
		}
	}

	@Override
	public final void handleMessage(Message msg) {
		// post runs processMessage later on the UI thread, so callers on any thread can pass
		// messages here.
		final Message message = msg;
		post(new Runnable() {
			@Override
			public void run() {
				processMessage(message);
			}
		});
	}

	private void postMessageDelayed(Message msg) {
		final Message message = msg;
		// Runs processMessage on the UI thread about 10 ms later. Status tips and the OpenFailed
		// error text use this path.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				processMessage(message);
			}
		}, 10);
	}

	private void showTipResource(int resId) {

		// The string is resolved now and shown through the MSG_PROGRESSBAR_SHOW branch of
		// processMessage.
		Message msg = Message.obtain();
		msg.arg1 = PlayerConst.MSG_PROGRESSBAR_SHOW;
		msg.obj = getContext().getString(resId);
		postMessageDelayed(msg);
	}

	@Override
	public final void sendCommand(int cmd, Object param) {
		// Every command is dropped while no controller is set, including those that never touch
		// the controller, such as TAG_PROVINCE.
		if (controller == null)
			return;
		switch (cmd) {
		case PlayerConst.TAG_STEP:
			if (controller != null)
				controller.step();
			break;
		case PlayerConst.TAG_PREV:
			// Here param must be a non-null Boolean, or unboxing throws. TAG_PREV passes 2 to
			// switchItem and TAG_NEXT passes 1.
			if (controller != null)
				controller.switchItem(2, ((Boolean) param).booleanValue());
			break;

		case PlayerConst.TAG_NEXT:
			if (controller != null) {
				// A null param counts as true.
				boolean b = param == null ? true : ((Boolean) param)
						.booleanValue();
				controller.switchItem(1, b);
			}
			break;
		case PlayerConst.TAG_FRAME:
			if (param != null) {
				// Stores the new aspect mode and reapplies the layout at once through release.
				aspectMode = ((Integer) param).intValue();
				release();
			}
			break;
		case PlayerConst.TAG_SWITCHDECODING:
			if (controller != null) {
				// A decoder switch by command clears firstError before the controller changes
				// decoders.
				firstError = false;
				int index = ((Integer) param).intValue();
				controller.switchDecodeType(index);
			}
			break;
		case PlayerConst.TAG_SEEKPREVIEW:
			Object[] value = (Object[]) param;
			if (controller != null) {
				// The param is an array of {Integer position, Boolean step}, in that order.
				controller.seekPreview((Boolean) value[1], (Integer) value[0]);
			}
			break;

		case PlayerConst.TAG_SEEKMODE: {
			if (controller != null)
				controller.setSeekMode(((Boolean) param).booleanValue());

		}
			break;

		case PlayerConst.TAG_ANGLEINFO: {
			// Angle info is shown only for non-live items, formatted into the progress tip
			// template.
			if (playerInfoView != null && param != null && playItem != null
					&& playItem.playItemSubType != PlayItem.PlayItemSubType.Live) {
				String title = String.format(getContext().getString(R.string.player_progress_tip),
						(String) param);
				playerInfoView.showAngleInfo(title);
			}
		}
			break;

		case PlayerConst.TAG_PLAYLIST: {
			if (controller != null && param != null) {
				// A PlayList replaces the list, a PlayItem is played directly and an Integer picks
				// an episode by index. Any other type is ignored.
				if (param instanceof PlayList) {
					controller.setPlayList((PlayList) param);
				} else if (param instanceof PlayItem) {
					controller.playItem((PlayItem) param, false, true);
				} else if (param instanceof Integer) {
					Integer newIndex = (Integer) param;
					controller.playEpisode(newIndex.intValue());
				}
			}
		}
			break;
		case PlayerConst.TAG_PROVINCE: {
			if (param != null && param instanceof String)
				AppSettings.setProvince((String) param);
		}
			break;

		case PlayerConst.TAG_VIDEOSOURCE:
			// Every branch needs a current playItem. An Integer resets the item to that source
			// index, and a Message with arg2 of 4 switches to source 4. Any other Message, or a
			// null param, switches to source 0.
			if (param != null && param instanceof Integer && playItem !=null) {
				controller.resetPlayItem(PlayItem.PlayItemResetType.SwitchSourceWithIndex, param);
			} else if (param != null && playItem !=null && param instanceof Message) {
				if (4 == ((Message) param).arg2) {
					controller.switchPlaySource(4);
				} else {
					controller.switchPlaySource(0);
				}
				
			}else if(param ==null && playItem !=null){
				controller.switchPlaySource(0);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public final int getCurrentPosition() {
		// Both position getters return the same value, and 0 when there is no controller or no
		// player yet.
		return controller != null && controller.hasPlayer() ? controller
				.getPosition() : 0;
	}

	@Override
	public final int getPosition() {
		return controller != null && controller.hasPlayer() ? controller
				.getPosition() : 0;
	}

	public final boolean isSourceValid(int source) {
		return controller == null ? false : controller.playAdjacent(source);
	}

	@Override
	public final int getDuration() {
		return controller != null ? controller.getDuration() : 0;
	}

	@Override
	public final void seekTo(int pos) {

	}

	@Override
	public final boolean isLocked() {
		return false;
	}

	@Override
	public final boolean isFullScreen() {
		// Reports true whenever the controller holds a player.
		return controller != null && controller.hasPlayer();
	}

	@Override
	public final void setFullScreen(boolean fullScreen) {
		// Full screen only toggles this overlay between visible and gone.
		this.setVisibility(fullScreen ? View.VISIBLE : View.GONE);
	}

	@Override
	public final boolean isLoading() {
		return loading;
	}

	@Override
	public final boolean isTouchLocked() {
		return false;
	}

	@SuppressLint("DefaultLocale")
	public final void processMessage(Message msg) {
		switch (msg.arg1) {

		// A non-string payload shows an empty title.
		case PlayerConst.MSG_PROGRESSBAR_SHOW: {
			this.showProgressBar();
			String title = "";
			if (msg.obj != null && msg.obj instanceof String) {
				title = (String) msg.obj;
			}
			if (displayMode == 0 && playerInfoView != null) {
				playerInfoView.showCenterInfo(title);
			}
			else if (displayMode == 1 && loadingView != null) {
				loadingView.showLoadingTitle(title, 0);
			}
		}
			break;

		case PlayerConst.MSG_PROGRESSBAR_CLOSE:
			this.hideProgressBar();
			break;

		// The play event goes back through onStatusError, so it is recorded and reported like any
		// other status.
		case PlayerConst.EVENT_MEDIA_PLAY:
			if (controller != null) {
				this.onStatusError(PlayerStatus.Playing, null);
			}
			break;
		case PlayerConst.EVENT_MEDIA_FIRSTFRAME:
			// This only sets the flag; the next full-buffer report decides whether the bar is
			// hidden.
			this.readyPending = true;
			break;
		case PlayerConst.EVENT_MEDIA_BUFFERINGCHANGED:
			int percent = msg.arg2;
			// Example: with readyPending set, a duration of 60000 and a position of 59000,
			// 59000+1500 exceeds 60000, so the bar is left as it is. Live channels and a null item
			// always hide it.
			if (percent >= 100 && readyPending) {
				if (playItem == null || (playItem instanceof LiveChannel ||
						(getCurrentPosition() + 1500) <= getDuration())) {
					this.loading = false;
					this.hideProgressBar();
				}
			} else {
				// Before the first frame, or below 100 percent, the bar is shown and loading
				// tracks whether buffering is complete.
				if (percent >= 100) {
					this.loading = false;
				} else {
					this.loading = true;
				}
				this.showProgressBar();
				// A 0 percent report shows no text. A report of 45 shows "45%".
				if (percent > 0) {
					String text = String.format("%d%%", percent);
					if (displayMode == 0 && playerInfoView != null) {
						playerInfoView.showScrollSubtitle(text);
					}
					else if (displayMode == 1 && loadingView != null) {
						loadingView.showLoadingTitle(text, -1);
					}
				}
			}
			break;

		case PlayerConst.EVENT_MEDIA_NETSPEED:
			this.showProgressBar();
			// arg2 is divided by 10000, and a result of 1000 or more is shown in MB/s. For
			// example, arg2 of 25000000 gives 2500.0, shown as "2.50MB/s", while 5000000 gives
			// "500.00KB/s".
			double speed = msg.arg2 / (double) 10000;
			Utility.LogD("handleMesage", "speed:" + speed);
			String percentSpeed = null;
			if (speed >= 1000) {
				speed = speed / 1000;
				percentSpeed = String.format("%.2f%s", speed, "MB/s");
			} else {
				percentSpeed = String.format("%.2f%s", speed, "KB/s");
			}
			if (displayMode == 0 && playerInfoView != null) {
				playerInfoView.showCenterHint(percentSpeed);
			}
			else if (displayMode == 1 && loadingView != null) {
				loadingView.showBufferInfo(percentSpeed);
			}
			break;
		case PlayerConst.EVENT_MEDIA_CACHECHANGE:
			// The cache progress in arg2 is passed on to observers unchanged.
			ObserverManager.getInstance().notify("notify_player_cacheprogress_changed", null, msg.arg2);
			break;

		default:
			break;
		}
	}

	private void showProgressBar() {
		Utility.LogD("Debug","showProgressBar");
		// Nothing is shown without an info view or when the controller's player type is 3.
		// hideProgressBar uses the same guard.
		if (playerInfoView != null && (controller == null || controller.getPlayerType() != 3)) {
			if (displayMode == 0 && playerInfoView != null) {
				playerInfoView.setCenterInfoVisible(true);
			}
			else if (displayMode == 1 && loadingView != null) {
				setLoadingVisible(true);
			}		
		}
	}

	private void hideProgressBar() {
		Utility.LogD("Debug","closeProgressBar");
		if (playerInfoView != null && (controller == null || controller.getPlayerType() != 3)) {
			if (displayMode == 0) {
				playerInfoView.setCenterInfoVisible(false);
			}
			else if (displayMode == 1 && loadingView != null) {
				setLoadingVisible(false);
			}
		}
	}

	private void setLoadingVisible(boolean visible) {
		// Acts only on the loading view, whatever displayMode is.
		if (loadingView != null) {
			if (visible)
				loadingView.showLoading();
			else
				loadingView.dismiss();
		}
	}

	@Override
	public final void setVolume(int percent) {

	}

	@Override
	public final void setBrightness(int percent) {

	}

	@Override
	public final void onSingleTap(Point p) {

	}

	@Override
	public final boolean isPaused() {
		return true;
	}

	@Override
	public final void togglePlayPause() {

	}

	@Override
	public final boolean isReady() {
		return false;
	}

	@Override
	public final boolean isDragAllowed() {
		return false;
	}

	@Override
	public final PlayItem getPlayItem() {
		return playItem;
	}

	@Override
	public final boolean isPlaying() {
		// Reports whether the view chosen by displayMode is showing, or true when that view is
		// absent.
		boolean playing = true;
		if (displayMode == 0 && playerInfoView != null) {
			playing = playerInfoView.isCenterInfoVisible();
		}
		else if (displayMode == 1 && loadingView != null)
			playing = loadingView.getVisibility() == View.VISIBLE;
		return playing;
	}
}
