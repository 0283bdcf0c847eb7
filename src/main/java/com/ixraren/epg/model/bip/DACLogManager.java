/*
 * Sends the app start and end logs, each on its own background thread. processStartApp and
 * processConnectionChange send the start log only when connected and when the LogConfig flags show
 * it is neither being uploaded nor already uploaded. The connection-change path therefore retries
 * a start log that could not go out earlier. processEndApp sends the end log in the same way, and
 * uploadlog builds either log from the shared LogFactory and hands the URL to CommonUploadLog.
 */
package com.ixraren.epg.model.bip;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.ixraren.epg.model.bip.entity.LogType;
import com.ixraren.epg.model.bip.log.EndLog;
import com.ixraren.epg.model.bip.log.StartLog;
import com.ixraren.epg.model.bip.model.LogFactory;
import com.ixraren.epg.model.bip.uploadlog.CommonUploadLog;
import com.ixraren.epg.model.bip.uploadlog.IUploadLog;
import com.ixraren.epg.model.bip.utils.LogConfig;
import com.ixraren.epg.utils.NetWorkUtil;
import com.ixraren.epg.way.WayPreference;

public class DACLogManager {
	private static DACLogManager sInstance = null;

	/**
	 * This class never assigns this field; callers set it before any upload, since uploadlog
	 * passes it to the factory, the preferences and the uploader.
	 */
	public static Context sContext = null;
	private static LogFactory sLogFactory;
	private final static String TAG = "Gank";
	private static Handler sHandler = null;

	private DACLogManager() {
		sLogFactory = LogFactory.getInstance();
		// A no-argument Handler binds to the Looper of the constructing thread, so the first
		// getInstance() call must come from a thread that has one, such as the main thread.
		sHandler = new Handler();

	}

	public synchronized static DACLogManager getInstance() {
		if (sInstance == null) {
			sInstance = new DACLogManager();
		}
		return sInstance;
	}

	public void processStartApp() {
		LogConfig.isNetConnecting = NetWorkUtil.isConnected();

		if (!LogConfig.isUploadingStartLog && !LogConfig.isUploadStartLog
				&& LogConfig.isNetConnecting) {
			// Set before the thread starts, so a second call arriving during the upload sees the
			// flag and does not send a duplicate.
			LogConfig.isUploadingStartLog = true;
			uploadlog(LogType.start.ordinal());
			Log.v(TAG, "--Net OK!--Begin Send StartLog ---1!");
		}

	}

	public void processEndApp() {
		LogConfig.isNetConnecting = NetWorkUtil.isConnected();

		if (!LogConfig.isUploadingEndLog && !LogConfig.isUploadingEndLog
				&& LogConfig.isNetConnecting) {
			LogConfig.isUploadingEndLog = true;
			uploadlog(LogType.end.ordinal());
			Log.v(TAG, "--Net OK!--Begin Send StartLog ---1!");
		}

	}

	public void processConnectionChange() {
		LogConfig.isNetConnecting = NetWorkUtil.isConnected();

		if (!LogConfig.isUploadingStartLog && !LogConfig.isUploadStartLog
				&& LogConfig.isNetConnecting) {
			LogConfig.isUploadingStartLog = true;
			uploadlog(LogType.start.ordinal());
			Log.v(TAG, "--Net OK!--Begin Send StartLog ---2!");
		}

	}

	/**
	 * logType is an ordinal of LogType. Any value other than start or end leaves url null, so
	 * nothing is sent.
	 */
	private void uploadlog(final int logType) {

		new Thread() {
			String url = null;
			private LogType type = null;

			public void run() {
				if (logType == LogType.start.ordinal()) {
					Log.i(TAG, "Start Init and Upload");
					sLogFactory.generateStartLog(sContext);
					StartLog startLog = new StartLog(LogType.start, sLogFactory);
					int usermode = WayPreference.getUserType(sContext);
					startLog.mUsermode = usermode;
					url = startLog.generateLog();
					type = LogType.start;
				} else if (logType == LogType.end.ordinal()) {

					Log.i(TAG, "End Init and Upload");
					sLogFactory.generateEndLog(sContext);
					EndLog endLog = new EndLog(LogType.end, sLogFactory);
					int usermode = WayPreference.getUserType(sContext);
					endLog.mUsermode = usermode;
					url = endLog.generateLog();
					type = LogType.end;
					// Records how the app exited, using the same context as the end log.
					LogConfig.setAppExitType(sContext);
				}

				// An empty log string or an unmatched type skips the upload.
				if (url != null && !url.equals("") && type != null) {
					IUploadLog mUploadLog = new CommonUploadLog(sContext, url,
							sHandler, type);
					if (mUploadLog != null) {
						mUploadLog.uploadLog();
					}
				}
			};
		}.start();

	}

}
