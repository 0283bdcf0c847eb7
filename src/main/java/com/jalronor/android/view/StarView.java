/*
 * Shows one Star as a selectable tile. After inflation it finds its thumbnail, title and inner
 * layout children and installs a click handler. setStar stores the Star as the view's tag and
 * shows its name, and a click reads that tag back to open StarInfoActivity with the star's id,
 * name and icon as extras. setSelected animates the whole view up to the ratio of its own size to
 * its inner layout's size, and back to 1 when deselected. Detaching drops the child references and
 * removes every child.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalronor.android.R;
import com.jalronor.android.activity.StarInfoActivity;
import com.jalronor.android.model.Star;
import com.jalronor.android.view.widget.MRTextView;

public class StarView extends RelativeLayout {
	
	private ImageView thumbnail = null;
	private MRTextView titleView = null;
	private RelativeLayout innerLayout = null;
	
	public StarView(Context context) {
		super(context);
	}
	
	public StarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public StarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// In the layout editor the child lookups and the click handler are skipped.
		if (this.isInEditMode()) return;
		
		{
			thumbnail = (ImageView)findViewById(R.id.star_thumbnail);
			titleView = (MRTextView)findViewById(R.id.star_title);
			innerLayout = (RelativeLayout)findViewById(R.id.starview_inner_layout);
		}
		
		this.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				if (null == v) return;
				// The tag is the click's only data source, so until setStar has run with a
				// non-null Star the click does nothing.
				if (!(v.getTag() instanceof Star)) return;
				
				Context context = getContext();
				
				Star star = (Star)v.getTag();
				
				Intent intent = new Intent(context, StarInfoActivity.class);
				intent.putExtra("starId", star.id);
				intent.putExtra("starName", star.name);
				intent.putExtra("imageUrl", star.icon);
				context.startActivity(intent);
            }
		});
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	public final ImageView getThumbnail() {
		return thumbnail;
	}
	
	public final void setStar(Star star) {
		// A null star leaves the previous tag and title as they were.
		if (null == star)
			return;
		
		setTag(star);
		if (null != titleView) {
			titleView.setText(star.name);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		
		this.clearAnimation();
		// Once these are null, setStar no longer updates the title and setSelected can no longer
		// measure the inner layout.
		this.thumbnail = null;
		this.titleView = null;
		this.innerLayout = null;
		this.removeAllViews();
		
		super.onDetachedFromWindow();
	}
	
	/**
	 * Zero means "not yet computed". Both factors are worked out once, on the first setSelected
	 * call that can measure them, and then kept.
	 */
	private float scaleXFactor = 0;
	private float scaleYFactor = 0;
	@Override
	public void setSelected(boolean selected) {
		
		clearAnimation();
		super.setSelected(selected);
		
		// Example: this view is 221 px wide and the inner layout 200 px, so scaleX = 221 / 200 =
		// 1.105. If the inner layout has not been laid out yet, its size is 0 and the factor stays
		// 0.
		if ((scaleXFactor == 0 || scaleYFactor == 0) && innerLayout != null) {
			float newWidth = innerLayout.getWidth();
			float newHeight = innerLayout.getHeight();
			if (newWidth != 0) {
				scaleXFactor = (float)this.getWidth() / newWidth;
			} 
			if (newHeight != 0) {
				scaleYFactor = (float)this.getHeight() / newHeight;
			}
		}
		// The fixed fallback makes both factors non-zero, so a factor set this way is never
		// recomputed.
		if (scaleXFactor == 0) {
			scaleXFactor = 1.106f;
		}
		if (scaleYFactor == 0) {
			scaleYFactor = 1.106f;
		}
		
		ViewPropertyAnimator anim = animate();
		anim.setDuration(50);
		if (selected) {
			anim.scaleX(scaleXFactor);
			anim.scaleY(scaleYFactor);
		} else {
			anim.scaleX(1f);
			anim.scaleY(1f);
		}
		anim.start();
	}
}
