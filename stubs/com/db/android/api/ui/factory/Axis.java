package com.db.android.api.ui.factory;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Stand-in for the ad SDK's layout scaler: keeps the screen size its ad views are laid out against.
 */
public final class Axis {
	public static int width;
	public static int height;

	private Axis() {
	}

	public static void init(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		width = dm.widthPixels;
		height = dm.heightPixels;
	}
}
