package com.db.android.api.bitmap.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the ad SDK's bitmap loader: images are only shown from its disk cache (a folder of
 * files named by the hash of their URL); nothing is fetched here.
 */
public final class BitmapLoader {
	public static DiskCache diskCache;
	private ImageLoadListener listener;

	private BitmapLoader(String cachePath) {
		diskCache = new DiskCache(new File(cachePath));
	}

	public static BitmapLoader create(Context context, String cachePath) {
		return new BitmapLoader(cachePath);
	}

	public BitmapLoader setListener(ImageLoadListener listener) {
		this.listener = listener;
		return this;
	}

	public void display(ImageView view, String url) {
		Bitmap bitmap = getCachedBitmap(url);
		if (bitmap == null) {
			if (listener != null) {
				listener.onMissing();
			}
			return;
		}
		if (view != null) {
			view.setImageBitmap(bitmap);
		}
		if (listener != null) {
			listener.onLoaded(bitmap, url);
		}
	}

	public Bitmap getCachedBitmap(String url) {
		File file = diskCache.file(url);
		return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	public void remove(String key) {
		diskCache.file(key).delete();
	}

	public void clearMemoryCache() {
	}

	public static final class DiskCache {
		private final File dir;

		DiskCache(File dir) {
			this.dir = dir;
		}

		File file(String url) {
			return new File(dir, HashUtils.hash(url));
		}

		public void put(String url, byte[] data) {
			dir.mkdirs();
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file(url));
				out.write(data);
			} catch (IOException e) {
				LogUtil.log("cache write failed: " + e);
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException ignored) {
					}
				}
			}
		}

		public void release() {
		}
	}
}
