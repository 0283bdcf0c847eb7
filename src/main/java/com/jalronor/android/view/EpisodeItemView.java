/*
 * A grid item showing one episode: its title, an optional description, a corner badge, and a round
 * progress bar for how far it has been played. Child views are looked up once in onFinishInflate.
 * setWebVideoItem fills in the text, and setPlayHistory sets the badge and the progress. Each of
 * them skips any child view the layout lacks.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.model.WebPlayHistory;
import com.jalronor.android.model.WebVideoItem;
import com.jalronor.android.view.widget.MoliGridItemView;

public class EpisodeItemView extends MoliGridItemView {
	public EpisodeItemView(Context context) {
		super(context);
	}

	public EpisodeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EpisodeItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private ImageView thumbImage;
	private ImageView angleImage;
	private TextView titleText;
	private TextView descText;
	private RoundProgressBar progressBar;
	private WebVideoItem webVideoItem;
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (!isInEditMode()) {
			thumbImage = (ImageView) findViewById(R.id.EpisodeThumbImageView);
			angleImage = (ImageView) findViewById(R.id.EpisodeAngleImageView);
			titleText = (TextView) findViewById(R.id.EpisodeTitleTextView);
			descText = (TextView) findViewById(R.id.EpisodeDescTextView);
			progressBar = (RoundProgressBar) findViewById(R.id.EpisodePlayProgressBar);
		}
	}
	
	public final ImageView getThumbImage() {
		return thumbImage;
	}
	
	public final WebVideoItem getWebVideoItem() {
		return webVideoItem;
	}
	
	/**
	 * Ignores null and the instance already bound, compared by reference, so passing the same
	 * object again after changing its fields does not refresh the text. An empty description hides
	 * descText rather than leaving a blank line.
	 */
	public final void setWebVideoItem(WebVideoItem webVideoItem) {
		if (webVideoItem==null || this.webVideoItem == webVideoItem)
			return;
		
		this.webVideoItem = webVideoItem;
		if (titleText != null) {
			titleText.setText(Utility.checkNullString(this.webVideoItem.title));
		}
		if (descText != null) {
			if (Utility.stringIsEmpty(webVideoItem.desc)) {
				descText.setVisibility(View.GONE);
			} else {
				descText.setText(webVideoItem.desc);
				descText.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Only one badge shows, chosen in the order last played, then last updated, then pay required;
	 * with all three false the badge is hidden. The progress bar shows the history's play percent,
	 * or is hidden when history is null.
	 */
	public final void setPlayHistory(WebPlayHistory history, boolean isLastPlay, boolean isLastUpdate, boolean needPayForPlay) {
		if (angleImage != null) {
			if (isLastPlay) {
				angleImage.setImageResource(R.drawable.icon_lastplay);
				angleImage.setVisibility(VISIBLE);
			} else if (isLastUpdate) {
				angleImage.setImageResource(R.drawable.icon_lastupdate);
				angleImage.setVisibility(VISIBLE);
			} else if (needPayForPlay) {
				angleImage.setImageResource(R.drawable.icon_cibnvip);
				angleImage.setVisibility(VISIBLE);
			} else {
				angleImage.setVisibility(GONE);
			}
		}
		if (progressBar != null) {
			if (history != null) {
				progressBar.setVisibility(VISIBLE);
				progressBar.setShown(true);
				progressBar.setProgress(history.getPlayPercent());
			} else {
				progressBar.setShown(false);
				progressBar.setVisibility(GONE);
			}
		}
	}
}
