/*
 * Fetches data over HTTP for a subclass that builds the request URI (createUri) and parses the
 * response (analysisContent), then passes parsed results to an HttpEventHandler. There are three
 * request paths: HttpDownloadTask, an AsyncTask using Apache HttpClient GET or POST;
 * HttpSearchDownloadTask, an AsyncTask using HttpURLConnection; and doNetworkRequest, which
 * syncDownloaDatas runs directly and downloadImmediately runs on a thread pool, posting results
 * back through a Handler. Response bytes can be cached in a file named from the MD5 of the URI.
 * That file is read back once before the first async request. The MD5 of each new response is
 * compared with the last one seen, so identical data does not fire the success callback again. All
 * paths share oldMd5, newMd5 and nextDownloadTime.
 */
package com.ixraren.epg;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.ixraren.epg.utils.MD5Utils;
import com.ixraren.epg.utils.NetWorkUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * T is the parsed result type that analysisContent returns and httpSucessHandler receives.
 */
public abstract class HttpFactoryBase<T> {
	static final String tag = "HttpFactoryBase";
	static final int THREADNUM_NORMAL = 2;
	static final long ONE_HOUR = 3600 * 1000;
	static final long Minute_5 = 5 * 60 * 1000;
	/**
	 * Suffix added to the URI's MD5 to form each cache file name.
	 */
	private String ext = ".http.tmp";
	protected File mCacheDir;

	/** 在第一次调用readFromCache的时候，置为true */
	protected boolean cacheReturned = false;

	/**
	 * The starting value of -1 makes the first downloadIfNecessary call always fire, because the
	 * current time in millis is always greater.
	 */
	private long nextDownloadTime = -1;
	private long span = ONE_HOUR;
	private long span_failed = ONE_HOUR;
	/**
	 * True only when the cacheDir constructor produced a usable directory; it turns on the MD5
	 * comparison that suppresses unchanged results.
	 */
	private boolean useCache = false;
	private int mThreadNum = THREADNUM_NORMAL;

	/**
	 * Set only while doNetworkRequest is running, and read and written under the instance lock, so
	 * cancelWhichDoNetworkRequest can close the active connection from another thread.
	 */
	private HttpURLConnection mHttpConection;
	private DefaultHttpClient mHttpclient;
	private ExecutorService mExecutor;
	private Handler mHandler;

	private HttpEventHandler<T> httpEventHandler;

	/**
	 * oldMd5 holds the hash of the data last delivered or read from the cache; newMd5 holds the
	 * hash of the response just downloaded and is cleared once it has been compared.
	 */
	private String oldMd5 = null;
	private String newMd5 = null;

	public HttpFactoryBase() {
	}

	/**
	 * If mkdirs fails or the path is a regular file, mCacheDir stays null and caching stays off.
	 */
	public HttpFactoryBase(String cacheDir) {
		File folder = new File(cacheDir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		if (folder.isDirectory() && folder.exists()) {
			mCacheDir = folder;
			useCache = true;
		} else {
			Log.w(tag, "cache dir NOT exist! cacheDir=" + cacheDir);
		}
	}

	/**
	 * Takes effect only when the pool is next created, on the first downloadImmediately call or
	 * the first call after destroy.
	 */
	public void setThreadNum(int threadNum) {
		this.mThreadNum = threadNum;
	}

	public long getSpan() {
		return span;
	}

	/**
	 * 设置定时间隔，默认为1小时
	 * 
	 */
	public void setSpan(long span) {
		this.span = span;
	}

	public long getSpan_failed() {
		return span_failed;
	}

	/**
	 * 设置，请求失败（网络不通等原因）时，定时间隔，默认为1小时
	 * 
	 */
	public void setSpan_failed(long span_failed) {
		this.span_failed = span_failed;
	}

	public void setHttpEventHandler(HttpEventHandler<T> httpEventHandler) {
		this.httpEventHandler = httpEventHandler;
	}

	/**
	 * 如果超过设定的事件间隔（如果span设置为0，则超时设定的总是超时）， 就启动一次新的请求
	 * 
	 * @param params
	 *            请求参数
	 */
	public void downloadIfNecessary(List<String> params) {
		long now = System.currentTimeMillis();
		// Example with the default 15000 ms timeout: the first call fires because nextDownloadTime
		// is -1. While online, nextDownloadTime becomes now+15000, so calls within 15 s are
		// skipped. A successful onPostExecute then moves it to now+span. When offline it is left
		// unchanged, so the next call tries again.
		if (now > nextDownloadTime) {
			if (NetWorkUtil.isConnected()) {
				// 有网时先设置下一次请求的时间，再发起请求
				nextDownloadTime = this.getConnectTimeout() + now;
			}
			downloaDatas(params);
		}
	}

	/**
	 * 如果有本地assert文件，请实现此方法
	 */
	public void readFromAssert(Context ctx) {
		String filename = getAssertFileName();
		if (filename != null) {
			Log.d(tag, "read from assert " + filename);
			// The task reads the Context from params[0] and the file name from params[1], so the
			// argument order matters.
			LocalReadTask task = new LocalReadTask();
			task.execute(ctx, filename);
		} else {
			Log.d(tag, "getAssertFileName is null,do nothing");
		}
	}

	/**
	 * The default null makes readFromAssert do nothing; subclasses return an asset path to enable
	 * it.
	 */
	public String getAssertFileName() {
		return null;
	}

	/**
	 * 马上开启一次异步请求，同时会先读缓存（如果调用readFromCache并且缓存存在的话）
	 * 
	 * @param params
	 *            请求参数
	 */
	public void downloaDatas(List<String> params) {
		// Aborting the previous task first means only the newest HttpDownloadTask can deliver
		// results.
		cancel();
		// The cache is read at most once per instance, synchronously on the caller's thread, so
		// cached data reaches the handler before any network result.
		if (mCacheDir != null && cacheReturned == false) {
			cacheReturned = true;// 先置为true
			String uri = createUri(params);
			readFromCache(uri);// 先读一次cache
		}
		task = new HttpDownloadTask();
		task.execute(params);// 再发第一次请求
	}

	public void downloaSearchDatas(List<String> params) {
		searchCancel();
		// Uses the same cacheReturned flag as downloaDatas, so only the first call of either
		// method reads the cache.
		if (mCacheDir != null && cacheReturned == false) {
			cacheReturned = true;// 先置为true
			String uri = createUri(params);
			readFromCache(uri);// 先读一次cache
		}
		sTask = new HttpSearchDownloadTask();
		sTask.execute(params);// 再发第一次请求
	}

	private class LocalReadTask extends AsyncTask<Object, Integer, T> {

		@Override
		protected T doInBackground(Object... params) {
			String fileName = null;
			try {
				InputStream io = null;
				fileName = (String) params[1];
				Context ctx = (Context) params[0];
				try {
					// Returns null on an IOException or when no handler is set; onPostExecute then
					// reports the null as a failure if a handler exists by then.
					io = ctx.getResources().getAssets().open(fileName);
					if (httpEventHandler != null) {
						return analysisContent(io);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if (io != null) {
							io.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(T result) {
			// Runs on the UI thread after doInBackground finishes.
			if (result == null) {
				if (httpEventHandler != null)
					httpEventHandler.httpFailHandler();
			} else {
				if (httpEventHandler != null)
					httpEventHandler.httpSucessHandler(result);
			}
		}
	}

	/**
	 * Sets oldMd5 from the cached bytes, so a later download with identical content is not
	 * delivered a second time; nothing happens when no handler is set.
	 */
	protected void readFromCache(String uri) {
		Log.d(tag, String.format("read from cache, url=%s", uri));
		if (mCacheDir != null) {
			File cacheFile = getCacheFile(uri);
			if (cacheFile.exists()) {
				FileInputStream fis = null;
				try {
					if (httpEventHandler != null) {

						byte[] b = readFile(cacheFile);
						// The hash is taken before parsing, so oldMd5 is updated even if
						// analysisContent returns null.
						oldMd5 = MD5Utils.MD5_32(b);
						ByteArrayInputStream bis = new ByteArrayInputStream(b);
						T t = analysisContent(bis);
						if (t != null)
							httpEventHandler.httpSucessHandler(t);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (fis != null)
						try {
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}
			}
		}
	}

	/**
	 * Loads the whole file into memory in 4096-byte chunks; the loop stops when read returns 0 or
	 * -1.
	 */
	protected byte[] readFile(File cacheFile) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(cacheFile);
			int size = -1;
			byte[] b = new byte[4096];
			while ((size = fis.read(b)) > 0) {
				baos.write(b, 0, size);
			}
		} finally {
			fis.close();
		}
		return baos.toByteArray();
	}

	/**
	 * Equal URIs always map to the same file, so createUri must build the same string for the same
	 * request for the cache to hit.
	 */
	protected File getCacheFile(String uri) {
		String md5 = MD5Utils.MD5_32(uri);
		return new File(mCacheDir, md5 + this.ext);
	}

	protected HttpDownloadTask task;
	protected HttpSearchDownloadTask sTask;

	protected abstract String createUri(List<String> params);

	/**
	 * Called on background threads (the tasks and the executor) and also on the caller's thread
	 * from readFromCache.
	 */
	protected abstract T analysisContent(InputStream io) throws IOException;

	/**
	 * Always issues a GET through HttpURLConnection and writes the cache without checking
	 * mCacheDir.
	 */
	public class HttpSearchDownloadTask extends AsyncTask<Object, Integer, T> {

		private HttpURLConnection mHttpConn;

		/**
		 * Disconnecting from another thread makes a blocked connect or read in doInBackground fail
		 * with an IOException, which returns null.
		 */
		public void abort() {
			try {
				if (mHttpConn != null) {
					mHttpConn.disconnect();
					mHttpConn = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private String uri;

		@SuppressWarnings("unchecked")
		@Override
		protected T doInBackground(Object... params) {
			if (this.isCancelled() == true) {
				return null;
			}

			BufferedReader reader = null;
			StringBuffer response = new StringBuffer();
			try {
				// params[0] must be the List<String> that was passed to execute.
				List<String> p = (List<String>) params[0];
				uri = HttpFactoryBase.this.createUri(p);
				Log.i(tag, uri);
				mHttpConn = (HttpURLConnection) new URL(uri).openConnection();
				mHttpConn.setReadTimeout(getConnectTimeout());
				mHttpConn.setConnectTimeout(getConnectTimeout());
				mHttpConn.connect();
				if (mHttpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream input = null;
					input = mHttpConn.getInputStream();
					// Buffer the input stream
					reader = new BufferedReader(
							new InputStreamReader(input));

					// Read the stream line by line
					String line = "";
					// readLine drops line terminators, so the lines are joined with no newlines;
					// the cached bytes and the MD5 come from this joined text.
					while ((line = reader.readLine()) != null) {
						response.append(line);
					}

					String reData = response.toString();
					Log.i("post response", "search result---->" + reData);
					byte[] b = reData.getBytes("UTF-8");
					write2Cache(uri, b);

					// Written on the background thread and read later by onPostExecute on the UI
					// thread.
					if (HttpFactoryBase.this.useCache) {
						HttpFactoryBase.this.newMd5 = MD5Utils.MD5_32(b);
					}
					ByteArrayInputStream bis = new ByteArrayInputStream(b);

					T t = null;
					try {
						t = HttpFactoryBase.this.analysisContent(bis);
					} finally {
						input.close();
					}
					return t;

				}// else 请求失败
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("http_error", e.getMessage(), e);
			} finally {
				// Disconnects on both success and failure, after the body has been fully read.
				HttpURLConnection conn = mHttpConn;
				if (conn != null) {
					conn.disconnect();
				}
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		private void write2Cache(String uri, byte[] b) {
			File dest = getCacheFile(uri);
			BufferedOutputStream bos = null;
			try {
				bos = new BufferedOutputStream(new FileOutputStream(dest));
				bos.write(b);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (bos != null)
					try {
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}

		@Override
		protected void onPostExecute(T result) {
			// Stops a cancelled task from delivering anything.
			if (this.isCancelled() == true) {
				return;
			}
			if (result == null) {
				if (HttpFactoryBase.this.httpEventHandler != null)
					HttpFactoryBase.this.httpEventHandler.httpFailHandler();
			} else { // 请求成功
				// Only success pushes the next scheduled download out by span; a failure leaves
				// nextDownloadTime as it was.
				HttpFactoryBase.this.nextDownloadTime = System
						.currentTimeMillis()
						+ HttpFactoryBase.this.span;
				if (HttpFactoryBase.this.httpEventHandler != null) {
					boolean changed = true;
					if (HttpFactoryBase.this.useCache) {
						// Example: readFromCache set oldMd5=H and the download returns the same
						// bytes, so newMd5=H. Then changed=false and no callback fires; afterwards
						// oldMd5=H and newMd5=null.
						if (HttpFactoryBase.this.newMd5 != null
								&& HttpFactoryBase.this.newMd5
										.equals(HttpFactoryBase.this.oldMd5)) {
							// md5值没变化，就说明数据没变化
							changed = false;
							Log.d(tag, "uri nothing changed.uri=" + uri);
						}
						// Always advanced, so the next response is compared against this one.
						HttpFactoryBase.this.oldMd5 = HttpFactoryBase.this.newMd5;
						HttpFactoryBase.this.newMd5 = null;// 每次收到数据后都清空新md5的内容，防止间隔太短产生同时写的问题
					}
					if (changed) {
						HttpFactoryBase.this.httpEventHandler
								.httpSucessHandler(result);
					}
				}
			}
		}
	}

	/**
	 * Uses Apache DefaultHttpClient; getPostArgs decides between POST with a form body and GET.
	 */
	public class HttpDownloadTask extends AsyncTask<Object, Integer, T> {

		private HttpRequestBase mHttpPost;

		/**
		 * HttpRequestBase.abort makes a blocking httpclient.execute in doInBackground throw.
		 */
		public void abort() {
			try {
				if (mHttpPost != null) {
					mHttpPost.abort();
					mHttpPost = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private String uri;

		@SuppressWarnings("unchecked")
		@Override
		protected T doInBackground(Object... params) {
			if (this.isCancelled() == true) {
				return null;
			}
			try {
				List<String> p = (List<String>) params[0];
				uri = HttpFactoryBase.this.createUri(p);
				Log.i(tag, uri);

				HttpParams httpParameters = new BasicHttpParams();

				// Both the connect and the socket timeouts use getConnectTimeout, 15000 ms by
				// default.
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						getConnectTimeout());
				HttpConnectionParams.setSoTimeout(httpParameters,
						getConnectTimeout());

				DefaultHttpClient httpclient = new DefaultHttpClient(
						httpParameters);
				// getPostArgs receives the raw execute arguments, so the parameter list is
				// params[0].
				ArrayList<NameValuePair> nameValuePairs = HttpFactoryBase.this
						.getPostArgs(params);
				if (nameValuePairs != null) {
					mHttpPost = new HttpPost(uri);
					((HttpPost) mHttpPost).setEntity(new UrlEncodedFormEntity(
							nameValuePairs, HTTP.UTF_8));
				} else {
					mHttpPost = new HttpGet(uri);
				}
				HttpResponse response = httpclient.execute(mHttpPost);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String reData = EntityUtils.toString(response.getEntity(),
							HTTP.UTF_8);
					Log.i("post response", reData);
					byte[] b = reData.getBytes("UTF-8");
					// Only GET responses are cached, because the cache key is the URI alone and
					// does not include a POST body.
					if (HttpFactoryBase.this.mCacheDir != null
							&& nameValuePairs == null) {
						// GET方式才保存缓存
						write2Cache(uri, b);
					}
					if (HttpFactoryBase.this.useCache) {
						HttpFactoryBase.this.newMd5 = MD5Utils.MD5_32(b);
					}
					ByteArrayInputStream bis = new ByteArrayInputStream(b);
					try {
						return HttpFactoryBase.this.analysisContent(bis);
					} finally {
						bis.close();
					}
				}// else 请求失败
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(T result) {
			// Delivery follows the same rules as HttpSearchDownloadTask.onPostExecute.
			if (this.isCancelled() == true) {
				return;
			}
			if (result == null) {
				if (HttpFactoryBase.this.httpEventHandler != null)
					HttpFactoryBase.this.httpEventHandler.httpFailHandler();
			} else { // 请求成功
				HttpFactoryBase.this.nextDownloadTime = System
						.currentTimeMillis()
						+ HttpFactoryBase.this.span;
				if (HttpFactoryBase.this.httpEventHandler != null) {
					boolean changed = true;
					if (HttpFactoryBase.this.useCache) {
						if (HttpFactoryBase.this.newMd5 != null
								&& HttpFactoryBase.this.newMd5
										.equals(HttpFactoryBase.this.oldMd5)) {
							// md5值没变化，就说明数据没变化
							changed = false;
							Log.d(tag, "uri nothing changed.uri=" + uri);
						}
						HttpFactoryBase.this.oldMd5 = HttpFactoryBase.this.newMd5;
						HttpFactoryBase.this.newMd5 = null;// 每次收到数据后都清空新md5的内容，防止间隔太短产生同时写的问题
					}
					if (changed) {
						HttpFactoryBase.this.httpEventHandler
								.httpSucessHandler(result);
					}
				}
			}
		}

	}

	/**
	 * cancel(true) interrupts the worker and abort closes its request; clearing the field lets the
	 * next downloaDatas start a fresh task.
	 */
	public void cancel() {
		if (task != null) {
			task.cancel(true);
			task.abort();
			task = null;
		}
	}

	public void searchCancel() {
		if (sTask != null) {
			sTask.cancel(true);
			sTask.abort();
			sTask = null;
		}
	}

	/**
	 * Override to change the default; the value is used for connect and read timeouts and as the
	 * hold-off in downloadIfNecessary.
	 */
	protected int getConnectTimeout() {
		return 15000;
	}

	/**
	 * 
	 * @return 返回 null 时使用 HTTP GET 方法请求；返回 nameValuePairs 时使用 HTTP POST
	 *         方法，用 UrlEncodedFormEntity 发送所有的参数
	 */
	protected ArrayList<NameValuePair> getPostArgs(Object... params) {
		return null;
	}

	/**
	 * Copies the list, then runs the request on the calling thread; failures are thrown as
	 * exceptions instead of being reported to the handler.
	 */
	public T syncDownloaDatas(List<String> params) throws IOException {

		List<String> p = new ArrayList<String>(params);
		return doNetworkRequest(p);
	}

	/**
	 * 注意：此方法需要同步（先执行），不要放到异步（后执行）中，不然mHttp*字段在启动新请求，
	 * 就会把老请求对应的mHttp*字段冲掉，导致稍后老请求cancelWhichDoNetworkRequest的时候无法
	 * 连接而中断
	 * 
	 * @throws IOException
	 */
	@SuppressWarnings({ "unchecked" })
	protected T doNetworkRequest(List<String> p) throws IOException {
		// A non-200 status becomes an HttpResponseException; the outer finally clears the shared
		// connection fields on every exit.
		try {
			String uri;
			T t;
			uri = createUri(p);
			Log.i("httpfactorybase", uri + "");
			// getPostArgs is called with no arguments here, so an override must cope with an empty
			// params array.
			if (getPostArgs() != null) {
				HttpParams httpParameters = new BasicHttpParams();

				HttpConnectionParams.setConnectionTimeout(httpParameters,
						getConnectTimeout());
				HttpConnectionParams.setSoTimeout(httpParameters,
						getConnectTimeout());
				DefaultHttpClient client = new DefaultHttpClient(httpParameters);
				// Published under the lock so cancelWhichDoNetworkRequest on another thread sees
				// the client before execute blocks.
				synchronized (this) {
					mHttpclient = client;
				}
				HttpPost mHttpPost = new HttpPost(uri);
				mHttpPost.setEntity(new UrlEncodedFormEntity(
						getPostArgs(), HTTP.UTF_8));

				HttpResponse response = client.execute(mHttpPost);
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode != HttpStatus.SC_OK) {
					throw new HttpResponseException(statusCode, "code="
							+ statusCode + uri);
				}

				String reData = EntityUtils.toString(response.getEntity(),
						HTTP.UTF_8);
				// 如果请求成功，计算MD5
				if (useCache) {
					// The POST path computes the hash but never writes the cache.
					newMd5 = MD5Utils.MD5_32(reData.getBytes("UTF-8"));
				}
				ByteArrayInputStream bis = new ByteArrayInputStream(
						reData.getBytes("UTF-8"));
				try {
					t = analysisContent(bis);
				} finally {
					bis.close();
				}

			} else {
				HttpURLConnection conn = (HttpURLConnection) new URL(uri)
						.openConnection();
				synchronized (this) {
					mHttpConection = conn;
				}
				conn.setReadTimeout(getConnectTimeout());
				conn.setConnectTimeout(getConnectTimeout());
				conn.connect();

				int responseCode = conn.getResponseCode();
				if (responseCode != HttpURLConnection.HTTP_OK) {
					throw new HttpResponseException(responseCode, "code="
							+ responseCode + conn.getURL().toString());
				}
				InputStream inputStream = conn.getInputStream();
				try {

					// Without a cache directory the stream is parsed directly and newMd5 is not
					// set, so doInUIthread treats the result as changed.
					if (mCacheDir == null) {
						t = analysisContent(inputStream);
					} else {
						// With a cache directory the body is buffered first, so the same bytes can
						// be hashed, cached and parsed.
						byte[] b = stream2byte(inputStream);
						if (b == null) {
							throw new IOException("read response failed");
						}
						if (useCache) {
							newMd5 = MD5Utils.MD5_32(b);
						}
						write2Cache(uri, b);
						ByteArrayInputStream bis2 = new ByteArrayInputStream(b);
						t = analysisContent(bis2);
					}
				} finally {
					inputStream.close();
				}
			}

			return t;
		} finally {
			// Cleared on every exit, so cancelWhichDoNetworkRequest does nothing once a request
			// has finished.
			synchronized (this) {
				mHttpclient = null;
				mHttpConection = null;
			}
		}
	}

	/**
	 * Shuts down the HttpClient's connection manager if one is active, otherwise disconnects the
	 * URL connection; either makes the blocked doNetworkRequest throw.
	 */
	public synchronized void cancelWhichDoNetworkRequest() {
		if (mHttpclient != null) {
			mHttpclient.getConnectionManager().shutdown();
		} else if (mHttpConection != null) {
			mHttpConection.disconnect();
		}
	}

	/**
	 * Reads until -1; it returns null on an IOException, and doNetworkRequest turns that null into
	 * an IOException of its own.
	 */
	protected byte[] stream2byte(InputStream is) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int len;
		try {
			while ((len = is.read(b, 0, b.length)) != -1) {
				baos.write(b, 0, len);
			}
			return baos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Overwrites any existing file for the same URI; write errors are only logged.
	 */
	protected void write2Cache(String url, byte[] b) {
		File dest = getCacheFile(url);
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(dest));
			bos.write(b);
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
	 * 注意：此方法是异步的（在FixedThreadExecute中会開启线程执行），
	 * 所以下面doNetwork的任务在UI线程关闭后仍然会执行。
	 */
	public void downloadImmediately(final List<String> args) {
		if (mExecutor == null) {
			mExecutor = Executors.newFixedThreadPool(mThreadNum);
		}
		if (mHandler == null) {
			// A Handler built with no arguments binds to the looper of the calling thread, so the
			// first call must come from the thread that should receive the callbacks.
			mHandler = new Handler();
		}
		// An executor that has been shut down by destroy() cannot accept tasks, so a new pool of
		// mThreadNum threads is created.
		if (mExecutor.isShutdown()) { // 在停用之后启用时，重新启动executor
			mExecutor = Executors.newFixedThreadPool(mThreadNum);
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				T t = null;
				try {
					// An IOException leaves t null, which is reported as a failure; other runtime
					// exceptions are not caught here.
					t = doNetworkRequest(args);
				} catch (IOException e) {
					Log.e(tag, "should not call downloadImmediately", e);
				}
				doInUIthread(t);
				Log.d(tag, "---FixedThreadPool downloadDatasImmediately---");
			}
		});
	}

	protected void doInUIthread(final T t) {
		// Relies on mHandler, which downloadImmediately creates before any task is submitted.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Unlike the AsyncTask paths, this path never updates nextDownloadTime.
				if (t == null) {
					if (HttpFactoryBase.this.httpEventHandler != null)
						HttpFactoryBase.this.httpEventHandler.httpFailHandler();
				} else if (httpEventHandler != null) {
					boolean changed = true;
					if (HttpFactoryBase.this.useCache) {
						if (HttpFactoryBase.this.newMd5 != null
								&& HttpFactoryBase.this.newMd5
										.equals(HttpFactoryBase.this.oldMd5)) {
							// md5值没变化，就说明数据没变化
							changed = false;// 同样的内容，不把结果回调回去
						}
						HttpFactoryBase.this.oldMd5 = HttpFactoryBase.this.newMd5;
						HttpFactoryBase.this.newMd5 = null;// 每次收到数据后都清空新md5的内容，防止间隔太短产生同时写的问题
					}
					if (changed) {
						httpEventHandler.httpSucessHandler(t);
					}
				}
			}
		});
	}

	/**
	 * 用于回收资源
	 */
	public void destroy() {
		// shutdown() rejects new tasks but lets queued and running requests finish; a later
		// downloadImmediately call creates a new pool.
		if (mExecutor != null) {
			mExecutor.shutdown();
		}
	}
}
