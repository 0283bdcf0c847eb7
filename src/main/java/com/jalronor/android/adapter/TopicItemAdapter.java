/*
 * Builds horizontal-list rows for topic items: a fresh row inflates a TopicItemView with a fixed
 * cell size, and each row's thumbnail is queued through loadImage, which comes from
 * EmptyAwareAdapter along with getItem. The constructor sets up the shared image loader before any
 * rows are requested.
 */
package com.jalronor.android.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnovio.android.util.MRImageLoader;
import com.jalronor.android.R;
import com.jalronor.android.model.TopicItem;
import com.jalronor.android.view.TopicItemView;
import com.jalronor.android.view.widget.MRHorizontalListView;

/**
 * Horizontal topic items; building one resets the shared image loader's queue to 8 and restarts
 * it.
 */
public final class TopicItemAdapter extends EmptyAwareAdapter {
	public TopicItemAdapter() {
		final MRImageLoader mrImageLoader = MRImageLoader.getImageLoader();
		// When no shared loader exists yet, the adapter is built with no loader setup at all.
		if(mrImageLoader != null) {
			// Requests already queued are dropped before the new queue size applies and the loader
			// is unlocked and started.
			mrImageLoader.clearLoadQueue();
			mrImageLoader.setMaxLoadQueueSize(8);
			mrImageLoader.unlock();
			mrImageLoader.start();
		}
	}
	public static void setImageLoadLimit(int limit) {
		// Applies to the shared loader, so every user of it is affected.
		MRImageLoader.getImageLoader().setLoadLimit(0, limit);
	}
	public final View getView(int position, View convertView, ViewGroup parent) {
		Object item = getItem(position);
		if(item != null && item instanceof TopicItem) {
			TopicItem topicItem = (TopicItem)item;
			TopicItemView itemView = null;
			if(convertView == null) {
				itemView = (TopicItemView) LinearLayout.inflate(parent.getContext(), R.layout.topicitemview_layout, null);
				// Only freshly inflated views get the fixed cell size; recycled views keep the
				// params they already have.
				itemView.setLayoutParams(new MRHorizontalListView.LayoutParams((int)parent.getResources().getDimension(R.dimen.dp_214), (int)parent.getResources().getDimension(R.dimen.dp_315)));
				convertView = itemView;
			} else {
				itemView = (TopicItemView)convertView;
			}
			itemView.setItem(topicItem);
			ImageView imageView = itemView.getThumbnail();
			if (topicItem != null && imageView != null) {
                loadImage(parent, topicItem.icon, imageView, position, R.color.color_transparent, true);
            }
		}
		// Non-TopicItem rows return convertView as is, possibly null.
		return convertView;
	}
}
