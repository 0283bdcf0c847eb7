package com.jalronor.android.view.widget;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Moves a focus frame, and an optional resident view (the shadow kept under the frame), onto the
 * focused item's rectangle. reset() stops a running move and returns this as the builder of the
 * next one: left, top, width, height and duration set the target, start() runs it.
 */
public class FocusAnimator {
	private final View focusView;
	private final View residentView;
	private ValueAnimator animator;
	private int left, top, width, height, duration;

	public FocusAnimator(View focusView, View residentView) {
		this.focusView = focusView;
		this.residentView = residentView;
	}

	public final FocusAnimator reset() {
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
		return this;
	}

	public final FocusAnimator left(int left) {
		this.left = left;
		return this;
	}

	public final FocusAnimator top(int top) {
		this.top = top;
		return this;
	}

	public final FocusAnimator width(int width) {
		this.width = width;
		return this;
	}

	public final FocusAnimator height(int height) {
		this.height = height;
		return this;
	}

	public final FocusAnimator duration(int duration) {
		this.duration = duration;
		return this;
	}

	/**
	 * Moves from where the frame stands now; a zero duration, or a frame never placed yet, jumps
	 * straight to the target.
	 */
	public final void start() {
		reset();
		final int fromLeft = (int) focusView.getX();
		final int fromTop = (int) focusView.getY();
		final int fromWidth = focusView.getLayoutParams() != null ? focusView.getLayoutParams().width : 0;
		final int fromHeight = focusView.getLayoutParams() != null ? focusView.getLayoutParams().height : 0;
		final int toLeft = left, toTop = top, toWidth = width, toHeight = height;
		if (duration <= 0 || fromWidth <= 0 || fromHeight <= 0) {
			place(toLeft, toTop, toWidth, toHeight);
			return;
		}
		animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = (Float) animation.getAnimatedValue();
				place(fromLeft + (int) ((toLeft - fromLeft) * f), fromTop + (int) ((toTop - fromTop) * f),
						fromWidth + (int) ((toWidth - fromWidth) * f), fromHeight + (int) ((toHeight - fromHeight) * f));
			}
		});
		animator.start();
	}

	private void place(int x, int y, int w, int h) {
		move(focusView, x, y, w, h);
		if (residentView != null)
			move(residentView, x, y, w, h);
	}

	private static void move(View view, int x, int y, int w, int h) {
		view.setX(x);
		view.setY(y);
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params != null && (params.width != w || params.height != h)) {
			params.width = w;
			params.height = h;
			view.setLayoutParams(params);
		}
	}

	public final void setVisibility(int visibility) {
		focusView.setVisibility(visibility);
		if (residentView != null)
			residentView.setVisibility(visibility);
	}

	public final int getVisibility() {
		return focusView.getVisibility();
	}

	/**
	 * The next move goes to an item that grows on focus over its neighbours: the shadow and then
	 * the frame are raised above them.
	 */
	public final void prepareScale() {
		if (residentView != null)
			residentView.bringToFront();
		focusView.bringToFront();
	}

	/**
	 * A tile that takes focus brings itself to the front; the frame is raised above it again.
	 */
	public final void updateFocus() {
		focusView.bringToFront();
		focusView.invalidate();
	}
}
