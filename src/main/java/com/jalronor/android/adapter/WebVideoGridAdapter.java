/*
 * Renders WebVideoItem entries as grid cells with a title, an optional description, a thumbnail
 * and, when a season is set, a round progress bar from stored play history. Constructing the
 * adapter clears and restarts the shared MRImageLoader with unbounded queue and load limits.
 * clearImageLoadQueue empties that queue later. setSeason and setCollectionId should be called
 * before cells bind, because getView uses them as the history lookup key.
 */
package com.jalronor.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnovio.android.util.MRImageLoader;
import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.model.WebPlayHistory;
import com.jalronor.android.model.WebVideoItem;
import com.jalronor.android.view.RoundProgressBar;

public final class WebVideoGridAdapter extends EmptyAwareAdapter {
	private int season;
	private int collectionId;
	public final void setSeason(int season) {
		this.season = season;
	}
	public final void setCollectionId(int collectionId) {
		this.collectionId = collectionId;
	}
	/**
	 * The limits are opened to the full int range so neither queue size nor load range rejects a
	 * request; unlock and start then set loading going. With no loader, setup is skipped.
	 */
	public WebVideoGridAdapter() {
		MRImageLoader loader = MRImageLoader.getImageLoader();
		if(loader != null) {
			loader.clearLoadQueue();
			loader.setMaxLoadQueueSize(Integer.MAX_VALUE);
			loader.setLoadLimit(Integer.MIN_VALUE, Integer.MAX_VALUE);
			loader.unlock();
			loader.start();
		}
	}
	public static void clearImageLoadQueue() {
		MRImageLoader loader = MRImageLoader.getImageLoader();
		loader.clearLoadQueue();
	}
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		Object item = getItem(position);
		ViewHolder holder = null;
		// A null item returns a null view rather than the recycled one.
		if(item == null) {
			convertView = null;
		}
		else {
			// Child lookups run once per inflated view and are cached in a ViewHolder stored as
			// the tag. Recycled views read them back with getTag.
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.webvideoitemview_layout, null, false);
				holder.titleView = (TextView)convertView.findViewById(R.id.webvideoitem_title);
				holder.descView = (TextView)convertView.findViewById(R.id.webvideoitem_desc);
				holder.thumbView = (ImageView)convertView.findViewById(R.id.webvideoitem_thumbnail);
				holder.progressView = (RoundProgressBar)convertView.findViewById(R.id.circleprogress);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder)convertView.getTag();
			}
	
			WebVideoItem videoItem = (WebVideoItem)item;
			holder.position = position;
			
			if(holder.titleView != null) {
				holder.titleView.setText(videoItem.title);
			}

			
			if(holder.descView != null) {
				// An empty description is set to GONE, so it takes no layout space in the cell.
				if(Utility.stringIsEmpty(videoItem.desc)) {
					holder.descView.setVisibility(View.GONE);
				}
				else {
					holder.descView.setText(videoItem.desc);
					holder.descView.setVisibility(View.VISIBLE);
				}
			}
			// A positive season turns on the history lookup keyed by season, collection id and
			// episode number. A watched episode gets a disabled title, and its progress comes from
			// getPlayPercent.
			if(season > 0) {
				WebPlayHistory history = WebPlayHistory.getHistory(season, collectionId, videoItem.number);
				holder.titleView.setEnabled(history == null);
				holder.progressView.setVisibility(history == null ? View.GONE : View.VISIBLE);				
				holder.progressView.setShown(history == null ? false : true);
				holder.progressView.setVisibility(View.VISIBLE);
				if(history != null) {
					holder.progressView.setProgress(history.getPlayPercent());
				}
			}
			else {
				// Without a season, title and progress are reset explicitly, because a recycled
				// cell may still show an earlier item's history.
				holder.titleView.setEnabled(true);				
				holder.progressView.setShown(false);
				holder.progressView.setVisibility(View.GONE);
			}
			if(videoItem != null && holder.thumbView != null) {
				loadImage(parent, videoItem.thumbnail, holder.thumbView, position, R.drawable.webvideoitem_bg, false);
			}
		}
		return convertView;
	}
	/**
	 * Holds the cached child views of one cell. position records the row it was last bound to.
	 */
	static final class ViewHolder {
		TextView titleView;
		TextView descView;
		ImageView thumbView;
		RoundProgressBar progressView;
		int position;
	}
}
