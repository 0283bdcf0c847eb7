package com.youku.player.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youku.player.base.logger.LG;
import com.youku.player.base.utils.PlayerUACheckUtils;
import com.youku.player.manager.AppContext;
import com.youku.player.setting.ReleaseConfig;

import java.io.InputStream;

/**
 * The advert "detail" and "VIP" hints: whether the app opened them and the server config allows
 * them, and the sizing of their text views (text width plus padding plus icon, the icon being a
 * square as high as the text; no icon counts 0).
 */
public class AdvertDetailVipSwitch {
	private static final String TAG = "AdvertDetailVipSwitch";

	/** Whether the app opened the advert detail and VIP hints. */
	public static boolean isOpen() {
		return ReleaseConfig.PLAYER_SDK_ADVERT_DETAIL_VIP_SWITCH;
	}

	/** Whether the hints are shown: the app opened them and the server config allows them. */
	public static boolean isEnabled() {
		return isOpen() && AppContext.getInstance() != null
				&& PlayerUACheckUtils.getSupportAdvertDetail(AppContext.getContext());
	}

	public static LinearLayout.LayoutParams createLayoutParams(TextView view) {
		return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public static ViewGroup.LayoutParams createTextLayoutParams(TextView view) {
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/** Width of the text in the view's paint. */
	public static int measureText(TextView view, String text) {
		Paint paint = view.getPaint();
		return text == null ? 0 : (int) Math.ceil(paint.measureText(text));
	}

	/** Gives the icon a square size as high as the text; that size, or 0 without an icon. */
	public static int getDrawableBound(TextView view, Drawable drawable) {
		if (drawable == null) {
			return 0;
		}
		Paint.FontMetrics fm = view.getPaint().getFontMetrics();
		int size = (int) Math.ceil(fm.descent - fm.ascent);
		drawable.setBounds(0, 0, size, size);
		return size;
	}

	public static int getDrawablePadding(TextView view) {
		return view.getCompoundDrawablePadding();
	}

	/** The width the icon adds to the view (icon and its padding); 0 without an icon. */
	public static int getTextWidthWithDrawable(TextView view, Drawable drawable) {
		int bound = getDrawableBound(view, drawable);
		return bound == 0 ? 0 : bound + getDrawablePadding(view);
	}

	/** The width of the view around its text: left and right padding. */
	public static int getTextWidth(TextView view) {
		return view.getPaddingLeft() + view.getPaddingRight();
	}

	/** Sets the view's width to the text width given plus its padding. */
	public static void setTextWidth(TextView view, int textWidth) {
		setMeasuredTextWidth(view, textWidth + getTextWidth(view));
	}

	/** Sets the view's whole width. */
	public static void setMeasuredTextWidth(TextView view, int width) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp != null) {
			lp.width = width;
			view.setLayoutParams(lp);
		}
	}

	/** An icon of the app's assets; null when it is not there. */
	public static Bitmap loadBitmap(Context context, String name) {
		if (name == null || name.length() == 0) {
			return null;
		}
		InputStream in = null;
		try {
			in = context.getAssets().open(name);
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			LG.d(TAG, "no icon " + name);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignored) {
				}
			}
		}
	}
}
