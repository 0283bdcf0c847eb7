package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.model.PlayList;

/**
 * Row for one play list of the flip topic list: its title and description. FlipTopicAdapter dims
 * played rows through the row's alpha and marks the playing one, whose title takes the highlight
 * colour.
 */
public class FlipTopicItemView extends RelativeLayout {
	private TextView titleText;
	private TextView detailText;
	private View lineView;

	public FlipTopicItemView(Context context) {
		super(context);
	}

	public FlipTopicItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlipTopicItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (!isInEditMode()) {
			titleText = (TextView) findViewById(R.id.TitleTextView);
			detailText = (TextView) findViewById(R.id.DetailTextView);
			lineView = findViewById(R.id.line);
		}
	}

	/**
	 * The row's position is kept as its tag; an empty description hides the second line.
	 */
	public final void setPlayList(PlayList playList, int position) {
		setTag(Integer.valueOf(position));
		if (titleText != null)
			titleText.setText(playList.getTitle());
		if (detailText != null) {
			String desc = playList.getDesc();
			detailText.setText(desc);
			detailText.setVisibility(Utility.stringIsEmpty(desc) ? View.GONE : View.VISIBLE);
		}
	}

	public final void setDividerVisible(boolean visible) {
		if (lineView != null)
			lineView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Sets the alpha of the whole row, which FlipTopicListView reads back to tell dimmed rows.
	 */
	public final void setContentAlpha(float alpha) {
		setAlpha(alpha);
	}

	public final void showPlayingState() {
		if (titleText != null)
			titleText.setTextColor(getResources().getColor(R.color.fliptopic_title_color));
	}

	public final void clearPlayingState() {
		if (titleText != null)
			titleText.setTextColor(getResources().getColor(R.color.text_color));
	}
}
