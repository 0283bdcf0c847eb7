/*
 * A search result row that shows a play list's title, author, description and thumbnail, with a
 * divider that can be hidden. Views are found once at inflation, and bindData fills them for each
 * position.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovio.android.util.CacheManager;
import com.belnovio.android.util.MRImageLoader;
import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.model.WebVideoPlayList;

public class FlipTopicTagResultItemView extends RelativeLayout {
	
	private ImageView thumbnailView = null;
	private TextView titleView = null;
	private TextView authorView = null;
	private TextView descView = null;
	private View divider = null;

	public FlipTopicTagResultItemView(Context context) {
		super(context);
	}

	public FlipTopicTagResultItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlipTopicTagResultItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Outside edit mode only, so in the layout editor the fields stay null.
		if (!isInEditMode()) {
			thumbnailView = (ImageView) findViewById(R.id.DetailItemImg);
			titleView = (TextView) findViewById(R.id.DetailItemTitle);
			authorView = (TextView) findViewById(R.id.DetailItemAuthor);
			descView = (TextView) findViewById(R.id.DetailItemDesc);
			divider = findViewById(R.id.line);
		}
	}
	
	public final void bindData(WebVideoPlayList data, int position) {
		// Null data leaves the row as it was last bound.
		if (data != null) {
			titleView.setText(data.getTitle());
			authorView.setText(data.getAuthor());
			descView.setText(data.getDesc());
			
			if (!Utility.stringIsEmpty(data.getThumbnail())) {
				// The tag joins the thumbnail URL and the position, for example url plus "3" for
				// row 3, so rows sharing a URL still get different tags.
				thumbnailView.setTag(data.getThumbnail() + position);
				MRImageLoader.getImageLoader().setImage(this, thumbnailView,
						data.getThumbnail(), CacheManager.getCacheFile(data.getThumbnail(), CacheManager.CacheDataType.Image),
						position, android.R.color.transparent, false);
			} else {
				// With no thumbnail, the tag becomes just the position and the image is set to
				// transparent, so a reused row does not keep an earlier picture.
				thumbnailView.setTag(String.valueOf(position));
				thumbnailView.setImageResource(android.R.color.transparent);
			}
		}
	}
	
	public final void setDividerVisible(boolean visible) {
		// A layout without the divider makes this a no-op.
		if (divider != null)
			divider.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
