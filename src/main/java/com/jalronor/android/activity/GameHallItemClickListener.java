package com.jalronor.android.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * A click on a game of the grid launches it.
 */
final class GameHallItemClickListener implements AdapterView.OnItemClickListener {
	private final GameHallActivity activity;

	GameHallItemClickListener(GameHallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.launchGameAt(position);
	}
}
