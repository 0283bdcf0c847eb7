/*
 * Base layout that holds a player controller, parallel choice value and label arrays, and a
 * selected index (-1 for none) for subclasses. On detach it releases the controller and arrays but
 * keeps selectedIndex.
 */
package com.jalronor.android.view.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ChoiceView extends RelativeLayout {

	protected PlayerController playerController = null;
	protected int[] choiceValues = null;
	protected int[] choiceLabels = null;
	protected int selectedIndex = -1;
	
	public ChoiceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ChoiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		this.playerController = null;
		this.choiceValues = null;
		this.choiceLabels = null;
		super.onDetachedFromWindow();
	}
}
