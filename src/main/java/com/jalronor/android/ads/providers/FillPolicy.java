package com.jalronor.android.ads.providers;

/** Whether the Letv ad server has to fill the slot (Need); code is its value in the request. */
public enum FillPolicy {
	Need("1");

	final String code;

	FillPolicy(String code) {
		this.code = code;
	}
}
