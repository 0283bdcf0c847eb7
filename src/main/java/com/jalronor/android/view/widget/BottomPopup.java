package com.jalronor.android.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialog that slides a view in along the bottom of the screen (filters, menus, episode lists).
 * Bottom gives the view the height asked for, or its own height when none is given;
 * HeightWrapContentBottom always wraps the content.
 */
public class BottomPopup extends Dialog {
	public static enum PopupPosition {
		Bottom,
		HeightWrapContentBottom
	}

	private final View contentView;
	private final int height;
	private final PopupPosition position;

	public BottomPopup(Activity activity, View view, PopupPosition position) {
		this(activity, view, 0, position);
	}

	public BottomPopup(Activity activity, View view, int height, PopupPosition position) {
		super(activity, android.R.style.Theme_Translucent_NoTitleBar);
		this.contentView = view;
		this.height = height;
		this.position = position;
		setContentView(view);
		setCanceledOnTouchOutside(true);
	}

	public final View getContentView() {
		return contentView;
	}

	/** Puts the window at the bottom at full width and shows it if it is not showing yet. */
	public final void updateLayout() {
		Window window = getWindow();
		if (window != null) {
			WindowManager.LayoutParams params = window.getAttributes();
			params.gravity = Gravity.BOTTOM;
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = (position == PopupPosition.Bottom && height > 0) ? height : ViewGroup.LayoutParams.WRAP_CONTENT;
			window.setAttributes(params);
		}
		if (!isShowing()) {
			show();
		}
	}
}
