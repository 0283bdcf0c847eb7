/*
 * A layout that draws a 2-pixel white outline around a BorderTarget, centred on its getPosition
 * and sized by its border width and height. Setting or clearing the target triggers a redraw.
 * Shortly after being attached, its width is matched to its parent's.
 */
package com.jalronor.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

public class FocusedBoxView extends RelativeLayout {

	private BorderTarget focusTarget;

	public FocusedBoxView(Context context) {
		super(context);
	}

	public FocusedBoxView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FocusedBoxView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final void setFocusTarget(BorderTarget target) {
		// Redraws only when the target reference actually changes.
		if (focusTarget != target) {
			focusTarget = target;
			invalidate();
		}
	}

	public final void clearFocusTarget() {
		focusTarget = null;
		invalidate();
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (focusTarget != null) {
			int focusWidth = (int) (focusTarget.getBorderWidth() * 1.0f);
			int focusHeight = (int) (focusTarget.getBorderHeight() * 1.0f);
			Point p = focusTarget.getPosition();
			Paint paint = new Paint();
			paint.setColor(0xffffffff);
			paint.setStrokeWidth(2);
			paint.setStyle(Paint.Style.STROKE);

			// For example, centre (100,50) with width 40 and height 20 gives a rectangle from
			// (80,40) to (121,61) after the +1. An odd width such as 41 loses a pixel, giving 20
			// on each side.
			int left = p.x - focusWidth / 2;
			int top = p.y - focusHeight / 2;
			int right = p.x + focusWidth / 2;
			int bottom = p.y + focusHeight / 2;

			canvas.drawRect(left, top, right + 1, bottom + 1, paint);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A layout with no background skips onDraw unless drawing is enabled.
		setWillNotDraw(false);
		// After 100 ms the width is set to the parent's width. If the view has no parent by then,
		// this step is skipped.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				ViewParent parent = getParent();
				if (parent != null) {
					ViewGroup.LayoutParams lp = getLayoutParams();
					lp.width = ((View) parent).getWidth();
					setLayoutParams(lp);
				}
			}
		}, 100);
	}
}
