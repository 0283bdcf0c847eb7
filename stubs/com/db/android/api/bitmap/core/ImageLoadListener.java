package com.db.android.api.bitmap.core;

import android.graphics.Bitmap;

/**
 * Stand-in for the ad SDK's bitmap loader listener.
 */
public interface ImageLoadListener {
	void onLoaded(Bitmap bitmap, String url);

	void onMissing();
}
