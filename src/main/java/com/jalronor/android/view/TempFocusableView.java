/*
 * Placeholder that holds focus for a moment. setTarget remembers a view, makes this view focusable
 * and takes focus; when focus leaves, it makes itself unfocusable again. focusTarget passes focus
 * on to the remembered view, and focusSearch returns null so directional moves from here find no
 * next view.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class TempFocusableView extends View {

	private View target = null;
	
	public TempFocusableView(Context context) {
		super(context);
	}

	public TempFocusableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TempFocusableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		if (!gainFocus) {
			// Losing focus removes focusability, so the view cannot be focused again until
			// setTarget runs.
			setFocusable(false);
		}
    }
	
	@Override
	protected void onDetachedFromWindow() {
		this.target = null;
		
		super.onDetachedFromWindow();
	}
	
	public final void setTarget(View targetView) {
		this.target = targetView;
		this.setFocusable(true);
		this.requestFocus();
	}
	
	public final void focusTarget() {
		if (this.target != null)
			this.target.requestFocus();
	}

	@Override
	public View focusSearch(int direction) {
		// Returning null stops the normal directional focus search from this view.
		return null;
	}
}
