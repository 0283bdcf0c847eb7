package com.jalronor.android.adapter;

import com.jalronor.android.model.PlayList;

/**
 * Choices made in the flip topic list: onSelected when the user picks a play list row;
 * onCompleted when a row is to be played.
 */
public interface FlipTopicItemListener {
	void onSelected(PlayList playList, int index);

	void onCompleted(PlayList playList, int index);
}
