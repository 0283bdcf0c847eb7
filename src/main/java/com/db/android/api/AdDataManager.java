/*
 * Keeps one manager per process that sends the SDK's HTTP requests and ad media downloads through
 * HttpManager, using the Context it was created with. Requests first pass a network check and a
 * process check. ConfigCallback or RequestCallback then reads the JSON reply and calls the
 * caller's onSuccess or onFail. Each ad's download state is stored in AdDbManager: the downloading
 * flag is saved before the transfer starts, so the same ad is not fetched twice at once. Error
 * reports and the device info upload share the device parameters filled here. That upload is
 * scheduled again on each call until the isUploadDeviceInfos flag in the "dbfile" preferences is
 * true.
 */
package com.db.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.db.android.api.bitmap.core.LogUtil;
import com.db.android.api.bitmap.core.ParamsHelper;
import com.db.android.api.callback.BaseCallback;
import com.db.android.api.entity.InfoEntity;
import com.db.android.api.http.HttpManager;
import com.db.android.api.retry.RetryReporter;
import com.db.android.api.url.ApiUrls;
import com.db.android.api.utils.CommonUtils;
import com.db.android.api.utils.DeviceInfo;
import com.db.android.api.utils.SystemInfo;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdDataManager {

	private static AdDataManager instance;
	private Context mContext;

	/**
	 * HttpManager.getInstance is called with the same Context as soon as this manager exists,
	 * before any request goes through it.
	 */
	private AdDataManager(Context mContext) {
		this.mContext = mContext;
		HttpManager.getInstance(mContext);
	}
	
	

	/**
	 * Reads the stored ad from AdDbManager by adInfo's id and uses that record, not adInfo itself,
	 * then downloads only the first media URL. It returns without doing anything if the ad is not
	 * stored, is already saved (isSave 1), is downloading (isDownloading 1), or has no media URLs.
	 */
	public final void downloadMedia(final Context context, final String savePath,
			InfoEntity adInfo) {
		InfoEntity adEntity = AdDbManager.getInstance(context).findById(
				adInfo.getAdId());
		if (adEntity == null
				|| (adEntity != null && adEntity.getIsSave() == 1)
				|| (adEntity != null && adEntity.getIsDownloading() == 1)) {
			return;
		}
		String mediaUrl = null;
		List<String> list = InfoEntity.parJSONArray(adEntity.getAdMediaUrls());// 获取媒体链接

		if (CommonUtils.isEmpty(list)||list.size() == 0) {
			return;
		}
		mediaUrl = list.get(0);// 得到媒体链接
		// The flag is saved before the download starts, so a second call for the same ad stops at
		// the check above while this download runs. VideoDownloadCallback clears it later.
		adEntity.setIsDownloading(1);
		AdDbManager.getInstance(context).save(adEntity);
		CommonUtils.makeDirs(savePath);// 创建目录
		// HttpManager gets the manager's own Context, while the database calls above use the
		// context argument.
		HttpManager.getInstance(mContext).download(mediaUrl, savePath,new VideoDownloadCallback(this,adEntity,context));
	
	}
	
	/**
	 * Each call starts a new thread for an EventPasser, and nothing waits for it to finish.
	 */
	public static void sendAsync(String url) {
		new Thread(new EventPasser(url)).start();
	}
	
	/**
	 * Posts the shared device parameters plus code and msg. The code is sent as decimal text, so
	 * errorId 10001 becomes "10001".
	 */
	public static void reportError(Context context,String msg,int errorId){
		Map<String, String> params = new HashMap<String, String>();
		AdDataManager adMgr = AdDataManager.getInstance(context);
		adMgr.fillDeviceParams(params);
		params.put("code", errorId+"");
		params.put("msg", msg);
		adMgr.postRequest(ApiUrls.errorReportUrl, ParamsHelper.prepare(params), new ErrorReportCallback());
	}

	/**
	 * When the network type is "0" or the process check fails, callback.onFail(10001, ...) is
	 * called and no request is made. Otherwise ConfigCallback turns the reply into success or a
	 * 10001/10002/10003 failure.
	 */
	public final void postRequest(String url, Map<String, String> params,
			final BaseCallback callback) {
		if (SystemInfo.getNetworkType(mContext).equals("0")) {
			callback.onFail(10001, "NET_ERROR");
			return;
		}
		if (!CommonUtils.isValidProcess(mContext)) {
			callback.onFail(10001, "POCESS_NOT_RIGHT");
			return;
		}
		HttpManager.getInstance(mContext).post(url, params,new ConfigCallback(this,callback));
	}

	/**
	 * Replaces any existing instance with one bound to context. Unlike getInstance, this happens
	 * on every call.
	 */
	public static void init(Context context) {
		instance = new AdDataManager(context);
	}

	/**
	 * new Handler() uses the calling thread's Looper, so the caller's thread needs one. A new
	 * upload is scheduled 5000 ms later on every call until DeviceInfoCallback sets the flag.
	 */
	public final void scheduleDeviceInfoUpload(Context context) {

		SharedPreferences prefs = context.getSharedPreferences("dbfile", 0);

		if (!prefs.getBoolean("isUploadDeviceInfos", false)) {

			SystemInfo.loadDeviceInfo();
			Handler handler = new Handler();
			handler.postDelayed(new DeviceInfoTask(this,
					context, prefs), 5000);

		}

	}

	/**
	 * Creates the instance lazily. The context from the first call is kept, and later arguments
	 * are ignored.
	 */
	public static AdDataManager getInstance(Context context) {
		if (instance == null) {
			synchronized (AdDataManager.class) {
				if (instance == null) {
					instance = new AdDataManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * The stored "dbtime" is the earliest time for the next status request. Before that time, the
	 * callback succeeds at once with the result "on schedule".
	 */
	public final void fetchAppStatus(Context context, final BaseCallback callback) {
		SharedPreferences prefs = context.getSharedPreferences("dbfile", 0);
		final long dbtime = prefs.getLong("dbtime", 0);
		final long time = System.currentTimeMillis();
		// Example: with dbtime 1000 and now 900, no request is sent. With now 1000, or dbtime 0,
		// the request goes out.
		if (dbtime != 0 && time < dbtime) {
			callback.onSuccess("", "on schedule");
		} else {
			String url = ApiUrls.appStatusUrl
					+ "?appkey="
					+ AppConfig2.getAppKey()
					+ "&key="
					+ AppConfig2.VERSION
					+ "&channel="
					+ AppConfig2.channel + "&brandname="+SystemInfo.getBrandName();

			AdDataManager adMgr = AdDataManager.getInstance(context);

			// AppStatusCallback measures the request time from time and stores the reply's
			// nextTime as the new dbtime.
			final BaseCallback ajCallback = new AppStatusCallback(this,time,prefs,callback);
			if (SystemInfo.getNetworkType(adMgr.mContext).equals("0")) {
				ajCallback.onFail(10001, "NET_ERROR");
				return;
			}
			if (!CommonUtils.isValidProcess(adMgr.mContext)) {
				ajCallback.onFail(10001, "POCESS_NOT_RIGHT");
				return;
			}
			// A failed host lookup is reported as NET_ERROR, just like having no network.
			if (!CommonUtils.isHostResolvable("e.dalsaria.com")) {
				ajCallback.onFail(10001, "NET_ERROR");
				LogUtil.log("ctime host is resolve");
				return;
			}

			// RequestCallback passes code 0 replies on as success and any other code as a failure
			// to AppStatusCallback.
			HttpManager.getInstance(adMgr.mContext).get(url,new RequestCallback(adMgr,ajCallback));

		}

	}

	/**
	 * Works like the public overload, but it downloads the given mediaUrl, creates the video cache
	 * directory first and reports to callback through MediaDownloadCallback.
	 */
	private void downloadMedia(final Context context, final String mediaUrl,
			final String savePath, InfoEntity adInfo, BaseCallback callback) {
		File file = new File(AppConfig2.videoCachePath);
		// mkdir creates only the last level, so the parent of videoCachePath must already exist.
		if (!file.exists() && !file.isDirectory()) {
			file.mkdir();
		}
		InfoEntity adEntity = AdDbManager.getInstance(context).findById(
				adInfo.getAdId());
		if (adEntity == null
				|| (adEntity != null && adEntity.getIsSave() == 1)
				|| (adEntity != null && adEntity.getIsDownloading() == 1)) {
			return;
		}
		adEntity.setIsDownloading(1);
		AdDbManager.getInstance(context).save(adEntity);
		CommonUtils.makeDirs(savePath);// 创建目录
		HttpManager.getInstance(mContext).download(mediaUrl, savePath,new MediaDownloadCallback(this,adEntity,context,callback));
	
	}

	/**
	 * Runs the same three checks as fetchAppStatus, each failing with code 10001, then sends a GET
	 * wrapped in RequestCallback.
	 */
	private void requestWithChecks(String url, final BaseCallback callback) {
		if (SystemInfo.getNetworkType(mContext).equals("0")) {
			callback.onFail(10001, "NET_ERROR");
			return;
		}
		if (!CommonUtils.isValidProcess(mContext)) {
			callback.onFail(10001, "POCESS_NOT_RIGHT");
			return;
		}
		if (!CommonUtils.isHostResolvable("e.dalsaria.com")) {
			callback.onFail(10001, "NET_ERROR");
			LogUtil.log("ctime host is resolve");
			return;
		}
		HttpManager.getInstance(mContext).get(url,new RequestCallback(this,callback));
	
	}

	/**
	 * Puts every key on the given map, overwriting earlier values. validate is added only when the
	 * native library loaded, because getValidateParams is a native method.
	 */
	public final void fillDeviceParams(Map<String, String> params) {
		params.put("deviceid", DeviceInfo.getUniqueId(mContext));
		params.put("appkey", AppConfig2.getAppKey());
		params.put("appid", DeviceInfo.getAppUniqueId(mContext));
		params.put("packagename", mContext.getPackageName());
		params.put("version", AppConfig2.VERSION);
		params.put("channel", CommonUtils.getChannel(mContext));
		params.put("devicename", DeviceInfo.getDeviceName());
		if(AdSystem.isLoadLib){
			params.put("validate", AdSystem.getValidateParams());
		}
	}

	/**
	 * Synchronized, so two lists are never resent at the same time. Each array element goes to
	 * RetryReporter.resend in order, and a list that CommonUtils.isEmpty treats as empty sends
	 * nothing.
	 */
	public final synchronized void retryReports(String json) {
		List<String> infoList = InfoEntity.parJSONArray(json);
		if (!CommonUtils.isEmpty(infoList)) {
			for (int i = 0; i < infoList.size(); i++) {
				RetryReporter.resend(mContext, infoList.get(i));
			}
		}
	}

}
