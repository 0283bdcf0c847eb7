/*
 * Shows a title and a condition line at the top of a video list. The two text views are found once
 * in onFinishInflate and dropped in onDetachedFromWindow. Nothing looks them up again, so a view
 * that is detached and then reattached ignores both setters. In the layout editor they are never
 * found, so the setters do nothing there either.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalronor.android.R;

public class WebVideoListTopToolView extends RelativeLayout {

	private TextView titleView;
	private TextView conditionView;
	
	public WebVideoListTopToolView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public WebVideoListTopToolView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebVideoListTopToolView(Context context) {
		super(context);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if(!isInEditMode()){
			titleView = (TextView) this.findViewById(R.id.toptool_title);
			conditionView = (TextView) this.findViewById(R.id.toptool_condition);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// From here on setTitleAndCondition and setCondition return without effect.
		titleView = null;
		conditionView = null;
	}
	
	public final void setTitleAndCondition(String title, String condition){
		if(titleView != null){
			titleView.setText(title);
		}
		if(conditionView != null){
			conditionView.setText(condition);
		}
	}
	
	/**
	 * Changes only the condition line and leaves the title as it was.
	 */
	public final void setCondition(String condition) {
		if(conditionView != null){
			conditionView.setText(condition);
		}
	}

}
