/*
 * Lists WebVideoCondition entries in WebVideoConditionView cells. The selected row is rendered
 * disabled and every other row enabled. Null items use the EmptyAwareAdapter view.
 */
package com.jalronor.android.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalronor.android.R;
import com.jalronor.android.model.WebVideoCondition;
import com.jalronor.android.view.WebVideoConditionView;

public final class FilterConditionAdapter extends EmptyAwareAdapter {
	private int selectedPosition = -1;
	public FilterConditionAdapter(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}
	/**
	 * This mirrors what getView shows: true exactly when the row is rendered enabled.
	 */
	public final boolean isNotSelected(int position) {
		return this.selectedPosition != position;
	}
	/**
	 * It has the same bounds as EpisodeTitleAdapter: below zero or above getCount() is ignored. It
	 * redraws only when the position actually changes, so reselecting the current row costs
	 * nothing.
	 */
	public final void setSelectedPosition(int position) {
		if(position < 0 || position > getCount()) return;
		if(this.selectedPosition != position) {
			this.selectedPosition = position;
			notifyDataSetChanged();
		}
	}
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		WebVideoCondition item = (WebVideoCondition)getItem(position);
		if(item == null) {
			convertView = super.getView(position, convertView, parent);
		}
		else {
			WebVideoConditionView itemView;
			if(convertView == null) {
				itemView = (WebVideoConditionView)LinearLayout.inflate(parent.getContext(), R.layout.filterconditionitem_layout_filter, null);
			}
			else {
				itemView = (WebVideoConditionView)convertView;
			}
			itemView.setCondition(item);
			// The setter runs on every bind, so a recycled cell loses the enabled state of its
			// previous row.
			itemView.setEnabled(selectedPosition != position);
			convertView = itemView;
		}
		return convertView;
	}
}
