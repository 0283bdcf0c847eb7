package com.db.android.api.callback;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Stand-in for the ad SDK's image load callback.
 */
public interface ImageCallback {
	void onImageSuccess(String url, ImageView view, Bitmap bitmap);

	void onFail(int code, String msg);
}
