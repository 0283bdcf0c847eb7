/*
 * Custom view that draws a line-and-area chart of per-day values from a map keyed by
 * local-midnight milliseconds, showing an 11-day window centred on a selected day. setDailyValues
 * derives the first day and the day count and selects the last day. updateLabels rebuilds the date
 * labels and positions an optional centre TextView above the selected point, and onDraw renders
 * the window. Left and right D-pad keys move the selection through a short slide animation that,
 * on finishing, commits the new index and calls updateLabels again, while animating blocks
 * overlapping moves.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovio.android.util.Utility;
import com.jalronor.android.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class LightExerciseGraphView extends RelativeLayout {
	/**
	 * Value that maps to the full chart height; larger values are clamped to the top.
	 */
	private int maxValue = 900; // Max 15 mins
	/**
	 * The window runs from selectedIndex minus this to selectedIndex plus this, so 11 slots at 5.
	 */
	private int halfVisibleDays = 5;
	private int selectedIndex = 0;
	private boolean animating = false;
	private HashMap<Long, Integer> dailyValues = null;
	/**
	 * Midnight in milliseconds of the earliest day in dailyValues; 0 means no data and disables
	 * drawing.
	 */
	private long startTime = 0;
	private long lastUpdateTime = 0;
	private int dayCount = 0;
	private Paint linePaint;
	private Paint areaPaint;
	private Paint dotPaint;
	private Paint focusDotPaint;
	private Paint labelPaint;
	private Paint selectedLabelPaint;
	private Path linePath;
	private Path areaPath;
	/**
	 * Screen coordinates of the points drawn in the last onDraw, used to place the dots.
	 */
	private ArrayList<Integer> pointXs = new ArrayList<Integer>();
	private ArrayList<Integer> pointYs = new ArrayList<Integer>();
	private ArrayList<String> dateLabels = new ArrayList<String>();
	private int bottomPadding = 0;
	private int textBaseline = 0;
	private float selectedRadius = 0;
	private float focusedDotRadius = 0;
	private float dotRadius = 0;
	private TextView centerText = null;

	public LightExerciseGraphView(Context context) {
		this(context, null);
	}

	public LightExerciseGraphView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LightExerciseGraphView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		if (Utility.isTV()) {
			setFocusable(true);
		}
		linePath = new Path();
		areaPath = new Path();
		linePaint = new Paint();
		linePaint.setColor(Color.rgb(78, 181, 180));
		linePaint.setStrokeWidth(2);
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.STROKE);
		areaPaint = new Paint();
		areaPaint.setColor(Color.argb(0x19, 78, 181, 180));
		areaPaint.setStrokeWidth(4);
		areaPaint.setAntiAlias(true);
		dotPaint = new Paint();
		dotPaint.setColor(Color.WHITE);
		dotPaint.setAntiAlias(true);
		focusDotPaint = new Paint();
		focusDotPaint.setColor(Color.WHITE);
		focusDotPaint.setAlpha(0x32);
		focusDotPaint.setAntiAlias(true);
		labelPaint = new Paint();
		labelPaint.setAntiAlias(true);
		labelPaint.setStrokeWidth(0);
		labelPaint.setColor(Color.WHITE);
		labelPaint.setAlpha(0x4c);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetricsInt metrics = labelPaint.getFontMetricsInt();
		textBaseline = (-metrics.bottom - metrics.top) / 2;
		labelPaint.setTextSize(context.getResources().getDimension(
				R.dimen.dp_20));
		selectedLabelPaint = new Paint();
		selectedLabelPaint.setAntiAlias(true);
		selectedLabelPaint.setStrokeWidth(0);
		selectedLabelPaint.setColor(Color.WHITE);
		selectedLabelPaint.setTextAlign(Paint.Align.CENTER);
		selectedLabelPaint.setTextSize(context.getResources().getDimension(
				R.dimen.dp_20));
		bottomPadding = context.getResources().getDimensionPixelOffset(
				R.dimen.dp_60);
		selectedRadius = context.getResources().getDimension(R.dimen.dp_15);
		focusedDotRadius = context.getResources().getDimension(R.dimen.dp_8);
		dotRadius = context.getResources().getDimension(R.dimen.dp_3);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Drops the TextView reference so a detached view no longer positions or shows it.
		centerText = null;
		super.onDetachedFromWindow();
	}

	public final void setCenterText(TextView text) {
		centerText = text;
	}

	/**
	 * Takes the smallest key as startTime, counts whole days from it to today's local midnight
	 * inclusive, and selects today. Math.round absorbs days of 23 or 25 hours; example: a
	 * startTime three days before today gives dayCount 4 and selectedIndex 3.
	 */
	public final void setDailyValues(HashMap<Long, Integer> values) {
		dailyValues = values;
		startTime = 0;
		if (dailyValues != null) {
			for (Long value : dailyValues.keySet()) {
				if (startTime <= 0) {
					startTime = value;
				} else {
					startTime = Math.min(startTime, value);
				}
			}
			Date today = new Date();
			today = new Date(today.getYear(), today.getMonth(), today.getDate());
			dayCount = (int) (Math.round((today.getTime() - startTime) / (1000.0 * 60 * 60 * 24)) + 1);
			selectedIndex = dayCount - 1;
		} else {
			// A null map leaves startTime at 0, so onDraw draws nothing.
			selectedIndex = -1;
		}
		updateLabels();
		if (centerText != null) {
			centerText.setVisibility(isFocused() ? VISIBLE : INVISIBLE);
		}
	}

	/**
	 * Days without an exact key, and indexes outside the data, read as 0.
	 */
	private int getValueAt(int index) {
		long time = startTime + index * 24 * 60 * 60 * 1000L;
		return dailyValues != null && dailyValues.containsKey(time) ? dailyValues
				.get(time) : 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth(), height = getHeight() - bottomPadding;
		if (width > 0 && height > 0 && startTime > 0) {
			int startIndex = selectedIndex - halfVisibleDays;
			int endIndex = selectedIndex + halfVisibleDays;
			// Eleven slots over ten gaps put startIndex at x 0 and the selected day at
			// halfVisibleDays times pox, the middle of the width.
			int pox = width / (halfVisibleDays * 2);
			int selectX = 0;
			int selectY = 0;
			if (endIndex >= startIndex) {
				linePath.reset();
				areaPath.reset();
				pointXs.clear();
				pointYs.clear();
				boolean isFirst = true;
				int areaEnd = 0;
				for (int i = startIndex; i <= endIndex; i++) {
					int x = (i - startIndex) * pox;
					// Labels are skipped for the two outermost slots on each side, leaving seven
					// visible.
					if (i > startIndex + 1 && i < endIndex - 1) {
						canvas.drawText(dateLabels.get(i - startIndex), x,
								height + bottomPadding / 2,
								i == selectedIndex ? selectedLabelPaint
										: labelPaint);
					}
					// Only indexes inside the data range get a point; slots before the first day
					// or after today stay empty.
					if (i >= 0 && i < dayCount) {
						if (isFirst) {
							// The filled area starts on the baseline under the first in-range
							// point, rises through each point and is closed back to the baseline
							// at areaEnd.
							areaPath.moveTo((i - startIndex) * pox, height);
						}
						// Example: height 300 and a value of 450 against maxValue 900 gives y 150;
						// a value above maxValue would go negative and is clamped to 0.
						int y = height - getValueAt(i) * height / maxValue;
						if (y < 0) {
							y = 0;
						}
						areaPath.lineTo(x, y);
						if (isFirst) {
							linePath.moveTo(x, y);
						} else {
							linePath.lineTo(x, y);
						}
						pointXs.add(x);
						pointYs.add(y);
						if (i == selectedIndex) {
							selectX = x;
							selectY = y;
						}
						isFirst = false;
						areaEnd = (i - startIndex) * pox;
					}
				}
				areaPath.lineTo(areaEnd, height);
				areaPath.close();
				canvas.drawPath(areaPath, areaPaint);
				canvas.drawPath(linePath, linePaint);
				if (isFocused()) {
					canvas.drawCircle(selectX, selectY, selectedRadius,
							focusDotPaint);
				}
				for (int i = 0; i < pointXs.size(); i++) {
					// The dot at the selected x is drawn larger; the translucent halo above
					// appears only while focused.
					canvas.drawCircle(pointXs.get(i), pointYs.get(i),
							pointXs.get(i) == selectX ? focusedDotRadius
									: dotRadius, dotPaint);
				}
			}
		}
		super.onDraw(canvas);
	}

	@Override
	public boolean onKeyDown(int keyCode, final KeyEvent event) {
		// Left and right are consumed even when moveSelection refuses the move at either end.
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			moveSelection(true);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			moveSelection(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		// Before data arrives startTime is 0 and the centre text keeps its current visibility.
		if (centerText != null && startTime != 0) {
			centerText.setVisibility(gainFocus ? VISIBLE : INVISIBLE);
		}
	}

	private void updateLabels() {
		dateLabels.clear();
		int start = selectedIndex - halfVisibleDays;
		int end = selectedIndex + halfVisibleDays;
		for (int i = start; i <= end; i++) {
			// Labels cover the same 11-day window as onDraw, indexed from 0 at the window's start.
			long time = startTime + i * 24 * 60 * 60 * 1000L;
			String label = new SimpleDateFormat("M/dd").format(new Date(time));
			dateLabels.add(label);
		}
		if (centerText != null) {
			int value = getValueAt(selectedIndex);
			centerText.setText(Utility.getTimeString(value));
			LayoutParams params = (LayoutParams) centerText.getLayoutParams();
			if (params != null) {
				int width = getWidth(), height = getHeight() - bottomPadding;
				int pox = width / (halfVisibleDays * 2);
				int selectX = (selectedIndex - start) * pox;
				int y = height - value * height / maxValue;
				if (y < 0) {
					y = 0;
				}
				// leftMargin centres the text on the selected x and then shifts it one slot
				// further left; topMargin lifts it above the halo by selectedRadius plus dp_8.
				params.leftMargin = selectX - centerText.getWidth() / 2 - pox;
				params.topMargin = (int) (y - centerText.getHeight() - selectedRadius - getContext()
						.getResources().getDimension(R.dimen.dp_8));
			}
		}
		invalidate();
	}

	private void moveSelection(final boolean left) {
		if (!animating) {
			int target = selectedIndex + (left ? -1 : 1);
			// The selection stays within 0 to dayCount minus 1; out-of-range moves and a zero
			// width do nothing.
			if (target < 0 || target >= dayCount) {
				return;
			}
			int width = getWidth();
			if (width > 0) {
				animating = true;
				clearAnimation();
				int pox = width / (halfVisibleDays * 2);
				// Moving left slides the drawing right by one slot and vice versa; fillAfter holds
				// that offset until onAnimationEnd clears it, updates selectedIndex and redraws,
				// so the chart appears to scroll by one day.
				TranslateAnimation animation = new TranslateAnimation(0,
						left ? pox : -pox, 0, 0);
				final int newIndex = target;
				animation.setDuration(100);
				animation.setFillAfter(true);
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						clearAnimation();
						selectedIndex = newIndex;
						updateLabels();
						animating = false;
					}
				});
				startAnimation(animation);
			}
		}
	}

}
