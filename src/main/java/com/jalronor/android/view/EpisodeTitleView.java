/*
 * A row holding an episode title as a CheckedTextView, looked up in onFinishInflate. setChecked
 * sets the title's checked state, and the title's selected state follows the row's.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.jalronor.android.R;

public class EpisodeTitleView extends LinearLayout {
	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
	}
	public EpisodeTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EpisodeTitleView(Context context) {
		super(context);
	}

	public EpisodeTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private CheckedTextView titleView;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		titleView = (CheckedTextView) findViewById(R.id.episode_title);
	}

	public final void setChecked(boolean checked) {
		if (titleView != null) {
			titleView.setChecked(checked);
		}
	}

	/**
	 * Forwards selection to the title so its selected-state styling tracks the row. Before
	 * inflation has finished, only the row itself changes.
	 */
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		if (titleView != null) {
			titleView.setSelected(selected);
		}
	}
	
	public final CheckedTextView getTitleView() {
		return titleView;
	}
}
