/*
 * Holds shared state for view building on top of BaseContext's keyed values. It offers typed
 * getters and setters for the first focus view, the player's ViewCreater, the body id and a
 * keep-screen-on flag. It also keeps an LRU cache of bitmaps held through soft references, which
 * lasts until clear empties and drops it.
 */
package com.jalronor.android.viewcreater;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.View;

import com.belnovio.android.context.BaseContext;
import com.belnovio.android.util.Utility;

import java.lang.ref.SoftReference;

public class ViewCreaterContext extends BaseContext {

    /**
     * Capacity counts entries, not bytes, because sizeOf charges 1 per entry; putting a 51st
     * distinct key evicts the least recently used entry.
     */
    private int cacheSize = 50;
    private LruCache<String, SoftReference<Bitmap>> mLruCache = null;
    
    public ViewCreaterContext() {
        super();
        mLruCache = new LruCache<String, SoftReference<Bitmap>>(cacheSize) {
            @Override
            protected int sizeOf(String key, SoftReference<Bitmap> value) {
                return value != null ? 1 : 0;
            }
            @Override
            protected void entryRemoved(boolean evicted, String key, SoftReference<Bitmap> oldValue, SoftReference<Bitmap> newValue) {
                // Removed or replaced bitmaps are recycled, so a bitmap taken from this cache
                // becomes unusable once its entry is removed; callers must not keep drawing it
                // afterwards. An evicted bitmap may still be shown, so it is left to the collector.
                if (!evicted && oldValue != null && oldValue.get() != null && !(oldValue.get().isRecycled())) {
                    oldValue.get().recycle();
                }
            }
        };
    }
    
    public void setFirstFocusView(View view) {
        setContextValue("firstFocusView", view);
    }
    
    public View getFirstFocusView() {
        // Casts the stored value, so a value of another type under this key throws
        // ClassCastException.
        return (View)getContextValue("firstFocusView");
    }
    
    public void setPlayerViewCreater(ViewCreater viewCrea) {
        setContextValue("playerCreaterView", viewCrea);
    }
    
    public ViewCreater getPlayerCreaterView() {
        return (ViewCreater)getContextValue("playerCreaterView");
    }
    
    public String getBodyId() {
        return (String)getContextValue("bodyId");
    }
    
    public void putToLruCache(String cacheKey, Bitmap bitmap) {
        if (!Utility.stringIsEmpty(cacheKey) && bitmap != null && mLruCache != null) {
            // An existing key is never overwritten, even after the collector has cleared its soft
            // reference. A fresh bitmap for that key is stored only after removeLruCache, and this
            // get also marks the entry as recently used.
            if (mLruCache.get(cacheKey) == null) {
                mLruCache.put(cacheKey, new SoftReference<Bitmap>(bitmap));
            }
        }
    }
    
    public void removeLruCache(String cacheKey) {
        if (!Utility.stringIsEmpty(cacheKey) && mLruCache != null) {
            // An explicit removal does not count as an eviction, so entryRemoved recycles the
            // bitmap stored under this key.
            mLruCache.remove(cacheKey);
        }
    }
    
    public Bitmap getLruCache(String cacheKey) {
        Bitmap bitmap = null;
        // Returns null for an empty key, after clear, for an absent key, or when the soft
        // reference has been collected; a hit also marks the entry as most recently used.
        if (!Utility.stringIsEmpty(cacheKey) && mLruCache != null) {
            SoftReference<Bitmap> reference = mLruCache.get(cacheKey);
            if (reference != null) {
                bitmap = reference.get();
            }
        }
        return bitmap;
    }
    
    public void setKeepScreenOn(boolean keepScreenOn) {
        setContextValue("keepScreenOn", Boolean.valueOf(keepScreenOn));
    }
    
    public boolean getKeepScreenOn() {
        Object keep = getContextValue("keepScreenOn");
        // When nothing is stored under the key, false is passed as the fallback for the parse.
        boolean ret = Utility.parseBoolean(keep, false);
        return ret; 
    }
    
    @Override
    public void clear() {
        super.clear();
        if (mLruCache != null) {
            // evictAll drops every cached bitmap, unrecycled; the cache is then dropped,
            // so later put/get calls become no-ops returning null.
            mLruCache.evictAll();
            mLruCache = null;
        }
    }
}
