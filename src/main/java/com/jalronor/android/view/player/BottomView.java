/*
 * Bottom control bar for the player, holding a progress view and play/pause and menu buttons. For
 * live channels it also shows the channel number, title, current and next programme and a
 * programme progress bar. setPlayItem hands the item to the progress view; for a LiveChannel it
 * also fills the EPG text and starts a one-minute refresh cycle. EPG-updated notifications from
 * ObserverManager refresh the text for the matching channel, and button clicks become commands on
 * the PlayerControl given to setPlaybackControl. On detach the timer and observer are dropped and
 * all children are removed.
 */
package com.jalronor.android.view.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.belnovio.android.player.PlayerConst;
import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.model.EpgItem;
import com.jalronor.android.model.EpgManager;
import com.jalronor.android.model.LiveChannel;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.view.widget.MRTextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class BottomView extends RelativeLayout implements MRObserver {
	
	private PlayerProgressView progressView;     // 进度条
	private MRTextView channelIdText;          // 直播用的序号
	private MRTextView channelTitleText;       // 直播用的标题
	private LinearLayout leftLayout;
	private MRTextView currentProgramText;     // 当前播放的节目内容
	private MRTextView nextProgramText;		   // 下个播放的节目内容
	private ProgressBar programProgressBar;	   // 节目进度条
	private ImageView pauseImage;
	private ImageView menuImage;
	private PlayerControl playbackControl;
	private PlayItem playItem;
	/**
	 * A one-shot Timer re-created after each tick; its TimerTask runs on a timer thread, so the UI
	 * work it triggers is posted back to the view.
	 */
	private Timer refreshTimer;
	
	public BottomView(Context context) {
		super(context);
	}
	
	public BottomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public BottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Unregistered first, so no later EPG notification reaches a view whose fields are being
		// cleared.
		ObserverManager.getInstance().removeObserver(this);
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer.purge();
			refreshTimer = null;
		}
		
		// Runs while progressView is still set, so the progress view is hidden before the
		// references are dropped.
		hideControls();
		
		progressView = null;
		channelIdText = null;
		channelTitleText = null;
		leftLayout = null;
		currentProgramText = null;
		nextProgramText = null;
		programProgressBar = null;
		playbackControl = null;
		playItem = null;
		
		this.removeAllViews();
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onFinishInflate() {
		if (!isInEditMode()) {
			progressView = (PlayerProgressView) findViewById(R.id.PlayerProgressView);
			channelIdText = (MRTextView) findViewById(R.id.ChannelIdTextView);
			channelTitleText = (MRTextView) findViewById(R.id.ChannelTitleTextView);
			leftLayout = (LinearLayout) findViewById(R.id.LeftLayout);
			currentProgramText = (MRTextView) findViewById(R.id.CurrentProgramTextView);
			nextProgramText = (MRTextView) findViewById(R.id.NextProgramTextView);
			programProgressBar = (ProgressBar) findViewById(R.id.ProgramProgressBar);
			pauseImage = (ImageView) findViewById(R.id.PlayerPauseImageView);
			if (pauseImage != null) {
				pauseImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clicks only act in full screen; when paused TAG_PAUSE is sent, otherwise
						// TAG_PLAY, both chosen from the same state that sets the icon.
						if (playbackControl != null && playbackControl.isFullScreen()) {
							updatePlayPauseIcon(playbackControl.isPaused());
							// The icon is set from the state before the command is sent.
							playbackControl.sendCommand(playbackControl.isPaused() ? PlayerConst.TAG_PAUSE : PlayerConst.TAG_PLAY, null);
						}
					}
				});
			}
			
			menuImage = (ImageView) findViewById(R.id.PlayerMenuImageView);
			if (menuImage != null) {
				menuImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playbackControl.sendCommand(PlayerConst.TAG_SETTING, null);
					}
				});
			}
			if (currentProgramText != null) {
				ObserverManager.getInstance().addObserver("notify_epgupdated", this);
			}
		}
		super.onFinishInflate();
	}
	
	public final void setPlaybackControl(PlayerControl playbackControl) {
		this.playbackControl = playbackControl;
		if (progressView != null) {
			progressView.setPlaybackControl(this.playbackControl);
		}
	}
	
	public final void updatePlayPauseIcon(boolean isPause) {
		if (pauseImage != null) {
			if (isPause) {
				pauseImage.setImageResource(R.drawable.icon_bofang);
			}
			else {
				pauseImage.setImageResource(R.drawable.icon_zanting);
			}
		}
	}
	
	public final void setPlayItem(PlayItem playItem) {
		// Any refresh cycle of the previous item is stopped first, so switching to a non-live item
		// or to null leaves no timer running.
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer.purge();
			refreshTimer = null;
		}
		
		this.playItem = playItem;
		if (this.playItem != null) {
			if (progressView != null) {
				progressView.setPlayItem(this.playItem);
			}
			if (this.playItem instanceof LiveChannel) {
				// All four live text views must exist; otherwise neither the EPG text nor the
				// refresh timer is set up.
				if (channelIdText != null && channelTitleText != null && currentProgramText != null && nextProgramText != null) {
					LiveChannel liveChannel = (LiveChannel)this.playItem;
					channelIdText.setText("" + liveChannel.num);
					channelTitleText.setText(liveChannel.title);
					
					// Fills the text at once with expiry checking; scheduleEpgRefresh then repeats
					// this every 60 seconds.
					updateEpg(true);
					scheduleEpgRefresh();
				}
			}
		}
	}
	
	private void scheduleEpgRefresh() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer.purge();
			refreshTimer = null;
		}
		// Each tick posts updateEpg to the UI thread and then reschedules itself, so refreshes run
		// about every 60 s until setPlayItem or detach cancels the timer.
		refreshTimer = new Timer();
		refreshTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				post(new Runnable() {
					@Override
					public void run() {
						updateEpg(true);
						scheduleEpgRefresh();
					}
				});
			}
		}, 60 * 1000);
	}
	
	/**
	 * setPlayItem and the timer pass true for checkDataExpire, and the EPG-updated notification
	 * passes false; the flag is forwarded to EpgManager.
	 */
	private void updateEpg(boolean checkDataExpire) {
		if (playItem == null || !(playItem instanceof LiveChannel)) {
			return;
		}
		LiveChannel liveChannel = (LiveChannel) playItem;
		ArrayList<EpgItem> epgList = EpgManager.getInstance().getEpgItems(liveChannel.channelId, checkDataExpire);
		// Entry 0 is shown as the current programme and entry 1 as the next; with one entry the
		// next line shows the tips text, and with none both lines do.
		if (epgList.size() > 1) {
			currentProgramText.setText(String.format(getContext().getString(R.string.format_livechannel_playing), epgList.get(0).title));
			nextProgramText.setText(epgList.get(1).toString());
		} else if (epgList.size() == 1) {
			currentProgramText.setText(String.format(getContext().getString(R.string.format_livechannel_playing), epgList.get(0).title));
			nextProgramText.setText(getContext().getString(R.string.format_livechannel_tips));
		} else {
			currentProgramText.setText(getContext().getString(R.string.format_livechannel_tips));
			nextProgramText.setText(getContext().getString(R.string.format_livechannel_tips));
		}
		
		if (programProgressBar != null) {
			if (epgList.size() > 1) {
				programProgressBar.setVisibility(VISIBLE);
				long end = epgList.get(1).startTime.getTime();
				long start = epgList.get(0).startTime.getTime();
				long now = System.currentTimeMillis();
				// Percent elapsed from the current start to the next start: start 0, end
				// 3,600,000, now 900,000 gives 100*900000/3600000 = 25. Equal starts give 100,
				// which avoids dividing by zero.
				long progress = (end == start) ? 100 : (100 * (now - start) / (end - start));
				// Results outside 0..100 (now before the start or past the next start) leave the
				// bar at its previous value.
				if (progress >= 0 && progress <= 100) {
					programProgressBar.setProgress((int) progress);
				}
			} else {
				// With fewer than two entries there is no end time, so the bar stays visible at 0.
				programProgressBar.setVisibility(VISIBLE);
				programProgressBar.setProgress(0);
			}
		}
	}
	
	public final void showControls() {
		if (progressView != null) {
			progressView.show();
		}
		// Both showControls and hideControls reset the icon to the not-paused state.
		updatePlayPauseIcon(false);
	}
	
	public final void hideControls() {
		if (progressView != null) {
			progressView.hide();
		}
		updatePlayPauseIcon(false);
	}
	
	public final PlayerProgressView getProgressView() {
		return progressView;
	}
	
	public final boolean isProgressVisible() {
		// A missing progress view counts as not showing.
		return progressView == null ? false : progressView.isShowing();
	}
	
	@Override
	public void notify(String notifyName, Object sender, final Object data) {
		if (notifyName.equals("notify_epgupdated")) {
			// Only String data is accepted; it is compared with the current channel's id on the UI
			// thread, so updates for other channels are ignored.
			if (data != null && data instanceof String) {
				Utility.runInUIThread(new Runnable() {
					@Override
					public void run() {
						if (playItem != null && playItem instanceof LiveChannel) {
							LiveChannel liveChannel = (LiveChannel) playItem;
							if (liveChannel.channelId.equals(data)) {
								updateEpg(false);
							}
						}
					}
				});
			}
		}
	}

	public final void setProgress(int position, int duration) {
		if (progressView != null) {
			progressView.setProgress(position, duration);
		}
	}
}
