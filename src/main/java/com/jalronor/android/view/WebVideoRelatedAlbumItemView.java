/*
 * Grid cell that displays one related album item: a title, an optional description and author, and
 * a corner badge. Views are looked up once after inflation, and setItem fills them for TopicItem
 * objects. setItem does not set the thumbnail; it is reachable through getThumbImage.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.AppHelper;
import com.jalronor.android.model.TopicItem;
import com.jalronor.android.view.widget.MRTextView;
import com.jalronor.android.view.widget.MoliGridItemView;

public class WebVideoRelatedAlbumItemView extends MoliGridItemView {

	public WebVideoRelatedAlbumItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public WebVideoRelatedAlbumItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebVideoRelatedAlbumItemView(Context context) {
		super(context);
	}

	private ImageView thumbImage;
	private ImageView angleImage;
	private View descBackground;
	private MRTextView authorTag;
	private MRTextView authorName;
	private MRTextView descText;
	private MRTextView titleText;
	
	@Override
	protected void onFinishInflate() {
		// Views are looked up before super.onFinishInflate runs. In edit mode they all stay null,
		// and the null checks in setItem skip them.
		if (!isInEditMode()) {
			thumbImage = (ImageView) findViewById(R.id.WebVideoThumbImageView);
			angleImage = (ImageView) findViewById(R.id.WebVideoAngleImageView);
			descBackground = findViewById(R.id.WebVideoDescBgView);
			authorTag = (MRTextView) findViewById(R.id.WebVideoAutorTag);
			// The author label text is set once here; setItem only toggles its visibility.
			authorTag.setText(R.string.fliptopic_author);
			authorName = (MRTextView) findViewById(R.id.WebVideoAutorName);
			descText = (MRTextView) findViewById(R.id.WebVideoDescTextView);
			titleText = (MRTextView) findViewById(R.id.WebVideoTitleTextView);
		}
		super.onFinishInflate();
	}

	public final ImageView getThumbImage() {
		return thumbImage;
	}

	/**
	 * Object last passed to setItem. Any type is kept, but only a TopicItem is displayed.
	 */
	private Object item;

	public final Object getItem() {
		return item;
	}

	public final void setItem(Object item) {
		// Null and the same instance are ignored, so rebinding an unchanged item does no work.
		if (item != null && this.item != item) {
			this.item = item;
			if (this.item instanceof TopicItem) {
				if (titleText != null)
					titleText.setText(((TopicItem) this.item).name);
				if (descText != null) {
					if (Utility.stringIsEmpty(((TopicItem) this.item).albumDesc)) {
						descText.setVisibility(View.GONE);
					} else {
						descText.setVisibility(View.VISIBLE);
						descText.setText(((TopicItem) this.item).albumDesc);
					}
				}
				if (authorName != null) {
					if (Utility.stringIsEmpty(((TopicItem) this.item).author)) {
						authorTag.setVisibility(View.GONE);
						authorName.setVisibility(View.GONE);
					} else {
						authorTag.setVisibility(View.VISIBLE);
						authorName.setVisibility(View.VISIBLE);
						authorName.setText(((TopicItem) this.item).author);
					}
				}
				if (descBackground != null) {
					// The description backdrop is shown when either the description or the author
					// row is visible.
					if (descText.getVisibility() == View.VISIBLE || authorTag.getVisibility() == View.VISIBLE) {
						descBackground.setVisibility(View.VISIBLE);
					} else {
						descBackground.setVisibility(View.GONE);
					}
				}
				if (angleImage != null) {
					// The new badge takes priority over the definition icon. A definition resource
					// id of zero or less hides the badge.
					if (((TopicItem) this.item).isNew) {
						angleImage.setVisibility(View.VISIBLE);
						angleImage.setImageResource(R.drawable.icon_new);
					} else {
						int resId = AppHelper.getDefinitionIcon(((TopicItem) this.item).videoDefinition);
						if (resId > 0) {
							angleImage.setVisibility(View.VISIBLE);
							angleImage.setImageResource(resId);
						} else {
							angleImage.setVisibility(View.GONE);
						}
					}
				}
			}
		}
	}
}
