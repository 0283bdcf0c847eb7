/*
 * Wraps the native PCDN container behind static calls that do nothing and return a fixed fallback
 * when Container.runPCDN is false or the native call throws. start fills in defaults and builds a
 * command line from the config endpoints, the container path and the package name. It then
 * compares the container file in the app's private libs directory with the bundled asset by MD5.
 * On a match, with no initialization under way, it starts the task directly. Otherwise it appends
 * the task id to PCDNStartTask.starttask and launches a PCDNStartTask thread only if the shared
 * isinit flag is not already set.
 */
package com.youku.pcdn;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.youku.pcdn.sdk.Container;

import java.io.File;
import java.util.Date;

/**
 * PCDN管理类
 */
public class PCDNManager {

	// 应用名称
	private static String appName;
	// 版本号
	private static String appVersion;

	/**
	 * 启动PCDN
	 *
	 * @param context
	 *            上下文
	 * @param taskId
	 *            标识ID
	 * @param appId
	 *            appKey
	 * @param appKeyMd5
	 *            appKey md5
	 * @param cachePath
	 *            PCDN本地存储路径
	 * @param pcdn_type
	 *            PCDN启动类型
	 * @param cmd
	 *            启动参数
	 * @return 启动结果
	 */
	public static int start(Context context, String taskId, String appId,
			String appKeyMd5, String cachePath, String pcdn_type, String cmd) {
		// Stays -1 when PCDN is disabled or when the direct native start throws, because the
		// catches leave it untouched.
		int result = -1;
		
		// PCDN不可用时直接返回
		if (!Container.runPCDN) {
			return result;
		}

		// 参数校验
		if (context == null || appId == null) {
			return -1;
		}

		// 应用名称和版本号
		try {
			// Failures are swallowed, leaving appName and appVersion at their previous values,
			// which are null on the first call.
			appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception ne) {
		}

		// 缓存目录
		if (cachePath == null || "".equals(cachePath)) {
			cachePath = getCachePath(context);
		}
		Log.i("pcdn-simple", cachePath);
		
		// PCDN启动类型
		if (pcdn_type == null || "".equals(pcdn_type)) {
			pcdn_type = "1";
		}

		// 启动参数
		if (cmd == null) {
			cmd = "";
		}
		// Example: a null cmd becomes " --pcdn_check_domain=" plus UPGRADE_URL plus "
		// --pcdn_report_domain=" plus REPORT_URL, using the values current at this call.
		cmd = cmd + " --pcdn_check_domain=" + PCDNConfig.UPGRADE_URL + " --pcdn_report_domain=" + PCDNConfig.REPORT_URL;

		// PCDN容器文件位置
		File pcdnAppDir = context.getDir("libs", Context.MODE_PRIVATE);
		File sopath = new File(pcdnAppDir.getAbsolutePath() + File.separator + PCDNConfig.PCDN_CONTAINER_FILE_NAME);
		cmd = cmd + " --ct_path=" + sopath.getAbsolutePath() + " --apppackage=" + context.getPackageName();

		// 开始比较MD5
		PCDNLog.d("PCDN_TAG", "开始比较MD5" + new Date().getTime());
		// A missing container file, a missing asset or any hashing error makes this false and
		// sends the call down the asynchronous path.
		if(FileUtil.compareFileMD5(context, PCDNConfig.PCDN_CONTAINER_FILE_NAME, sopath) && !PCDNStartTask.isinit) {
			PCDNLog.d("PCDN_TAG", "比较MD5结束" + new Date().getTime());
			// 容器已存在且未在初始化，直接启动
			PCDNLog.d("PCDN_TAG", "容器已经存在，开始启动" + taskId);
			try {
				result = Container.pcdn_start(taskId, appId, pcdn_type, appKeyMd5, cachePath, appName, appVersion, Build.VERSION.RELEASE, cmd);
				PCDNLog.d("PCDN_TAG", "启动" + taskId + "结果:" + result);
			} catch (Exception e) {
			} catch (Error e) {
			}
		} else {
			PCDNLog.d("PCDN_TAG", "比较MD5结束" + new Date().getTime());
			// 容器不存在或MD5不一致，启动线程异步初始化
			PCDNLog.d("PCDN_TAG", "容器不存在或MD5值不一致，开始初始化" + taskId);
			// 将任务加入等待队列
			PCDNStartTask.starttask += " " + taskId;
			PCDNLog.d("PCDN_TAG", "任务队列:" + PCDNStartTask.starttask);
			if(!PCDNStartTask.isinit) {
				PCDNLog.d("PCDN_TAG", "执行初始化线程");
				// The flag is set before the thread starts, so later calls see it and only queue
				// their ids.
				PCDNStartTask.isinit = true;
				new Thread(new PCDNStartTask(context, appId, appKeyMd5, cachePath, pcdn_type, cmd, appName, appVersion)).start();
			} else {
				PCDNLog.d("PCDN_TAG", "正在初始化，不重复执行");
			}
			// 0 here means the task was queued, not started; the later native start result does
			// not reach this caller.
			result = 0;
		}

		return result;
	}

	public static int stop(String taskId) {
		// -2 is returned when PCDN is disabled or pcdn_stop throws.
		int ret = -2;
		if (Container.runPCDN) {
			try {
				ret = Container.pcdn_stop(taskId);
			} catch (Error | Exception ne) {
			}
		}
		return ret;
	}

	public static String pcdnAddress(String taskId, String urls, int timeout) {
		// When PCDN is off or the call fails, the caller gets its own urls back unchanged.
		String res = urls;
		if (Container.runPCDN) {
			try {
				res = Container.pcdn_address(taskId, urls, timeout);
			} catch (Error | Exception ne) {
			}
		}
		return res;
	}

	/**
	 * Same as the three-argument form with a timeout of 0.
	 */
	public static String pcdnAddress(String taskId, String urls) {
		String res = urls;
		if (Container.runPCDN) {
			try {
				res = Container.pcdn_address(taskId, urls, 0);
			} catch (Error | Exception ne) {
			}
		}
		return res;
	}

	public static String get(String taskId, String key, String defaultValue) {
		if (Container.runPCDN) {
			try {
				// The parameter is reused as the result, so it comes back as given when PCDN is
				// off or the call throws.
				defaultValue = Container.pcdn_get(taskId, key, defaultValue);
			} catch (Error | Exception ne) {
			}
		}
		return defaultValue;
	}

	public static int set(String taskId, String key) {
		// -5 marks disabled PCDN or a thrown native call.
		int ret = -5;
		if (Container.runPCDN) {
			try {
				ret = Container.pcdn_set(taskId, key);
			} catch (Error | Exception ne) {
			}
		}
		return ret;
	}

	/**
	 * PCDN缓存地址
	 *
	 * @param context
	 *            上下文
	 * @return 缓存目录
	 */
	private static String getCachePath(Context context) {
		// Prefers the external cache and falls back to the internal cache when the external one is
		// unavailable, creating the subdirectory under it if it does not exist yet.
		File cacheDir = context.getExternalCacheDir();
		if (cacheDir == null) {
			// 外部缓存不可用时使用内部缓存目录
			cacheDir = context.getCacheDir();
		}
		File cacheAppDir = new File(cacheDir.getAbsolutePath() + File.separator + "youkupcdn" + File.separator);
		if (!cacheAppDir.exists()) {
			cacheAppDir.mkdirs();
		}
		return cacheAppDir.getPath();
	}
}
