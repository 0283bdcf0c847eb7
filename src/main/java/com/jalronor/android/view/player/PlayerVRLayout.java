package com.jalronor.android.view.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * VR side control of the player panel, shown while VR playback runs on a device that is not a VR
 * device: one button switches the render mode, the other switches between sensor and touch
 * movement. Both act on the StereoController.
 */
public class PlayerVRLayout extends LinearLayout {

	private ImageView modeImage;
	private ImageView moveImage;

	public PlayerVRLayout(Context context) {
		super(context);
		init(context);
	}

	public PlayerVRLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PlayerVRLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		modeImage = new ImageView(context);
		modeImage.setImageResource(android.R.drawable.ic_menu_view);
		modeImage.setFocusable(true);
		modeImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StereoController.getInstance().refreshStereo();
				refresh();
			}
		});
		moveImage = new ImageView(context);
		moveImage.setImageResource(android.R.drawable.ic_menu_rotate);
		moveImage.setFocusable(true);
		moveImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StereoController.getInstance().toggleStereo();
				refresh();
			}
		});
		addView(modeImage);
		addView(moveImage);
	}

	/**
	 * Marks each button with the state it has switched to; the move button is selected while the
	 * sensors drive the view.
	 */
	public final void refresh() {
		StereoController stereo = StereoController.getInstance();
		modeImage.setSelected(!stereo.isPortraitMode());
		moveImage.setSelected(stereo.isVrReady() && !stereo.isStereoEnabled());
	}

	/**
	 * Ends a touch drag of the VR view that is still going on when the panel goes away.
	 */
	public static void reset() {
		StereoController.getInstance().resetView();
	}
}
