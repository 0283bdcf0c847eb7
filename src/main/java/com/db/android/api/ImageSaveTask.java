/*
 * Background job that makes sure one image URL is in the disk cache. It uses the cached bitmap if
 * there is one, or else downloads the bytes into the static disk cache. It then saves the ad's
 * isSave flag in AdDbManager: 1 on success, 0 when the download returned no bytes.
 */
package com.db.android.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.db.android.api.bitmap.core.LogUtil;
import com.db.android.api.entity.InfoEntity;

final class ImageSaveTask implements Runnable {
	ImageSaveTask(ImageManager loader, String imageUrl, InfoEntity entity,
			Context context) {
		this.loader = loader;
		this.url = imageUrl;
		this.entity = entity;
		this.context = context;
	}

	private ImageManager loader;
	private String url;
	private InfoEntity entity;
	private Context context;

	@Override
	public void run() {
	
		Bitmap bitmap = loader.bitmapManager.getCachedBitmap(url);
		entity.setIsSave(1);
		if (bitmap == null) {
			LogUtil.log("download from net");
			com.db.android.api.bitmap.download.HttpDownloader urloader = new com.db.android.api.bitmap.download.HttpDownloader();
			byte[] bitmapDraw = urloader.download(url, null);

			// A null or empty download counts as failure. When an ad has several URLs, the task
			// that finishes last decides the stored flag, because all tasks share one entity.
			if (bitmapDraw == null || bitmapDraw.length <= 0) {
				entity.setIsSave(0);
				AdDbManager.getInstance(context).save(entity);
				return;

			} else {

				// The bytes are stored under the URL, the same key used with getCachedBitmap
				// above.
				com.db.android.api.bitmap.core.BitmapLoader.diskCache.put(url, bitmapDraw);

			}
		}
		entity.setIsSave(1);
		AdDbManager.getInstance(context).save(entity);
	

	}
}
