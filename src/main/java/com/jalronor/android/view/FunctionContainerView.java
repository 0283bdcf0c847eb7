/*
 * Shows and hides two arrow images as a scroll view moves. Once inflated, the view finds the
 * arrows and the scroll view by id and registers itself as the scroll view's offset listener, so
 * each offset change flows into onOffsetChanged.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalronor.android.R;
import com.jalronor.android.view.widget.MRScrollView;

public class FunctionContainerView extends RelativeLayout implements MRScrollView.ScrollOffsetListener {

	private ImageView upArrow, downArrow;
	private MRScrollView contentScroll;
	private LinearLayout contentLayout;

	public FunctionContainerView(Context context) {
		super(context);
	}

	public FunctionContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FunctionContainerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (!isInEditMode()) {
			upArrow = (ImageView) findViewById(R.id.UpImageView);
			downArrow = (ImageView) findViewById(R.id.DownImageView);
			contentScroll = (MRScrollView) findViewById(R.id.ContentScrollView);
			contentLayout = (LinearLayout) findViewById(R.id.ContentLayout);

			// This registration is the only thing that drives the arrows; without it they keep
			// their layout visibility.
			if (contentScroll != null)
				contentScroll.setOnOffsetListener(this);
		}
	}

	@Override
	public final void onOffsetChanged(int offset) {
		if (contentScroll != null) {
			if (upArrow != null)
				upArrow.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
			if (downArrow != null) {
				int overflow = contentScroll.getScrollOverflow();
				// The down arrow is updated only when content overflows; with no overflow it keeps
				// its previous visibility.
				if (overflow > 0) {
					// With overflow 300, offset 300 hides the down arrow and offset 299 shows it.
					downArrow.setVisibility(offset >= overflow ? View.INVISIBLE : View.VISIBLE);
				}
			}
		}
	}
}
