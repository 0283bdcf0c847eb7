/*
 * Advert bar shown over the video: a horizontal strip with a close/skip text, optional detail and
 * VIP texts, and a countdown text. init builds and adds the children and keeps the strip hidden.
 * The show and set methods fill each child with text and an optional icon, sizing its width from
 * the icon bound, the icon padding and the measured text through AdvertDetailVipSwitch. Countdown
 * values go through adCountDownCheck, which uses each view's tag to block values that climb back
 * up. They are then formatted by getDisplayTimeFromSeconds. Icons are loaded lazily and cached in
 * the public Drawable fields.
 */
package com.youku.player.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youku.player.base.logger.LG;
import com.youku.player.base.utils.ViewUtils;
import com.youku.player.statis.advert.AdvertManager;

public class VideoAdvertView extends LinearLayout {
	private static final String TAG = "VideoAdvertView";

	/**
	 * 广告关闭状态 - 0：小
	 */
	public static final int CLOSE_AD_STATE_SMALL = 0;
	/**
	 * 广告关闭状态 - 1：计时
	 */
	public static final int CLOSE_AD_STATE_COUNTING = 1;
	/**
	 * 广告关闭状态 - 2：关闭按钮
	 */
	public static final int CLOSE_AD_STATE_END = 2;

	/**
	 * Of these formats, getDisplayTimeFromSeconds reads only the two LESS_120 ones, for counts of
	 * 120 seconds or fewer.
	 */
	public static final String AD_CLOSE_TIME_FORMAT_LESS_120 = "";
	public static final String AD_CLOSE_TIME_FORMAT_MORE_120 = "";
	public static final String AD_CLOSE_TIME_FORMAT_MORE_HOUR = "";
	public static final String AD_COUNT_DOWN_TIME_FORMAT_MORE_120 = "";
	public static final String AD_COUNT_DOWN_TIME_FORMAT_HOUR = "";
	public static final String AD_COUNT_DOWN_TIME_FORMAT_LESS_120 = "";

	private Context context;

	private TextView skipCloseTextView;
	private TextView skipCountDownTextView;
	private TextView advertDetailTextView;
	private TextView advertVipTextView;

	/**
	 * These are the params each child is added with in init.
	 */
	private LayoutParams mAdvertCloseLP = new LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	private LayoutParams mAdvertCountDownLP = new LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	private LayoutParams mAdvertDetailLP = new LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	private LayoutParams mAdvertVIPLP = new LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

	/**
	 * Icons cached by the get*Bitmap methods; setting one to null makes the next getter call load
	 * it again.
	 */
	public Drawable closeAdvertDrawable, advertDetailDrawable, advertVipDrawable;
	/**
	 * Asset names passed to AdvertDetailVipSwitch.loadBitmap for the close, detail and VIP icons.
	 */
	private static String AD_CLOSE_NAME = "", AD_SEE_DETAIL_NAME = "", AD_VIP_NAME = "";
	private static String AD_SMALL_TIPS_TEXT = "全屏可关闭广告", AD_NORMALL_TIPS_TEXT = "";
	/**
	 * The BACKUP texts replace the main ones when the matching icon's bound measures zero.
	 */
	private static String AD_SMALL_TIPS_VIP_TEXT = "", AD_NORMAL_TIPS_VIP_TEXT = "键会员免广告",
			AD_NORMAL_TIPS_VIP_TEXT_BACKUP = "";
	private static String AD_SEE_DETAIL = "", AD_SEE_DETAIL_BACKUP = "";

	public VideoAdvertView(Context context) {
		super(context);
		init(context);
	}

	public VideoAdvertView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VideoAdvertView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void init(Context context) {
		this.context = context;

		// Translucent black bar that lays its children out left to right.
		setBackgroundColor(0xB2000000);
		setOrientation(LinearLayout.HORIZONTAL);

		skipCloseTextView = new TextView(context);
		skipCloseTextView.setLayoutParams(AdvertDetailVipSwitch.createLayoutParams(skipCloseTextView));
		skipCloseTextView.setTextColor(0xFFFF5417);
		skipCloseTextView.setPadding(15, 8, 8, 8);
		skipCloseTextView.setTextSize(15);
		skipCloseTextView.setSingleLine();
		// A null tag means no countdown value is recorded yet; adCountDownCheck stores the lowest
		// second seen here.
		skipCloseTextView.setTag(null);

		advertDetailTextView = new TextView(context);
		advertDetailTextView.setLayoutParams(AdvertDetailVipSwitch.createLayoutParams(advertDetailTextView));
		advertDetailTextView.setTextColor(0xFFFF5417);
		advertDetailTextView.setPadding(15, 8, 8, 8);
		advertDetailTextView.setTextSize(15);
		advertDetailTextView.setSingleLine();
		advertDetailTextView.setTag(null);
		// The detail and VIP texts start hidden until setAdvertDetailVisibility or
		// setAdvertVipVisibility shows them.
		advertDetailTextView.setVisibility(View.GONE);

		advertVipTextView = new TextView(context);
		advertVipTextView.setLayoutParams(AdvertDetailVipSwitch.createLayoutParams(advertVipTextView));
		advertVipTextView.setTextColor(0xFFFF5417);
		advertVipTextView.setPadding(15, 8, 8, 8);
		advertVipTextView.setTextSize(15);
		advertVipTextView.setSingleLine();
		advertVipTextView.setTag(null);
		advertVipTextView.setVisibility(View.GONE);

		skipCountDownTextView = new TextView(context);
		skipCountDownTextView.setLayoutParams(AdvertDetailVipSwitch.createLayoutParams(skipCountDownTextView));
		skipCountDownTextView.setTextColor(0xFFFFFFFF);
		skipCountDownTextView.setPadding(15, 8, 15, 8);
		skipCountDownTextView.setTextSize(15);
		skipCountDownTextView.setSingleLine();
		skipCountDownTextView.setTag(null);

		// Child order is the close text, then detail and VIP only when the switch is enabled, then
		// the countdown last; with the switch off, the detail and VIP views are never attached.
		addView(skipCloseTextView, mAdvertCloseLP);
		if (AdvertDetailVipSwitch.isEnabled()) {
			addView(advertDetailTextView, mAdvertDetailLP);
			addView(advertVipTextView, mAdvertVIPLP);
		}
		addView(skipCountDownTextView, mAdvertCountDownLP);

		// The bar starts hidden, and the close icon is loaded and cached up front.
		setVisibility(View.GONE);
		
		getAdCloseBitmap();
	}
	
	/**
	 * Clearing the tag resets the minimum that adCountDownCheck stored, so the next countdown
	 * starts from whatever value it is given.
	 */
	private void resetTextView(TextView skipTextView) {
		if (skipTextView != null) {
			skipTextView.setTag(null);
			skipTextView.setText("");
		}
	}

	/**
	 * Drops the close and countdown views, so later showAdCloseText calls return early and
	 * showAdCountDownText and hideAdCloseText do nothing. The detail and VIP views are kept, but
	 * their cached icons are cleared.
	 */
	public void uninit() {
		LG.d(TAG, "uninit");
		try {
			resetTextView(skipCountDownTextView);
			skipCountDownTextView = null;
			resetTextView(skipCloseTextView);
			skipCloseTextView = null;
			closeAdvertDrawable = null;
			advertDetailDrawable = null;
			advertVipDrawable = null;
			context = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike uninit, this keeps the text views and clears only their text and countdown tag plus
	 * the cached close icon, which getAdCloseBitmap reloads on next use. The icon loaders read
	 * getContext(), not the cleared context field.
	 */
	public void close() {
		LG.d(TAG, "close");
		try {
			resetTextView(skipCountDownTextView);
			resetTextView(skipCloseTextView);
			closeAdvertDrawable = null;
			context = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void hideAdCloseText() {
		if (skipCloseTextView != null
				&& skipCloseTextView.getVisibility() != View.GONE) {
			skipCloseTextView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * closeAdState picks the content: SMALL shows the fixed tip with no icon, COUNTING shows a
	 * countdown built from second and text, and END shows text with the close icon. Any other
	 * state sets empty text and still shows the view. For adverts that are not true-view, the
	 * close text is hidden instead.
	 */
	public void showAdCloseText(int closeAdState, int second, String text) {
		LG.d(TAG, "showAdCloseText closeAdState : " + closeAdState + " ,second : " + second + " ,text : " + text);
		
		if (skipCloseTextView == null) {
			LG.d(TAG, "showAdCloseText skipCloseTextView is null.");
			return;
		}
		
		if (AdvertManager.getInstance().isTrueViewAdvert()) {// 广告主配置true view广告
			String showText = "";
			if (closeAdState == CLOSE_AD_STATE_SMALL) {
				showText = AD_SMALL_TIPS_TEXT;
				AdvertDetailVipSwitch.measureText(skipCloseTextView, showText);
				skipCloseTextView.setCompoundDrawables(null, null, null, null);
				LG.d(TAG, "showAdCloseText CLOSE_AD_STATE_SMALL showText " + showText);
			} else if (closeAdState == CLOSE_AD_STATE_COUNTING) {
				// Passing through adCountDownCheck means a second larger than one already shown is
				// replaced by the stored smaller value.
				int checkSecond = adCountDownCheck(skipCloseTextView, second);
				String countValue = getDisplayTimeFromSeconds(checkSecond, false);
				// A '|' marks where the time goes, and every '|' is replaced, so for text a|b the
				// result is a, then the time, then b. Without a '|', the time goes in front of the
				// text.
				if (!TextUtils.isEmpty(text) && text.contains("|")) {
					showText = text.replace("|", countValue);
				} else {
					showText = countValue + text;
				}
				AdvertDetailVipSwitch.measureText(skipCloseTextView, showText);
				skipCloseTextView.setCompoundDrawables(null, null, null, null);
				LG.d(TAG, "showAdCloseText CLOSE_AD_STATE_COUNTING showText : " + showText);
			} else if (closeAdState == CLOSE_AD_STATE_END) {
				showText = text;
				// The width is set to icon bound plus icon padding plus measured text length, so
				// that icon and text fit on one line; the padding is then fixed at 5.
				int drawableBound = AdvertDetailVipSwitch.getDrawableBound(skipCloseTextView, getAdCloseBitmap());
				int drawablePadding = AdvertDetailVipSwitch.getDrawablePadding(skipCloseTextView);
				int textLength = AdvertDetailVipSwitch.measureText(skipCloseTextView, text);
				AdvertDetailVipSwitch.setTextWidth(skipCloseTextView, drawableBound + drawablePadding + textLength);
				skipCloseTextView.setCompoundDrawablePadding(5);
				skipCloseTextView.setCompoundDrawables(getAdCloseBitmap(), null, null, null);
				LG.d(TAG, "showAdCloseText CLOSE_AD_STATE_END showText : " + showText + " ,drawableBound : " + drawableBound + " ,drawablePadding : "
						+ drawablePadding + " ,textLength: " + textLength);
			}
			skipCloseTextView.setText(showText);
			skipCloseTextView.setVisibility(View.VISIBLE);
		} else {
			ViewUtils.setViewVisibility(skipCloseTextView, View.GONE);
		}
	}

	/**
	 * Acts only when the switch is on, matching init, where this view is added only then. On
	 * VISIBLE, the width is recomputed from the icon, its padding and the text, and a zero icon
	 * bound swaps in the backup text. Any other visibility is applied without touching the
	 * content.
	 */
	public void setAdvertDetailVisibility(int visibility) {
		if (AdvertDetailVipSwitch.isEnabled()) {
			if (visibility == View.VISIBLE) {
				int drawableBound = AdvertDetailVipSwitch.getDrawableBound(advertDetailTextView, getAdvertDetailBitmap());
				int drawablePadding = AdvertDetailVipSwitch.getDrawablePadding(advertDetailTextView);
				int textLength = AdvertDetailVipSwitch.measureText(advertDetailTextView, drawableBound == 0 ? AD_SEE_DETAIL_BACKUP : AD_SEE_DETAIL);
				AdvertDetailVipSwitch.setTextWidth(advertDetailTextView, drawableBound + drawablePadding + textLength);
				ViewUtils.setCompoundDrawablePadding(advertDetailTextView, 5);
				ViewUtils.setCompoundDrawables(advertDetailTextView, getAdvertDetailBitmap(), null, null, null);
				ViewUtils.setViewText(advertDetailTextView, drawableBound == 0 ? AD_SEE_DETAIL_BACKUP : AD_SEE_DETAIL);
			}
			ViewUtils.setViewVisibility(advertDetailTextView, visibility);
		}
	}

	/**
	 * isSmall shows the small tip text with no icon. Otherwise the VIP icon is shown with the
	 * normal tip text, or with the backup text when the icon bound is zero; width is sized as in
	 * setAdvertDetailVisibility.
	 */
	public void setAdvertVipVisibility(boolean isSmall, int visibility) {
		if (AdvertDetailVipSwitch.isEnabled()) {
			if (visibility == View.VISIBLE) {
				String tips = AD_NORMAL_TIPS_VIP_TEXT;
				if (isSmall) {
					tips = AD_SMALL_TIPS_VIP_TEXT;
					AdvertDetailVipSwitch.measureText(advertVipTextView, tips);
					ViewUtils.setCompoundDrawables(advertVipTextView, null, null, null, null);
					ViewUtils.setViewText(advertVipTextView, tips);
				} else {
					int drawableBound = AdvertDetailVipSwitch.getDrawableBound(advertVipTextView, getAdvertVipBitmap());
					int drawablePadding = AdvertDetailVipSwitch.getDrawablePadding(advertVipTextView);
					int textLength = AdvertDetailVipSwitch.measureText(advertVipTextView, drawableBound == 0 ? AD_NORMAL_TIPS_VIP_TEXT_BACKUP : tips);
					AdvertDetailVipSwitch.setTextWidth(advertVipTextView, drawableBound + drawablePadding + textLength);
					ViewUtils.setCompoundDrawablePadding(advertVipTextView, 5);
					ViewUtils.setCompoundDrawables(advertVipTextView, getAdvertVipBitmap(), null, null, null);
					ViewUtils.setViewText(advertVipTextView, drawableBound == 0 ? AD_NORMAL_TIPS_VIP_TEXT_BACKUP : tips);
				}
			}
			ViewUtils.setViewVisibility(advertVipTextView, visibility);
		}
	}

	public void showAdCountDownText(int second) {
		// Always uses the countdown variant of the time format; for adverts that are not
		// true-view, the normal tip text goes in front.
		if (skipCountDownTextView != null) {
			int checkSecond = adCountDownCheck(skipCountDownTextView, second);
			String showText = getDisplayTimeFromSeconds(checkSecond, true);
			if (!AdvertManager.getInstance().isTrueViewAdvert()) {
				showText = AD_NORMALL_TIPS_TEXT + showText;
			}
			AdvertDetailVipSwitch.measureText(skipCountDownTextView, showText);
			LG.d(TAG, "showAdCountDownText second : " + second + " ,checkSecond : " + checkSecond + " ,showSecond : " + showText);
			skipCountDownTextView.setText(showText);
			skipCountDownTextView.setVisibility(View.VISIBLE);
		}
	}

	// 在广告正常计时时屏蔽倒退的计时值
	private int adCountDownCheck(View view, int second) {
		// Keeps the view's tag as the lowest second seen and returns that value clamped to zero.
		// With tag 10, second 12 returns 10 and leaves the tag; second 8 stores and returns 8;
		// second -3 stores -3 and returns 0. A null view returns 0.
		int result = 0, tag;
		if (view == null) {
			LG.d(TAG, "adCountDownCheck default 0. ");
			return result;
		}
		if (view.getTag() == null) {
			view.setTag(second);
			result = second;
			if (result < 0) {
				result = 0;
			}
		} else {
			// Within this class the tag is only ever null or the boxed second stored in this
			// method.
			tag = (Integer) view.getTag();
			if (second <= tag) {
				view.setTag(second);
				result = second;
				if (result < 0) {
					result = 0;
				}
			} else {
				result = tag;
				if (result < 0) {
					result = 0;
				}
			}
		}
		return result;
	}
	
	/**
	 * Splits second into hours, minutes within the hour and seconds within the minute; for
	 * example, 3725 gives hour 1, minutes 2, remain 5. An hour or more uses the three-part format,
	 * and up to 120 formats the raw second count. From 121 to 3599 it uses minutes and remain, so
	 * 150 gives 2 and 30. countDown selects the countdown or close format.
	 */
	public static String getDisplayTimeFromSeconds(int second, boolean countDown) {
		String countDownFormat, closeFormat, result = "";
		int remain = second % 60;
		int minutes = (second / 60) % 60;
		int hour = second / 3600;
		if (hour > 0) {// 不少于60分钟
            result = countDown ? String.format("", hour, minutes, remain) : String.format("", hour, minutes, remain);
		} else if (second <= 120) {// 不超过2分钟
			countDownFormat = AD_COUNT_DOWN_TIME_FORMAT_LESS_120;
			closeFormat = AD_CLOSE_TIME_FORMAT_LESS_120;
			result = countDown ? String.format(countDownFormat, second) : String.format(closeFormat, second);
		} else {
            result = countDown ? String.format("", minutes, remain) : String.format("", minutes, remain);
		}
		return result;
	}

	/**
	 * Loads the icon once and caches it. If loading throws, the error is printed and the cached
	 * value is returned, which is null on a first failure.
	 */
	public Drawable getAdCloseBitmap() {
		try {
			if (null == closeAdvertDrawable) {
				Bitmap bitmap = AdvertDetailVipSwitch.loadBitmap(getContext(), AD_CLOSE_NAME);
				closeAdvertDrawable = new BitmapDrawable(bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return closeAdvertDrawable;
	}

	/**
	 * Same lazy load and cache as getAdCloseBitmap, for the VIP icon.
	 */
	public Drawable getAdvertVipBitmap() {
		try {
			if (null == advertVipDrawable) {
				Bitmap bitmap = AdvertDetailVipSwitch.loadBitmap(getContext(), AD_VIP_NAME);
				advertVipDrawable = new BitmapDrawable(bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return advertVipDrawable;
	}

	/**
	 * Same lazy load and cache as getAdCloseBitmap, for the detail icon.
	 */
	public Drawable getAdvertDetailBitmap() {
		try {
			if (null == advertDetailDrawable) {
				Bitmap bitmap = AdvertDetailVipSwitch.loadBitmap(getContext(), AD_SEE_DETAIL_NAME);
				advertDetailDrawable = new BitmapDrawable(bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return advertDetailDrawable;
	}

}
