/*
 * Builds full-width TopicView rows for Topic items and loads each topic's thumbnail through
 * loadImage.
 */
package com.jalronor.android.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalronor.android.R;
import com.jalronor.android.model.Topic;
import com.jalronor.android.view.TopicView;

public final class TopicAdapter extends ImageLoadController {
	public TopicAdapter() {
		super(7);
	}
	public final View getView(int position, View convertView, ViewGroup parent) {
		Object item = getItem(position);
		// Other item types return convertView as it was passed, which may be null.
		if(item != null && item instanceof Topic) {
			Topic topic = (Topic)item;
			TopicView topicView = null;
			if(convertView == null) {
				topicView = (TopicView) LinearLayout.inflate(parent.getContext(), R.layout.topicview_layout, null);
				// The width fills the parent and the height comes from a dimension resource.
				topicView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)parent.getResources().getDimension(R.dimen.dp_244)));
				convertView = topicView;
			} else {
				topicView = (TopicView)convertView;
			}
			topicView.setTopic(topic);
			final ImageView imageView = topicView.getImageView();
			if (topic != null && imageView != null) {
                loadImage(parent, topic.thumbnail, imageView, position, R.color.color_transparent, true);
            }
		}
		return convertView;
	}
}
