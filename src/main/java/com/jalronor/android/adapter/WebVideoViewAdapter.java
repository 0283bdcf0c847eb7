/*
 * Binds WebVideo items into WebVideoView cells through ImageLoadController. The layout is picked
 * from the hosting activity's type, and a fixed cell size is applied when both dimensions are
 * positive. A missing icon is built from the video id and stored back on the item before its
 * thumbnail loads. Items that are not WebVideo return the given convertView untouched.
 */
package com.jalronor.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.activity.StarInfoActivity;
import com.jalronor.android.activity.WebVideoInfoActivity;
import com.jalronor.android.activity.WebVideoListActivity;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.view.WebVideoView;

public final class WebVideoViewAdapter extends ImageLoadController {
	private int itemWidth;
	private int itemHeight;
	public WebVideoViewAdapter(int itemWidth, int itemHeight, int imageWidth) {
		super(imageWidth);
		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		Object item = getItem(position);
		if(item != null && item instanceof WebVideo) {
			WebVideo webVideo = (WebVideo) item;
			WebVideoView itemView;
			if(convertView == null) {
				// The layout is chosen only at inflation, so a recycled view keeps the layout it
				// was first built with.
				Context context = parent.getContext();
				if(context instanceof WebVideoInfoActivity) {
					itemView = (WebVideoView)LinearLayout.inflate(context, R.layout.relateditemview_layout, null);
				} else if(context instanceof WebVideoListActivity || context instanceof StarInfoActivity) {
					itemView = (WebVideoView)LinearLayout.inflate(context, R.layout.webvideoview_layout, null);
				} else {
					itemView = (WebVideoView)LinearLayout.inflate(context, R.layout.webvideoview_localrecord_layout, null);
				}
				// A zero or negative width or height keeps the layout's own size parameters.
				if(itemWidth > 0 && itemHeight > 0) {
					itemView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
				}
				convertView = itemView;
			}
			else {
				itemView = (WebVideoView)convertView;
			}
			
			itemView.setVideo(webVideo);
			
	        if(Utility.stringIsEmpty(webVideo.icon)) {
	        	// The built URL is stored on the WebVideo, so later binds of the same object skip
	        	// building it.
	        	webVideo.icon = AppSettings.buildImageUrl(webVideo.id);
	        }
	        
			ImageView thumbView = itemView.getThumbnail();
			if(webVideo != null && thumbView != null) {
				// The placeholder is a transparent color, so the cell shows nothing until the
				// image arrives.
				loadImage(parent, webVideo.icon, thumbView, position, R.color.color_transparent, true);
			}
		}
		
		// For a null or non-WebVideo item this is the incoming convertView, which may be null.
		return convertView;
	}
}
