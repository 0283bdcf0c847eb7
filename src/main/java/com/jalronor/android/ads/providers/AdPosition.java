package com.jalronor.android.ads.providers;

/** Where in the video the requested Letv ad plays; code is its value in the request. */
public enum AdPosition {
	PreRoll("1");

	final String code;

	AdPosition(String code) {
		this.code = code;
	}
}
