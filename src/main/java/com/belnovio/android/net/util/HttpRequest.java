/*
 * Wraps HttpURLConnection for the app's network traffic. It offers blocking GET and POST helpers
 * that return a body as bytes, a String or a JSONObject; requests that run on new threads and
 * report through callbacks; a raw single-file upload; a hand-built multipart image upload; and
 * file downloads with retries, CDN fallbacks and progress reporting. Each request is configured
 * through setMethod, which applies the shared timeouts and default headers, so it must run before
 * the connection is connected or its output stream is opened. Response bodies go through
 * readInputStream, which drains and closes the stream and then inflates or gunzips the bytes
 * according to Content-Encoding. The class holds no mutable state: each call opens and disconnects
 * its own connection.
 */
package com.belnovio.android.net.util;

import android.content.Context;

import com.belnovio.android.common.BaseContentProvider;
import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.Utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.json.JSONObject;

public class HttpRequest {
	/**
	 * Timeouts in milliseconds (10 s to connect, 30 s between reads), which setMethod applies to
	 * every connection.
	 */
	private final static int CONNECTTIMEOUT = 10000;
	private final static int READTIMEOUT = 30000;
	private static final String HTTPMETHOD_GET = "GET";
	private static final String HTTPMETHOD_POST = "POST";
	private static final String CHARSETNAME = "UTF-8";

	/**
	 * Returns true only when a GET to url answers exactly 200. The body is never read, and any
	 * exception, such as a malformed URL or a timeout, gives false.
	 */
	public static boolean checkHttpConnected(String url) {
		boolean isConnect = false;
		// A url rejected by Utility.stringIsEmpty gives false without opening a connection.
		if (Utility.stringIsEmpty(url))
			return isConnect;

		int responseCode = 0;
		HttpURLConnection connection = null;
		try {
			URL urlObj = new URL(url);
			connection = (HttpURLConnection) urlObj.openConnection();
			setMethod(connection, HTTPMETHOD_GET);
			connection.connect();
			responseCode = connection.getResponseCode();

			if (responseCode == 200)
				isConnect = true;
		} catch (Throwable e) {
		} finally {
			try {
				if (connection != null)
					connection.disconnect();
			} catch (Throwable e) {
			}
			connection = null;
		}
		return isConnect;

	}

	/**
	 * Uses the default 10 s connect timeout.
	 */
	public static JSONObject httpRequestJSONObject(String requestUrl) {
		return httpRequestJSONObject(requestUrl, CONNECTTIMEOUT);
	}

	/**
	 * GETs requestUrl and parses the body as UTF-8 JSON. A malformed URL, an I/O failure, a parse
	 * error or running out of memory all give null.
	 */
	public static JSONObject httpRequestJSONObject(String requestUrl,
			int connectTimeOut) {
		try {
			Utility.LogD("Debug", "url=" + requestUrl);
			JSONObject jsonObject = null;
			URL url = new URL(requestUrl);
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) url.openConnection();
				setMethod(connection, HTTPMETHOD_GET);
				// This must come after setMethod, which resets the connect timeout to
				// CONNECTTIMEOUT and would otherwise overwrite the caller's value.
				connection.setConnectTimeout(connectTimeOut);
				// For an error status (400 and above) getInputStream throws IOException, which the
				// catch below turns into a null result.
				InputStream is = connection.getInputStream();
				try {
					byte[] result = readInputStream(is,
							connection.getContentEncoding());
					String json = new String(result, CHARSETNAME);
					Utility.LogD("Debug", "json = " + json);
					jsonObject = new JSONObject(json);
				} catch (Exception e) {
					jsonObject = null;
					e.printStackTrace();
				}

				return jsonObject;
			} catch (IOException e) {
				e.printStackTrace();
				return jsonObject;
			} catch (OutOfMemoryError e) {
				jsonObject = null;
				System.gc();
				return jsonObject;
			} finally {
				// This finally block runs on every return path above, including the returns inside
				// the try, so the connection is always released.
				try {
					if (connection != null)
						connection.disconnect();
				} catch (Throwable e) {
				}
				connection = null;
			}
		} catch (MalformedURLException e) {
			JSONObject jsonObject = null;
			e.printStackTrace();
			return jsonObject;
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Same flow as httpRequestJSONObject, but it returns the body as UTF-8 text and uses only
	 * setMethod's default timeouts; any failure gives null.
	 */
	public static String httpRequestString(String requestUrl) {
		try {
			String resultString = null;
			URL url = new URL(requestUrl);
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) url.openConnection();
				setMethod(connection, HTTPMETHOD_GET);

				InputStream is = connection.getInputStream();
				try {
					byte[] result = readInputStream(is,
							connection.getContentEncoding());
					resultString = new String(result, CHARSETNAME);
				} catch (Throwable e) {
					resultString = null;
					e.printStackTrace();
				}

				return resultString;
			} catch (IOException e) {
				e.printStackTrace();
				return resultString;
			} finally {
				try {
					if (connection != null)
						connection.disconnect();
				} catch (Throwable e) {
				}
				connection = null;
			}
		} catch (MalformedURLException e) {
			String resultString = null;
			e.printStackTrace();
			return resultString;
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String syncPost(String url, byte[] data) {
		return syncPost(url, data, null);
	}

	/**
	 * Sends data as a POST when it is non-empty, and otherwise a plain GET. The extra headers are
	 * applied only in the POST branch.
	 */
	public static String syncPost(String url, byte[] data,
			Map<String, String> headers) {
		try {
			String result = null;
			URL myURL = new URL(url);
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) myURL.openConnection();
				if (data != null && data.length > 0) {
					setMethod(connection, HTTPMETHOD_POST);
					connection.setRequestProperty("Content-Length",
							String.valueOf(data.length));
					if (headers != null && headers.size() > 0) {
						// These run after setMethod, so a caller header with the same name, such
						// as Accept-Encoding, replaces setMethod's default value.
						for (Entry<String, String> header : headers.entrySet()) {
							connection.setRequestProperty(header.getKey(),
									header.getValue());
						}
					}
					// The body must be fully written and the stream closed before getInputStream,
					// which completes the request and reads the response.
					OutputStream outStream = connection.getOutputStream();
					outStream.write(data);
					outStream.flush();
					outStream.close();
				} else {
					setMethod(connection, HTTPMETHOD_GET);
				}

				InputStream is = connection.getInputStream();
				try {
					byte[] ret = readInputStream(is,
							connection.getContentEncoding());
					result = new String(ret, CHARSETNAME);
				} catch (Throwable e) {
					result = null;
					e.printStackTrace();
				}
				return result;
			} catch (IOException e) {
				e.printStackTrace();
				return result;
			} finally {
				try {
					if (connection != null)
						connection.disconnect();
				} catch (Throwable e) {
				}
				connection = null;
			}
		} catch (MalformedURLException e) {
			String result = null;
			e.printStackTrace();
			return result;
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Both methods are called on the worker thread that made the request, not on the caller's
	 * thread. The data passed to onComplete is the decoded body, or null when no response stream
	 * could be opened. onError receives null when the failure was an Error rather than an
	 * Exception.
	 */
	public static interface OnRequestComplete {
		public void onComplete(int responseCode,
				Map<String, List<String>> headers, byte[] data);

		public void onError(Exception error);
	}

	/**
	 * Fire-and-forget: there is no callback, so the response is discarded.
	 */
	public static void asyncGet(final String url) {
		asyncRequest(url, null, null);
	}

	public static void asyncPost(final String url, final byte[] data) {
		asyncRequest(url, data, null);
	}

	/**
	 * Performs the request on a new thread. The IOException from getInputStream is caught on its
	 * own, so an error status still reaches onComplete, not onError. For example, a 404 yields
	 * onComplete(404, headers, null), because readInputStream returns null for a null stream.
	 */
	public static void asyncRequest(final String url, final byte[] postData,
			final OnRequestComplete callback) {
		Utility.LogD("http", "out: " + url);
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection httpConnection = null;
				try {
					URL myURL = new URL(url);
					httpConnection = (HttpURLConnection) myURL.openConnection();
					InputStream inputStream = null;
					if (postData != null && postData.length > 0) {
						setMethod(httpConnection, HTTPMETHOD_POST);
						httpConnection.setRequestProperty("Content-Length",
								String.valueOf(postData.length));
						OutputStream os = httpConnection.getOutputStream();
						os.write(postData);
						os.flush();
						os.close();
					} else {
						setMethod(httpConnection, HTTPMETHOD_GET);
					}

					// For a POST, getOutputStream has already connected the connection, so this
					// call has no further effect. For a GET it sends the request.
					httpConnection.connect();
					try {
						inputStream = httpConnection.getInputStream();
					} catch (IOException e) {
						e.printStackTrace();
					}
					int responseCode = httpConnection.getResponseCode();
					Map<String, List<String>> headers = httpConnection
							.getHeaderFields();
					byte[] ret = readInputStream(inputStream,
							httpConnection.getContentEncoding());

					if (callback != null)
						callback.onComplete(responseCode, headers, ret);
				} catch (Throwable e) {
					e.printStackTrace();
					if (callback != null) {
						if (e instanceof Exception)
							callback.onError((Exception) e);
						else
							callback.onError(null);
					}
				} finally {
					try {
						if (httpConnection != null)
							httpConnection.disconnect();
					} catch (Throwable e) {
					}
					httpConnection = null;
				}
			}
		}).start();
	}

	/**
	 * Streams the raw bytes of file as the POST body and returns true only for a 200 reply. A file
	 * that does not exist returns false before any connection is opened.
	 */
	public static boolean uploadFile(File file, String url) {
		boolean result = false;
		FileInputStream fileInputStream = null;
		HttpURLConnection httpConnection = null;
		try {
			if (!file.exists())
				return result;
			fileInputStream = new FileInputStream(file);

			httpConnection = (HttpURLConnection) new URL(url).openConnection();
			setMethod(httpConnection, HTTPMETHOD_POST);
			httpConnection.setConnectTimeout(CONNECTTIMEOUT);
			httpConnection.setReadTimeout(READTIMEOUT);
			httpConnection.setRequestProperty("Content-Length",
					String.valueOf(file.length()));

			OutputStream os = httpConnection.getOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			// Copies the file in 1 KB chunks, so the whole file is never held in memory.
			while ((count = fileInputStream.read(buffer)) > 0) {
				os.write(buffer, 0, count);
			}
			os.flush();
			os.close();

			httpConnection.connect();
			// getResponseCode completes the exchange after the body has been written.
			int responseCode = httpConnection.getResponseCode();
			if (responseCode == 200) {
				result = true;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			// The connection and the file stream are both closed whether the upload succeeded,
			// failed or threw.
			try {
				if (httpConnection != null)
					httpConnection.disconnect();
			} catch (Throwable e) {
			}
			httpConnection = null;

			try {
				if (fileInputStream != null)
					fileInputStream.close();
			} catch (Throwable e) {
			}
			fileInputStream = null;
		}
		return result;
	}

	/**
	 * Builds a multipart/form-data body by hand on a new thread: one text part per param entry,
	 * then a file part named "pic" typed image/png, then the closing boundary. The status and body
	 * go to callback.onComplete, and thrown exceptions go to onError.
	 */
	public static void asyncUploadImgToTencentWeibo(final String url,
			final Map<String, String> param, final String filePath,
			final OnRequestComplete callback) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					URL myURL = new URL(url);
					connection = (HttpURLConnection) myURL.openConnection();
					InputStream inputStream = null;
					// The request body marks each part with the boundary prefixed by "--", and the
					// final marker adds a trailing "--".
					String boundry = "-------------------------"
							+ Utility.getBoundry();

					setMethod(connection, HTTPMETHOD_POST);
					connection.setRequestProperty("Content-Type",
							"multipart/form-data; boundary=" + boundry);

					StringBuilder params = new StringBuilder();
					// Each text part is written as the delimiter line, a Content-Disposition line,
					// a blank line, then the value followed by CRLF. A null param throws here and
					// ends in onError.
					for (String key : param.keySet()) {
						params.append("--" + boundry + "\r\n");
						params.append("Content-Disposition:form-data; name=\""
								+ key + "\"" + "\r\n");
						params.append("\r\n");
						params.append(param.get(key));
						params.append("\r\n");
					}

					// The leading CRLF ends the file bytes before the closing delimiter.
					String endBoundry = "\r\n--" + boundry + "--\r\n";
					byte[] endPrivateDataBytes = endBoundry.getBytes();

					StringBuilder filePara = new StringBuilder();
					filePara.append("--" + boundry + "\r\n");

					File uploadFile = new File(filePath);
					filePara.append("Content-Disposition:form-data; name=\"pic\"; "
							+ "filename=\""
							+ uploadFile.getName()
							+ "\""
							+ "\r\n");
					filePara.append("Content-Type:image/png"
							+ "\r\n"
							+ "\r\n");

					FileInputStream fileInputStream = new FileInputStream(
							uploadFile);
					// The whole image is read into memory in one read call, into a buffer sized
					// from the file length.
					byte[] imgdata = new byte[(int) (uploadFile.length())];
					fileInputStream.read(imgdata);
					fileInputStream.close();
					// Content-Length is the sum of the four pieces written below: the text parts,
					// the file-part header, the image bytes and the closing boundary.
					connection.setRequestProperty("Content-Length",
							String.valueOf(filePara.toString().getBytes().length
									+ params.toString().getBytes().length
									+ uploadFile.length()
									+ endPrivateDataBytes.length));
					DataOutputStream datas = new DataOutputStream(
							connection.getOutputStream());
					datas.write(params.toString().getBytes("utf-8"));
					datas.write(filePara.toString().getBytes("utf-8"));
					datas.write(imgdata);
					datas.write(endPrivateDataBytes);
					datas.flush();
					datas.close();
					connection.connect();
					try {
						inputStream = connection.getInputStream();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// With no callback, or when getInputStream failed (for example on an error
					// status), the thread ends without calling onComplete or onError.
					if (callback == null || inputStream == null)
						return;

					int responseCode = connection.getResponseCode();
					Map<String, List<String>> headers = connection
							.getHeaderFields();
					byte[] ret = readInputStream(inputStream,
							connection.getContentEncoding());
					callback.onComplete(responseCode, headers, ret);
				} catch (Exception e) {
					e.printStackTrace();
					if (callback != null) {
						callback.onError(e);
					}
				} finally {
					try {
						if (connection != null)
							connection.disconnect();
					} catch (Exception e) {
					}
					connection = null;
				}
			}
		});
		thread.start();
	}

	/**
	 * Reads inputStream to its end, then decodes the bytes by a case-insensitive substring match
	 * on contentEncoding. A null stream returns null. The input stream is closed in the finally
	 * block on every path, so callers must not reuse it.
	 */
	public static byte[] readInputStream(InputStream inputStream,
			String contentEncoding) throws Exception {
		byte[] result = null;
		if (inputStream == null)
			return result;
		ByteArrayOutputStream outstream = null;
		try {
			outstream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = -1;
			while ((len = inputStream.read(buffer)) != -1) {
				outstream.write(buffer, 0, len);
			}
			// "deflate" is checked before "gzip", so a header naming both is inflated. For
			// example, "GZIP" lowercases to "gzip" and goes to unGZIPData. If decompression fails,
			// the raw bytes come back unchanged.
			if (contentEncoding != null
					&& contentEncoding.toLowerCase().contains("deflate")) {
				result = inflaterData(outstream.toByteArray());
			} else if (contentEncoding != null
					&& contentEncoding.toLowerCase().contains("gzip")) {
				result = unGZIPData(outstream.toByteArray());
			} else {
				result = outstream.toByteArray();
			}
		} finally {
			if (outstream != null) {
				try {
					outstream.close();
				} catch (Exception e) {
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
		}
		return result;
	}

	/**
	 * progress is a whole percentage from 0 to 100 and speed is in KB/s. onCompleted receives the
	 * byte count and the URL that was actually fetched, and onError receives the last failure,
	 * which may be null.
	 */
	public static abstract class OnDownloadProgress {
		public abstract void onProgressChanged(int progress, float speed);

		public abstract void onCompleted(long length, String finalUrl);

		public abstract void onError(Throwable e);
	}

	/**
	 * Outcome of one download attempt. finalUrl is the URL that attempt fetched, which may be a
	 * CDN or redirect target.
	 */
	static class DownloadResult {
		public String finalUrl;
		public long readLength;
		public boolean completed;
		public Throwable error;
	}

	/**
	 * A single attempt with no retries and no CDN conversion.
	 */
	public static Thread downloadFile(String url, String filePath,
			boolean isFileName, final OnDownloadProgress progressCallBack) {
		return downloadFile(url, filePath, isFileName, progressCallBack, 0);
	}

	public static Thread downloadFile(String url, String filePath,
			boolean isFileName, final OnDownloadProgress progressCallBack,
			int retryCount) {
		return downloadFile(url, filePath, isFileName, progressCallBack,
				retryCount, false);
	}

	/**
	 * Starts the download and returns its thread so the caller can interrupt it to cancel. It
	 * makes up to retryTimes + 1 attempts; for example, retryTimes 2 allows three. After the loop
	 * it calls onCompleted if an attempt finished, and otherwise onError with the last error,
	 * unless the thread was interrupted, in which case no callback fires.
	 */
	public static Thread downloadFile(final String url, final String filePath,
			final boolean isFileName,
			final OnDownloadProgress callBack, final int retryTimes,
			final boolean checkCDN) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Utility.LogD("web", "downloadFile " + url);
				DownloadResult result = null;
				boolean finished = false;
				Throwable throwable = null;
				long readTotal = 0;
				int count = 0;

				while (!finished && count <= retryTimes
						&& !Thread.currentThread().isInterrupted()) {
					result = innerDownloadFile(url, filePath, isFileName,
							callBack, checkCDN);
					count++;
					// innerDownloadFile can return null when the thread is interrupted, and those
					// attempts leave the values from the previous attempt in place.
					if (result != null) {
						finished = result.completed;
						readTotal = result.readLength;
						throwable = result.error;
					}
				}
				// finished can only be set from a non-null result, so result is non-null in this
				// branch.
				if (finished && callBack != null)
					callBack.onCompleted(readTotal, result.finalUrl);
				else if (callBack != null
						&& !Thread.currentThread().isInterrupted())
					callBack.onError(throwable);
			}
		});
		thread.start();
		return thread;
	}

	/**
	 * When mustBeCDN is set and the provider returns more than one URL, tries each URL in order
	 * until one completes, then reports an analytics event. Otherwise, including when the list has
	 * exactly one entry, it downloads the original url directly.
	 */
	private static DownloadResult innerDownloadFile(String url,
			String filePath, boolean isFileName,
			final OnDownloadProgress progressCallBack, boolean mustBeCDN) {
		Utility.LogD("web", "innerDownloadFile " + url);
		ArrayList<String> cdnUrls = null;
		if (mustBeCDN && BaseContentProvider.Default != null) {
			cdnUrls = BaseContentProvider.Default.convertCDNUrl(url);
		}
		if (cdnUrls != null && cdnUrls.size() > 1) {
			// count starts at -1, so after the loop it equals the index of the last URL tried.
			// Success on the first URL leaves 0 and no event is sent; success on the second leaves
			// 1, which is reported.
			int count = -1;
			DownloadResult result = null;
			ArrayList<String> cdnDomains = new ArrayList<String>();
			for (String cdnUrl : cdnUrls) {
				if (Thread.currentThread().isInterrupted())
					break;
				count++;
				cdnDomains.add(Utility.getDomain(cdnUrl));
				result = innerSingleDownloadFile(cdnUrl, filePath, isFileName,
						progressCallBack, mustBeCDN);
				if (result.completed)
					break;
			}
			if (count > 0 && !Thread.currentThread().isInterrupted()) {
				AnalyticsHelper.onRequestCDNEvent(url, cdnDomains, count,
						result.completed);
			}
			return result;
		} else {
			return innerSingleDownloadFile(url, filePath, isFileName,
					progressCallBack, mustBeCDN);
		}
	}

	/**
	 * One download attempt. With checkRedirect set, a 3xx reply's Location is resolved and
	 * downloaded through innerDownloadFile after this connection is cleaned up. Otherwise the body
	 * is streamed to the file with progress reports, and the attempt is complete only when the
	 * byte count checks out. Any incomplete attempt deletes its file.
	 */
	private static DownloadResult innerSingleDownloadFile(String finalUrl,
			String filePath, boolean isFileName,
			final OnDownloadProgress progressCallBack, boolean checkRedirect) {
		DownloadResult result = new DownloadResult();
		Throwable throwable = null;
		boolean complete = false;
		long readTotal = 0;

		if (Thread.currentThread().isInterrupted())
			return null;

		Utility.LogD("web", "innerSingleDownloadFile " + finalUrl);
		HttpURLConnection httpConnection = null;
		InputStream inputStream = null;
		FileOutputStream fos = null;
		long lastReadLength = 0;
		// This is the speed reported until the first real measurement replaces it.
		float speed = 10.0f;
		long lastUpdateSpeedTime = 0;
		int lastUpdateProgress = 0;
		int readCount = 0;
		String redirectUrl = null;
		try {
			URL myURL = new URL(finalUrl);
			httpConnection = (HttpURLConnection) myURL.openConnection();
			setMethod(httpConnection, HTTPMETHOD_GET);
			// This overrides the "deflate" that setMethod requests, so the bytes received are the
			// file itself and can be compared with Content-Length. It must therefore follow
			// setMethod.
			httpConnection.setRequestProperty("Accept-Encoding", "identity");
			if (checkRedirect) {
				// follow redirects manually so the target goes through the CDN lookup again
				httpConnection.setInstanceFollowRedirects(false);
				// This sends the request. With automatic redirects turned off, a 3xx status shows
				// up here instead of being followed.
				int respConde = httpConnection.getResponseCode();
				if (respConde >= 300 && respConde < 400) {
					redirectUrl = httpConnection.getHeaderField("Location");
					if (!Utility.stringIsEmpty(redirectUrl))
						redirectUrl = new URL(myURL, redirectUrl).toString();
				}
			}

			if (Utility.stringIsEmpty(redirectUrl)) {
				inputStream = httpConnection.getInputStream();
				complete = false;
				Utility.LogD("Debug",
						"contentEncoding: "
								+ httpConnection.getContentEncoding());
				lastUpdateSpeedTime = System.currentTimeMillis();
				int contentLength = httpConnection.getContentLength();
				int lineSize = 1024;
				int bufferSize = 0;
				// A Content-Length of 0 skips the file entirely. readTotal 0 then equals 0,
				// progress is set to 100 without a callback, and the attempt counts as complete.
				if (contentLength != 0) {
					byte[] buffer = new byte[lineSize];
					// With isFileName set, filePath is a bare name inside the app's private files
					// directory. Otherwise it is a full path, and any existing file there is
					// truncated.
					if (isFileName) {
						fos = Utility.getContext().openFileOutput(filePath,
								Context.MODE_PRIVATE);
					} else {
						fos = new FileOutputStream(filePath, false);
					}

					while (!Thread.currentThread().isInterrupted()
							&& (bufferSize = inputStream.read(buffer)) > 0) {
						fos.write(buffer, 0, bufferSize);
						readTotal += bufferSize;

						readCount++;
						// Speed is recomputed only after more than 50 reads since the last update,
						// in KB/s. For example, 52224 bytes in 500 ms gives 1000 * 52224 / (1024 *
						// 500) = 102. readCount resets only when time has actually passed.
						if (readCount > 50) {
							long now = System.currentTimeMillis();
							long timeSpend = now - lastUpdateSpeedTime;
							if (timeSpend > 0) {
								speed = 1000f * (readTotal - lastReadLength)
										/ (1024 * timeSpend);
								readCount = 0;
								lastReadLength = readTotal;
								lastUpdateSpeedTime = now;
							}
						}
						// For example, 512000 of 1024000 bytes gives 50. With an unknown length
						// (-1) the value is meaningless, and the contentLength > 0 guard skips it.
						// The callback fires only when the whole percentage changes.
						final int progress = (int) (readTotal * 100 / contentLength);
						if (contentLength > 0 && progress != lastUpdateProgress
								&& progressCallBack != null) {
							lastUpdateProgress = progress;
							progressCallBack
									.onProgressChanged(progress, speed);
						}
					}
				}
				// With an unknown Content-Length (-1) the body is read to its end; only an
				// interrupt makes it incomplete.
				if (contentLength >= 0 ? readTotal != contentLength : Thread.currentThread().isInterrupted()) {
					throwable = new Exception("readLength != totalLength");
					complete = false;
				} else {
					// Sends a final 100 if the loop did not already report it, but only when some
					// bytes were read.
					if (lastUpdateProgress != 100
							&& !Thread.currentThread().isInterrupted()) {
						lastUpdateProgress = 100;
						if (readTotal > 0 && progressCallBack != null)
							progressCallBack.onProgressChanged(
									lastUpdateProgress, speed);
					}
					// If an interrupt arrives after all the bytes have been read, progress never
					// reaches 100 and the attempt still counts as incomplete.
					if (lastUpdateProgress == 100)
						complete = true;
					else
						complete = false;
				}
			}
		} catch (Throwable e) {
			complete = false;
			throwable = e;
			e.printStackTrace();
		} finally {
			// The streams are closed here, before the redirect recursion or the file deletion
			// below runs.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}

			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (Exception e) {
				}
			}
			if (httpConnection != null) {
				try {
					httpConnection.disconnect();
				} catch (Throwable e) {
				}
			}
		}

		// A redirect target re-enters innerDownloadFile, which runs the CDN conversion and the
		// redirect check again. Nothing bounds the depth, so a redirect loop recurses until the
		// stack overflows, which is reported as an error, or the thread is interrupted.
		if (!Utility.stringIsEmpty(redirectUrl)
				&& !Thread.currentThread().isInterrupted()) {
			try {
				return innerDownloadFile(redirectUrl, filePath, isFileName,
						progressCallBack, checkRedirect);
			} catch (StackOverflowError e) {
				throwable = e;
				complete = false;
			}
		}

		// For an isFileName download, the path is rebuilt under getFilesDir so it matches where
		// openFileOutput wrote the file.
		if (!complete) {
			String realFilePath = isFileName ? Utility.combinePath(Utility
					.getContext().getFilesDir().getAbsolutePath(), filePath)
					: filePath;
			File file = new File(realFilePath);
			Utility.deleteFile(file);
		}

		// A successful redirect returned earlier, so these values describe only this URL's own
		// attempt.
		result.completed = complete;
		result.error = throwable;
		result.readLength = readTotal;
		result.finalUrl = finalUrl;
		return result;
	}

	/**
	 * Splits on "&" and then on "=", keeping only pairs with exactly two pieces. For
	 * "a=1&b&c=2=3&d=" only a→1 survives, because "d=" splits to ["d"]. Values are not
	 * URL-decoded, and a repeated key keeps its last value.
	 */
	public static Map<String, String> parseArguments(String queryString) {
		Map<String, String> params = new HashMap<String, String>();
		if (Utility.stringIsEmpty(queryString)) {
			return params;
		}
		String[] items = queryString.split("&");
		for (int i = 0; i < items.length; i++) {
			String pair = items[i];
			if (pair.length() == 0)
				continue;
			String[] keyValue = pair.split("=");
			if (keyValue.length == 2) {
				params.put(keyValue[0], keyValue[1]);
			}
		}
		return params;
	}

	/**
	 * Sets both timeouts, the method and a fixed set of headers; a POST also enables output and
	 * disables caching. It must run before the connection connects, or setRequestMethod throws.
	 * Headers a caller sets afterwards replace these defaults, and headers set beforehand are
	 * overwritten when the names match.
	 */
	public static void setMethod(HttpURLConnection connection, String method)
			throws ProtocolException {
		connection.setConnectTimeout(CONNECTTIMEOUT);
		connection.setReadTimeout(READTIMEOUT);
		connection.setRequestMethod(method);
		if (method.equals(HTTPMETHOD_POST)) {
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setUseCaches(false);
		}
		connection.setRequestProperty("Version", "HTTP/1.1");
		connection.setRequestProperty("Accept", "*/*");
		// Requests deflate, which readInputStream undoes when the reply declares it.
		connection.setRequestProperty("Accept-Encoding", "deflate");
		connection.setRequestProperty("Accept-Charset", "GB2312,utf-8");
		connection.setRequestProperty("Connection", "keep-alive");
	}

	public static byte[] inflaterData(byte[] data) {
		// decompress
		return inflaterData(data, data.length);
	}

	/**
	 * Inflates the first length bytes as zlib data. On any failure, or when the output is empty,
	 * it returns the input unchanged, so callers cannot tell whether decompression happened.
	 */
	public static byte[] inflaterData(byte[] data, int length) {
		// decompress
		InflaterInputStream in = null;
		ByteArrayOutputStream bos = null;
		byte[] result = null;
		try {
			in = new InflaterInputStream(new ByteArrayInputStream(data, 0,
					length));
			byte[] buffer = new byte[1024];
			int len;
			bos = new ByteArrayOutputStream();
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			result = bos.toByteArray();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			try {
				if (bos != null)
					bos.close();
				if (in != null)
					in.close();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		return (result != null && result.length > 0) ? result : data;
	}

	public static byte[] unGZIPData(byte[] data) {
		// decompress
		return unGZIPData(data, data.length);
	}

	/**
	 * Gunzips the first length bytes, falling back to returning the input unchanged on failure or
	 * empty output, just like inflaterData.
	 */
	public static byte[] unGZIPData(byte[] data, int length) {
		// decompress
		GZIPInputStream in = null;
		ByteArrayOutputStream bos = null;
		byte[] result = null;
		try {
			in = new GZIPInputStream(new ByteArrayInputStream(data, 0, length));
			byte[] buffer = new byte[1024];
			int len;
			bos = new ByteArrayOutputStream();
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			result = bos.toByteArray();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			try {
				if (bos != null)
					bos.close();
				if (in != null)
					in.close();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		return (result != null && result.length > 0) ? result : data;
	}

	/**
	 * Blocking download on the caller's thread with no progress reports and a single attempt.
	 */
	public static boolean downloadFile(String requestUrl, String destPath) {
		return downloadFile(requestUrl, destPath, 0);
	}

	/**
	 * Runs up to retryCount + 1 rounds. Whenever the provider is set, each round converts the URL
	 * and walks every CDN URL until one finishes.
	 */
	public static boolean downloadFile(String requestUrl, String destPath,
			int retryCount) {
		boolean finished = false;
		int count = 0;
		while (!finished && count <= retryCount) {
			ArrayList<String> cdnUrls = null;
			if (BaseContentProvider.Default != null) {
				cdnUrls = BaseContentProvider.Default.convertCDNUrl(requestUrl);
			}
			if (cdnUrls != null && cdnUrls.size() > 1) {
				// Counts the same way as the CDN loop in the threaded download: an event is
				// reported only when at least one fallback URL was tried.
				int cdnCount = -1;
				ArrayList<String> cdnDomains = new ArrayList<String>();
				for (String cdnUrl : cdnUrls) {
					cdnCount++;
					cdnDomains.add(Utility.getDomain(cdnUrl));
					finished = innerDownloadFile(cdnUrl, destPath);
					if (finished)
						break;
				}
				if (cdnCount > 0) {
					AnalyticsHelper.onRequestCDNEvent(requestUrl, cdnDomains,
							cdnCount, finished);
				}
			} else {
				finished = innerDownloadFile(requestUrl, destPath);
			}
			count++;
		}
		return finished;
	}

	/**
	 * Succeeds only when the bytes read equal Content-Length. When the server sends no length,
	 * getContentLength is -1, so the attempt counts as failed and the file is deleted.
	 */
	private static boolean innerDownloadFile(String requestUrl, String destPath) {
		boolean finished = false;
		URL url;
		HttpURLConnection conn = null;
		InputStream inputStream = null;
		FileOutputStream fos = null;

		try {
			url = new URL(requestUrl);
			conn = (HttpURLConnection) url.openConnection();
			setMethod(conn, HTTPMETHOD_GET);
			conn.setRequestProperty("Accept-Encoding", "identity");
			conn.connect();
			inputStream = conn.getInputStream();
			long dataTotalLength = conn.getContentLength();

			long readLength = 0;
			int bufferSize = 0;
			File file = new File(destPath);
			file.createNewFile();
			fos = new FileOutputStream(file);
			byte[] buffer = new byte[1024];

			while ((bufferSize = inputStream.read(buffer)) != -1) {
				fos.write(buffer, 0, bufferSize);
				readLength += bufferSize;
			}
			if (readLength == dataTotalLength) {
				finished = true;
			} else {
				finished = false;
			}
		} catch (Throwable e) {
			finished = false;
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Throwable e) {
				}
			}

			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (Throwable e) {
				}
			}
			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Throwable e) {
				}
			}
		}

		if (!finished) {
			File file = new File(destPath);
			Utility.deleteFile(file);
		}
		return finished;
	}

	/**
	 * Blocking request that returns the decoded body, or null on failure. The caller's headers are
	 * set before setMethod, so any header whose name setMethod also sets is overwritten.
	 */
	public static byte[] downloadSync(String url,
			HashMap<String, String> header, byte[] data) {
		HttpURLConnection connection = null;
		byte[] result = null;
		try {

			URL myURL = new URL(url);
			connection = (HttpURLConnection) myURL.openConnection();

			if (header != null && header.size() > 0) {
				for (Entry<String, String> item : header.entrySet()) {
					connection.setRequestProperty(item.getKey(), item.getValue());
				}
			}
			InputStream is = null;
			if (data != null && data.length > 0) {
				setMethod(connection, HTTPMETHOD_POST);
				connection.setRequestProperty("Content-Length",
						String.valueOf(data.length));
				OutputStream outStream = connection.getOutputStream();
				outStream.write(data);
				outStream.flush();
				outStream.close();
			} else {
				setMethod(connection, HTTPMETHOD_GET);
			}
			connection.connect();
			// An error status makes getInputStream throw; that is caught here, is stays null and
			// the result is null.
			try {
				is = connection.getInputStream();
			} catch (IOException e) {
				e.printStackTrace();
			}
			connection.getResponseCode();
			result = readInputStream(is, connection.getContentEncoding());
		} catch (Throwable e1) {
			e1.printStackTrace();
		} finally {
			try {
				if (connection != null)
					connection.disconnect();
			} catch (Throwable e) {
			}
			connection = null;
		}
		return result;
	}

	/**
	 * Fire-and-forget GET with extra headers and no callback.
	 */
	public static void asyncGetWithHeader(final String url,
			final HashMap<String, String> header) {
		asyncRequestWithHeader(url, null, null, header);
	}

	/**
	 * Same flow as asyncRequest, but it first applies headers, skipping null or empty keys and
	 * values. Because setMethod runs afterwards, headers with names it also sets, such as Accept
	 * or Accept-Encoding, are replaced by its defaults.
	 */
	public static void asyncRequestWithHeader(final String url,
			final byte[] postData, final OnRequestComplete callback,
			final HashMap<String, String> headers) {
		Utility.LogD("http", "out: " + url);
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection httpConnection = null;
				try {
					URL myURL = new URL(url);
					httpConnection = (HttpURLConnection) myURL.openConnection();
					InputStream inputStream = null;
					if(headers != null && headers.size() > 0){
						Set<Entry<String, String>> entrySet = headers.entrySet();
						Iterator<Entry<String, String>> iterator = entrySet.iterator();
						while (iterator.hasNext()) {
							Entry<String, String> entry = iterator.next();
							String key = entry.getKey();
							String value = entry.getValue();
							if ((key != null) && (value != null) && (key.length() > 0) && (value.length() > 0)) {
								httpConnection.setRequestProperty(key, value);
							}
						}
					}					
					if (postData != null && postData.length > 0) {
						setMethod(httpConnection, HTTPMETHOD_POST);
						httpConnection.setRequestProperty("Content-Length",
								String.valueOf(postData.length));
						OutputStream os = httpConnection.getOutputStream();
						os.write(postData);
						os.flush();
						os.close();
					} else {
						setMethod(httpConnection, HTTPMETHOD_GET);
					}

					httpConnection.connect();
					try {
						inputStream = httpConnection.getInputStream();
					} catch (IOException e) {
						e.printStackTrace();
					}
					int responseCode = httpConnection.getResponseCode();
					Map<String, List<String>> headerFields = httpConnection
							.getHeaderFields();
					byte[] ret = readInputStream(inputStream,
							httpConnection.getContentEncoding());

					if (callback != null)
						callback.onComplete(responseCode, headerFields, ret);
				} catch (Throwable e) {
					e.printStackTrace();
					if (callback != null) {
						if (e instanceof Exception)
							callback.onError((Exception) e);
						else
							callback.onError(null);
					}
				} finally {
					try {
						if (httpConnection != null)
							httpConnection.disconnect();
					} catch (Throwable e) {
					}
					httpConnection = null;
				}
			}
		}).start();
	}
}
