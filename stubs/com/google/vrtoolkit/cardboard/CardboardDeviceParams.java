package com.google.vrtoolkit.cardboard;

/*
 * Stand-in for the Cardboard VR toolkit (com.google.vrtoolkit.cardboard), which no registry serves:
 * the headset's lens geometry, with the toolkit's defaults for a Cardboard viewer (in meters).
 */

public class CardboardDeviceParams {

	private String mVendor = "com.google";
	private String mModel = "Cardboard";
	private float mInterLensDistance = 0.06f;
	private float mVerticalDistanceToLensCenter = 0.035f;
	private float mScreenToLensDistance = 0.042f;
	private final Distortion mDistortion = new Distortion();
	private final FieldOfView mLeftEyeMaxFov = new FieldOfView(40.0f, 40.0f, 40.0f, 40.0f);

	public void setVendor(String vendor) {
		mVendor = vendor;
	}

	public void setModel(String model) {
		mModel = model;
	}

	public void setInterLensDistance(float interLensDistance) {
		mInterLensDistance = interLensDistance;
	}

	public float getInterLensDistance() {
		return mInterLensDistance;
	}

	public void setVerticalDistanceToLensCenter(float verticalDistanceToLensCenter) {
		mVerticalDistanceToLensCenter = verticalDistanceToLensCenter;
	}

	public float getVerticalDistanceToLensCenter() {
		return mVerticalDistanceToLensCenter;
	}

	public void setScreenToLensDistance(float screenToLensDistance) {
		mScreenToLensDistance = screenToLensDistance;
	}

	public float getScreenToLensDistance() {
		return mScreenToLensDistance;
	}

	public Distortion getDistortion() {
		return mDistortion;
	}

	public FieldOfView getLeftEyeMaxFov() {
		return mLeftEyeMaxFov;
	}
}
