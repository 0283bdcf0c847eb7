/*
 * A relative layout whose ordinary setSelected is ignored in touch mode, while setSelectedForce
 * always applies the selection.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;

import com.jalronor.android.view.widget.MRCustomStateRelativelayout;

public class FunctionItemBaseView extends MRCustomStateRelativelayout {

	public FunctionItemBaseView(Context context) {
		super(context);
	}

	public FunctionItemBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FunctionItemBaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
	}

	@Override
	public void setSelected(boolean selected) {
		// Selection only changes outside touch mode.
		if (!isInTouchMode())
			super.setSelected(selected);
	}

	public final void setSelectedForce(boolean selected) {
		// Calls the base setSelected directly, so it also applies in touch mode.
		super.setSelected(selected);
	}
}
