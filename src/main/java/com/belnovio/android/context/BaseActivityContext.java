/*
 * Holds the Activity reference and a small bitmap cache of soft references for one activity, with
 * cache size counted by entry rather than by bytes. ActivityContextManager drives the lifecycle
 * methods. All of them only log except onDestroy, which clears the inherited maps and the cache
 * and drops the activity so that isDestroyed becomes true. After that the cache field is null, so
 * put, get and remove do nothing.
 */
package com.belnovio.android.context;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.belnovio.android.util.Utility;

import java.lang.ref.SoftReference;

public class BaseActivityContext extends BaseContext {
    private final String LOG_TAG = "BaseActivityContext";
    private Activity mActivity = null;
    /**
     * This capacity is an entry count because sizeOf charges 1 per entry: 50 means at most 50
     * bitmaps of any pixel size.
     */
    private int cacheSize = 50;
    private LruCache<String, SoftReference<Bitmap>> mLruCache = null;
	public BaseActivityContext(Activity act) {
		mActivity = act;
		mLruCache =  new LruCache<String, SoftReference<Bitmap>>(cacheSize) {
            @Override
            protected final int sizeOf(String key, SoftReference<Bitmap> value) {
                // A null value costs 0, so it would not use up capacity.
                return value != null ? 1 : 0;
            }

            @Override
            protected final void entryRemoved(boolean evicted, String key, SoftReference<Bitmap> oldValue, SoftReference<Bitmap> newValue) {
                // A removed or replaced bitmap is recycled, so callers must not keep drawing a
                // bitmap after removing it here. An evicted bitmap may still be shown, so it is
                // left to the collector.
                if (!evicted && oldValue != null && oldValue.get() != null) {
                    if (!(oldValue.get()).isRecycled())
                        (oldValue.get()).recycle();
                }
            }
        };
	}
	
	protected void onCreate() {
		Utility.LogD(LOG_TAG, "onCreate");
	}
	
	protected void onStart() {
		Utility.LogD(LOG_TAG, "onStart");
	}
	
	protected void onRestart() {
		Utility.LogD(LOG_TAG, "onRestart");
	}
	
	protected void onResume() {
		Utility.LogD(LOG_TAG, "onResume");
	}
	
	protected void onPause() {
		Utility.LogD(LOG_TAG, "onPause");
	}
	
	protected void onStop() {
		Utility.LogD(LOG_TAG, "onStop");
	}
	
	protected void onDestroy() {
		Utility.LogD(LOG_TAG, "onDestroy");
		clear();
		// Nulling the activity is what isDestroyed reads; getActivity returns null from here on.
		mActivity = null;
	}
	
	public boolean isDestroyed() {
		return mActivity == null;
	}
	
	public Activity getActivity() {
		return mActivity;
	}
	
	public void putToLruCache(String key, Bitmap bitmap) {
        if (!Utility.stringIsEmpty(key) && bitmap != null && mLruCache != null) {
            // An existing key is left untouched, so a newer bitmap for the same key is ignored
            // instead of replacing, and so recycling, the cached one.
            if (mLruCache.get(key) == null) {
                mLruCache.put(key, new SoftReference<Bitmap>(bitmap));
            }
        }
    }
	public void removeLruCache(String key) {
		if (!Utility.stringIsEmpty(key) && mLruCache != null) {
			mLruCache.remove(key);
        }
	}
	
	public Bitmap getLruCache(String key) {
        // The soft reference may have been cleared by the collector; then null is returned even
        // though the key is still cached.
        if (!Utility.stringIsEmpty(key) && mLruCache != null && mLruCache.get(key) != null)
            return mLruCache.get(key).get();
        return null;
    }
	
	@Override
	public void clear() {
		super.clear();
		if(mLruCache != null) {
            // evictAll reports every entry as evicted, so the removal hook leaves these bitmaps
            // unrecycled.
            mLruCache.evictAll();
            mLruCache = null;
        }
	}
}
