/*
 * Lists apps in an MRListView: setAppList hands them to an AppListAdapter, refreshes the selector
 * and toggles EmptyView, while releaseAdapter empties and drops that adapter. After release,
 * setAppList only refreshes the selector and the empty hint.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jalronor.android.R;
import com.jalronor.android.adapter.AppListAdapter;
import com.jalronor.android.model.AppInfo;
import com.jalronor.android.view.widget.MRListView;

import java.util.ArrayList;

public class LocalAppListView extends MRListView
{
	public LocalAppListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public LocalAppListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public LocalAppListView(Context context)
	{
		super(context);
	}
	
	/**
	 * Stays null in edit mode or when no EmptyView child exists, and setAppList then skips the
	 * hint.
	 */
	private TextView emptyView;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if(isInEditMode())
			return;
		this.emptyView = (TextView)findViewById(R.id.EmptyView);
		this.configure(getContext().getResources().getDimensionPixelSize(R.dimen.dp_96), new View.OnKeyListener() {
			public final boolean onKey(View v, int keyCode, KeyEvent event) {
				// True consumes the right-key release; down events and other keys return false and
				// pass on.
				boolean ret = false;
				// Right key on release opens the selected item, as a click would.
				if (listView != null && event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					ret = true;
					// The click listener gets a null view and id 0, so only the position carries
					// meaning.
					listView.performItemClick(null, selectedPos, 0L);
				}
				return ret;
			}
		});
	}

	public final void releaseAdapter()
	{
		if (adapter != null && adapter instanceof AppListAdapter) {
			((AppListAdapter)adapter).clear();
			adapter = null;
		}
	}
	
	public final void setAppList(ArrayList<AppInfo> apps)
	{
		if (adapter != null && adapter instanceof AppListAdapter) {
			((AppListAdapter)adapter).setApps(apps);
		}
		refreshSelector();
		if (emptyView != null) {
			// The empty hint shows for both a null and an empty list.
			emptyView.setVisibility(apps != null && apps.size() > 0 ? GONE : VISIBLE);
		}
	}
}
