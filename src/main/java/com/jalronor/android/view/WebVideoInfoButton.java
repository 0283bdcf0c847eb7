/*
 * A button made of an icon, a title and an optional description that grows to 1.1 times its size
 * over 150 ms when it takes focus. setData fills the views and keeps the given id as the view's
 * tag. Pressing shrinks the button back to normal size, and releasing it while it is still focused
 * enlarges it again; on API levels below 14 the same scaling uses a ScaleAnimation around the
 * centre.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovio.android.util.Utility;
import com.jalronor.android.R;

public class WebVideoInfoButton extends RelativeLayout{
	private ImageView iconView;
	private TextView titleView;
	private TextView descView;
	private boolean pressed = false;

	public WebVideoInfoButton(Context context) {
		super(context);
	}

	public WebVideoInfoButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public WebVideoInfoButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (!isInEditMode()) {
			iconView = (ImageView)findViewById(R.id.IconImageView);
			titleView = (TextView)findViewById(R.id.TitleTextView);
			descView = (TextView)findViewById(R.id.DescTextView);
		}
	}

	/**
	 * An empty description hides its view and centres the title; otherwise the description is
	 * shown and the title is left-aligned.
	 */
	public final void setData(int iconId, String title, String desc, int id) {
		setTag(id);
		if (iconView != null) {
			iconView.setImageResource(iconId);
		}
		if (titleView != null) {
			titleView.setText(Utility.checkNullString(title));
		}
		if (descView != null) {
			if (Utility.stringIsEmpty(desc)) {
				descView.setVisibility(View.GONE);
				if (titleView != null)
					titleView.setGravity(Gravity.CENTER);
			}
			else {
				descView.setVisibility(View.VISIBLE);
				descView.setText(desc);
				if (titleView != null)
					titleView.setGravity(Gravity.LEFT);
			}
		}
	}
	
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		if (titleView != null)
			titleView.setSelected(gainFocus);
		if (descView != null)
			descView.setSelected(gainFocus);
		animateScale(gainFocus);
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * Acts only when the pressed state really changes; it scales to 1.0 while pressed and back to
	 * 1.1 when released with focus kept.
	 */
	protected void drawableStateChanged() {
		if (isPressed() != pressed) {
			pressed = isPressed();
			animateScale((isFocused() && !pressed));
		}
		super.drawableStateChanged();
	}
	
	public final String getTitle() {
		// Returns an empty string when there is no title view.
		return titleView != null ? titleView.getText().toString() : "";
	}
	
	public final void setTitleRes(int titleRes) {
		if (titleView != null)
			titleView.setText(titleRes);
	}
	
	private void animateScale(boolean focused) {
		if (focused) {
			if (Build.VERSION.SDK_INT >= 14) {
				animate().scaleX(1.1f).scaleY(1.1f).setDuration(150).start();
			}
			else {
				clearAnimation();
				// The fill-after setting keeps the view at the end scale, since without it the old
				// animation would snap back.
				ScaleAnimation animation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				animation.setDuration(150);
				animation.setFillAfter(true);
				this.startAnimation(animation);
			}
		}
		else {
			if (Build.VERSION.SDK_INT >= 14) {
				animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start();
			}
			else {
				clearAnimation();
				ScaleAnimation animation = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				animation.setDuration(150);
				animation.setFillAfter(true);
				this.startAnimation(animation);
			}
		}
	}
}
