/*
 * Single image manager built on a BitmapLoader whose disk cache lives at
 * AppConfig2.imageCachePath, so the static AdSystem.init must set that path before calling init
 * here. It shows images in views with a callback and removes cached images by id. It also
 * pre-downloads an ad's images on background threads through ImageSaveTask, which records the ad's
 * saved flag in AdDbManager.
 */
package com.db.android.api;

import android.content.Context;
import android.widget.ImageView;

import com.db.android.api.bitmap.core.LogUtil;
import com.db.android.api.callback.ImageCallback;
import com.db.android.api.entity.InfoEntity;

import java.util.List;

public class ImageManager {
	private Context mContext;
	private static ImageManager instance;
	com.db.android.api.bitmap.core.BitmapLoader bitmapManager;

	private ImageManager(Context context) {
		// The cache path is read once here, so changing imageCachePath later does not move this
		// loader's cache.
		bitmapManager = com.db.android.api.bitmap.core.BitmapLoader.create(context,
				AppConfig2.imageCachePath);
	}

	public final void loadImage(ImageView view, String imageUrl,
			final ImageCallback imageLoadCallback) {
		// The result of setListener is the object that display is called on, so the listener is in
		// place before the load starts.
		bitmapManager.setListener(
				new ImageLoadCallback(this, imageUrl,
						imageLoadCallback,view)).display(view, imageUrl);
	}

	private void displayImage(ImageView view, String imageUrl) {
		bitmapManager.display(view, imageUrl);
	}

	public static ImageManager getInstance(Context context) {
		if (instance == null) {
			synchronized (ImageManager.class) {
				if (instance == null) {
					instance = new ImageManager(context);
				}
			}
		}
		return instance;
	}

	private void clearMemory() {
		bitmapManager.clearMemoryCache();
	}

	/**
	 * Releases the static disk cache used by BitmapLoader, and skips a null cache.
	 */
	public final void releaseCache() {

		if (com.db.android.api.bitmap.core.BitmapLoader.diskCache != null) {
			com.db.android.api.bitmap.core.BitmapLoader.diskCache.release();
		}

	}

	/**
	 * Replaces any existing instance, unlike getInstance.
	 */
	public static void init(Context context) {

		instance = new ImageManager(context);

	}

	public final void removeImages(String ids){
		// ids is comma separated, so "a,b" removes a and b. split drops trailing empty parts, so
		// "a," removes only a.
		String[] adIdArray = ids.split(",");
		

		for (int i = 0; i < adIdArray.length; i++) {
			bitmapManager.remove(adIdArray[i]);
		}
	}
	
	public final void downloadImages(Context context, String idStr) {
		InfoEntity adInfo = AdDbManager.getInstance(context).findById(idStr);
		if (adInfo != null) {
			String imageUrlstr = adInfo.getAdMediaUrls();
			List<String> imageUrls = InfoEntity.parJSONArray(imageUrlstr);
			LogUtil.log("downloadImage:" + imageUrls.size());
			for (int i = 0; i < imageUrls.size(); i++) {

			String url = imageUrls.get(i);
				// Each URL gets its own thread, so an ad with three images starts three threads,
				// all saving the same adInfo object.
				new Thread(new ImageSaveTask(ImageManager.this, url,
						adInfo, context)).start();

			
			}
		}
	}
}
