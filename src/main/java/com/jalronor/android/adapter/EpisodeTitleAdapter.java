/*
 * Shows WebVideoCollection entries as checkable title rows, with the single selectedPosition
 * checked. Null items fall back to the EmptyAwareAdapter view.
 */
package com.jalronor.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalronor.android.R;
import com.jalronor.android.model.WebVideoCollection;
import com.jalronor.android.view.EpisodeTitleView;

public final class EpisodeTitleAdapter extends EmptyAwareAdapter {
	private int selectedPosition = -1;
	public EpisodeTitleAdapter(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}
	/**
	 * Negative positions and positions above getCount() are ignored; getCount() itself is
	 * accepted. A valid call always redraws, even when the position is unchanged.
	 */
	public final void setSelectedPosition(int position) {
		if(position < 0 || position > getCount()) return;
		this.selectedPosition = position;
		notifyDataSetChanged();
	}
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		Object item = getItem(position);
		if(item == null) {
			convertView = super.getView(position, convertView, parent);
		}
		else {
			EpisodeTitleView itemView;
			if(convertView == null) {
				itemView = (EpisodeTitleView)LayoutInflater.from(parent.getContext()).inflate(R.layout.episode_title_layout, null, false);
				convertView = itemView;
			}
			else {
				itemView = (EpisodeTitleView)convertView;
			}
			WebVideoCollection collect = (WebVideoCollection)item;
			// The title is followed by the episode count in parentheses. For example, a collection
			// titled "A" with 24 episodes shows "A(24)".
			itemView.getTitleView().setText(collect.getTitle() + "(" + collect.getEpisodeCount() + ")");
			// Recycled rows are rechecked on every bind, so only the selected position stays
			// checked.
			itemView.setChecked(selectedPosition == position);
		}
		return convertView;
	}
	@Override
	public final void release() {
		super.release();
	}
}
