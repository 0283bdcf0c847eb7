/*
 * Sends tracking requests as HTTP GETs on a background thread and keeps failures for a later
 * retry. The send methods wrap each URL in a LogItem and pass it to innerSendLog, which makes the
 * request only when the device has a real network connection. A fresh item that fails is saved
 * through LogStorage, and a stored item that succeeds is deleted from it. sendLog later drains the
 * stored items, stopping after three failures in a row, and the static mIsSendingLogInDB flag
 * stops a second drain from starting while one is running.
 */
package com.belnovio.android.log;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.util.Utility;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LogUtil {
    
    private final static String LOG_TAG = "LogUtil";
    
    /**
     * Type codes travel with each item into storage; innerSendLog does not branch on them.
     */
    public static final int TYPE_AD = 1;
    public static final int TYPE_SESSION = 2;
    public static final int TYPE_STAT = 3;
    public static final int TYPE_UMENG = 4;
    
    private static boolean mIsSendingLogInDB = false;
    
    public static void sendAdLog(String url) {
        sendAdLog(url, true);
    }
    
    public static void sendAdLog(final String url, final boolean appendQuery) {
        if(Utility.stringIsEmpty(url))
            return;
        Utility.runInBackground(new Runnable() {
            @Override
            public void run() {
                // The query is appended inside the task, so BaseSetting.getArguments is read at
                // send time, not at call time.
                String newUrl = appendQuery ? Utility.appendUrlQuery(url, BaseSetting.getArguments()) : url;
                innerSendLog(new LogItem(newUrl, null, TYPE_AD));
            }
        });
    }
    
    public static void sendAdLog(ArrayList<String> urls) {
        sendAdLog(urls, true);
    }
    
    /**
     * Unlike the single-URL overload, the entries are not checked one by one, and all of them are
     * sent in turn within one background task.
     */
    public static void sendAdLog(final ArrayList<String> urls, final boolean appendQuery) {
        if(urls == null || urls.isEmpty())
            return;
        Utility.runInBackground(new Runnable() {
            @Override
            public void run() {
                for (String url : urls) {
                    String newUrl = appendQuery ? Utility.appendUrlQuery(url, BaseSetting.getArguments()) : url;
                    innerSendLog(new LogItem(newUrl, null, TYPE_AD));
                }
            }
        });
    }
    
    public static void sendSessionLog(final String url, final Map<String, String> headers) {
        if(Utility.stringIsEmpty(url))
            return;
        Utility.runInBackground(new Runnable() {
            @Override
            public void run() {
                // The caller's headers are sent as request properties and are stored as JSON if
                // the send fails.
                innerSendLog(new LogItem(url, headers, TYPE_SESSION));
            }
        });
    }
    
    public static void sendLog() {
        // A limit of 0 makes LogStorage.getLog read every stored row.
        sendLog(0);
    }
    
    public static void sendLog(final int limit) {
    	// The flag is checked and set on the calling thread before the task is queued, so a second
    	// call made before the drain ends returns at once.
    	if(!Utility.checkRealNetwork() || mIsSendingLogInDB) return;
    	mIsSendingLogInDB = true;
        Utility.runInBackground(new Runnable() {
            @Override
            public void run() {
            	List<LogItem> logItems = LogStorage.getLog(limit);
            	if(logItems != null && logItems.size() > 0) {
            		// Each success resets the counter, so only back-to-back failures stop the
            		// loop: fail, fail, success, fail, fail goes on, while fail, fail, fail stops.
            		int failCount = 0;
            		for (LogItem logItem : logItems) {
            			if(innerSendLog(logItem))
            				failCount = 0;
            			else {
            				failCount++;
            				if(failCount >= 3)//连续三次发送失败，直接退出
            					break;
            			}
					}
            	}
            	mIsSendingLogInDB = false;
            }
        });
    }
    
    /**
     * An empty URL counts as sent, so a stored item with an empty URL is deleted. With no real
     * network, no request is made and the result stays false.
     */
    private static boolean innerSendLog(LogItem logItem) {
        boolean result = false;
        if(Utility.stringIsEmpty(logItem.getUrl()))
            result = true;
        else if(Utility.checkRealNetwork()) {
            result = httpRequest(logItem.getUrl(), logItem.getHeaders());
        }
        if(result) {
            Utility.LogD(LOG_TAG, "sendLog success: " + logItem.getUrl());
            // Only stored items have a positive id, so a fresh item that succeeds does not touch
            // storage.
            if(logItem.getId() > 0) {
                LogStorage.deleteLog(logItem.getId());
            }
        }
        else {
            Utility.LogD(LOG_TAG, "sendLog fail: " + logItem.getUrl());
            // A stored item that fails again stays where it is rather than being saved a second
            // time, so retries do not duplicate rows.
            if(logItem.getId() <= 0) {
                LogStorage.save(logItem);
            }
        }
        return result;
    }
    
    /**
     * Any exception, including a malformed URL or a timeout, gives false. Only status 200 counts
     * as success, so another 2xx code such as 204 is treated as a failure and kept for retry.
     */
    private static boolean httpRequest(String sURL, Map<String, String> headers) {
        boolean result = false;
        HttpURLConnection httpConn = null;
        try {
            URL url = new URL(sURL);
            
            httpConn = (HttpURLConnection) url.openConnection();

            httpConn.setRequestProperty("Version", "HTTP/1.1");
            httpConn.setRequestProperty("Accept", "*/*");
            httpConn.setRequestProperty("Accept-Encoding", "deflate");
            httpConn.setRequestProperty("Connection", "close");
            // Connect and read are each capped at 5 seconds, so one request can hang for about 10
            // seconds at most.
            httpConn.setConnectTimeout(5000);
            httpConn.setReadTimeout(5000);
            
            // Caller headers are applied after the defaults, so a header with the same name
            // replaces the default value.
            if(headers != null && headers.size() > 0) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    httpConn.setRequestProperty(header.getKey(), header.getValue());
                }
            }

            httpConn.setRequestMethod("GET");
            // getResponseCode performs the request; no response body is read.
            int responseCode = httpConn.getResponseCode();
            Utility.LogD("SendRequest", "ResponseCode=" + responseCode);
            
            result = responseCode == 200;
        
        } catch (Throwable e) {
            e.printStackTrace();
        }finally {
            // Errors from disconnect are swallowed so they cannot change the result.
            try {
                if (httpConn != null) {
                    httpConn.disconnect();
                }
            } catch (Throwable e) {
            }
        }
        return result;
    }
}
