/*
 * Binds related entries, WebVideo or TopicItem, into WebVideoInfoRelatedItemView cells with
 * thumbnails from the load-more base adapter. A missing icon is built from an id with
 * AppSettings.buildImageUrl and written back onto the model, so later binds reuse it. An icon
 * string equal to the videoinfo_morevideo resource id shows that drawable directly. Every bind
 * calls checkLoadMore.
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
import com.jalronor.android.view.WebVideoInfoRelatedItemView;

public final class WebVideoInfoRelatedAdapter extends TvLoadMoreAdapter {
	public WebVideoInfoRelatedAdapter(int gridItemWidth, int gridItemHeight, int imageWidth) {
		super(gridItemWidth, gridItemHeight, imageWidth);
	}	
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		Object item = getItem(position);
		WebVideoInfoRelatedItemView itemView;
		if(convertView == null) {
			itemView = (WebVideoInfoRelatedItemView)LinearLayout.inflate(parent.getContext(), R.layout.webvideo_info_related_item, null);
			convertView = itemView;
		}
		else {
			itemView = (WebVideoInfoRelatedItemView)convertView;
		}
	
		itemView.setVisibility(View.VISIBLE);
		
		if(item != null) {
			// This identity check skips rebinding and image loading when a recycled cell already
			// shows this object.
			if(item != itemView.getData()) {
				itemView.setData(item);
				
				String icon = null;
				if(item instanceof WebVideo) {
			        WebVideo webVideo = (WebVideo) item;
			        if(Utility.stringIsEmpty(webVideo.icon)) {
			        	// The built URL is stored on the WebVideo itself, so the build runs only
			        	// once per object.
			        	webVideo.icon = AppSettings.buildImageUrl(webVideo.id);
			        }
					icon = webVideo.icon;
				}
				else if(item instanceof TopicItem) {
					TopicItem topicItem = (TopicItem)item;
					// Only TOPICWEBVIDEO topics get a built URL, and only when parseInt of data
					// gives an id above zero. Otherwise icon stays as it was.
					if(Utility.stringIsEmpty(topicItem.icon) && topicItem.topicItemType == TopicItem.TopicItemType.TOPICWEBVIDEO.ordinal()) {
						int id = Utility.parseInt(topicItem.data);
						if(id > 0) {
							topicItem.icon = AppSettings.buildImageUrl(id);
						}
					}
					icon = topicItem.icon;
				}
				
				ImageView thumbView = itemView.getThumbView();
				// The icon is compared with the decimal text of the drawable's resource id, which
				// marks a "more videos" tile that needs no network load. Items of other types
				// reach loadImage with a null icon.
				if(!Utility.stringIsEmpty(icon) && icon.equals(String.valueOf(R.drawable.videoinfo_morevideo))) {
					thumbView.setImageResource(R.drawable.videoinfo_morevideo);
				}
				else if(item != null &&thumbView != null) {
					loadImage(parent, icon, thumbView, position, R.drawable.video_info_thumb_default, true);
				}
			}
		}
		else if(!isValidPosition(position)) {
			itemView.setVisibility(View.INVISIBLE);
		}

		checkLoadMore(position);
		
		return convertView;
	}
}
