package com.jalronor.android.ads.providers;

/** The format the Letv ad server answers in; code is its value in the request. */
public enum ResponseFormat {
	JSON("json");

	final String code;

	ResponseFormat(String code) {
		this.code = code;
	}
}
