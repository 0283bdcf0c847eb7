package com.jalronor.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Vertical list of tab names, e.g. the star names beside the search results or the tag categories
 * of a flip topic. Selecting a row selects its tab; the optional up and down arrows show whether
 * more rows lie above or below.
 */
public class TabListView extends ListView {
	public static interface OnTabSelectListener {
		/** manual is false when the tab was set by setTabs rather than by the user. */
		void onSelectTab(boolean manual);
	}

	private final ArrayList<String> tabs = new ArrayList<String>();
	private int itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
	private View upArrow = null;
	private View downArrow = null;
	private OnTabSelectListener tabSelectListener = null;
	/** The row setTabs selected; its selection event is reported as not manual. */
	private int programmaticSelection = -1;

	private final BaseAdapter tabAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return tabs.size();
		}

		@Override
		public Object getItem(int position) {
			return position >= 0 && position < tabs.size() ? tabs.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
			textView.setGravity(Gravity.CENTER);
			textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
			textView.setText(tabs.get(position));
			return textView;
		}
	};

	public TabListView(Context context) {
		this(context, null);
	}

	public TabListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TabListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setAdapter(tabAdapter);
		setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				boolean manual = position != programmaticSelection;
				programmaticSelection = -1;
				if (tabSelectListener != null) {
					tabSelectListener.onSelectTab(manual);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				updateArrows();
			}
		});
	}

	public final void setItemHeight(int height) {
		itemHeight = height;
		tabAdapter.notifyDataSetChanged();
	}

	public final void setArrowViews(View up, View down) {
		upArrow = up;
		downArrow = down;
		updateArrows();
	}

	public final void setOnTabClickListener(AdapterView.OnItemClickListener listener) {
		setOnItemClickListener(listener);
	}

	public final void setOnTabSelectListener(OnTabSelectListener listener) {
		tabSelectListener = listener;
	}

	public final ListAdapter getTabAdapter() {
		return tabAdapter;
	}

	public final Object getTabItem(int position) {
		return tabAdapter.getItem(position);
	}

	public final int getSelectedIndex() {
		return getSelectedItemPosition();
	}

	/**
	 * Replaces the tabs and selects the one at selectedIndex (nothing for a negative index); the tab
	 * click listener hears it as the chosen tab, so its content loads.
	 */
	public final void setTabs(ArrayList<String> names, int selectedIndex) {
		tabs.clear();
		if (names != null) {
			tabs.addAll(names);
		}
		tabAdapter.notifyDataSetChanged();
		if (selectedIndex >= 0 && selectedIndex < tabs.size()) {
			programmaticSelection = selectedIndex;
			setSelection(selectedIndex);
			performItemClick(null, selectedIndex, selectedIndex);
		}
		updateArrows();
	}

	private void updateArrows() {
		int count = tabAdapter.getCount();
		if (upArrow != null) {
			upArrow.setVisibility(count > 0 && getFirstVisiblePosition() > 0 ? View.VISIBLE : View.INVISIBLE);
		}
		if (downArrow != null) {
			downArrow.setVisibility(count > 0 && getLastVisiblePosition() < count - 1 ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
