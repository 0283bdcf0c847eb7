/*
 * Screen that shows exercise totals, a daily graph and a history list. onFinishInflate binds the
 * child views and installs a list adapter. Attaching marks the view attached, restores the adapter
 * if a detach released it, starts HistoryLoadTask in the background and schedules graph alignment.
 * HistoryLoadTask writes the package-level total fields and posts the UI update, which it skips
 * once onDetachedFromWindow clears attached.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.adapter.LightExerciseHistoryAdapter;

public class LightExerciseHistoryView extends RelativeLayout {
	private View graphLayout;
	/**
	 * These package-level fields are read and written by HistoryLoadTask.
	 */
	LightExerciseGraphView graphView;
	LightExerciseHistoryListView historyListView;
	TextView totalTimesText;
	TextView totalStepsText;
	TextView totalCalorieText;
	TextView totalDurationHourText;
	TextView totalDurationHourUnitText;
	TextView totalDurationMinuteText;
	boolean attached = false;
	int totalTimes = 0;
	int totalSteps = 0;
	float totalCalorie = 0;
	int totalDuration = 0;
	private int graphTopMargin = 0;
	// Rounds the graph layout width to a multiple of 8 and sizes the graph view to 10/8 of it
	private Runnable alignGraphRunnable = new Runnable() {
		@Override
		public void run() {
			if (graphLayout != null && graphView != null) {
				int width = graphLayout.getWidth();
				// Before layout the width is 0, so the runnable retries every 50 ms until the
				// layout has a size.
				if (width <= 0) {
					postDelayed(alignGraphRunnable, 50);
				} else {
					// Example: width 1001 gives sub 1, a layout width of 1008 and a graph width of
					// 1260; a width already divisible by 8 is left as is.
					int sub = width % 8; 
					if (sub > 0) {
						width += 8;
						int viewWidth = width - sub;
						int newWidth = viewWidth * 10 / 8;
						graphLayout.getLayoutParams().width = viewWidth;
						graphView.getLayoutParams().width = newWidth;
					}
					// The recorded top margin is the base the graph focus listener shifts from;
					// while it is 0 the listener does nothing.
					graphTopMargin = ((LayoutParams) graphLayout.getLayoutParams()).topMargin;
				}
			}
		}
	};

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (isInEditMode())
			return;
		graphLayout = findViewById(R.id.GraphLayout);
		totalTimesText = (TextView) findViewById(R.id.TotalTimesTextView);
		totalStepsText = (TextView) findViewById(R.id.TotalStepsTextView);
		totalCalorieText = (TextView) findViewById(R.id.TotalCalorieTextView);
		totalDurationHourText = (TextView) findViewById(R.id.TotalDurationHourTextView);
		totalDurationHourUnitText = (TextView) findViewById(R.id.TotalDurationHourUnitTextView);
		totalDurationMinuteText = (TextView) findViewById(R.id.TotalDurationMinuteTextView);
		historyListView = (LightExerciseHistoryListView) findViewById(R.id.HistoryListView);
		graphView = (LightExerciseGraphView) findViewById(R.id.GraphView);

		historyListView.setAdapter(new LightExerciseHistoryAdapter());
		graphView.setCenterText((TextView) findViewById(R.id.CenterTextView));
		graphView.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focused, the graph layout sits at its recorded margin; unfocused, it is moved up
				// by dp_200.
				if (graphLayout != null && historyListView != null
						&& graphTopMargin != 0) {
					((LayoutParams) graphLayout.getLayoutParams()).topMargin = hasFocus ? graphTopMargin
							: graphTopMargin
									- getResources().getDimensionPixelOffset(
											R.dimen.dp_200);
				}
			}
		});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// attached is set before the load starts so the task's posted update is not dropped.
		attached = true;
		if (!isInEditMode()) {
			if (historyListView != null && historyListView.getAdapter() == null)
				historyListView.setAdapter(new LightExerciseHistoryAdapter());
			Utility.runInBackground(new HistoryLoadTask(this));
		}
		postDelayed(alignGraphRunnable, 50);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clearing attached stops a pending HistoryLoadTask update from touching the views.
		removeCallbacks(alignGraphRunnable);
		attached = false;
		if (historyListView != null) {
			historyListView.releaseAdapter();
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Returns true only when it requested focus for a graph that did not already have it.
	 */
	public final boolean focusGraph() {
		if (graphView != null && !graphView.isFocused()) {
			graphView.requestFocus();
			return true;
		}
		return false;
	}

	public LightExerciseHistoryView(Context context) {
		super(context);
	}

	public LightExerciseHistoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LightExerciseHistoryView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
}
