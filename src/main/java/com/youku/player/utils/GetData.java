/*
 * Sends HTTP requests through Apache HttpClient and returns the response body as an InputStream,
 * with helpers for hashing keys, reading streams and ordering parameters. Each of the two POST
 * methods gets a freshly configured client from httpClientConfig. That method returns null when no
 * network is available and routes through the preferred APN's proxy on a non-Wi-Fi connection. The
 * POST methods then reject any status other than 200 and optionally unwrap gzip. executeImageGet
 * builds its own default client with a shorter read timeout and swallows failures. The caller owns
 * each returned stream and has to close it.
 */
package com.youku.player.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.youku.player.base.logger.LG;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class GetData {

	private static final String TAG = "GetData";

	private Context mContext;

	private static final String ENCODE_UTF_8 = "UTF-8";

	static final String SUFFIX = "/beside";
	/**
	 * Maps four portrait image paths each to "1", so the map serves as a lookup set. Every key
	 * starts with SUFFIX.
	 */
	private static Map<String, String> alldefaultIconPath=new HashMap<String, String>();

	static {
		alldefaultIconPath.put("/beside/portrait/group.png","1");
		alldefaultIconPath.put("/beside/portrait/male.png","1");
		alldefaultIconPath.put("/beside/portrait/female.png","1");
		alldefaultIconPath.put("/beside/portrait/unknown.jpg","1");

	}
	private static final int TIME_OUT = 5000; // 超过5s还没连接上，代表连接 超时
	private static final int READ_TIME_OUT = 45000; // 获得数据的时间最多为 45秒
    private static final int IMAGE_READ_TIME_OUT = 20000; //20s
	/**
	 * Socket read timeout for attachment posts: 3*60*1000 ms is 180000 ms, four times
	 * READ_TIME_OUT.
	 */
	private static final int SEND_BROADCAST_TIME_OUT = 3*60*1000; // 发送广播超时时间3分钟

	public GetData(Context context) {
		mContext = context;
	}

	/**
	 * Builds a new client and thread-safe connection manager on each call. The connect timeout is
	 * 5 s, and the read timeout is 45 s, or 180 s when isSendBroadCast is true. Only the plain
	 * http scheme on port 80 is registered.
	 */
	private HttpClient httpClientConfig(boolean isSendBroadCast) {

		HttpParams httpParams = new BasicHttpParams();
		// Stale checking is off. The callers instead close expired connections just before each
		// execute.
		HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);

		HttpConnectionParams.setConnectionTimeout(httpParams, TIME_OUT);

		if (isSendBroadCast) {
			HttpConnectionParams.setSoTimeout(httpParams, SEND_BROADCAST_TIME_OUT);
		} else {
			HttpConnectionParams.setSoTimeout(httpParams, READ_TIME_OUT);
		}

		HttpConnectionParams.setSocketBufferSize(httpParams, 8192);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		final SocketFactory sf = PlainSocketFactory.getSocketFactory();
		schemeRegistry.register(new Scheme("http", sf, 80));

		ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
		HttpClient result = new DefaultHttpClient(connectionManager, httpParams);

		// Returns null when NetworkHelpers reports no network, and callers then skip the request.
		// On a non-Wi-Fi connection with mobile use allowed, the preferred APN's proxy becomes the
		// default route. This happens only when proxy and port are both non-empty and the port is
		// all digits, so Integer.parseInt never sees letters.
		if (NetworkHelpers.isNetworkAvailable(mContext)) {
			if (NetworkHelpers.queryPreferedNetworkType(mContext) != ConnectivityManager.TYPE_WIFI) {
				if (NetworkHelpers.useMobile()) {
					APN apn = NetworkHelpers.queryPreferedApn(mContext);
					if (!TextUtils.isEmpty(apn.getProxy()) && !TextUtils.isEmpty(apn.getPort()) && apn.getPort().matches("[0-9]*")) {
						HttpHost proxy = new HttpHost(apn.getProxy(), Integer.parseInt(apn.getPort()));
						result.getParams().setParameter("http.route.default-proxy", proxy);
					}
				}
			}
		} else {
			result = null;
		}
		return result;
	}
	
	/**
	 * Posts formparams as a UTF-8 form body; null formparams sends an empty form. It returns null
	 * without sending when httpClientConfig gives no client, and null when a 200 response has no
	 * entity. Any other status throws IOException("request return error"). IOExceptions are
	 * printed and rethrown.
	 */
	public InputStream executePost(String url, List<NameValuePair> formparams, boolean isGzip) throws IOException {
		InputStream is = null;
		HttpClient result = httpClientConfig(false);
		if (null != result) {
			List<NameValuePair> params;
			try {
				if (formparams == null) {
					params = new ArrayList<NameValuePair>();
				} else {
					params = formparams;
				}

				HttpPost httpPost = new HttpPost(url);
				UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(params, ENCODE_UTF_8);
				httpPost.setEntity(urlEncodedFormEntity);
				// With isGzip the server is asked for gzip and the body is wrapped in
				// GZIPInputStream. That constructor reads the gzip header immediately, so it can
				// itself throw IOException on a non-gzip body.
				if (isGzip) {
					httpPost.setHeader("Accept-Encoding", "gzip");
				}

				result.getConnectionManager().closeExpiredConnections();
				HttpResponse httpResponse = result.execute(httpPost);
				if (null != httpResponse) {
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						HttpEntity httpEntity = httpResponse.getEntity();
						if (null != httpEntity) {
							is = httpEntity.getContent();
						}
						if (null != is && isGzip) {
							is = new GZIPInputStream(is);
						}
					} else {
						throw new IOException("request return error");
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
		return is;
	}

	/**
	 * Follows the same flow as executePost, but sends the caller's entity unchanged and uses the
	 * longer attachment read timeout. IOExceptions propagate without being printed.
	 */
	public InputStream executePostAttachment(String url, HttpEntity httpPostParams, boolean isGzip) throws IOException {
		InputStream is = null;
		HttpClient httpClient = httpClientConfig(true);

		if (null != httpClient) {
			HttpPost httpPost = new HttpPost(url);
			if (isGzip) {
				httpPost.setHeader("Accept-Encoding", "gzip");
			}
			httpPost.setEntity(httpPostParams);

			httpClient.getConnectionManager().closeExpiredConnections();
			HttpResponse httpResponse = httpClient.execute(httpPost);

			if (null != httpResponse) {
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpEntity = httpResponse.getEntity();

					if (null != httpEntity) {
						is = httpEntity.getContent();
					}

					if (null != is && isGzip) {
						is = new GZIPInputStream(is);
					}
				} else {
					throw new IOException("request return error");
				}
			}
		}

		return is;
	}

	/**
	 * Unlike the POST methods, this skips the network-availability check and builds a default
	 * client. It applies the APN proxy the same way, with a 5 s connect timeout and a 20 s read
	 * timeout. The status code is not checked, so the body of any response is returned. Every
	 * exception is logged and yields null, and an empty url returns null without a request.
	 */
	public InputStream executeImageGet(String url) {
		InputStream is = null;
        if (!TextUtils.isEmpty(url)) {
            HttpClient httpClient = new DefaultHttpClient();
            if (NetworkHelpers.queryPreferedNetworkType(mContext) != ConnectivityManager.TYPE_WIFI) {
                if (NetworkHelpers.useMobile()) {
                    APN apn = NetworkHelpers.queryPreferedApn(mContext);
                    if (!TextUtils.isEmpty(apn.getProxy()) && !TextUtils.isEmpty(apn.getPort()) && apn.getPort().matches("[0-9]*")) {
                        HttpHost proxy = new HttpHost(apn.getProxy(), Integer.parseInt(apn.getPort()));
                        httpClient.getParams().setParameter("http.route.default-proxy", proxy);
                    }
                }
            }

            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), TIME_OUT);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), IMAGE_READ_TIME_OUT);

            try {
                HttpGet httpGetRequest = new HttpGet(url);
                httpGetRequest.addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
                HttpResponse httpResponse = httpClient.execute(httpGetRequest);

                HttpEntity httpEntity = null;
                if (null != httpResponse) {
                    httpEntity = httpResponse.getEntity();
                }
                if (null != httpEntity) {
                    is = httpEntity.getContent();
                }
                LG.d(TAG, "executeImageGet response success : " + url);
            } catch (Exception e) {
                e.printStackTrace();
                LG.e(TAG, "executeImageGet response exception : " + e.getMessage() + " : " + url);
            }
        }
		return is;
	}
	
	@SuppressWarnings("unused")
	private static String readInputStream(InputStream is) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		StringBuilder data = new StringBuilder();
		String line = "";
		while ((line = in.readLine()) != null) {
			data.append(line);
		}
		return data.toString();
	}

	@SuppressWarnings("unused")
	private static String readInputStream2(InputStream is) throws IOException {
		char[] buffer = new char[1024];
		StringBuilder data = new StringBuilder();

		InputStreamReader isr = new InputStreamReader(is);
		int length;
		while ((length = isr.read(buffer)) != -1)
			data.append(buffer, 0, length);

		return data.toString();
	}

	@SuppressWarnings("unused")
	private boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	@SuppressWarnings("unused")
	private static String buildUserAgent(Context context) {
		String versionName = "unknown";
		int versionCode = 0;

		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = info.versionName;
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException ignored) {
		}

		return context.getPackageName() + "/" + versionName + " (" + versionCode + ") (gzip)";
	}

	/**
	 * Returns the lowercase 40-character hex SHA-1 of the UTF-8 bytes of key. A null key hashes no
	 * input, and a missing SHA-1 provider yields "".
	 */
	public static String hashKey(String key) throws UnsupportedEncodingException {
		MessageDigest cache;
		String cache_key;
		try {
			cache = MessageDigest.getInstance("SHA-1");
			if (key != null) {
				cache.update(key.getBytes(ENCODE_UTF_8));
			}
			cache_key = bytesToHexString(cache.digest());
		} catch (NoSuchAlgorithmException e) {
			cache_key = "";
		}
		return cache_key;
	}

	private static String bytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF maps a negative byte into 0..255, so -1 becomes "ff". Single hex
			// digits get a leading zero, so 10 becomes "0a".
			String hex = Integer.toHexString(0xFF & bytes[i]);
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}

	/**
	 * Orders parameters by name, ignoring case; when either side is null the pair counts as equal.
	 * As a non-static inner class, each instance needs an enclosing GetData.
	 */
	class ComparatorParams implements Comparator<NameValuePair> {

		public int compare(NameValuePair lhs, NameValuePair rhs) {
			if (lhs != null && rhs != null) {
				return lhs.getName().compareToIgnoreCase(rhs.getName());
			}
			return 0;
		}

	}
	
}
