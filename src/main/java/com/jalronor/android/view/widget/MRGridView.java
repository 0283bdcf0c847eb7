/*
 * GridView that, on devices Utility.isTV() reports as TV, reports touch mode only while it does
 * not hold focus. On other devices touch mode is reported as usual.
 */
package com.jalronor.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.belnovio.android.util.Utility;

public class MRGridView extends GridView {

	public MRGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MRGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MRGridView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	public boolean isInTouchMode() {
		if (Utility.isTV()) {
			return !this.hasFocus();
		}
		return super.isInTouchMode();
	}
}
