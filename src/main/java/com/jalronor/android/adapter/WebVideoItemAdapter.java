/*
 * Binds WebVideo or TopicItem entries into WebVideoItemView cells from the load-more base adapter.
 * It fills a missing icon from an id with AppSettings.buildImageUrl and stores it back on the
 * model. Thumbnails load through loadImage with a default placeholder, and every bind calls
 * checkLoadMore.
 */
package com.jalronor.android.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.model.TopicItem;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.view.WebVideoItemView;

public final class WebVideoItemAdapter extends TvLoadMoreAdapter {
	public WebVideoItemAdapter(int gridItemWidth, int gridItemHeight, int imageWidth) {
		super(gridItemWidth, gridItemHeight, imageWidth);
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		Utility.LogD("Debug", "getView pos="+position);
		Object item = getItem(position);
		WebVideoItemView itemView;
		if(convertView == null) {
			itemView = (WebVideoItemView)LinearLayout.inflate(parent.getContext(), R.layout.webvideo_item, null);
			convertView = itemView;
		}
		else {
			itemView = (WebVideoItemView)convertView;
		}
		
		itemView.setVisibility(View.VISIBLE);
	
		if(item != null) {
			// When a recycled cell already holds this same object, its data and image stay, which
			// avoids a repeated load.
			if(item != itemView.getItem()) {
				itemView.setItem(item);
				
				String icon = null;
				if(item instanceof WebVideo) {
					WebVideo webVideo = (WebVideo) item;
			        if(Utility.stringIsEmpty(webVideo.icon)) {
			        	// The URL is written back to the WebVideo, so the build runs once per
			        	// object.
			        	webVideo.icon = AppSettings.buildImageUrl(webVideo.id);
			        }
					icon = webVideo.icon;
				}
				else if(item instanceof TopicItem) {
					TopicItem topicItem = (TopicItem)item;
					// Only TOPICWEBVIDEO topics whose data parses to a positive id get a built
					// URL; other topics keep their icon.
					if(Utility.stringIsEmpty(topicItem.icon) && topicItem.topicItemType == TopicItem.TopicItemType.TOPICWEBVIDEO.ordinal()) {
						int id = Utility.parseInt(topicItem.data);
						if(id > 0) {
							topicItem.icon = AppSettings.buildImageUrl(id);
						}
					}
					icon = topicItem.icon;
				}
		
				ImageView thumbView = itemView.getThumbImage();
				if(item != null && thumbView != null) {
					// There is no special "more" tile here; every icon, even null, goes to
					// loadImage with video_info_thumb_default as the placeholder.
					loadImage(parent, icon, thumbView, position, R.drawable.video_info_thumb_default, true);
				}
			}
		}
		else if(!isValidPosition(position)) {
			// A null item past the valid range is hidden but keeps its grid slot.
			itemView.setVisibility(View.INVISIBLE);
		}
		
		checkLoadMore(position);

		return convertView;
	}
}
