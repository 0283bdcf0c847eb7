/*
 * LinearLayout subclass adding no behaviour; the constructors only pass through to the superclass.
 */
package com.jalronor.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MREmptyView extends LinearLayout {

	public MREmptyView(Context context) {
		super(context);
	}
	public MREmptyView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

}
