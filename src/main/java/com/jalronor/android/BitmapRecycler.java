package com.jalronor.android;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps the bitmaps loaded for a view, creater or context until their owner goes away; remove
 * recycles one owner's bitmaps, clear recycles all of them when the app is torn down.
 */
public final class BitmapRecycler {
	private static final HashMap<Object, ArrayList<Bitmap>> bitmaps = new HashMap<Object, ArrayList<Bitmap>>();

	public static void add(Object owner, Bitmap bitmap) {
		if (owner == null || bitmap == null) {
			return;
		}
		synchronized (bitmaps) {
			ArrayList<Bitmap> list = bitmaps.get(owner);
			if (list == null) {
				list = new ArrayList<Bitmap>();
				bitmaps.put(owner, list);
			}
			if (!list.contains(bitmap)) {
				list.add(bitmap);
			}
		}
	}

	public static void remove(Object owner) {
		ArrayList<Bitmap> list;
		synchronized (bitmaps) {
			list = bitmaps.remove(owner);
		}
		recycle(list);
	}

	public static void clear() {
		ArrayList<Bitmap> all = new ArrayList<Bitmap>();
		synchronized (bitmaps) {
			for (ArrayList<Bitmap> list : bitmaps.values()) {
				all.addAll(list);
			}
			bitmaps.clear();
		}
		recycle(all);
	}

	private static void recycle(ArrayList<Bitmap> list) {
		if (list == null) {
			return;
		}
		for (Bitmap bitmap : list) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}
}
