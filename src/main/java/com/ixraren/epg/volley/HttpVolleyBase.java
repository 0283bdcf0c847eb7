/*
 * Fetches JSON from a URI that a subclass builds, parses it with Gson into the subclass's type and
 * hands it to one response listener, first serving a disk copy of the last reply when a cache
 * directory is usable. downloaDatas reads the cached file for that URI once per instance, delivers
 * it, then queues a GsonRequest on a Volley queue. On reply, parseNetworkResponse rewrites the
 * cache file and records an MD5 of the body. deliverResponse compares that MD5 with the one kept
 * from the previous cached or network body and skips the listener when they match. The MD5 fields
 * are shared between the outer instance and its inner requests.
 */
package com.ixraren.epg.volley;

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
import com.ixraren.epg.utils.AtvUtils;
import com.ixraren.epg.utils.MD5Utils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * 网络基类，提供http请求与相关Cache处理的方法。 cache处理分两部分，一个是服务端的业务缓存，另一个是本地网络cache，本地网络cache的唯一key是uri.因此他们是覆写的关系。
 */
public abstract class HttpVolleyBase<T> {
	private static final String TAG = "HttpVolleyBase";

	protected RequestQueue mRequestQueue;

	protected File mCacheDir;
	protected Response.Listener<T> mResponseListener;
	protected Response.ErrorListener mErrorListener;

	/**
	 * Passed to Volley's setShouldCache on each request; it governs Volley's own response cache,
	 * which is separate from the file cache in mCacheDir.
	 */
	protected boolean shouldCache = true;

	/**
	 * Suffix appended to the MD5 of the URI to form the cache file name.
	 */
	private String ext = ".http.tmp";

	/**
	 * True only when the cacheDir constructor got a usable directory; it gates the MD5 comparison
	 * in parseNetworkResponse and deliverResponse.
	 */
	private boolean mUseCache = false;

	/**
	 * Limits the cache read to the first downloaDatas call per instance; later calls go straight
	 * to the network.
	 */
	protected boolean isCacheReturned = false;

	public HttpVolleyBase() {
		shouldCache = shouldCache();
		mRequestQueue = Volley.newRequestQueue(AtvUtils.sContext);
	}

	protected boolean shouldCache() {
		return true;
	}

	/**
	 * http请求cache文件路径的构造函数，cacheDir无法创建或不是目录时，表示不使用网络cache。 注意：没设置该参数时，获取HttpVolleyBase后必须立即手动调用setHttpEventLisenner
	 * 拿到http返回后的结果
	 * 
	 * @param cacheDir
	 *            网络cache文件路径
	 */
	public HttpVolleyBase(String cacheDir) {
		this();
		File parentDir = new File(cacheDir);
		if(!parentDir.exists()){
			parentDir.mkdirs();//目录不存在时，主动创建目录
		}
		// mkdirs can fail or the path can be a plain file; mCacheDir then stays null and no cache
		// file is read or written.
		if (parentDir.isDirectory() && parentDir.exists()) {
			mCacheDir = parentDir;
			mUseCache = true;
		} else {
			Log.w(TAG, "cache dir NOT exist! cacheDir=" + cacheDir);
		}
	}

	/**
	 * 设置http请求的response回调接口
	 * 
	 * @param listener
	 */
	public void setHttpEventLisenner(Response.Listener<T> listener) {
		mResponseListener = listener;
	}

	/**
	 * 设置http请求的error返回回调接口
	 * 
	 * @param listener
	 */
	public void setHttpErrorLisenner(Response.ErrorListener listener) {
		mErrorListener = listener;
	}

	public abstract String createUri(Object... args);

	public abstract Type createTypeToken();

	public void downloaDatas(Object... args) {
		String uri = createUri(args);
		if (mCacheDir != null && !isCacheReturned) {// 注意：缓存其实是第一次http网络请求结束才被覆盖的
			// Set before reading, so a missing cache file still counts as the one read.
			isCacheReturned = true;
			readFromCache(uri);
		}
		GsonRequest request = new GsonRequest(uri);
		request.setShouldCache(shouldCache);
		if (mRequestQueue != null) {
			mRequestQueue.add(request);
		}
	}

	public void stop() {
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
	}

	/**
	 * The same URI always hashes to the same "<md5>.http.tmp" file, so each new network reply
	 * overwrites the previous one for that URI.
	 */
	protected File getCacheFile(String uri) {
		String md5 = MD5Utils.MD5_32(uri);
		return new File(mCacheDir, md5 + ext);
	}

	protected byte[] readFile(File f) throws IOException {
		FileInputStream fis = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			fis = new FileInputStream(f);
			byte[] buf = new byte[4096];
			int c;
			// Copies the whole file in 4096-byte chunks until read returns 0 or -1.
			while ((c = fis.read(buf)) > 0) {
				bos.write(buf, 0, c);
			}
		} finally {
			fis.close();
		}
		return bos.toByteArray();
	}

	/**
	 * Does nothing unless a response listener is already set. The file is opened once for Gson and
	 * read again in full to hash its raw bytes. The hash goes into mOldMd5 so that an identical
	 * network reply is suppressed later; parse and IO errors are only logged.
	 */
	protected void readFromCache(String url) {
		Log.d(TAG, "read from cache, url=" + url);
		if (mCacheDir != null) {
			File f = getCacheFile(url);
			if (f.exists()) {
				FileInputStream fis = null;
				try {
					if (mResponseListener != null) {
						fis = new FileInputStream(f);
						InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
						Gson gson = new Gson();
						T result = gson.fromJson(isr, mType);
						byte[] buf = readFile(f);
						mOldMd5 = MD5Utils.MD5_32(buf);
						mResponseListener.onResponse(result);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	protected void write2Cache(String uri, byte[] buf) {
		File f = getCacheFile(uri);
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(f));
			bos.write(buf);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Parses the asset named by getAssertFileName into mType and delivers it to the response
	 * listener; IO failures while opening, reading or closing go to the error listener when one is
	 * set.
	 */
	public void readFromAssert(Context ctx){
		String assertName=getAssertFileName();
		if(assertName!=null){
			Log.d(TAG, "read from assert "+assertName);
			InputStream is = null;
			try {
				is = ctx.getResources().getAssets().open(assertName);
				InputStreamReader isr = new InputStreamReader(is, "UTF-8");
				Gson gson = new Gson();
				T result = gson.fromJson(isr, mType);
				if(mResponseListener!=null){
					mResponseListener.onResponse(result);
				}
			} catch (IOException e) {
				if(mErrorListener!=null){
					mErrorListener.onErrorResponse(new VolleyError(e));
				}
				e.printStackTrace();
			} finally {
				if (is!= null) {
					try {
						is.close();
					} catch (IOException e) {
						if(mErrorListener!=null){
							mErrorListener.onErrorResponse(new VolleyError(e));
						}
						e.printStackTrace();
					}
				}
			}
		}else{
			Log.d(TAG, "getAssertFileName is null, do nothing");
		}
	}
	
	public String getAssertFileName(){
		// Defaults to null, so readFromAssert only logs unless a subclass overrides this.
		return null;
	}
	
	private String mOldMd5;
	private String mNewMd5;
	/**
	 * One parse target shared by the cache, asset and network paths, obtained once per instance.
	 */
	private final Type mType = createTypeToken();

	/**
	 * Inner class, so it reads and updates the outer cache fields and listeners directly.
	 */
	public class GsonRequest extends Request<T> {
		private final Gson gson = new Gson();
		private final Map<String, String> headers;
		private String mUri;

		public GsonRequest(String url, Map<String, String> headers, Response.Listener<T> listener, Response.ErrorListener errorListener) {
			super(Method.GET, url, errorListener);
			this.headers = headers;
		}

		public GsonRequest(String uri) {
			// The listener argument is not kept; responses reach mResponseListener as it stands at
			// delivery time, while the error listener is fixed when the request is built.
			this(uri, null, mResponseListener, mErrorListener);
			mUri = uri;
		}

		@Override
		public Map<String, String> getHeaders() throws AuthFailureError {
			// With null headers Volley's default headers are used.
			return headers != null ? headers : super.getHeaders();
		}

		protected Response<T> parseNetworkResponse(NetworkResponse response) {
			Response<T> result = null;
			try {
				// Decoded with the charset from the response headers and then re-encoded as UTF-8,
				// so the cache file and its hash are in the UTF-8 form that readFromCache reads.
				String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
				Log.d("GsonRequest", "response json:" + json);
				byte[] buf = json.getBytes("UTF-8");
				if (mCacheDir != null) {
					write2Cache(mUri, buf);
				}
				
				if (mUseCache) {
					mNewMd5 = MD5Utils.MD5_32(buf);
				}
				
				T t = gson.fromJson(json, mType);
				result = Response.success(t, HttpHeaderParser.parseCacheHeaders(response));
			} catch (UnsupportedEncodingException e) {
				result = Response.error(new ParseError(e));
			} catch (JsonSyntaxException e) {
				result = Response.error(new ParseError(e));
			}
			return result;
		}

		@Override
		protected void deliverResponse(T response) {
			// Example: readFromCache stored hash A; the network body also hashes to A, so the
			// listener is skipped. mOldMd5 stays A and mNewMd5 is cleared. A later body with hash
			// B is delivered. Without a usable cache directory every response is delivered.
			boolean responseChanged = true;
			if(mUseCache){
				if (mNewMd5 != null && mNewMd5.equals(mOldMd5)) {
					responseChanged = false;
					Log.d(TAG, "uri nothing changed uri="+mUri);
				}
				mOldMd5 = mNewMd5;
				mNewMd5 = null;
			}
			
			if (responseChanged && mResponseListener != null) {
				mResponseListener.onResponse(response);
			}
		}
	}
}
