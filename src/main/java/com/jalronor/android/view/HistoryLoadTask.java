/*
 * Loads the exercise history off the UI thread and pushes it into a LightExerciseHistoryView. run
 * reads every LightExerciseHistory row newest first, adds run count, steps, calories and duration
 * into the view's package-level total fields, and sums durations per local calendar day, keyed by
 * that day's midnight in milliseconds. It then posts one UI-thread update that fills the total
 * labels, the graph's daily values and the list rows, provided the view is still attached.
 */
package com.jalronor.android.view;

import android.view.View;

import com.belnovio.android.util.Utility;
import com.jalronor.android.database.LocalDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

final class HistoryLoadTask implements Runnable {
	final LightExerciseHistoryView view;
	HistoryLoadTask(LightExerciseHistoryView historyView) {
		this.view = historyView;
	}

	public final void run() {
		LocalDatabase dbManager = LocalDatabase.openNamed("webvideo.db");
		final HashMap<Long, Integer> values = new HashMap<Long, Integer>();
		if (dbManager != null) {
			final ArrayList<HashMap<String, Object>> list = dbManager.query("select * from LightExerciseHistory order by PlayTime desc");
			dbManager.close();
			if (list != null) {
				view.totalTimes = list.size();
				for (HashMap<String, Object> history : list) {
					view.totalSteps += Utility.parseInt(history.get("Times"));
					view.totalCalorie += Utility.parseFloat(history.get("Calorie"));
					int duration = Utility.parseInt(history.get("Duration")); 
					view.totalDuration += duration;
					int time = Utility.parseInt(history.get("PlayTime"));
					// PlayTime is in seconds, so it is scaled to milliseconds; the next line
					// rebuilds the date at local midnight so that all rows of one day share a key.
					Date dayTime = new Date(time * 1000L);
					dayTime = new Date(dayTime.getYear(), dayTime.getMonth(), dayTime.getDate());
					// Example: rows of 300 and 120 seconds on the same day leave one entry of 420.
					if (!values.containsKey(dayTime.getTime())) {
						values.put(dayTime.getTime(), duration);
					} else {
						values.put(dayTime.getTime(), values.get(dayTime.getTime()) + duration);
					}
				}
			}
			if (view.attached) {
				view.post(new Runnable() {
					@Override
					public void run() {
						// attached is checked again here because the view can be detached between
						// posting and running; either check drops the update.
						if (view.attached) {
							if (view.totalTimesText != null) {
								view.totalTimesText.setText(String.valueOf(view.totalTimes));
							}
							if (view.totalStepsText != null) {
								view.totalStepsText.setText(String.valueOf(view.totalSteps));
							}
							if (view.totalCalorieText != null) {
								view.totalCalorieText.setText(String.format("%.2f", view.totalCalorie));
							}
							// Example: a total of 3725 seconds gives hour 1 and minute 2; the hour
							// label and its unit are hidden when hour is 0.
							int hour = view.totalDuration / 3600;
							int minute = (view.totalDuration % 3600) / 60;
							if (view.totalDurationHourText != null && view.totalDurationHourUnitText != null) {
								view.totalDurationHourText.setVisibility(hour > 0 ? View.VISIBLE : View.GONE);
								view.totalDurationHourUnitText.setVisibility(hour > 0 ? View.VISIBLE : View.GONE);
								view.totalDurationHourText.setText(String.valueOf(hour));
							}
							if (view.totalDurationMinuteText != null) {
								view.totalDurationMinuteText.setText(String.valueOf(minute));
							}
							if (view.graphView != null) {
								view.graphView.setDailyValues(values);
							}
							if (view.historyListView != null) {
								view.historyListView.setHistoryData(list);
							}
						}
					}
				});
			}
		}
	}
}
