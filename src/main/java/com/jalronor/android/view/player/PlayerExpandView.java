/*
 * A relative layout that may hold a setting view and tells a PlayerController to restore the
 * player when it hides. Most methods act only while a setting view is held. Releasing a touch
 * anywhere on the layout dismisses that view with a fade followed by a slide. The last animation
 * callback then removes the setting view and hides the layout.
 */
package com.jalronor.android.view.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.belnovio.android.player.PlayerConst;
import com.jalronor.android.model.PlayItem;

public class PlayerExpandView extends RelativeLayout {
	
	private SettingView settingView = null;
	private PlayerController controller = null;
	
	public PlayerExpandView(Context context) {
		super(context);
	}
	
	public PlayerExpandView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlayerExpandView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	
	public final void setController(PlayerController controller) {
		this.controller = controller;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Detaching drops the controller and setting view and removes all children. A later hide
		// sends no restore command until setController is called again.
		controller = null;
		if (settingView != null) {
			settingView.clearAnimation();
			settingView = null;
		}
		removeAllViews();
		super.onDetachedFromWindow();
	}

	public final boolean isShowing() {
		return (getVisibility() == View.VISIBLE);
	}
	
	public final void hide() {
		// While a setting view is held, hide does nothing. dismissSettings therefore clears
		// settingView in its final callback before calling hide.
		if (settingView == null) {
			setVisibility(View.GONE);
			if (controller != null) controller.sendCommand(PlayerConst.TAG_RESTOREPLAYER, null);
		}
	}
	
	public final void setPlayItem(PlayItem playItem) {
		if (settingView != null) settingView.refreshItems(playItem);
	}
	
	public final boolean hasSettingView() {
		return (settingView != null);
	}
	
	public final void updatePlayItem(PlayItem playItem) {
		if (settingView != null) settingView.refreshItems(playItem);
	}

	public final void setSettingIndex(int index) {
		if (settingView != null) settingView.refreshItem(index);
	}
	
	// Fades out the setting layout, then slides the setting view down and removes it
	public final void dismissSettings() {
		if (settingView != null) {
			settingView.clearAnimation();
			if (settingView != null) {
				// Stage one is a 100 ms fade of the setting layout, and fillAfter keeps it
				// transparent. Stage two is a 500 ms slide down by this view's height; for a
				// height of 800 px, the translation runs from 0 to 800.
				final AlphaAnimation alphaAni = new AlphaAnimation(1f, 0f);
				alphaAni.setDuration(100);
				alphaAni.setRepeatCount(0);
				alphaAni.setFillAfter(true);
				alphaAni.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {	
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						TranslateAnimation translateAni = new TranslateAnimation(0, 0, 0, getHeight());
						translateAni.setDuration(500);
						translateAni.setRepeatCount(0);
						translateAni.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {	
							}
							@Override
							public void onAnimationRepeat(Animation animation) {	
							}
							@Override
							public void onAnimationEnd(Animation animation) {
								// settingView is checked again here because onDetachedFromWindow
								// can clear it while the animations run.
								if (settingView != null) {
									settingView.clearAnimation();
									removeView(settingView);
									settingView = null;
								}
								hide();
							}
						});
						if (settingView != null) settingView.startAnimation(translateAni);
					}
				});
				settingView.getSettingLayout().startAnimation(alphaAni);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_UP triggers dismissal. Returning true for every action lets the layout
		// receive the later UP after a DOWN and keeps touches from reaching views behind it.
		switch(event.getAction()) {
		case MotionEvent.ACTION_UP:
			if (settingView != null) {
				dismissSettings();
			}
			break;
		}
		return true;
	}

	// Intentionally empty
	public static void release() {
	}
}
