package com.google.vrtoolkit.cardboard;

/*
 * Stand-in for the Cardboard VR toolkit (com.google.vrtoolkit.cardboard), which no registry serves:
 * one eye: its view matrix, field of view and viewport. Type 1 is the left eye, 2 the right.
 */

public class Eye {

	private final int mType;
	private final float[] mEyeView = new float[16];
	private final FieldOfView mFov = new FieldOfView();
	private final Viewport mViewport = new Viewport();
	private boolean mProjectionChanged = true;

	public Eye(int type) {
		mType = type;
	}

	public float[] getEyeView() {
		return mEyeView;
	}

	public FieldOfView getFov() {
		return mFov;
	}

	public Viewport getViewport() {
		return mViewport;
	}

	public void setProjectionChanged() {
		mProjectionChanged = true;
	}
}
