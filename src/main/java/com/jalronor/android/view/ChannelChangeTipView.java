/*
 * A LinearLayout subclass that adds no behaviour and offers only the three standard view
 * constructors, so layout XML can inflate it by class name.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ChannelChangeTipView extends LinearLayout {
	public ChannelChangeTipView(Context context) {
		super(context);
	}

	public ChannelChangeTipView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChannelChangeTipView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
}
