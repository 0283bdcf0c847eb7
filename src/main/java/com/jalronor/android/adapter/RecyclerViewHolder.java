package com.jalronor.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalronor.android.view.widget.MoliRecyclerView;

/**
 * Holder of a MoliRecyclerView row; a click on the row is reported with the row's adapter
 * position to the listener, if one was given (footers have none).
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {
	public RecyclerViewHolder(View itemView, final MoliRecyclerView.ItemClickListener itemClickListener) {
		super(itemView);
		if (itemClickListener != null) {
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					itemClickListener.onItemClick(v, getAdapterPosition());
				}
			});
		}
	}
}
