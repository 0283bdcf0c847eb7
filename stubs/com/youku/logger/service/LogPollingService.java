package com.youku.logger.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.youku.logger.utils.LogUpload;
import com.youku.logger.utils.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;

/**
 * Stand-in for Youku's log upload service (com.youku.logger.service), outside code that no registry
 * serves, written from its callers.
 * Started by the upload alarm (LogUploadUtils): zips the upload log folder and POSTs the zip to
 * the upload URL (with the guid as parameter); the sent logs are then deleted.
 */
public class LogPollingService extends Service {
	private static final String TAG = "LogPollingService";

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String url = intent == null ? null : intent.getStringExtra("log_upload_url");
		final String guid = intent == null ? "" : intent.getStringExtra("log_upload_guid");
		new Thread(new Runnable() {
			@Override
			public void run() {
				upload(url, guid);
				stopSelf(startId);
			}
		}, TAG).start();
		return START_NOT_STICKY;
	}

	private void upload(String uploadUrl, String guid) {
		File dir = LogUpload.getDir();
		File[] logs = dir == null ? null : dir.listFiles();
		if (uploadUrl == null || logs == null || logs.length == 0) {
			return;
		}
		File zip = new File(getCacheDir(), "uploadlog.zip");
		HttpURLConnection conn = null;
		try {
			ZipUtils.zipFiles(Arrays.asList(logs), zip);
			String target = uploadUrl + (uploadUrl.contains("?") ? "&" : "?") + "guid=" + URLEncoder.encode(guid == null ? "" : guid, "UTF-8");
			conn = (HttpURLConnection) new URL(target).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/zip");
			OutputStream out = conn.getOutputStream();
			InputStream in = new FileInputStream(zip);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				for (File log : logs) {
					log.delete();
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "log upload failed: " + e);
		} finally {
			zip.delete();
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
