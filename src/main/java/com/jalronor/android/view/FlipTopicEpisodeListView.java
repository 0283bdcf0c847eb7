package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.jalronor.android.R;
import com.jalronor.android.adapter.FlipTopicEpisodeAdapter;
import com.jalronor.android.model.VodPlayListHistory;
import com.jalronor.android.model.WebVideoPlayList;
import com.jalronor.android.view.widget.MRListView;

import java.util.ArrayList;

/**
 * Episode list beside the flip topic list: the items of one play list of the topic, through a
 * FlipTopicEpisodeAdapter. While ready, key moves of the selection are reported to the action
 * listener; selectedIndex follows the selected row.
 */
public class FlipTopicEpisodeListView extends MRListView {
	public boolean ready = false;
	public int selectedIndex = 0;
	private ActionListener actionListener = null;

	public FlipTopicEpisodeListView(Context context) {
		super(context);
	}

	public FlipTopicEpisodeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlipTopicEpisodeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (!isInEditMode()) {
			configure(getContext().getResources().getDimensionPixelSize(R.dimen.dp_84), null);
			listView.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					setSelectorVisible(hasFocus);
				}
			});
			setSelectorVisible(false);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int before = selectedPos;
		boolean handled = super.dispatchKeyEvent(event);
		if (selectedPos != before) {
			selectedIndex = selectedPos;
			if (ready && actionListener != null && event.getAction() == KeyEvent.ACTION_DOWN)
				actionListener.onAction(selectedPos > before ? ActionListener.ACTION_DOWN : ActionListener.ACTION_UP, selectedPos);
		}
		return handled;
	}

	public final void setActionListener(ActionListener listener) {
		this.actionListener = listener;
	}

	/**
	 * Shows the items of the play list at index of the topic.
	 */
	public final void setData(WebVideoPlayList playList, int index, ArrayList<VodPlayListHistory> history) {
		if (adapter instanceof FlipTopicEpisodeAdapter)
			((FlipTopicEpisodeAdapter) adapter).setData(playList, index, history);
		refreshSelector();
	}

	/**
	 * Brings the row under the selector slot, with a short scroll when animated.
	 */
	public final void scrollToItem(int position, boolean animate) {
		if (listView == null || position < 0 || position >= getCount())
			return;
		if (animate)
			listView.smoothScrollToPositionFromTop(position, selectorPos * itemHeight, 200);
		else
			listView.setSelectionFromTop(position, selectorPos * itemHeight);
	}

	public final void setShown(boolean shown, boolean animate) {
		int visibility = shown ? View.VISIBLE : View.GONE;
		if (getVisibility() == visibility)
			return;
		setVisibility(visibility);
		if (animate) {
			AlphaAnimation fade = shown ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
			fade.setDuration(200);
			startAnimation(fade);
		}
	}

	/**
	 * Hides the list and forgets the selection, for a topic list that shows another topic.
	 */
	public final void reset() {
		ready = false;
		selectedIndex = 0;
		setShown(false, false);
	}

	/**
	 * Redraws the rows, whose played and current marks may have changed.
	 */
	public final void refresh() {
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	public final void release() {
		if (adapter instanceof FlipTopicEpisodeAdapter)
			((FlipTopicEpisodeAdapter) adapter).release();
		actionListener = null;
	}

	/**
	 * Row of the selection within the shown play list.
	 */
	public final int getPosition() {
		return selectedPos;
	}

	/**
	 * Index of the shown play list within the topic.
	 */
	public final int getGroupIndex() {
		return adapter instanceof FlipTopicEpisodeAdapter ? ((FlipTopicEpisodeAdapter) adapter).getPosition() : 0;
	}

	@Override
	protected final void refreshSelector() {
		itemCount = getCount();
	}
}
