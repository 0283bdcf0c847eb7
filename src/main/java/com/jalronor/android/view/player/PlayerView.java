package com.jalronor.android.view.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * The area a PlayerManager (or an ad) plays into: holds the video view the player creates and the
 * subtitle line the native player sends while it waits. An audio-only item keeps its video view
 * hidden.
 */
public class PlayerView extends FrameLayout {
	private View videoView = null;
	private SubTitleView subTitleView = null;

	public PlayerView(Context context) {
		super(context);
	}

	public PlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Puts the player's video view at the bottom of this view, in place of any earlier one, centred
	 * in a LinearLayout: the controller sizes it for the frame mode with LinearLayout parameters.
	 */
	public final void setVideoView(View view) {
		removeVideoView();
		videoView = view;
		if (view != null) {
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			LinearLayout frame = new LinearLayout(getContext());
			frame.setGravity(Gravity.CENTER);
			frame.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			addView(frame, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	public final void removeVideoView() {
		if (videoView != null) {
			removeView((View) videoView.getParent());
			videoView = null;
		}
	}

	public final void attachPlayer(PlayerManager player, boolean isMusic) {
		if (videoView != null) {
			videoView.setVisibility(isMusic ? View.INVISIBLE : View.VISIBLE);
		}
	}

	public final void detachPlayer() {
		if (subTitleView != null) {
			subTitleView.clearText();
		}
	}

	/** Shows text from the player (e.g. while it waits for data) for duration milliseconds. */
	public final void showWaitingSubtitle(int duration, String text) {
		if (subTitleView == null) {
			subTitleView = new SubTitleView(getContext());
			addView(subTitleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		}
		subTitleView.showSubtitle(duration, text);
	}
}
