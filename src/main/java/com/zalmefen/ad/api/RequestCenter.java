/*
 * Fetches ad data over HTTP and hands the parsed result to a listener the caller supplies.
 * getAdByType stores that listener in a field, picks one of two endpoints from Global.env and
 * sends a GET built from cinfo. The shared responseHandler parses the reply with fastjson and
 * calls back through the stored field. Each response therefore goes to whichever listener was
 * passed most recently.
 */
package com.zalmefen.ad.api;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.zalmefen.ad.constant.Global;
import com.zalmefen.ad.event.IAdRequestListener;
import com.zalmefen.ad.http.CommonHttpClient;
import com.zalmefen.ad.http.async.IResponseHandler;
import com.zalmefen.ad.http.async.RequestParams;
import com.zalmefen.ad.pojo.AdInfo;
import com.zalmefen.ad.util.LogUtils;
import com.zalmefen.ad.util.ResponseEntityToModule;

import java.util.List;
import java.util.Map;

public class RequestCenter implements IRequestCenter {

	private IAdRequestListener listener;
	

	@Override
	public void getAdByType(String pdata, Map<String, String> cinfo, IAdRequestListener listener) {
		this.listener = listener;

		// Only env value 3 selects the first endpoint; every other value uses the second.
		if(Global.env==3){
			String url = "http://ad-test.example/adv";

			CommonHttpClient.getInstance().get(url, new RequestParams(cinfo), responseHandler);
		}
		else{

			String url = "http://203.0.113.10/m";
			CommonHttpClient.getInstance().get(url, new RequestParams(cinfo), responseHandler);
		}
		

	}

	/**
	 * One handler serves every request. Only success, failure and timeout reach the listener; the
	 * other lifecycle callbacks do nothing.
	 */
	private IResponseHandler responseHandler = new IResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Map<String, List<String>> headers, String responseBody) {
			
			if (!TextUtils.isEmpty(responseBody)) {
				LogUtils.e_long("RequestCenter", "adinfo =" + responseBody);
			} else {
				LogUtils.e_long("RequestCenter", "adinfo = null");
			}
			// Parsing runs even when the body was logged as empty, so the listener receives
			// whatever fastjson yields for that body.
			AdInfo adInfo = JSON.parseObject(responseBody, AdInfo.class);
			listener.onAdRequestSuccessed(adInfo);
		}

		@Override
		public void onFailure(int statusCode, Map<String, List<String>> headers, String responseBody, Throwable error) {
			listener.onAdRequestFailed(statusCode, error.getMessage());
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onFinished() {
		}

		@Override
		public void onProgress(int bytesWritten, int totalSize) {
		}

		@Override
		public void onTimeout() {
			// A timeout goes through the same failure callback as an HTTP error, with the fixed
			// code 100 in place of a status code.
			listener.onAdRequestFailed(100, "timeout");

		}

		@Override
		public void onCancelled() {
		}
		
		

	};
	
	/**
	 * Times 100 parses of one body with fastjson, then 100 with ResponseEntityToModule, and logs
	 * the mean of each; integer division makes 250 ms log as 2.
	 */
	private void testSpeed(String responseBody){

		long stat=SystemClock.elapsedRealtime();
		Log.e("speed_test","fastjson start"+stat);

		for(int i=0;i<100;i++){
			JSON.parseObject(responseBody, AdInfo.class);
		}
		long end=SystemClock.elapsedRealtime();
		Log.e("speed_test","fastjson end"+end);
		Log.e("speed_test","fastjson once"+(end-stat)/100);

		stat=SystemClock.elapsedRealtime();
		Log.e("speed_test","my start"+stat);
		for(int i=0;i<100;i++){
			ResponseEntityToModule.parseJsonToModule(responseBody, AdInfo.class);
		}
		end=SystemClock.elapsedRealtime();
		Log.e("speed_test","my end"+end);
		Log.e("speed_test","my once"+(end-stat)/100);
	}
}
