package com.db.android.api.callback;

import java.io.File;

/**
 * Stand-in for the ad SDK's request callback base: the SDK's callbacks override what they handle,
 * the rest do nothing.
 */
public class BaseCallback {
	public void onSuccess(String url, String result) {
	}

	public void onDownloadSuccess(String url, File result) {
	}

	public void onFail(int code, String msg) {
	}
}
