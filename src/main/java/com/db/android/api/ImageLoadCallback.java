/*
 * Passes a BitmapLoader result to the caller's ImageCallback, together with the ImageView that was
 * requested.
 */
package com.db.android.api;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.db.android.api.bitmap.core.ImageLoadListener;
import com.db.android.api.callback.ImageCallback;

final class ImageLoadCallback implements ImageLoadListener {
	ImageLoadCallback(ImageManager loader, String imageUrl,
			ImageCallback imageLoadCallback, ImageView view) {
		this.url = imageUrl;
		this.callback = imageLoadCallback;
		this.view = view;
	}
	private ImageView view;
	private ImageManager loader;
	private String url;
	private ImageCallback callback;

	@Override
	public void onLoaded(Bitmap bitmap, String url) {
		// Results for any other URL are dropped, and an empty requested URL never matches.
		if (!TextUtils.isEmpty(this.url) && this.url.equals(url)) {
			callback.onImageSuccess(this.url, view, bitmap);
		}
	}

	@Override
	public void onMissing() {
		// A missing image reports 10000 without the URL.
		callback.onFail(10000, "MISSING_IMAGE_SRC");
	}
}
