/*
 * A button that grows when it gains focus and shrinks when it loses focus, driven by the focus
 * listener installed in onFinishInflate. Expanding also centres a separate breathing image under
 * the button, then starts a breathe animation on it from a main-thread handler after a 5 second
 * delay. Collapsing cancels any pending start, hides the image and clears its animation.
 */
package com.jalronor.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.R;

public class FlipTopicButton extends LinearLayout {
	//翻页按钮的呼吸动画相关
	private Handler handler = new Handler(Looper.getMainLooper());
	private ImageView breathImage;
	private final Runnable breatheRunnable = new Runnable() 
	{
		@Override
		public void run() 
		{ 
			Animation breatheAnim = AnimationUtils.loadAnimation(Utility.getContext(), R.anim.fliptopic_btnbg_breathe_anim);
			if (breathImage != null) 
			{
				breathImage.startAnimation(breatheAnim);
			}
		}
	};

	public FlipTopicButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static interface FlipTopicTarget {
	}

	@Override
	protected void drawableStateChanged() {
		if (listener != null) {
			isPressed();
		}
		super.drawableStateChanged();	
	}

	@SuppressLint("NewApi") 
	public final void expand() {
		// On TV devices, expanding first broadcasts a notification asking the flip topic list to
		// restore the opacity of all its items.
		if (Utility.isTV()) {
			ObserverManager.getInstance().notify("notify_fliptopic_listview_restore_all_opacity", null, null);
		}
		
		if (breathImage != null) 
		{
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) breathImage.getLayoutParams();
			// Centres the image on the button horizontally. For example, a left of 100, a width of
			// 200 and an image width of 80 give a left margin of 100 + 100 - 40 = 160. The cast
			// assumes the image sits in a RelativeLayout.
			lp.leftMargin = this.getLeft() + this.getWidth() / 2 - breathImage.getWidth() / 2;
			breathImage.setLayoutParams(lp);
		}
		setBreathing(true, 5000);
		// On API 14 and up, scale is animated to 1.1 over 150 ms with property animation; older
		// versions use the XML scale animation instead.
		if (Build.VERSION.SDK_INT >= 14) {
			setSelected(true);
			animate().scaleX(1.1f).scaleY(1.1f).setDuration(150).start();
		} else {
			startAnimation((ScaleAnimation) AnimationUtils.
					loadAnimation(Utility.getContext(), R.anim.fliptopic_btnscalebig_anim));
		}
	}

	@SuppressLint("NewApi") 
	public final void collapse() {			
		setBreathing(false, 0);
		if (Build.VERSION.SDK_INT >= 14) {
			setSelected(false);
			animate().scaleX(1).scaleY(1).setDuration(150).start();
		} else {
			startAnimation((ScaleAnimation) AnimationUtils.
					loadAnimation(Utility.getContext(), R.anim.fliptopic_btnscalesmall_anim));
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					expand();
				} else {
					collapse();
				}
			}
		});
	}

	private FlipTopicTarget listener;
	/**
	 * Starting posts breatheRunnable after time milliseconds. Stopping removes any pending post,
	 * so losing focus within the delay keeps the animation from ever starting.
	 */
	private void setBreathing(boolean shouldBreathing, int time) 
	{ 
		if (shouldBreathing) 
		{
			if (handler != null) 
			{
				handler.postDelayed(breatheRunnable, time);
			}
			if (breathImage != null) 
			{
				breathImage.setVisibility(View.VISIBLE);
			}
		} 
		else 
		{
			if (handler != null) 
			{
				handler.removeCallbacks(breatheRunnable);
			}
			if (breathImage != null) 
			{
				breathImage.setVisibility(View.INVISIBLE);
				breathImage.clearAnimation();
			}
		}
	}
}
