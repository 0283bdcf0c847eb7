package com.google.vrtoolkit.cardboard;

/*
 * Stand-in for the Cardboard VR toolkit (com.google.vrtoolkit.cardboard), which no registry serves:
 * the distortion pass. It lays each eye on its half of the screen; it draws no distortion mesh
 * (the toolkit's own GL pass is not here), so each eye's picture stays as drawn.
 */

public class DistortionRenderer {

	private boolean mRestoreGLStateEnabled = true;
	private boolean mChromaticAberrationCorrectionEnabled;
	private boolean mVignetteEnabled = true;
	private boolean mViewportsChanged;
	private int mScreenWidth;
	private int mScreenHeight;

	public void setRestoreGLStateEnabled(boolean enabled) {
		mRestoreGLStateEnabled = enabled;
	}

	public void setChromaticAberrationCorrectionEnabled(boolean enabled) {
		mChromaticAberrationCorrectionEnabled = enabled;
	}

	public void setVignetteEnabled(boolean enabled) {
		mVignetteEnabled = enabled;
	}

	public void onFovChanged(HeadMountedDisplay hmd, FieldOfView leftFov, FieldOfView rightFov, float virtualEyeToScreenDistance) {
		mScreenWidth = hmd.getScreenParams().getWidth();
		mScreenHeight = hmd.getScreenParams().getHeight();
		mViewportsChanged = true;
	}

	public boolean haveViewportsChanged() {
		return mViewportsChanged;
	}

	public void updateViewports(Viewport leftViewport, Viewport rightViewport) {
		leftViewport.setViewport(0, 0, mScreenWidth / 2, mScreenHeight);
		rightViewport.setViewport(mScreenWidth / 2, 0, mScreenWidth - mScreenWidth / 2, mScreenHeight);
		mViewportsChanged = false;
	}

	public void beforeDrawFrame() {
		// the eyes draw straight to the screen: no offscreen target to bind
	}

	public void afterDrawFrame() {
		// no distortion mesh to draw
	}
}
