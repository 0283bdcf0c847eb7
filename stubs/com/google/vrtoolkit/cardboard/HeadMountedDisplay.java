package com.google.vrtoolkit.cardboard;

/*
 * Stand-in for the Cardboard VR toolkit (com.google.vrtoolkit.cardboard), which no registry serves:
 * the screen and the headset it sits in.
 */

public class HeadMountedDisplay {

	private final ScreenParams mScreen;
	private final CardboardDeviceParams mCardboardDevice;

	public HeadMountedDisplay(ScreenParams screenParams, CardboardDeviceParams cardboardDeviceParams) {
		mScreen = screenParams;
		mCardboardDevice = cardboardDeviceParams;
	}

	public ScreenParams getScreenParams() {
		return mScreen;
	}

	public CardboardDeviceParams getCardboardDeviceParams() {
		return mCardboardDevice;
	}
}
