package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * On-screen keyboard of the search screen: a panel of InputCharView keys laid out in its layout.
 * The input listener given to the panel is handed to every key inside it, at any depth.
 */
public class SearchInputView extends RelativeLayout {

	public SearchInputView(Context context) {
		super(context);
	}

	public SearchInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SearchInputView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final void setInputListener(InputCharView.OnInputListener listener) {
		setKeyListener(this, listener);
	}

	private static void setKeyListener(ViewGroup group, InputCharView.OnInputListener listener) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof InputCharView) {
				((InputCharView) child).setListener(listener);
			} else if (child instanceof ViewGroup) {
				setKeyListener((ViewGroup) child, listener);
			}
		}
	}
}
