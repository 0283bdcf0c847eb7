/*
 * Holds an icon, a text label and a background container inside a list row, looked up by id once
 * the row's XML has been inflated. In the layout editor the lookup is skipped and all three
 * references stay null.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalronor.android.R;

public class WebVideoLeftListItemView extends RelativeLayout {

	private ImageView leftIcon = null;
	private TextView leftText = null;
	private View containerView = null;
	
	public WebVideoLeftListItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		
	}

	public WebVideoLeftListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebVideoLeftListItemView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		if(!isInEditMode()){
			leftIcon = (ImageView) findViewById(R.id.parentViewLeftImage);
			leftText = (TextView) findViewById(R.id.parentViewLeftText);
			containerView = findViewById(R.id.bgContainer);
		}
	}

	
}
