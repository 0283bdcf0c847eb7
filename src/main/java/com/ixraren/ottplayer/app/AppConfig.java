package com.ixraren.ottplayer.app;

import android.content.Context;

import java.io.File;

/**
 * The OTT player's configuration: the app's settings (config, set by OTTPlayerManager.setAppConfig)
 * and the player's folders under the app's files (getInstance).
 */
public class AppConfig {
	public static UserAppConfig config = new UserAppConfig();

	private static AppConfig sInstance;

	/** Folder of the player's own files (logs of the logcat helper, app logs). */
	public final String APP_PLAYER_DIR;
	/** Folder of the player's log files sent with feedback. */
	public final String APP_LOG_DIR;

	private AppConfig(Context context) {
		File player = new File(context.getFilesDir(), "ottplayer");
		File log = new File(player, "log");
		log.mkdirs();
		APP_PLAYER_DIR = player.getAbsolutePath();
		APP_LOG_DIR = log.getAbsolutePath();
	}

	public static synchronized AppConfig getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AppConfig(context.getApplicationContext());
		}
		return sInstance;
	}
}
