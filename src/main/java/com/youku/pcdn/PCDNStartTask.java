package com.youku.pcdn;

import android.content.Context;
import android.os.Build;

import com.youku.pcdn.sdk.Container;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Installs the PCDN container (copies it from the app's assets into the "libs" folder, where
 * PCDNManager looks for it) and then starts every task queued in starttask while it ran.
 */
public class PCDNStartTask implements Runnable {
	/** Whether an installation is running. */
	public static boolean isinit = false;
	/** Task ids waiting for the installation, separated by spaces. */
	public static String starttask = "";

	private final Context context;
	private final String appId;
	private final String appKeyMd5;
	private final String cachePath;
	private final String pcdnType;
	private final String cmd;
	private final String appName;
	private final String appVersion;

	public PCDNStartTask(Context context, String appId, String appKeyMd5, String cachePath, String pcdnType,
			String cmd, String appName, String appVersion) {
		this.context = context;
		this.appId = appId;
		this.appKeyMd5 = appKeyMd5;
		this.cachePath = cachePath;
		this.pcdnType = pcdnType;
		this.cmd = cmd;
		this.appName = appName;
		this.appVersion = appVersion;
	}

	@Override
	public void run() {
		File target = new File(context.getDir("libs", Context.MODE_PRIVATE), PCDNConfig.PCDN_CONTAINER_FILE_NAME);
		boolean installed = copyAsset(target);
		String tasks;
		synchronized (PCDNStartTask.class) {
			tasks = starttask;
			starttask = "";
		}
		if (installed) {
			for (String taskId : tasks.trim().split(" +")) {
				if (taskId.length() == 0) {
					continue;
				}
				try {
					int result = Container.pcdn_start(taskId, appId, pcdnType, appKeyMd5, cachePath, appName, appVersion,
							Build.VERSION.RELEASE, cmd);
					PCDNLog.d("PCDN_TAG", "启动" + taskId + "结果:" + result);
				} catch (Throwable e) {
					PCDNLog.e("PCDN_TAG", "start " + taskId + " failed: " + e);
				}
			}
		}
		isinit = false;
	}

	private boolean copyAsset(File target) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getAssets().open(PCDNConfig.PCDN_CONTAINER_FILE_NAME);
			out = new FileOutputStream(target);
			byte[] buf = new byte[FileUtil.FILE_BUFFER_SIZE];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (Exception e) {
			PCDNLog.e("PCDN_TAG", "container not installed: " + e);
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception ignored) {
			}
		}
	}
}
