/*
 * Records light exercise sessions. The insert runs on a background thread, writes one row to the
 * LightExerciseHistory table in the local "webvideo.db" database, and then uploads the same
 * parameters to the sports service for the current user. The read and clear methods open the same
 * database synchronously, run one statement and close it again, so nothing stays open between
 * calls.
 */
package com.jalronor.android.model;

import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;
import com.jalronor.android.WeixinUserInfo;
import com.jalronor.android.app.TvAppContext;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.database.LocalDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvokeMethod {
	
	public static void insertLightExerciseHistory(final Map<String, Object> params) {
		Utility.runInBackgroundAsync(new Runnable() {
			@Override
			public void run() {
				// Nothing is written or sent when params is null; this is checked on the
				// background thread.
				if (params == null)
					return;
				if (Utility.getCurrentContext() != null) {
					AnalyticsHelper.onEvent(Utility.getCurrentContext(), "InsertLightExerciseHistory");
				}
				LocalDatabase lightExerciseDb = LocalDatabase.openNamed("webvideo.db");
            	if (lightExerciseDb == null) {
            		return;
            	}
        		try {
        			String lightExerciseTitle = (String)params.get("LightExerciseTitle");
    				// Single quotes are doubled because the values are placed inside single-quoted
    				// literals in the SQL text built below.
    				lightExerciseTitle = Utility.stringIsEmpty(lightExerciseTitle) ? "" : lightExerciseTitle.replace("'", "''");
    				// The map must hold Integer values for the id, Duration, Times and PlayTime
    				// and a Float for Calorie. A missing or differently typed value throws while
    				// unboxing, and the row is then skipped without notice.
    				int lightExerciseId = (Integer)params.get("LightExerciseId");
    				String trace = (String)params.get("Trace");
    				if (trace != null)
    					trace = trace.replace("'", "''");
    				int duration = (Integer)params.get("Duration");
    				int times = (Integer)params.get("Times");
    				float calorie = (Float)params.get("Calorie");
    				int playTime = (Integer)params.get("PlayTime");
            		String sql = String.format("insert into LightExerciseHistory(LightExerciseId, LightExerciseTitle, Trace, Duration, Times, Calorie, PlayTime) values (%1$d, '%2$s', '%3$s', %4$d, %5$d, %6$f, %7$d)",
            				lightExerciseId, lightExerciseTitle, trace, duration, times, calorie, playTime);
        			lightExerciseDb.executeNonQuery(sql);
        			// The flag is set only after the insert returns without an exception.
        			TvAppContext.hasLightExerciseHistory = true;
        		} catch (Exception e) {
        		}
        		// The close sits after the try, so the database is closed whether or not the
        		// insert failed.
        		lightExerciseDb.close();

        		//上传到服务器
        		try {
	        		JSONArray jsonArray = new JSONArray();
	        		// The upload is built from the original params, so quotes are not doubled
	        		// here.
	        		JSONObject json = JsonUtil.toJSONObject(params);
	                jsonArray.put(json);
	                Utility.LogD("Debug", json.toString());
	                // The server receives a JSON array holding this one record, posted
	                // synchronously on this background thread. Any failure is reported through
	                // AnalyticsHelper and does not undo the local row.
	                byte[] data = jsonArray.toString().getBytes();
        			HttpRequest.syncPost(AppSettings.buildSportsUrl(WeixinUserInfo.getSessionId(), WeixinUserInfo.getUserId()), data);
	        	} catch (Throwable e) {
					AnalyticsHelper.reportError(Utility.getContext(), e);
				}
			}
		});
	}
	
	public static ArrayList<HashMap<String, Object>> getLightExerciseHistory() {
		LocalDatabase lightExerciseDb = LocalDatabase.openNamed("webvideo.db");
		if (lightExerciseDb == null) {
			return null;
		}
		// Returns the newest sessions first, or null when the database cannot be opened.
		String sql = "select * from LightExerciseHistory order by PlayTime desc";
		ArrayList<HashMap<String, Object>> lightExerciseHistory = lightExerciseDb.query(sql);
		lightExerciseDb.close();
		return lightExerciseHistory;
	}
	
	public static void clearLightExerciseHistory() {
		LocalDatabase lightExerciseDb = LocalDatabase.openNamed("webvideo.db");
		if (lightExerciseDb == null) {
			return;
		}
		// Removes every row; nothing is sent to the server.
		String sql = "delete from LightExerciseHistory";
		lightExerciseDb.executeNonQuery(sql);
		lightExerciseDb.close();
	}
	public static JSONObject toJSONObject(HashMap<String, Object> params) {
		JSONObject json = new JSONObject();
		try {
			// Copies the seven history fields. JSONObject.put with a null value removes the key,
			// so absent entries are left out, and a JSONException makes the method return null.
			json.put("LightExerciseId", params.get("LightExerciseId"));
			json.put("LightExerciseTitle", params.get("LightExerciseTitle"));
			json.put("Trace", params.get("Trace"));
			json.put("Times", params.get("Times"));
			json.put("Calorie", params.get("Calorie"));
			json.put("Duration", params.get("Duration"));
			json.put("PlayTime", params.get("PlayTime"));
		} catch (JSONException e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}
}
