package com.jalronor.android.statistic;

import android.content.Context;

import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.Utility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Counts a video view of a Funshion video after its parser found the video: the parser's values
 * (page url, config, media, video and hash ids) go to the app's analytics as one "Funsion_VV" event.
 */
public class FunsionStatistic {
	private final Context context;
	private final HashMap<String, String> params = new HashMap<String, String>();

	public FunsionStatistic(Context context, Map params) {
		this.context = context;
		if (params != null) {
			Iterator iterator = params.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				this.params.put(String.valueOf(entry.getKey()), Utility.checkNullString(entry.getValue() == null ? null : String.valueOf(entry.getValue())));
			}
		}
	}

	public void vvReport() {
		if (context != null && !params.isEmpty()) {
			AnalyticsHelper.onEvent(context, "Funsion_VV", params);
		}
	}
}
