/*
 * Null-tolerant wrappers over common View and TextView setters, so callers can update widgets
 * without checking for null first; each method does nothing when its view argument is null.
 */
package com.youku.player.base.utils;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ViewUtils {

	public static boolean isViewVisible(View v) {
		return v != null && v.getVisibility() == View.VISIBLE;
	}

	public static void setViewVisibility(View v, int visibility) {
		// The call is skipped when the visibility already matches, so an unchanged value never
		// reaches setVisibility.
		if (v != null && v.getVisibility() != visibility)
			v.setVisibility(visibility);
	}

	public static void setViewPadding(TextView v, int left, int top, int right,
			int bottom) {
		if (v != null)
			v.setPadding(left, top, right, bottom);
	}

	public static void setViewTextSize(TextView tv, int size) {
		if (tv != null)
			tv.setTextSize(size);
	}

	public static void setViewText(TextView tv, String text) {
		if (tv != null)
			tv.setText(TextUtils.isEmpty(text) ? "" : text);
	}

	public static void setCompoundDrawablePadding(TextView tv, int padding) {
		if (tv != null)
			tv.setCompoundDrawablePadding(padding);
	}

	public static void setCompoundDrawables(TextView tv, Drawable left, Drawable top, 
			Drawable right, Drawable bottom) {
		if (tv != null)
			tv.setCompoundDrawables(left, top, right, bottom);
	}

	public static void addView(ViewGroup layout, View view, ViewGroup.LayoutParams params) {
		// params is passed through unchecked; only the container and the child must be non-null.
		if (layout != null && view != null) {
			layout.addView(view, params);
		}
	}

}
