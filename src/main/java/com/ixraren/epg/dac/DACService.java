/*
 * Turns a DacBaseInfo into a report URL and sends it by HTTP GET, keeping failed reports in a
 * local database for retry. getDacSendURL takes the object's key=value buffer, drops the trailing
 * ampersand, shifts each byte by a repeating key, Base64-encodes the result and appends it to a
 * fixed report URL. sendRequestDirectly sends that URL, then retries each stored report while the
 * network is up, and only after that stores the current one if it failed.
 * sendRequest(DacPlayBackInfo) runs the same path on a new thread, while the static upload posts
 * raw bytes instead.
 */
package com.ixraren.epg.dac;

import android.content.Context;
import android.net.ConnectivityManager;

import com.ixraren.epg.db.dac.DACDataBaseItem;
import com.ixraren.epg.db.dac.DACLocalFactory;
import com.ixraren.epg.model.logclient.DataLog;
import com.ixraren.epg.model.logclient.DataLogSource;
import com.ixraren.epg.model.logclient.PostResult;
import com.ixraren.epg.utils.Base64;
import com.ixraren.epg.utils.LogUtils;
import com.ixraren.epg.utils.UriUtils;
import com.ixraren.epg.way.WayPreference;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

public class DACService {
	public static final int DAC_REPORT_JUMPURL = 0;
	public static final int DAC_REPORT_GETTAG = 1;
	public static final int DAC_REPORT_GETTYPE = 2;
	public static final int DAC_REPORT_GETCOVER = 3;
	public static final int DAC_REPORT_GETRECOMMEND = 4;
	public static final int DAC_REPORT_GETRECOMMENDCHANNELLIST = 5;
	public static final int DAC_REPORT_GETCATEGORYCHANNELLIST = 6;
	public static final int DAC_REPORT_GETRANK = 7;
	public static final int DAC_REPORT_GETSEARCHCAHNNELLIST = 8;
	public static final int DAC_REPORT_GETHOTWORDS = 9;
	public static final int DAC_REPORT_GETRELEVANCE = 10;
	public static final int DAC_REPORT_DETAIL = 11;
	public static final int DAC_REPORT_COVERRECOMMEND = 12;
	public static final int DAC_REPORT_ONEAPK_CHECKDEVICE = 13;
	public static final int DAC_REPORT_TREELEFT = 14;
    public static final int DAC_REPORT_BOXPLAY = 15;
	/**
	 * Marks the last report code, so the valid codes run from DAC_REPORT_JUMPURL to
	 * DAC_REPORT_END, 0 to 15.
	 */
	public static final int DAC_REPORT_END = DAC_REPORT_BOXPLAY;

	public static final int DAC_REPORT_UNKNOWN = -1;

	private static final String TAG = "DACService";

	/**
	 * Running totals read by getAverageTimeOfAllFunction; being static, they are shared by every
	 * DACService instance.
	 */
	private static long succeedAllFunctionTime = 0;
	private static long succeedTotalFunctionCount = 0;
	/**
	 * Connect and read timeout in milliseconds, applied to both the GET sender and the static
	 * upload.
	 */
	private static int BIP_SEND_TIME_OUT = 5000;
	private Context context;
	/**
	 * Local store of report URLs that failed to send; sendRequestDirectly adds to it and
	 * resendFailedDAC removes the entries that succeed.
	 */
	private DACLocalFactory dacLocalFactory;
	private static final int HTTPOK = 200;

	private DACService(Context context) {
		this.context = context;
		dacLocalFactory = new DACLocalFactory(context);
	}

	/**
	 * 请获取本类对象
	 * 
	 * @param context
	 */
	public static DACService get(Context context) {
		// Each call builds a new instance with its own DACLocalFactory; keeping the application
		// context rather than the caller's avoids holding a short-lived Activity.
		return new DACService(context.getApplicationContext());
	}

	public static int getAverageTimeOfAllFunction() {
		// Integer division truncates: a total of 1000 over 3 calls gives 333. If either total is 0
		// the result is 0, which also avoids dividing by zero.
		if (succeedAllFunctionTime != 0 && succeedTotalFunctionCount != 0)
			return (int) (succeedAllFunctionTime / succeedTotalFunctionCount);
		return 0;
	}

	/**
	 * 获取当前DAC的Uri
	 * 
	 * @param dacInfo
	 * @return
	 */
	public String getDacSendURL(DacBaseInfo dacInfo) {
		StringBuffer sb = dacInfo.getfill();
		String params = "";
		// fillMeta ends every pair with an ampersand, so the last character is dropped and
		// Action=0&A=3& becomes Action=0&A=3. A buffer of length 0 or 1 leaves params empty, and
		// encryption then returns null.
		if (sb != null && sb.length() > 1) {
			params = sb.substring(0, sb.length() - 1);
		}
		LogUtils.d("DAC",""+params);

		String encode = encryption(params);

		String ret = UriUtils.IosSynacastUrl+ "1.html?" + encode;
		return ret;
	}



	/**
	 * 根据输入的参数类获取相应的DAC，并调用HTTP类发送该DAC请求
	 *
	 * @param dacInfo
	 */
	public void sendRequestDirectly(DacBaseInfo dacInfo) {
		// 1. 发送DAC
		// 2. 发送失败或无网络，将DAC保存到数据库
		// 3. 如果有网络，并且数据库中有数据，重新发送

		String encodeUrl = getDacSendURL(dacInfo);

		// Stays false when sendRequest throws, so an exception is handled the same way as a
		// non-200 response.
		boolean succeed = false;

		try {
			succeed = sendRequest(encodeUrl);
		} catch (Exception e) {

		}

		// Retrying stored reports before adding the current one means a report that just failed is
		// not sent a second time within the same call.
		resendFailedDAC();

		// 发送DAC请求失败，将该DAC请求添加到数据库内
		if (!succeed && context != null) {
			// Only the encoded URL is stored, so a later retry replays exactly the same request.
			DACDataBaseItem item = new DACDataBaseItem();
			item.setMsg(encodeUrl);
			dacLocalFactory.addDAC(item);
			LogUtils.d(TAG, "sendRequest failed,add current to Database.");
		}
	}



	/**
	 * 根据输入的参数类获取相应的DAC，并调用HTTP类发送该DAC请求
	 * 
	 * @param
	 */
	public void sendRequest(final DacPlayBackInfo dacInfo) {
		synchronized (dacInfo) {
			// The network work runs on a new thread so the caller does not block; the user type is
			// set as D3 on that thread just before sending.
			new Thread(new Runnable() {

				@Override
				public void run() {
					dacInfo.setD3(WayPreference.getUserType(context));
					sendRequestDirectly(dacInfo);
				}
			}).start();
		}
	}

	// 判断网络是否可用
	private boolean isNetWorkOk(Context context) {
		// True only when a context is given and the active network exists and reports itself
		// available.
		boolean isavailalbe = false;
		if (context != null) {
			ConnectivityManager mConManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (mConManager.getActiveNetworkInfo() != null
					&& mConManager.getActiveNetworkInfo().isAvailable()) {
				isavailalbe = true;
			}
		}
		return isavailalbe;
	}

	/**
	 * 公用的发送DAC请求方法
	 * 
	 * @param url
	 * @return
	 * @throws
	 */
	public boolean sendRequest(String url) throws Exception {
		// Any response other than exactly 200 counts as failure, other 2xx codes included;
		// connection errors and timeouts come out as exceptions to the caller.
		HttpURLConnection http = (HttpURLConnection) new URL(url)
				.openConnection();
		http.setRequestMethod("GET");
		http.setConnectTimeout(BIP_SEND_TIME_OUT);
		http.setReadTimeout(BIP_SEND_TIME_OUT);

		LogUtils.d(TAG, "Send Request to DAC Server: " + url);
		int responseCode = http.getResponseCode();
		LogUtils.d(TAG, "Send Request to DAC Server: " + responseCode);

		return responseCode == HTTPOK;
	}

	/**
	 * 重新发送数据库内的数据
	 */
	private void resendFailedDAC() {
		// Every exception is swallowed, so a database or network error here never affects the
		// caller's own send.
		try {
			if (context == null) {
				LogUtils.d(TAG, "context = null ,not Resend DAC!");
				return;
			}
			final ArrayList<DACDataBaseItem> items = dacLocalFactory.getDAC();
			if (items.size() > 0) {
				// With no network the stored reports are left untouched for a later call.
				if (!isNetWorkOk(context)) {
					LogUtils.d(TAG, "Resend DAC failed Durto no network!");
				} else {
					LogUtils.d(TAG, "Resend DAC!");
					boolean succeed;

					for (DACDataBaseItem item : items) {

						succeed = false;

						try {
							succeed = sendRequest(item.getMsg());
						} catch (Exception e) {
							LogUtils.d(TAG, "Resend DAC Failed." + item.getMsg());
						}

						// An item is removed only after a 200 response; failed items stay stored
						// and are tried again on the next send.
						if (succeed)
							dacLocalFactory.removeDAC(item.getId());
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 加密方法
	 * 
	 * @param str
	 * @return String
	 */
	public static String encryption(String str) {

		String key = "zalnera";

		byte[] src = null;

		int srcLength = 0;
		try {
			src = str.getBytes("utf-8");
			srcLength = src.length;
		} catch (UnsupportedEncodingException e) {
		}

		String encoded = null;

		// An empty string, or one whose bytes could not be read, skips encoding and returns null.
		if (src != null && srcLength > 0) {
			byte[] keys = key.getBytes();

			byte[] result = new byte[srcLength];

			for (int i = 0; i < srcLength; i++) {
				// The key repeats along the input through i % keys.length, and the cast wraps the
				// sum back into a byte: a source byte 100 plus a key byte 50 gives 150, stored as
				// -106.
				result[i] = (byte) ((src[i] + keys[i % keys.length]) % 256);
			}

			byte[] data = Base64.encode(result);
			encoded = new String(data);

		}
		return encoded;
	}

	/**
	 * 解密方法
	 * 
	 * @param decodeStr
	 * @return
	 */
	public static String decryption(String decodeStr) {

		String key = "zalnera";

		byte[] dStr = Base64.decode(decodeStr);

		byte[] keys = key.getBytes();

		String decoded = null;

		// A null or empty decoded array returns null.
		if (dStr != null && dStr.length > 0) {

			byte[] result = new byte[dStr.length];

			for (int i = 0; i < dStr.length; i++) {
				// Reverses the encoding with the key byte at the same position. Java's % keeps the
				// sign, so -106 minus 50 gives -156, and the cast to byte wraps it back to 100,
				// the original source byte.
				result[i] = (byte) ((dStr[i] - keys[i % keys.length]) % 256);
			}

			try {
				// Bytes that are not valid UTF-8 become replacement characters rather than causing
				// a failure.
				decoded = new String(result, "utf-8");
			} catch (UnsupportedEncodingException e) {
			}

		}

		return decoded;
	}

	/*
	 * 数据上报
	 */
	public static PostResult getBipData(Map.Entry<String, String>[] metaMaps,
			Map.Entry<String, String>[] metaDatas) {
		// Delegates entirely to DataLog with the UserAction source, passing true and null as the
		// last two arguments.
		DataLog dataLog = new DataLog(DataLogSource.UserAction);
		PostResult result = dataLog.getPostResult(metaMaps, metaDatas, true,
				null);

		return result;
	}

	/**
	 * Sends the data as raw UTF-8 bytes; setDoOutput(true) makes HttpURLConnection use POST, and
	 * the length header is set by hand from the byte count.
	 */
	public static boolean upload(String urlStr, String data) {
		int res = 0;
		try {
			byte[] byteBuffer = data.getBytes("utf-8");

			URL httpurl = new URL(urlStr);
			HttpURLConnection urlConn = (HttpURLConnection) httpurl.openConnection();

			urlConn.setRequestProperty("Content-Type", "application/octet-stream");
			urlConn.setRequestProperty("Content-length", "" + byteBuffer.length);
			urlConn.setRequestProperty("pure-data", "yes");
			urlConn.setRequestProperty("Connection", "Keep-Alive");
			urlConn.setDoOutput(true);
			urlConn.setConnectTimeout(BIP_SEND_TIME_OUT);
			urlConn.setReadTimeout(BIP_SEND_TIME_OUT);

			OutputStream out = urlConn.getOutputStream();
			// The finally block flushes and closes the stream even when write throws; that
			// exception then reaches the outer catch.
			try {
				out.write(byteBuffer);
			} finally {
				out.flush();
				out.close();
			}

			// res stays 0 when any step above throws, so every failure, like every non-200 code,
			// returns false.
			res = urlConn.getResponseCode();
		} catch (Exception e) {

		}

		return res == HTTPOK;
	}
	
	/**
	 * Instance form of the GET sender that turns exceptions into false instead of passing them on.
	 */
	public boolean upload(String url){
		boolean ok = false;
		try {
			ok = sendRequest(url);
		} catch (Exception e) {

		}
		return ok;
	}
}
