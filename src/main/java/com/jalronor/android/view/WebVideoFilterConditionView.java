/*
 * Lays out one WebVideoFilterConditionItemView column per filter condition in a horizontal
 * container and moves focus between columns with D-pad left and right. setConditions rebuilds the
 * columns, works out each column's preselected row from the listener's selected conditions, and
 * after a short delay tells the listener the filters are ready. The listener is shared with every
 * column and cleared on detach.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalronor.android.R;
import com.jalronor.android.model.FilterCondition;
import com.jalronor.android.model.WebVideoCondition;

import java.util.ArrayList;
import java.util.HashMap;

public class WebVideoFilterConditionView extends RelativeLayout{
	private LinearLayout contentLayout;
	private int focusIndex = 0;
	private WebVideoFilterConditionItemView.FilterConditionListener listener;
	
	public WebVideoFilterConditionView(Context context) {
		super(context);
	}
	
	public WebVideoFilterConditionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public WebVideoFilterConditionView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (!isInEditMode()) {
			contentLayout = (LinearLayout)findViewById(R.id.webvideofiltercondition_content);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		contentLayout = null;
		listener = null;
	}
	
	/**
	 * Does nothing before inflation or after detach, when contentLayout is null. Existing columns
	 * are always removed and the focus index is reset, even when the new list is empty, in which
	 * case the listener is not stored.
	 */
	public final void setConditions(ArrayList<FilterCondition> conditions, WebVideoFilterConditionItemView.FilterConditionListener l) {
		if (contentLayout != null) {
			contentLayout.removeAllViews();
			focusIndex = 0;
			
			if (conditions == null || conditions.size() == 0)
				return;
			
			listener = l;
			final int margin = (int)getResources().getDimension(R.dimen.dp_42);
			final int last_width = (int)getResources().getDimension(R.dimen.dp_218);
			final int width = (int)getResources().getDimension(R.dimen.dp_187);
			final int height = (int)getResources().getDimension(R.dimen.dp_320);
			// Null conditions are skipped, so child indices can run behind condition indices; the
			// wider last width goes to the last entry of conditions, whether or not it is null.
			for (int i = 0, length = conditions.size(); i < length; i++) {
				int selected = 0;
				FilterCondition condition = conditions.get(i);
				if (condition == null)
					continue;
				
				WebVideoFilterConditionItemView itemView = (WebVideoFilterConditionItemView)LayoutInflater.from(getContext()).inflate(R.layout.webvideofilterconditionitemview_layout, null);
				LinearLayout.LayoutParams params = null;
				if (i != (conditions.size() - 1)) {
					params = new LinearLayout.LayoutParams(width, height);
					params.rightMargin = margin;
				}
				else
					params = new LinearLayout.LayoutParams(last_width, height);
				contentLayout.addView(itemView, params);
				
				// Columns are added even with no listener, but they are only bound when a listener
				// is present.
				if (listener != null) { 
					HashMap<String, WebVideoCondition> selectedConditions = listener.getSelectedConditions();
					// A non-empty selection map without this parameter clears it through
					// onConditionCleared with the first item, and the column then starts on row 0;
					// an empty map also leaves row 0.
					if (selectedConditions != null && selectedConditions.size() > 0) {
						WebVideoCondition condition_selected = selectedConditions.get(condition.paramName);
						if (condition_selected != null)
							selected = condition_selected.id;
						else if (listener != null && condition.getConditionItems() != null && condition.getConditionItems().size() > 0)
							listener.onConditionCleared(condition.getConditionItems().get(0));
					}
					
					itemView.bindCondition(condition, selected, listener);
				}
			}
			
			if (contentLayout != null)
				contentLayout.requestFocus();
			// Delayed by 10 ms so the new columns are added before the owner reacts.
			if (listener != null && contentLayout != null)
				contentLayout.postDelayed(new Runnable() {
					public final void run() {
						if (listener != null)
							listener.onFiltersReady();
					}}, 10);
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN && contentLayout != null) {
			// focusIndex is kept here rather than read from the actual focus, and it is reset
			// when the columns are rebuilt. Left and right are always consumed, even at either
			// end.
			if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
				if (focusIndex > 0) {
					focusIndex--;
					contentLayout.getChildAt(focusIndex).requestFocus();
				}
				return true;
			}
			else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
				if (focusIndex < contentLayout.getChildCount() - 1) {
					focusIndex++;
					contentLayout.getChildAt(focusIndex).requestFocus();
				}
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
