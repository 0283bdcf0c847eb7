/*
 * EPG list loader that owns its Volley queue rather than extending HttpVolleyBase. Callers set the
 * listeners and mode, then call downloaDatas. createUri builds the URL and switches host, channel
 * and parameter names when AtvUtils.getPrisonStatus() and CIBNUtils.isCibnFlag() both hold.
 * GsonRequest parses the body into EpgListVideoObj and accepts v as an array or as one object.
 * readFromAssert is a local path that does nothing unless getAssertFileName is overridden, and
 * stop halts the queue.
 */
package com.ixraren.epg.gson.epg.list;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ixraren.epg.utils.AtvUtils;
import com.ixraren.epg.utils.CIBNUtils;
import com.ixraren.epg.utils.UriUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Map;

public class EpgListVolleyFactoryTmp{
	/**
	 * List-form parse target, shared by GsonRequest and readFromAssert.
	 */
	private final Type mType = EpgListVideoObj.class;
	private static final String COVERPRE = "sp160";
	private static final String CIBN_EPG_HOST = "http://epg.partner.example/";
	private boolean isCataSelect;
	private RequestQueue mRequestQueue;
	private Response.Listener<EpgListVideoObj> mResponseListener;
	private Response.ErrorListener mErrorListener;
	
	/**
	 * Each instance gets its own started queue built from AtvUtils.sContext, which must be set
	 * before construction.
	 */
	public EpgListVolleyFactoryTmp(){
		mRequestQueue = Volley.newRequestQueue(AtvUtils.sContext);
	}

	protected boolean shouldCache() {
		return true;
	}
	public String createUri(Object... args) {
		boolean isCibnInitSuccess = false;
		String epgHost = UriUtils.EpgHost;
		String cannal = UriUtils.Channel;
		// Host and channel switch only when both flags hold; isCibnInitSuccess records this so the
		// final parameter rewrite follows it.
		boolean isSafe = AtvUtils.getPrisonStatus();
		if(isSafe){
			if(CIBNUtils.isCibnFlag()){
				// 是青果安全版本,并且初始化青果平台成功
				isCibnInitSuccess = true;
				epgHost = CIBN_EPG_HOST;
				cannal = "CIBN";
			}
		}
		Log.d("EpgListVolleyFactory", "isSafe=" + isSafe + ",isCibnInitSuccess=" + isCibnInitSuccess);
		String url = null;
		if (isCataSelect) {
			// Catalog mode needs five args and inserts args[0] raw as a query fragment. The device
			// ppi is appended in both modes.
			url = String.format("%slist.api?auth=%s&appver=%s&canal=%s&platform=%s&virtual=%s&%s&c=%s&s=%s&tag=%s&order=%s&coverPre=%s&ppi=%s&format=json",
					epgHost, "1",
					UriUtils.Version, cannal, "launcher",UriUtils.Virtual,args[0], args[1], args[2], args[3],args[4], COVERPRE,AtvUtils.getPpi());
			// Drops an empty tag= only if another tag= remains. For example, args[0]="tag=x" with
			// an empty tag leaves tag=x, so the shorter URL is used. With args[0]="type=1" no tag=
			// would remain, so the empty one is kept.
			String temp = url.replace("tag=&", "");
			if(temp.contains("tag=")){
				url = temp;
			}
			
		} else {
			url = String.format("%slist.api?auth=%s&appver=%s&canal=%s&platform=%s&virtual=%s&type=%s&c=%s&s=%s&tag=%s&order=%s&contype=0&coverPre=%s&ppi=%s&format=json",
					epgHost, "1",
					UriUtils.Version, cannal, "launcher",UriUtils.Virtual,args[0], args[1], args[2], args[3],args[4], COVERPRE,AtvUtils.getPpi());
			
			// these channel types request an extra video type filter
			if("4".equals(args[0]) || "2".equals(args[0]) || "75400".equals(args[0])){
				url += "&vt=21";
			}
		}
		
		if(isCibnInitSuccess && isSafe){
			// replace changes every occurrence of platform in the URL, including any inside the
			// caller's args.
			url = url.replace("platform", "appplt");
			url = url + "&appid=YOUR_APP_ID&ver=1";
		}
		Log.v("EpgListVolleyFactory", "url=" + url);
		return url;
	}

	// ------------------------------------------
	public void setIsCataSelect(boolean isCataSelect) {
		this.isCataSelect = isCataSelect;
	}

	/**
	 * GsonRequest.deliverResponse reads this at delivery time, so it may be set after
	 * downloaDatas.
	 */
	public void setHttpEventLisenner(Response.Listener<EpgListVideoObj> listener) {
		mResponseListener = listener;
	}

	/**
	 * Captured when each request is built, so it must be set before downloaDatas for network
	 * errors to reach it.
	 */
	public void setHttpErrorLisenner(Response.ErrorListener listener) {
		mErrorListener = listener;
	}
	
	public void downloaDatas(Object... args){
		String url = createUri(args);
		GsonRequest request = new GsonRequest(url);
		// Each request bypasses the Volley cache.
		request.setShouldCache(false);
		if(mRequestQueue != null){
			mRequestQueue.add(request);
		}
	}
	
	/**
	 * 停止请求
	 */
	public void stop(){
		// Stops this instance's dispatchers. downloaDatas never restarts them, so later requests
		// stay queued.
		if(mRequestQueue != null){
			mRequestQueue.stop();
		}
	}
	
	/**
	 * Non-static inner class, so deliverResponse reads the factory's current mResponseListener.
	 */
	public class GsonRequest extends Request<EpgListVideoObj> {

		private final Gson gson = new Gson();
		private final Map<String, String> headers;

		public GsonRequest(String url, Map<String, String> headers,Response.Listener<EpgListVideoObj> listener, Response.ErrorListener errorListener) {
			super(Method.GET, url, errorListener);
			this.headers = headers;
		}

		public GsonRequest(String url){
			this(url, null, mResponseListener, mErrorListener);
		}
		@Override
		public Map<String, String> getHeaders() throws AuthFailureError {
			// Null headers fall back to Volley's defaults.
			return headers != null ? headers : super.getHeaders();
		}

		@Override
		protected Response<EpgListVideoObj> parseNetworkResponse(NetworkResponse response) {
			try {
				// The charset comes from the Content-Type header. An unknown charset gives
				// UnsupportedEncodingException, which is returned as a ParseError.
				String json = new String(response.data,HttpHeaderParser.parseCharset(response.headers));
				Log.d("GsonRequest", "response json:" + json);
				EpgListVideoObj result = null;
				Response<EpgListVideoObj> resp = null;
				// A '[' anywhere in the body is taken to mean v may be an array. If that parse
				// fails, or there is no '[', the single-object shape is parsed and wrapped.
				boolean parsed = false;
				if(json.contains("[")){
					try {
						result = gson.fromJson(json, mType);
						parsed = true;
					} catch (JsonSyntaxException e) {
						parsed = false;
					}
				}
				if(!parsed){
					// A JsonSyntaxException here is not caught locally; the outer catch turns it
					// into a ParseError.
					EpgListVideoObjTmp epgListVideoObjTmp = gson.fromJson(json, new TypeToken<EpgListVideoObjTmp>(){}.getType());
					result = new EpgListVideoObj(epgListVideoObjTmp);
				}
				resp = Response.success(result,HttpHeaderParser.parseCacheHeaders(response));
				return resp;
			} catch (UnsupportedEncodingException e) {
				return Response.error(new ParseError(e));
			} catch (JsonSyntaxException e) {
				return Response.error(new ParseError(e));
			}
		}

		@Override
		protected void deliverResponse(EpgListVideoObj response) {
			// Runs on Volley's delivery thread, which is the main thread for a default queue. With
			// no listener, the result is dropped.
			if (mResponseListener != null) {
				mResponseListener.onResponse(response);
			}
		}

	}
	
	/**
	 * 从Assert读取数据
	 */
	public void readFromAssert(Context context) {
		// The base getAssertFileName returns null, so this does nothing unless a subclass names an
		// asset.
		String assertFileName = getAssertFileName();
		if (assertFileName != null) {
			Log.d("HttpVolleyBase", "read from assert " + assertFileName);
			InputStream in = null;
			try {
				in = context.getResources().getAssets().open(assertFileName);
				InputStreamReader isr = new InputStreamReader(in, "UTF-8");
				Gson gson = new Gson();
				// Parses synchronously on the caller's thread and delivers directly to the
				// listener. Only IOException is caught, so malformed JSON reaches the caller as a
				// Gson exception.
				EpgListVideoObj obj = gson.fromJson(isr, mType);
				if (mResponseListener != null) {
					mResponseListener.onResponse(obj);
				}
			} catch (IOException e) {
				if(mErrorListener != null){
					mErrorListener.onErrorResponse( new VolleyError(e));
				}
				e.printStackTrace();
			} finally {
				// A close failure is also sent to the error listener, so one call can report an
				// error twice.
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						if(mErrorListener != null){
							mErrorListener.onErrorResponse( new VolleyError(e));
						}
						e.printStackTrace();
					}
				}
			}
		}else{
			Log.d("HttpVolleyBase", "getAssertFileName is null,do nothing");
		}
	}
	public String getAssertFileName(){
		return null;
	}
	
}
