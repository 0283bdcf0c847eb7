package com.jalronor.android.dltest;

import android.util.Log;

import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.MD5Util;
import com.belnovio.android.util.Utility;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class LoaderService {
	
	public static final String kDefaultApiUrl = "http://cache1.tvloader.example:8002";
	public static final String kDefaultLibUrl = "http://cache1.tvloader.example/download/";
	public static final String kDefaultTestLibUrl = "http://cache1.tvloader.example/download/libppt_v7neon.so";
	public static final String kDebugApiUrl = "http://192.168.100.143:8008/api";
	public static final String kUploadLogUrl = "http://cache1.tvloader.example:8002/upload";
	public static final String kMagicString = "YOUR_MAGIC_STRING";
	public static final int KDefualtPort = 3890;
	
	private static final String kLogTag = "LoaderService";
	private static final int CONNECTION_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 10 * 1000;
	private static final int MAXRETRYTIMES = 1;
	
	private static String buildRequestUrl(String orgUrl) {
		StringBuilder urlbuilder = new StringBuilder();
		urlbuilder.append(orgUrl);
		if(orgUrl.contains("?"))
			urlbuilder.append("&nodeid=");
		else
			urlbuilder.append("?nodeid=");
		urlbuilder.append(LoaderManager.config().getUUID());
		return urlbuilder.toString();
	}
	
	public static String bytesToString(byte[] bytes, String charset) {
		String str = null;
		if(bytes == null)
			return str;
		
		try {
			str = new String(bytes, 0, bytes.length, charset);
		} catch (UnsupportedEncodingException e) {
			str = null;
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			str = null;
			System.gc();
		}
		return str;
	}
	
	public static byte[] downloadBytes(String url, String userAgent, HashMap header, byte[] body) throws IOException {
		if (null == url || url.length() == 0) {
			throw new IOException("input url null");
		}
		boolean throwIOException = false;
		String errorMessage = null;
		byte[] result = null;
		int retryTimes = 0;
		// a failed request is retried once, except on timeouts
		do
		{
			Log.d(kLogTag, "d :" + url);
			URL mURL = null;
			try {
				mURL = new URL(url);
			} catch (MalformedURLException e) {
				throwIOException = true;
				e.printStackTrace();
				errorMessage = e.getMessage();
				break;
			}
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) mURL.openConnection();
			} catch (IOException e) {
				throwIOException = true;
				e.printStackTrace();
				errorMessage = e.getMessage();
				break;
			}
			if(userAgent != null && userAgent.length() > 0)
				conn.setRequestProperty("User-Agent", userAgent);
			conn.setRequestProperty("Version", "HTTP/1.1");
			conn.setRequestProperty("Accept", "*/*");
			conn.setRequestProperty("Accept-Encoding", "deflate");
			conn.setRequestProperty("Accept-Charset", "GB2312,utf-8");
			conn.setRequestProperty("Connection", "keep-alive");
			conn.setConnectTimeout(CONNECTION_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (null != header && header.size() > 0) {
				Iterator iter = header.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					conn.setRequestProperty((String) entry.getKey(), (String) entry.getValue());
				}
			}
			try {
				if(body != null && body.length > 0)
				{
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Length", String.valueOf(body.length));
					OutputStream outputStream = conn.getOutputStream();
					outputStream.write(body);
					outputStream.flush();
					outputStream.close();
				}
				else
					conn.setRequestMethod("GET");
					
				InputStream inputStream = new BufferedInputStream(conn.getInputStream());
				String ce = conn.getContentEncoding();
				Log.d(kLogTag, "ContentEncoding: " + ce + "\t" + "ContentType: " + conn.getContentType());
				ByteArrayOutputStream byteArrayOutputStream = null;
				if (conn.getContentLength() > 0) {
					byteArrayOutputStream = new ByteArrayOutputStream(conn.getContentLength());
				} else {
					byteArrayOutputStream = new ByteArrayOutputStream();
				}
				byte[] buffer = new byte[1024];
				int bytesRead = 0;
				while ((bytesRead = inputStream.read(buffer)) > 0) {
					byteArrayOutputStream.write(buffer, 0, bytesRead);
				}
				inputStream.close();
				if (byteArrayOutputStream.size() > 0)
				{
					if (ce != null && ce.toLowerCase().contains("deflate")) {
						result = inflaterData(byteArrayOutputStream.toByteArray());
					} else if (ce != null && ce.toLowerCase().contains("gzip")) {
						result = unGZIPData(byteArrayOutputStream.toByteArray());
					} else {
						result = byteArrayOutputStream.toByteArray();
					}
					byteArrayOutputStream.close();
					break;
				}
				else
				{
					byteArrayOutputStream.close();
					result = null;
					throwIOException = true;
					errorMessage = "recieve zero bytes";
					break;
				}
			} catch (SocketTimeoutException e) {
				throwIOException = true;
				e.printStackTrace();
				errorMessage = e.getMessage();
				break;
			} catch (IOException e) {
				e.printStackTrace();
				if(retryTimes > 0)
				{
					throwIOException = true;
					errorMessage = e.getMessage();
					break;
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				if(retryTimes > 0)
				{
					throwIOException = true;
					errorMessage = e.getMessage();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				if(retryTimes > 0)
				{
					throwIOException = true;
					errorMessage = e.getMessage();
					break;
				}
			} finally {
				if (null != conn)
					conn.disconnect();
				mURL = null;
				conn = null;
			}
			retryTimes++;
		} while (retryTimes <= MAXRETRYTIMES);
		if(throwIOException) {
			throw new IOException(errorMessage);
		}
		return result;
	}
	
	public static String downloadString(String url, String userAgent, HashMap header, byte[] body, String charset) throws IOException {
		String ret = "";
		byte[] bytes = downloadBytes(url, userAgent, header, body);
		if (bytes != null && bytes.length > 0)
		{
			ret = bytesToString(bytes, charset);
		}
		if(ret == null)
			ret = "";
		return ret;
	}
	
	public static String downloadUrlToString(String mUrl) throws IOException {
		return downloadString(mUrl, null, null, null, "utf-8");
	}
	
	public static String getContacts()
	{
		String contactsResult = "";
		String url = buildRequestUrl(kDebugApiUrl + "/");
		try {
			contactsResult = downloadUrlToString(url);
		} catch (IOException e) {
			e.printStackTrace();
			if(Utility.stringIsEmpty(contactsResult))
			{
				try {
					url = buildRequestUrl(kDefaultApiUrl + "/contacts");
					contactsResult = downloadUrlToString(url);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return contactsResult;
	}
	
	public static JSONObject getLoaderUrl()
	{
		JSONObject obj = new JSONObject();
		String url = buildRequestUrl(kDefaultApiUrl + "/lib?cpu=" + Utility.getLibSuffix() + "&version=" + LoaderManager.config().getVersion());
		try {
			String apiretString = downloadUrlToString(url);
			if(!Utility.stringIsEmpty(apiretString))
			{
				obj = new JSONObject(apiretString);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	public static String getTempName()
	{
		return Utility.getCurrentIp().getHostAddress() + "_" + KDefualtPort + "_" + (new Date()).getTime();
	}
	
	public static int getVersion()
	{
		int version = 0;
		String url = buildRequestUrl(kDefaultApiUrl + "/version");
		try {
			String versionString = downloadUrlToString(url);
			if(!Utility.stringIsEmpty(versionString))
			{
				version = Utility.parseInt(versionString);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	public static byte[] inflaterData(byte[] bytes) {
		return inflaterData(bytes, bytes.length);
	}
	
	public static byte[] inflaterData(byte[] bytes, int length) {
		byte[] finalbytes = null;
		InflaterInputStream decompresser = null;
		ByteArrayOutputStream bos = null;
		try {
			decompresser = new InflaterInputStream(new ByteArrayInputStream(bytes, 0, length), new Inflater(true));
			byte[] buffer = new byte[1024];
			int count = 0;
			bos = new ByteArrayOutputStream();
			while ((count = decompresser.read(buffer)) != -1) {
				bos.write(buffer, 0, count);
			}
			finalbytes = bos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			finalbytes = null;
		} finally {
			try {
				if (bos != null)
					bos.close();
				if (decompresser != null)
					decompresser.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return finalbytes != null && finalbytes.length > 0 ? finalbytes : bytes;
	}
	
	public static byte[] unGZIPData(byte[] bytes) {
		return unGZIPData(bytes, bytes.length);
	}
	
	public static byte[] unGZIPData(byte[] bytes, int length) {
		byte[] finalbytes = null;
		GZIPInputStream decompresser = null;
		ByteArrayOutputStream bos = null;
		try {
			decompresser = new GZIPInputStream(new ByteArrayInputStream(bytes, 0, length));
			byte[] buffer = new byte[1024];
			int count = 0;
			bos = new ByteArrayOutputStream();
			while ((count = decompresser.read(buffer)) != -1) {
				bos.write(buffer, 0, count);
			}
			finalbytes = bos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			finalbytes = null;
		} finally {
			try {
				if (bos != null)
					bos.close();
				if (decompresser != null)
					decompresser.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return finalbytes != null && finalbytes.length > 0 ? finalbytes : bytes;
	}

	public static boolean upload(File logFile)
	{
		String temp = Utility.encode(logFile.getName());
		return HttpRequest.uploadFile(logFile, buildRequestUrl(kUploadLogUrl + "?file=" + temp +"&ck=" + MD5Util.getMD5String(temp + kMagicString)));
	}
}
