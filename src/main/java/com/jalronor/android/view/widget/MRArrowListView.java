/*
 * Wraps a ListView between top and bottom indicator views. After selection changes and scrolls, a
 * posted runnable checks whether the list is scrolled fully to its end and either shows both
 * indicators or hides both. Up and down keys also set the indicators' selected state without
 * consuming the key.
 */
package com.jalronor.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jalronor.android.R;

public class MRArrowListView extends RelativeLayout {
	private View topImage = null;
	private ListView listView = null;
	private View bottomImage = null;

	public final ListView getListView() {
		return listView;
	}

	public MRArrowListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MRArrowListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MRArrowListView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (isInEditMode())
			return;

		topImage = this.findViewById(R.id.list_topImg);
		listView = (ListView) this.findViewById(R.id.listview);
		bottomImage = this.findViewById(R.id.list_bottomImg);
		// Listeners are attached only when the list is found, so edit mode and layouts without the
		// list get none.
		if (listView != null) {
			listView.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
						if (bottomImage != null)
							bottomImage.setSelected(true);
						if (topImage != null)
							topImage.setSelected(false);
					} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
						if (bottomImage != null)
							bottomImage.setSelected(true);
						if (topImage != null)
							topImage.setSelected(false);
					}
					// Returning false lets the ListView still handle the key and move its
					// selection.
					return false;
				}
			});
			listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					listView.post(arrowUpdater);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					listView.post(arrowUpdater);
				}

			});
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Removing before posting leaves at most one pending check during a burst of
					// scroll callbacks.
					listView.removeCallbacks(arrowUpdater);
					listView.post(arrowUpdater);
				}

			});
		}
	}

	/**
	 * Both indicators hide only when the last item is visible and its bottom lies within the list
	 * height. Example: 10 items, last visible index 9, bottom 480 in a 500-tall list hides them.
	 * The child index is the position minus the first visible position, because getChildAt counts
	 * on-screen children. It returns early when there is no such child.
	 */
	private Runnable arrowUpdater = new Runnable() {
		@Override
		public final void run() {
			if (listView != null) {
				int lastVisibleItemIndex = listView.getLastVisiblePosition();
				View lastVisibleView = listView
						.getChildAt(lastVisibleItemIndex - listView.getFirstVisiblePosition());
				if (lastVisibleView == null)
					return;
				int lastVisibleItemBottom = lastVisibleView.getBottom();
				if (lastVisibleItemIndex == listView.getCount() - 1
						&& lastVisibleItemBottom <= listView.getHeight()) {
					if (topImage != null)
						topImage.setVisibility(View.INVISIBLE);
					if (bottomImage != null)
						bottomImage.setVisibility(View.INVISIBLE);
				} else {
					if (topImage != null)
						topImage.setVisibility(View.VISIBLE);
					if (bottomImage != null)
						bottomImage.setVisibility(View.VISIBLE);
				}
			}
		}
	};

}
