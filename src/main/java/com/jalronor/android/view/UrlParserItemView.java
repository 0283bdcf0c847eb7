/*
 * Shows one UrlParserItem as a row. bindItem stores the item, copies its site name and image
 * resource into the child views, then resets the name to enabled and not selected.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalronor.android.R;
import com.jalronor.android.model.UrlParserItem;

/**
 * Row view for one URL parser site; child views are looked up after inflation and again on attach,
 * and stay null in edit mode or while detached, so every setter checks for null.
 */
public class UrlParserItemView extends LinearLayout{
	/**
	 * Last non-null item passed to bindItem. getItem returns null until the first bind.
	 */
	private UrlParserItem item;
	private ImageView siteImage;
	private TextView siteName;
	public final UrlParserItem getItem(){
		return this.item;
	}
	
	public UrlParserItemView(Context context) {
		super(context);
	}

	public UrlParserItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UrlParserItemView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (isInEditMode())
			return;
		siteImage=(ImageView)findViewById(R.id.siteImg);
		siteName=(TextView)findViewById(R.id.siteName);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isInEditMode())
			return;
		// This repeats the lookup from onFinishInflate because onDetachedFromWindow clears both
		// fields. Reattaching finds the views again but does not reapply the stored item.
		siteImage=(ImageView)findViewById(R.id.siteImg);
		siteName=(TextView)findViewById(R.id.siteName);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		siteImage=null;
		siteName =null;
	}
	
	/**
	 * A null item is ignored, so the previous item and the view contents stay as they were. If the
	 * row is detached, only the item field is updated.
	 */
	public final void bindItem(UrlParserItem item){
		if(item==null)
			return;
		this.item=item;
		if(this.siteName!=null){
			siteName .setText(item.getSiteName());
		}
		if(siteImage!=null){
			siteImage.setImageResource(item.getSourceSiteImgId());
		}
		// Resetting both flags stops a reused row from keeping the enabled or selected state of
		// its previous item.
		setNameEnabled(true);
		setNameSelected(false);
	}
	
	public final void setNameEnabled(boolean enabled){
		if(this.siteName!=null){
			this.siteName.setEnabled(enabled);
		}
	}
	
	public final void setNameSelected(boolean selected){
		if(this.siteName!=null){
			this.siteName.setSelected(selected);
		}
	}
	
}
