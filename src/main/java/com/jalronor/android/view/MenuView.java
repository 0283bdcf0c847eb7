/*
 * Horizontal menu strip that builds one icon-and-title item per title resource inside
 * menuContentLayout and reports clicks to an OnMenuActionListener. showItems enables every item
 * and delegates to showItemsWithEnabled, which stores the listener and rebuilds the items through
 * Utility.runInUIThread. The listener is also asked to handle the menu key. Both it and the layout
 * reference are cleared on detach, after which show calls return early.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovio.android.util.Utility;
import com.jalronor.android.R;

public class MenuView extends LinearLayout {
	private LinearLayout contentLayout;
	private OnMenuActionListener listener;
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if(isInEditMode())
			return;
		contentLayout = (LinearLayout)findViewById(R.id.menuContentLayout);
	}
	
	/**
	 * A null or empty title array returns without touching the current items.
	 */
	public final void showItems(final int[] titles, final int[] icons, OnMenuActionListener listener) {
		if (titles == null || titles.length == 0) {
			return;
		}
		boolean[] enables = new boolean[titles.length];
		for (int i = 0; i < enables.length; i++) {
			enables[i] = true;
		}
		showItemsWithEnabled(titles, icons, enables, listener);
	}

	/**
	 * enables needs an entry for each title, while icons may be shorter or null; items without an
	 * icon hide their image.
	 */
	public final void showItemsWithEnabled(final int[] titles, final int[] icons,
			final boolean[] enables, OnMenuActionListener listener) {
		if (contentLayout == null) {
			return;
		}
		this.listener = listener;
		Utility.runInUIThread(new Runnable() {
			@Override
			public void run() {
				// Checked again because the view may be detached before the runnable runs.
				if (contentLayout == null) {
					return;
				}
				contentLayout.removeAllViews();
				if (titles == null || titles.length == 0) {
					return;
				}
				int itemSize = (int) getResources().getDimension(R.dimen.dp_128);
				int itemMargin = (int) getResources().getDimension(R.dimen.dp_40);
				OnClickListener clickListener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tag is the item's title resource id, which is what onItemSelected
						// receives; the item is marked selected first.
						if (MenuView.this.listener != null && v.getTag() != null && v.getTag() instanceof Integer) {
				    		v.setSelected(true);
							MenuView.this.listener.onItemSelected((Integer)v.getTag());
						}
					}
				};
				for (int i = 0, length = titles.length; i < length; i++) {
					RelativeLayout item = (RelativeLayout)LayoutInflater.from(getContext()).inflate(R.layout.menuitemview_layout, null);
					if (item != null) {
						TextView title = (TextView)item.findViewById(R.id.title);
						title.setText(titles[i]);
						title.setEnabled(enables[i]);
						ImageView image = (ImageView)item.findViewById(R.id.img);
						if (icons != null && icons.length > i) {
							image.setVisibility(VISIBLE);
							image.setImageResource(icons[i]);
							image.setEnabled(enables[i]);
						} else {
							image.setVisibility(GONE);
						}
						item.setEnabled(enables[i]);
						item.setTag(titles[i]);
						item.setOnClickListener(clickListener);
						// Each item is a dp_128 square with a dp_40 right margin, and the first
						// one is inset by dp_78 on the left.
						LayoutParams params = new LayoutParams(itemSize, itemSize);
						if (i == 0) {
							params.leftMargin = (int) getResources().getDimension(R.dimen.dp_78);
						}
						params.rightMargin = itemMargin;
						contentLayout.addView(item, params);
					}
				}
				contentLayout.requestFocus();
			}
		});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Menu key events are always consumed: on key down with a listener the result of onMenuKey
		// is returned, otherwise true; all other keys go to the normal dispatch.
		return event.getKeyCode() == KeyEvent.KEYCODE_MENU ? (event.getAction() == KeyEvent.ACTION_DOWN && listener != null ? listener.onMenuKey() : true) : super.dispatchKeyEvent(event);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		contentLayout = null;
		listener = null;
		super.onDetachedFromWindow();
	}

	public MenuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MenuView(Context context) {
		super(context);
	}
	
	public interface OnMenuActionListener {
		void onItemSelected(int id);
		boolean onMenuKey();
	}
}
