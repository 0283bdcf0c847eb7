/*
 * Schedules a repeating alarm that starts LogPollingService with the upload URL and GUID, after
 * putting Logger and LogUpload into upload mode so that log calls are also written under
 * /youkutv/uploadlog on external storage. A shared-preference flag records a start through the
 * three-argument overload. stopLogUploadService acts only when that flag is true: it cancels the
 * alarm, stops the service, turns upload mode off and deletes the whole /youkutv directory.
 */
package com.youku.logger.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.youku.logger.service.LogPollingService;

public class LogUploadUtils {
	private static final String UPLOAD_SERVICR_FLAG = "upload_servicr_flag";

	public static void startLogUploadService(Context ctx, int uploadTime,
			String uploadUrl, String uploadGuid) {

		Logger.setDebug2UploadMode(true);

		LogUpload.init(Environment.getExternalStorageDirectory().getPath() + "/youkutv/uploadlog", "log");
		LogUpload.setLog2Upload(true);

		// uploadTime is in minutes: 5 becomes 300 seconds here and 300000 ms as the alarm
		// interval.
		startPollingService(ctx, uploadTime * 60, LogPollingService.class,
				"com.youku.service.LogPollingService", uploadUrl, uploadGuid);
	}

	public static void startLogUploadService(Context ctx, int uploadTime,
			String uploadUrl) {
		startLogUploadService(ctx, uploadTime, uploadUrl, "");
		// Only this overload sets the flag, so a service started through the four-argument
		// overload is never stopped by stopLogUploadService.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit()
				.putBoolean(UPLOAD_SERVICR_FLAG, true).commit();
	}

	public static void stopLogUploadService(Context ctx) {

		if (PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(
				UPLOAD_SERVICR_FLAG, false)) {
			stopPollingService(ctx, LogPollingService.class,
					"com.youku.service.LogPollingService");

			Logger.setDebug2UploadMode(false);
			PreferenceManager.getDefaultSharedPreferences(ctx).edit()
					.putLong("last_file_size", 0L).commit();
			FileUtils.deleteDirectory(Environment
					.getExternalStorageDirectory() + "/youkutv");
			
			PreferenceManager.getDefaultSharedPreferences(ctx).edit()
					.putBoolean(UPLOAD_SERVICR_FLAG, false).commit();
		}

	}

	public static void startPollingService(Context context, int seconds,
			Class<?> cls, String action, String uploadUrl, String uploadGuid) {

		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		intent.putExtra("log_upload_url", uploadUrl);
		intent.putExtra("log_upload_guid", uploadGuid);

		PendingIntent pendingIntent = PendingIntent.getService(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		long triggerTime = SystemClock.elapsedRealtime() + (10 * 1000L);
		// The first run comes 10 seconds from now on the elapsed-realtime clock, which does not
		// wake a sleeping device. seconds * 1000 is int arithmetic, so intervals above 2147483
		// seconds overflow.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME, triggerTime,
				seconds * 1000, pendingIntent);

	}

	public static void stopPollingService(Context context, Class<?> cls,
			String action) {

		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(context, cls);
		intent.setAction(action);

		// The component, action and request code 0 match those in startPollingService, and extras
		// are ignored when pending intents are matched, so cancel finds the alarm set there.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		am.cancel(pendingIntent);
		context.stopService(intent);
	}
}
