/*
 * An image that moves to a BorderTarget's position and scales to its border size, then passes the
 * target to a focus box and hides itself. setTarget starts this animation; the move is instant
 * when there was no previous target and takes 50 ms otherwise. When the animation ends or is
 * cancelled while this view is still visible, the listener gives the target to focusBox.
 * hideBorder hides the image and clears the box's target.
 */
package com.jalronor.android.view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

public class WhiteBorderView extends ImageView {
	private BorderTarget target = null;

	public WhiteBorderView(Context context) {
		super(context);
	}

	public WhiteBorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WhiteBorderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Count of animation runs started but not yet ended or cancelled; it is reset on each new
	 * target.
	 */
	private int animCount = 0;
	/**
	 * Must be set before an animation finishes, because the listener uses it without a null check.
	 */
	public FocusedBoxView focusBox;

	public final BorderTarget getTarget() {
		return target;
	}

	public final void setTarget(BorderTarget t) {
		// A null target only clears the field and leaves visibility and animation unchanged.
		if (t == null)
			this.target = null;
		else {
			long duration = 50;
			if (this.target == null)
				duration = 0;

			this.target = t;
			setVisibility(VISIBLE);
			// Before layout the size is 0, so 1 is used as the base and the scale equals the
			// border size in pixels. For example, a 200x100 image with a 300x150 border scales 1.5
			// on both axes.
			int width = getWidth(), height = getHeight(), tWidth = 1, tHeight = 1;
			if (width != 0 && height != 0) {
				tWidth = width;
				tHeight = height;
			}
			
			clearAnimation();
			ViewPropertyAnimator animator = animate();
			animator.setDuration(duration);
			animator.scaleX((float)target.getBorderWidth() / tWidth);
			animator.scaleY((float)target.getBorderHeight() / tHeight);
			Point point = target.getPosition();
			// The target point is offset by half the base size and by this view's layout position.
			animator.x(point.x - tWidth / 2 + getLeft());
			animator.y(point.y - tHeight / 2 + getTop());
			animCount = 0;
			animator.setListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
					animCount++;
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					animCount--;
					if(animCount == 0 && getVisibility() == View.VISIBLE){
						focusBox.setFocusTarget(target);
						setVisibility(View.INVISIBLE);
					}
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					animCount--;
					if(animCount == 0 && getVisibility() == View.VISIBLE){
						focusBox.setFocusTarget(target);
						setVisibility(View.INVISIBLE);
					}
				}
			});
			animator.start();				
		}
		
	}

	/**
	 * Unlike setTarget(null), this call hides the image and clears the focus box's target when a
	 * box is set.
	 */
	public final void hideBorder() {
		setVisibility(INVISIBLE);
		if(focusBox != null)
			focusBox.clearFocusTarget();
	}
}
