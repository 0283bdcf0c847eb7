/*
 * Fills one grid cell from either a WebVideo or a TopicItem, setting its title, an optional
 * description line and a corner badge. onFinishInflate looks up the four child views once. setItem
 * later writes the item's fields into them, so calling setItem before inflation finishes only
 * stores the item. Both item types use the same badge rule: the "new" icon comes first, then a
 * definition icon from AppHelper if one exists, and otherwise the badge is hidden.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnovio.android.util.Utility;
import com.jalronor.android.AppHelper;
import com.jalronor.android.R;
import com.jalronor.android.model.TopicItem;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.view.widget.MoliGridItemView;

public class WebVideoItemView extends MoliGridItemView{
	
	private ImageView thumbImage;
	private ImageView angleImage;
	private TextView titleView;
	private TextView descView;
	/**
	 * Holds the last non-null object given to setItem. An object that is neither a WebVideo nor a
	 * TopicItem is stored but leaves the views as they were.
	 */
	private Object item;
	
	public WebVideoItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WebVideoItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public WebVideoItemView(Context context) {
		super(context);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// In the layout editor the children are not looked up, so these fields stay null and every
		// view update in setItem is skipped.
		if(!this.isInEditMode()){
			thumbImage = (ImageView)this.findViewById(R.id.WebVideoThumbImageView);
			angleImage = (ImageView)this.findViewById(R.id.WebVideoAngleImageView);
			titleView = (TextView)this.findViewById(R.id.WebVideoTitleTextView);
			descView = (TextView)this.findViewById(R.id.WebVideoDescTextView);
		}
	}

	public final ImageView getThumbImage() {
		return thumbImage;
	}

	public final Object getItem() {
		return item;
	}

	public final void setItem(Object item) {
		// Null and the very same instance are ignored. A distinct object with equal content still
		// redraws the cell.
		if(item != null && this.item != item){
			this.item = item;
			if(this.item instanceof WebVideo){
				WebVideo webVideo = (WebVideo) this.item;
				if(titleView != null){
					// A non-empty keyIndex makes the title come from getNameSpannableString
					// instead of the plain name.
					if(webVideo.keyIndex != null && webVideo.keyIndex.length > 0){
						titleView.setText(webVideo.getNameSpannableString(getContext()));
					}else {
						titleView.setText(webVideo.name);
					}
				}
				if(descView != null){
					if(Utility.stringIsEmpty(webVideo.label)){
						descView.setVisibility(View.GONE);
					}else {
						descView.setVisibility(View.VISIBLE);
						descView.setText(webVideo.label);
					}
				}
				if(angleImage != null){
					if(webVideo.isNew) {
						angleImage.setVisibility(View.VISIBLE);
						angleImage.setImageResource(R.drawable.icon_new);
					}else {
						// A result of 0 or below means there is no icon for this definition, so
						// the badge is hidden.
						int resource = AppHelper.getDefinitionIcon(webVideo.videoDefinition);
						if(resource > 0){
							angleImage.setVisibility(View.VISIBLE);
							angleImage.setImageResource(resource);
						}else {
							angleImage.setVisibility(View.GONE);
						}
					}
				}
			}else if (this.item instanceof TopicItem){
				if(titleView != null) {
					titleView.setText(((TopicItem)item).name);
				}
				if(descView != null){
					if(Utility.stringIsEmpty(((TopicItem)item).desc)){
						descView.setVisibility(View.GONE);
					}else {
						descView.setVisibility(View.VISIBLE);
						descView.setText(((TopicItem)item).desc);
					}
				}
				if(angleImage != null){
					if(((TopicItem)item).isNew) {
						angleImage.setVisibility(View.VISIBLE);
						angleImage.setImageResource(R.drawable.icon_new);
					}else {
						int resource = AppHelper.getDefinitionIcon(((TopicItem)item).videoDefinition);
						if(resource > 0){
							angleImage.setVisibility(View.VISIBLE);
							angleImage.setImageResource(resource);
						}else {
							angleImage.setVisibility(View.GONE);
						}
					}
				}
			}
		}
	}

}
