package com.google.vrtoolkit.cardboard;

/*
 * Stand-in for the Cardboard VR toolkit (com.google.vrtoolkit.cardboard), which no registry serves:
 * the screen's size in pixels and meters (from the display's density), and its border.
 */

import android.util.DisplayMetrics;
import android.view.Display;

public class ScreenParams {

	private static final float METERS_PER_INCH = 0.0254f;
	private static final float DEFAULT_BORDER_SIZE_METERS = 0.003f;

	private final int mWidth;
	private final int mHeight;
	private final float mXMetersPerPixel;
	private final float mYMetersPerPixel;

	public ScreenParams(Display display) {
		DisplayMetrics metrics = new DisplayMetrics();
		display.getRealMetrics(metrics);
		// landscape: the longer side is the width
		mWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
		mHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
		mXMetersPerPixel = METERS_PER_INCH / metrics.xdpi;
		mYMetersPerPixel = METERS_PER_INCH / metrics.ydpi;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public float getWidthMeters() {
		return mWidth * mXMetersPerPixel;
	}

	public float getHeightMeters() {
		return mHeight * mYMetersPerPixel;
	}

	public float getBorderSizeMeters() {
		return DEFAULT_BORDER_SIZE_METERS;
	}
}
