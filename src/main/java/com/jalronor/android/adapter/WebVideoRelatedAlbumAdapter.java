/*
 * Binds related-album entries, WebVideo or TopicItem, into WebVideoRelatedAlbumItemView cells from
 * the load-more base adapter. A missing icon is built from an id with AppSettings.buildImageUrl
 * and stored back on the model. An icon equal to the videoinfo_morevideo resource id shows that
 * drawable directly. Every bind calls checkLoadMore.
 */
package com.jalronor.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.model.TopicItem;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.view.WebVideoRelatedAlbumItemView;

public final class WebVideoRelatedAlbumAdapter extends TvLoadMoreAdapter {
	public WebVideoRelatedAlbumAdapter(int gridItemWidth, int gridItemHeight, int imageWidth) {
		super(gridItemWidth, gridItemHeight, imageWidth);
	}	
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		Object item = getItem(position);
		WebVideoRelatedAlbumItemView itemView;
		if(convertView == null) {
			itemView = (WebVideoRelatedAlbumItemView)LayoutInflater.from(parent.getContext()).inflate(R.layout.webvideo_relatedalbum_item, null);
			convertView = itemView;
		}
		else {
			itemView = (WebVideoRelatedAlbumItemView)convertView;
		}
	
		itemView.setVisibility(View.VISIBLE);
		
		if(item != null) {
			// This identity check skips rebinding and image loading when the recycled cell holds
			// this same object.
			if(item != itemView.getItem()) {
				itemView.setItem(item);
				
				String icon = null;
				if(item instanceof WebVideo) {
			        WebVideo webVideo = (WebVideo) item;
			        if(Utility.stringIsEmpty(webVideo.icon)) {
			        	webVideo.icon = AppSettings.buildImageUrl(webVideo.id);
			        }
					icon = webVideo.icon;
				}
				else if(item instanceof TopicItem) {
					TopicItem topicItem = (TopicItem)item;
					// Unlike the related-video adapters, this one builds a URL only for topics of
					// type TOPIC, and only when data parses to an id above zero.
					if(Utility.stringIsEmpty(topicItem.icon) && topicItem.topicItemType == TopicItem.TopicItemType.TOPIC.ordinal()) {
						int id = Utility.parseInt(topicItem.data);
						if(id > 0) {
							topicItem.icon = AppSettings.buildImageUrl(id);
						}
					}
					icon = topicItem.icon;
				}
				
				ImageView thumbView = itemView.getThumbImage();
				// The icon is compared with the decimal text of the drawable's resource id, which
				// marks a local "more" tile. Every other non-empty icon is loaded, and items of
				// other types reach loadImage with a null icon.
				if(!Utility.stringIsEmpty(icon) && icon.equals(String.valueOf(R.drawable.videoinfo_morevideo))) {
					thumbView.setImageResource(R.drawable.videoinfo_morevideo);
				}			
				else if(item != null && thumbView != null) {
					loadImage(parent, icon, thumbView, position, R.drawable.video_info_thumb_default, true);
				}
			}
		}
		else if(!isValidPosition(position)) {
			// A null item beyond the valid range is made INVISIBLE, so it keeps its place in the
			// grid.
			itemView.setVisibility(View.INVISIBLE);
		}

		checkLoadMore(position);
		
		return convertView;
	}
}
