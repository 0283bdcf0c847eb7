package com.youku.player.statis.vv;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.youku.player.base.logger.LG;
import com.youku.player.base.task.AsyncTask;
import com.youku.player.manager.AppContext;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class StatisticsTask extends AsyncTask<Void, Void, Void> {

	private static final String TAG = StatisticsTask.class.getSimpleName();

	private String mUrl;

	/**
	 * Defaults to true, so a task built with the two-argument constructor stores failed URLs.
	 */
	private boolean mIsFailRetry = true;
	
	private Context mContext;
	public StatisticsTask(String mUrl,Context c) {
		super();
		this.mUrl = mUrl;
		this.mContext = c;
	}

	public StatisticsTask(String mUrl,boolean mIsFailRetry,Context c) {
		super();
		this.mIsFailRetry = mIsFailRetry;
		this.mUrl = mUrl;
		this.mContext = c;
	}
	
	@Override
	protected Void doInBackground(Void... params) {

		boolean needRetry = false;

		try {
			disableConnectionReuseIfNecessary();
			String strUrl = getUrl();
			LG.d(TAG, "strUrl=" + strUrl);
			
			URL targetUrl = new URL(mUrl);
			String param = targetUrl.getQuery();
			
			LG.d(TAG, "param=" + param);
			
			// If mUrl has no '?', getUrl returns an empty string and this line throws
			// MalformedURLException, which does not set needRetry.
			URL url = new URL(strUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(15000);
			conn.setRequestProperty("User-Agent", AppContext.getInstance().playParams.User_Agent);

			conn.setDoInput(true);

			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			OutputStreamWriter out = new OutputStreamWriter(
					conn.getOutputStream(), "UTF-8");
			out.write(param);
			out.flush();
			out.close();
			int code = conn.getResponseCode();
			LG.d(TAG, "vv responseCode = " + String.valueOf(code));
			
			// Any status other than 200 counts as a failure when retry is enabled.
			if(mIsFailRetry){
				if(code!=200){
					needRetry = true;
				}
			}
			
			if (conn != null) {
				conn.disconnect();
			}
			
		} catch (MalformedURLException e) {

			// MalformedURLException is a subclass of IOException but is caught first, so a
			// malformed URL is dropped rather than stored for another try.
			LG.e(TAG, "doInBackground e=" + e);

		} catch (IOException e) {
			
			LG.e(TAG, "doInBackground e=" + e);

			if(mIsFailRetry){
				needRetry = true;
			}

		} catch (Exception e) {

			LG.e(TAG, "doInBackground e=" + e);

			if(mIsFailRetry){
				needRetry = true;
			}

		}

		// The full original URL is stored, query included, so a later task can rebuild the same
		// request from it.
		if (needRetry) {
			StatisticsDataManager.write(mUrl, mContext);
		}

		return null;
	}

	private void disableConnectionReuseIfNecessary() {
		// On releases before Froyo, keep-alive is turned off for the whole process through a
		// system property.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {


			System.setProperty("http.keepAlive", "false");

		}
	}

	private String getUrl() {
		if (!TextUtils.isEmpty(mUrl)) {
			if (mUrl.indexOf("?") != -1) {
				return mUrl.substring(0, mUrl.indexOf("?"));
			}

		}
		return "";
	}

}
