/*
 * Shows a WebVideoCondition's name in one text view. The view's enabled and selected states are
 * passed on to that text, which is bold while selected or disabled.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jalronor.android.R;
import com.jalronor.android.model.WebVideoCondition;
import com.jalronor.android.view.widget.MRTextView;

public class WebVideoConditionView extends LinearLayout{

	public WebVideoConditionView(Context context) {
		super(context);
	}

	public WebVideoConditionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebVideoConditionView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private MRTextView nameView;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (isInEditMode())
			return;
		nameView = (MRTextView)findViewById(R.id.filterconditiontext);
	}
	
	public final void setCondition(WebVideoCondition condition){
		if(condition == null)
			return ;
		if(nameView!=null){
			nameView.setText(condition.name);
		}
	}
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (nameView!=null) {
			nameView.setEnabled(enabled);
			// This sets bold from the enabled state alone. Enabling a selected view removes bold
			// until setSelected runs again.
			nameView.setBold(!enabled);
		}
	}
	@Override
	public void setSelected(boolean selected) {
		if (nameView!=null) {
			nameView.setSelected(selected);
			// Reads the child's enabled state, so a disabled condition stays bold even when it is
			// not selected.
			nameView.setBold(selected || !nameView.isEnabled());
		}
		super.setSelected(selected);
	}
}
