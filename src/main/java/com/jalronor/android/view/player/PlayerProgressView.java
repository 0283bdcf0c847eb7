package com.jalronor.android.view.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belnovio.android.util.Utility;
import com.jalronor.android.model.PlayItem;

/**
 * Progress bar of the player's bottom bar: played time, seek bar and duration in one row.
 * Positions are in milliseconds. Dragging the bar seeks through the playback control, except for
 * live items, which have no position to seek to.
 */
public class PlayerProgressView extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

	private TextView positionText;
	private SeekBar seekBar;
	private TextView durationText;
	private PlayerControl playbackControl;
	private PlayItem playItem;
	private boolean dragging = false;

	public PlayerProgressView(Context context) {
		super(context);
		init(context);
	}

	public PlayerProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PlayerProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		positionText = new TextView(context);
		seekBar = new SeekBar(context);
		durationText = new TextView(context);
		seekBar.setOnSeekBarChangeListener(this);
		addView(positionText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(durationText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setProgress(0, 0);
	}

	public final void setPlaybackControl(PlayerControl playbackControl) {
		this.playbackControl = playbackControl;
	}

	/**
	 * A new item starts from an empty bar; live items get a bar that cannot be dragged.
	 */
	public final void setPlayItem(PlayItem playItem) {
		this.playItem = playItem;
		seekBar.setEnabled(playItem.playItemSubType != PlayItem.PlayItemSubType.Live);
		setProgress(0, 0);
	}

	public final void show() {
		setVisibility(VISIBLE);
	}

	public final void hide() {
		setVisibility(GONE);
	}

	/**
	 * True while the user drags the shown bar; the bottom bar puts off hiding until the drag ends.
	 */
	public final boolean isShowing() {
		return getVisibility() == VISIBLE && dragging;
	}

	public final void setProgress(int position, int duration) {
		seekBar.setMax(duration > 0 ? duration : 0);
		seekBar.setProgress(position > 0 ? position : 0);
		positionText.setText(Utility.getTimeString(position / 1000));
		durationText.setText(Utility.getTimeString(duration / 1000));
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		if (fromUser) {
			positionText.setText(Utility.getTimeString(progress / 1000));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
		dragging = true;
	}

	/**
	 * The seek is sent once, when the user lets go of the bar.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar bar) {
		dragging = false;
		if (playbackControl != null && playItem != null && playbackControl.isDragAllowed()) {
			playbackControl.seekTo(bar.getProgress());
		}
	}
}
