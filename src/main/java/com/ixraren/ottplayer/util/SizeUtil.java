package com.ixraren.ottplayer.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The player's UI is laid out for a 1920 pixel wide screen; screenWidthScale is this screen's
 * width over 1920, and resetViewWithScale scales a view tree by it.
 */
public class SizeUtil {
	public static final int DESIGN_WIDTH = 1920;
	public static float screenWidthScale = 1.0f;

	public static void initScreenScale(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidthScale = Math.max(dm.widthPixels, dm.heightPixels) / (float) DESIGN_WIDTH;
	}

	/** Scales sizes, margins, paddings and text sizes of the view and its children. */
	public static void resetViewWithScale(View view, float scale) {
		if (view == null || scale == 1.0f) {
			return;
		}
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp != null) {
			if (lp.width > 0) {
				lp.width = (int) (lp.width * scale);
			}
			if (lp.height > 0) {
				lp.height = (int) (lp.height * scale);
			}
			if (lp instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) lp;
				m.setMargins((int) (m.leftMargin * scale), (int) (m.topMargin * scale),
						(int) (m.rightMargin * scale), (int) (m.bottomMargin * scale));
			}
			view.setLayoutParams(lp);
		}
		view.setPadding((int) (view.getPaddingLeft() * scale), (int) (view.getPaddingTop() * scale),
				(int) (view.getPaddingRight() * scale), (int) (view.getPaddingBottom() * scale));
		if (view instanceof TextView) {
			TextView t = (TextView) view;
			t.setTextSize(TypedValue.COMPLEX_UNIT_PX, t.getTextSize() * scale);
		}
		if (view instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) view;
			for (int i = 0; i < g.getChildCount(); i++) {
				resetViewWithScale(g.getChildAt(i), scale);
			}
		}
	}
}
