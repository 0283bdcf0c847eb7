/*
 * Centre overlay of the player that shows a spinning loading icon, a pause icon, fast-forward or
 * rewind icons, and title and buffer texts. isLoadingShown makes showLoading run once per loading
 * phase and gates the buffer and title updates. isIconLocked keeps a seek icon on screen by making
 * dismiss leave the view visible. The lock is cleared by forceDismiss, by ending a seek while
 * playing, or by the delayed hideRunnable. The PlayerControl given to setPlaybackControl supplies
 * the paused state.
 */
package com.jalronor.android.view.player;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.config.AppSettings;

public class CenterInfoView extends LinearLayout {
	
	private TextView titleText = null;
	private ImageView centerImage = null;
	private TextView bufferText = null;
	private PlayerControl playbackControl = null;
	private boolean isLoadingShown;
	private boolean isIconLocked;
	private ImageView bgImage;
	
	/**
	 * 图标的状态, 0 = 大的loading图标， 1 = 缩小的loading图标
	 */
	private int iconMode = 0;
	/**
	 * Runs 2 seconds after a seek icon is released while paused; it clears the lock and dismisses
	 * only if the player is still paused.
	 */
	private Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			isIconLocked = false;
			if (playbackControl != null && playbackControl.isPaused()) {
				dismiss();
			}
		}
	};
	
	public CenterInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CenterInfoView(Context context) {
		super(context);
	}
	
	/**
	 * Must be called before showLoading to take effect; mode 1 also shows the default loading
	 * title.
	 */
	public final void useSmallLoading() {
		iconMode = 1;
	}
	
	@Override
	protected void onFinishInflate() {
		if (!isInEditMode()) {
			titleText = (TextView) findViewById(R.id.CenterInfoTitle);
			centerImage = (ImageView) findViewById(R.id.CenterInfoImg);
			bufferText = (TextView) findViewById(R.id.CenterInfoBufferTextView);
			if (bufferText != null) {
				bufferText.setVisibility(GONE);
			}
			bgImage = (ImageView) findViewById(R.id.CenterInfoImgBg);
			if (bgImage != null) {
				bgImage.setVisibility(GONE);
			}
		}
		super.onFinishInflate();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		if (centerImage != null) {
			centerImage.clearAnimation();
		}
		if (hideRunnable != null) {
			removeCallbacks(hideRunnable);
		}
		super.onDetachedFromWindow();
	}
	
	public final void setPlaybackControl(PlayerControl playbackControl) {
		this.playbackControl = playbackControl;
	}
	
	public final boolean isInfoVisible() {
		return getVisibility() == View.VISIBLE;
	}
	
	public final void dismiss() {
		Utility.LogD("SystemPlayer", "CenterView dismiss called");
		isLoadingShown = false;
		// The loading flag is cleared even when locked, so a later showLoading runs again in full.
		if (isIconLocked) {
			return;
		}
		setVisibility(View.GONE);
		if (centerImage != null) {
			centerImage.clearAnimation();
		}
		resetTexts();
	}
	
	public final void showPauseIcon() {
		isLoadingShown = false;
		// The pause icon is only shown on TV; elsewhere only the flag and texts are reset.
		if (Utility.isTV()) {
			setVisibility(View.VISIBLE);
			if (centerImage != null) {
				centerImage.clearAnimation();
				centerImage.setImageResource(R.drawable.icon_pause);
			}
		}
		resetTexts();
	}
	
	public final void showLoading() {
		// Repeated calls during one loading phase do nothing, so the running animation is not
		// restarted.
		if (!isLoadingShown) {
			isLoadingShown = true;
			setVisibility(View.VISIBLE);
			if (centerImage != null) {
				if (bgImage != null) {
					bgImage.setVisibility(VISIBLE);
				}
				if (iconMode == 0) {
					centerImage.setImageResource(R.drawable.playerloading_big);
				}
				else if (iconMode == 1) {
					centerImage.setImageResource(R.drawable.playeloading);
					showLoadingTitle(null, 0);
				}
				centerImage.clearAnimation();
				Animation loadingAnimation = AnimationUtils.loadAnimation(getContext(), R.animator.popup_loading);
				// The cast fails if the image is not a BitmapDrawable; the error is printed and
				// loading goes on without anti-aliasing.
				try {
					BitmapDrawable drawable = (BitmapDrawable) centerImage.getDrawable();
					if (drawable != null) {
						drawable.setAntiAlias(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				loadingAnimation.setInterpolator(new LinearInterpolator());
				loadingAnimation.setRepeatCount(Animation.INFINITE);
				centerImage.startAnimation(loadingAnimation);
			}
		}
	}
	
	public final void showBufferText(String text) {
		// Buffer text is only shown while the loading spinner is active.
		if (bufferText != null && isLoadingShown) {
			bufferText.setVisibility(View.VISIBLE);
			bufferText.setText(text);
		}
	}
	
	public final void showLoadingTitle(String title, int bufferAens) {
		if (titleText != null) {
			if (titleText.getVisibility() != VISIBLE) {
				titleText.setVisibility(VISIBLE);
			}
			// A bufferAens of -1 with a non-empty title formats it with player_topbuffing; an
			// empty title becomes the loading text whatever bufferAens is; otherwise the title is
			// used as given. showLoading's call with null and 0 therefore yields the loading text.
			if (bufferAens == -1 && !Utility.stringIsEmpty(title)) {
				title = String.format(getContext().getString(R.string.player_topbuffing), title);
			}
			else if (Utility.stringIsEmpty(title)) {
				title = getContext().getString(R.string.player_toploading);
			}
			titleText.setText(title);
		}
	}
	
	public final void showBufferInfo(String info) {
		if (bufferText != null) {
			bufferText.setVisibility(View.VISIBLE);
			bufferText.setText(info);
			
			if (titleText != null) {
				// An empty title is hidden, so only the buffer info shows.
				if (titleText.getText() == null || Utility.stringIsEmpty(titleText.getText().toString())) {
					titleText.setVisibility(GONE);
				}
			}
		}
	}
	
	public final void setTitleIfLoading(String title) {
		if (titleText != null && isLoadingShown) {
			titleText.setText(title);
		}
	}
	
	public final void setTitleIfEnabled(String title) {
		// do not set title unless we are in lite mode
		if (titleText != null && AppSettings.isLiteMode()) {
			titleText.setText(title);
		}
	}
	
	public final void setTitle(String title) {
		if (titleText != null) {
			titleText.setText(title);
		}
	}
	
	public final void forceDismiss() {
		isIconLocked = false;
		dismiss();
	}

	public final void showFastForward(boolean show) {
		showSeekIcon(R.drawable.icon_fast_forward, show);
	}

	public final void showFastRewind(boolean show) {
		showSeekIcon(R.drawable.icon_fast_rewind, show);
	}

	private void resetTexts() {
		if (bufferText != null) {
			bufferText.setText("");
			bufferText.setVisibility(View.GONE);
		}
		if (titleText != null) {
			titleText.setText("");
		}
	}

	private void showSeekIcon(int resId, boolean show) {
		if (centerImage != null) {
			if (show) {
				// The lock stops dismiss from hiding the seek icon while seeking.
				isIconLocked = true;
				setVisibility(View.VISIBLE);
				centerImage.clearAnimation();
				centerImage.setImageResource(resId);
				// In lite mode the title is kept and only the buffer text is cleared.
				if (AppSettings.isLiteMode()) {
					if (bufferText != null) {
						bufferText.setText("");
						bufferText.setVisibility(View.GONE);
					}
				} else {
					resetTexts();
				}
			} else {
				// On release while playing, the lock is cleared and the pause-icon path runs;
				// while paused, the lock stays and hideRunnable is restarted to fire in 2 s.
				if (!playbackControl.isPaused()) {
					isIconLocked = false;
					showPauseIcon();
				} else {
					if (hideRunnable != null) {
						removeCallbacks(hideRunnable);
						postDelayed(hideRunnable, 2000);
					}
				}
			}
		}
	}
}
