/*
 * A list row for one play item in the flip topic view, showing a title and, for web video items,
 * an episode description. bindItem fills in the texts, setContentAlpha fades them, and
 * setFocusedStyle and setNormalStyle switch their colours. Each of these skips any child view the
 * layout lacks.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.WebVideoPlayItem;
import com.jalronor.android.view.widget.MRTextView;

public class FlipTopicEpisodeItemView extends RelativeLayout {
	public FlipTopicEpisodeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlipTopicEpisodeItemView(Context context) {
		super(context);
	}

	public FlipTopicEpisodeItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Drops the bound item when the row leaves the window; the displayed texts stay as they were.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		playItem = null;
	}
	private PlayItem playItem;

	private  MRTextView titleText;
	private  MRTextView detailText;
	private View lineView;
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (!isInEditMode()) {
			titleText = (MRTextView) findViewById(R.id.TitleTextView);
			detailText = (MRTextView) findViewById(R.id.DetailTextView);
			lineView = findViewById(R.id.line);
		}
	}

	/**
	 * A null item is stored but leaves the texts from the previous binding on screen. Items that
	 * are not web video items set only the title, so detailText keeps whatever text and visibility
	 * it had before.
	 */
	public final void bindItem(PlayItem aplayItem) {
		playItem = aplayItem;
		if (playItem != null) {
			if (playItem instanceof WebVideoPlayItem) {
				WebVideoPlayItem videoItem = (WebVideoPlayItem) playItem;
				if (titleText != null) {
					titleText.setText(videoItem.getEpisodeTitle());
				}
				if (detailText != null) {
					if (!Utility.stringIsEmpty(videoItem.getEpisodeDesc())) {
						detailText.setText(videoItem.getEpisodeDesc());
						detailText.setVisibility(View.VISIBLE);
					} else {
						detailText.setVisibility(View.GONE);
					}
				}
			} else 
				if (titleText != null) {
					titleText.setText(playItem.getTitle());
				}
		}
	}

	public final void setContentAlpha(final float alpha) {
		// View.setAlpha exists from API 11. Older versions imitate it with a zero-length
		// AlphaAnimation whose fillAfter keeps the alpha applied after the animation ends.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			if (titleText != null) {
				titleText.setAlpha(alpha);
			} 
			if (detailText != null) {
				detailText.setAlpha(alpha);
			} 
		} else {
			AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, alpha);
			alphaAnimation.setDuration(0);
			alphaAnimation.setFillAfter(true);
			if (titleText != null) 
				titleText.startAnimation(alphaAnimation);
			if (detailText != null) 
				detailText.startAnimation(alphaAnimation);
		}
	}

	public final void setFocusedStyle()
	{
		if (titleText != null) 
			titleText.setTextColor(getResources().getColor(R.color.fliptopic_title_color));
		if (detailText != null) 
			detailText.setTextColor(getResources().getColor(R.color.fliptopic_desc_color));
	}

	public final void setNormalStyle()
	{
		if (titleText != null) 
			titleText.setTextColor(getResources().getColor(R.color.text_color));
		if (detailText != null) 
			detailText.setTextColor(getResources().getColor(R.color.color_white_alpha_alpha30));
	}
}
