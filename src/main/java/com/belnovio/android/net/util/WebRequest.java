/*
 * Downloads URLs on background pool threads and reports each outcome to an AsyncRequest callback.
 * A WebRequest holds a queue name and a user agent. Each queue overload builds an inner Request
 * with timeouts, a retry count and optional headers, and hands it to the ThreadPool instance for
 * that queue. Request.run calls download, which may try several CDN candidates in turn. Each
 * candidate is fetched with retries, manual redirect following when CDN checking is on, and
 * deflate or gzip decoding through inflaterData and unGZIPData.
 */
package com.belnovio.android.net.util;

import com.belnovio.android.common.BaseContentProvider;
import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.Utility;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public class WebRequest {
    /**
     * Selects which ThreadPool instance runs the requests this object queues.
     */
    private String _queueName;

    /**
     * Numeric error codes stored in a Request's error id and passed to RequestError; -1 means no
     * error.
     */
    public static final int MALFORMEDURLEXCEPTIONID = 1;
    public static final int CONNECTIOEXCEPTIONID = 2;
    public static final int SOCKETTIMEOUTEXCEPTIONID = 3;
    public static final int SOCKETTIOEXCEPTIONID = 4;
    public static final int EXCEP0TIONID = 5;
    public static final int OUTOFMEMORYEXCEP0TIONID = 6;
    public static final int DNSEXCEP0TIONID = 7;

    public WebRequest(String queueName)
    {
        _queueName = queueName;
    }

    private static void checkParameter() {
    }
    
    /**
     * Copied into each Request at queue time, so changing it later affects only requests queued
     * afterwards.
     */
    private String _requestUserAgent = null;
    public void setUserAgent(String userAgent) {
        _requestUserAgent = userAgent;
    }

    public void queue(String url, AsyncRequest request, Object context,
            HashMap<String, String> headers) {
        // Uses a 10-second connect timeout and read timeout 0, which innerSingleDownload turns
        // into 30 seconds; the headers map is attached only when it is non-empty.
        Request connectionRequest = new Request(url, request, context, 10000, 0);
        connectionRequest.userAgent = _requestUserAgent;
        if(headers != null && headers.size() > 0) {
            connectionRequest.customHeaders = headers;
        }
        ThreadPool.getInstance(_queueName).execute(connectionRequest);
    }
    
    public void queue(String url, AsyncRequest request, Object context) {
        Request connectionRequest = new Request(url, request, context, 10000, 0);
        connectionRequest.userAgent = _requestUserAgent;
        ThreadPool.getInstance(_queueName).execute(connectionRequest);
    }

    public void queue(String url, AsyncRequest request, Object context, int retryTimes) {
        // Passing retryTimes 0 gives a single attempt; the overloads without a retry count use
        // MAXRETRYTIMES, which allows two attempts.
        Request connectionRequest = new Request(url, request, context, 10000, 0, retryTimes);
        connectionRequest.userAgent = _requestUserAgent;
        ThreadPool.getInstance(_queueName).execute(connectionRequest);
    }
    
    public void queue(String url, AsyncRequest request, Object context, int retryTimes, boolean checkCDN) {
        // checkCDN turns on the CDN candidate list in innerDownload and manual redirect handling
        // in innerSingleDownload.
        Request connectionRequest = new Request(url, request, context, 10000, 0, retryTimes, checkCDN);
        connectionRequest.userAgent = _requestUserAgent;
        ThreadPool.getInstance(_queueName).execute(connectionRequest);
    }    
    
    public void queue(String url, AsyncRequest request, Object context,
            int connectTimeout, int readTimeout) {
        Request connectionRequest = new Request(url, request, context, connectTimeout, readTimeout);
        connectionRequest.userAgent = _requestUserAgent;
        ThreadPool.getInstance(_queueName).execute(connectionRequest);
    }

    /**
     * Decompresses zlib/deflate data. If decompression throws or yields no bytes, the input array
     * is returned unchanged, so a caller never gets null back for non-null input.
     */
    public byte[] inflaterData(byte[] data) {
        InflaterInputStream inStream = null;
        ByteArrayOutputStream outStream = null;
        byte[] result = null;
        try {
            inStream = new InflaterInputStream(new ByteArrayInputStream(data));
            byte[] buffer = new byte[1024];
            int readCount = 0;
            outStream = new ByteArrayOutputStream();
            while ((readCount = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, readCount);
            }
            result = outStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
                if (inStream != null) {
                    inStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (result == null || result.length <= 0) {
            result = data;
        }
        return result;
    }
    
    /**
     * Same fallback rule as inflaterData, applied to gzip-framed data.
     */
    public byte[] unGZIPData(byte[] data) {
        GZIPInputStream inStream = null;
        ByteArrayOutputStream outStream = null;
        byte[] result = null;
        try {
            inStream = new GZIPInputStream(new ByteArrayInputStream(data));
            byte[] buffer = new byte[1024];
            int readCount = 0;
            outStream = new ByteArrayOutputStream();
            while ((readCount = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, readCount);
            }
            result = outStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
                if (inStream != null) {
                    inStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (result == null || result.length <= 0) {
            result = data;
        }
        return result;
    }    
    
    /**
     * One download job run on a pool thread; it keeps the error of its final attempt so run can
     * choose between the success and error callbacks.
     */
    public class Request implements Runnable {
        private String _url = null;
        private AsyncRequest _source = null;
        private Object _context = null;
        private int _connectTimeout = 0;
        private int _readTimeout = 0;
        private int _errorId = -1;
        private String _errorMsg = null;
        private int _retryTimes = 0;
        private boolean _checkCDN = false;
        /**
         * URLs on the redirect chain now being followed; entries are removed as each recursive
         * download returns.
         */
        private HashSet<String> _redirectUrls = new HashSet<String>();
        /**
         * Default number of extra attempts after the first one.
         */
        private final static int MAXRETRYTIMES = 1;
        
        public Request(String url, AsyncRequest source, Object context,
                int connectTimeout, int readTimeout, int retryTimes, boolean checkCDN) {
            _url = url;
            _source = source;
            _context = context;
            _connectTimeout = connectTimeout;
            _readTimeout = readTimeout;
            _retryTimes = retryTimes;
            _checkCDN = checkCDN;
        }
        public Request(String url, AsyncRequest source, Object context,
                int connectTimeout, int readTimeout, int retryTimes) {
            this(url, source, context, connectTimeout, readTimeout, retryTimes, false);
        }
        public Request(String url, AsyncRequest source, Object context,
                int connectTimeout, int readTimeout) {
            // Connect and read timeouts of 0 or less are replaced inside innerSingleDownload
            // rather than passed to the connection.
            this(url, source, context, connectTimeout, readTimeout, MAXRETRYTIMES);
        }
        public int getErrorId() {
            return _errorId;
        }
        public String getErrorMsg() {
            return _errorMsg;
        }

        /**
         * Stores the final error in the fields read by getErrorId and getErrorMsg, then returns
         * the data, which is null on failure or on an empty body.
         */
        public Object download() {
            DownloadResult result = innerDownload(_url);
            _errorId = result.errorId;
            _errorMsg = result.errorMsg;
            return result.data;
        }
        
        /**
         * With CDN checking, the content provider may map the URL to candidate URLs. Only a list
         * of two or more is used; otherwise, including a one-entry list, the original URL is
         * fetched directly. Candidates are tried in order until one succeeds.
         */
        private DownloadResult innerDownload(String url) {
            ArrayList<String> cdnUrls = null;
            if(_checkCDN && BaseContentProvider.Default != null) {
                cdnUrls = BaseContentProvider.Default.convertCDNUrl(url);
            }
            if(cdnUrls != null && cdnUrls.size() > 1) {
                ArrayList<String> onlineCdns = new ArrayList<String>();
                int index = -1;
                DownloadResult result = null;
                for(String cdnurl : cdnUrls) {
                    index ++;
                    onlineCdns.add(Utility.getDomain(cdnurl));
                    result = innerSingleDownload(cdnurl);
                    if(result.errorId < 0) {
                        break;
                    }
                }
                // index is the position of the last candidate tried, so analytics fire only when
                // the first candidate failed. For example, with three candidates where the second
                // succeeds, index is 1, onlineCdns holds two domains and success is reported as
                // true. If every candidate fails, the last one's failure is returned.
                if(index > 0) {
                    AnalyticsHelper.onRequestCDNEvent(url, onlineCdns, index, result.errorId < 0);
                }
                return  result;
            }
            else {
                return innerSingleDownload(url);
            }
        }
        
        /**
         * Carries one download's data and error between innerSingleDownload, innerDownload and
         * download.
         */
        class DownloadResult
        {
            public Object data;
            public int errorId;
            public String errorMsg;
        };
        
        /**
         * Fetches one URL, retrying a failed attempt up to _retryTimes extra times, so the default
         * of 1 gives at most two attempts. A malformed URL, a DNS failure or a timeout ends the
         * loop at once. Other socket, I/O and unexpected errors are retried.
         */
        private DownloadResult innerSingleDownload(String url) {
            Object result = null;
            URL connectURL = null;
            HttpURLConnection urlConnection = null;
            InputStream inStream = null;
            ByteArrayOutputStream outStream = null;
            int errorId = -1;
            String errorMsg = null;
            String contentEncoding = null;
            String redirectUrl = null;
            int state = 0;
            do {
                // each attempt starts without an error from the previous one
                errorId = -1;
                errorMsg = null;
                Utility.LogD("web", "d :" + url + "time" + System.currentTimeMillis());
                try {
                    connectURL = new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    errorId = MALFORMEDURLEXCEPTIONID;
                    errorMsg = e.getMessage();
                    break;
                }
                try {
                    urlConnection = null;
                    urlConnection = (HttpURLConnection) connectURL
                            .openConnection();
                    // These fixed headers are set before customHeaders, so a custom entry with the
                    // same name replaces them.
                    if(userAgent != null) {
                        urlConnection.setRequestProperty("User-Agent", userAgent);
                    }
                    
                    urlConnection.setRequestProperty("Version", "HTTP/1.1");
                    urlConnection.setRequestProperty("Accept", "*/*");
                    urlConnection
                            .setRequestProperty("Accept-Encoding", "deflate");
                    urlConnection.setRequestProperty("Accept-Charset",
                            "GB2312,utf-8");
                    urlConnection.setRequestProperty("Connection", "keep-alive");
                    // A connect timeout of 0 or less leaves the connection's default; a read
                    // timeout of 0 or less becomes 30 seconds.
                    if (_connectTimeout > 0)
                        urlConnection.setConnectTimeout(_connectTimeout);
                    if (_readTimeout > 0) {
                        urlConnection.setReadTimeout(_readTimeout);
                    } else {
                        urlConnection.setReadTimeout(30000);
                    }
                    if(customHeaders != null && customHeaders.size() > 0) {
                        for (Map.Entry<String, String> entry : customHeaders.entrySet())
                            urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                    
                    // Redirects are followed by hand only in CDN mode, so each hop goes back
                    // through innerDownload and its CDN mapping. A 3xx Location is resolved
                    // against the current URL, so relative targets become absolute.
                    if(_checkCDN) {
                        urlConnection.setInstanceFollowRedirects(false);
                        int responseCode = urlConnection.getResponseCode();
                        if(responseCode >= 300 && responseCode < 400) {
                            redirectUrl = urlConnection.getHeaderField("Location");
                            if(!Utility.stringIsEmpty(redirectUrl))
                                redirectUrl = new URL(connectURL, redirectUrl).toString();
                        }
                    }
                    
                    // When a redirect target was found, no body is read; the redirect is followed
                    // after the retry loop.
                    if(Utility.stringIsEmpty(redirectUrl)) {
                        inStream = new BufferedInputStream(
                                urlConnection.getInputStream());
                        contentEncoding = urlConnection.getContentEncoding();

                        Utility.LogD("Debug", "ContentEncoding: " + contentEncoding + "\tContentType: " + urlConnection.getContentType());
                        // Presizes the buffer from Content-Length when the server sends one; -1
                        // (unknown length) uses the default size.
                        if (urlConnection.getContentLength() > 0) {
                            outStream = new ByteArrayOutputStream(
                                    urlConnection.getContentLength());
                        } else {
                            outStream = new ByteArrayOutputStream();
                        }

                        byte[] buffer = new byte[1024];
                        int readCount = 0;
                        while ((readCount = inStream.read(buffer)) > 0) {
                            outStream.write(buffer, 0, readCount);
                        }
                        
                        inStream.close();
                        // Decoding is chosen from Content-Encoding, with deflate checked first. An
                        // empty body leaves result null, which run reports as completion with null
                        // data rather than as an error.
                        if (outStream.size() > 0) {
                            if (contentEncoding != null && contentEncoding.toLowerCase().contains("deflate"))
                                result = inflaterData(outStream.toByteArray());
                            else if (contentEncoding != null && contentEncoding.toLowerCase().contains("gzip"))
                                result = unGZIPData(outStream.toByteArray());
                            else
                                result = outStream.toByteArray();
                            outStream.close();
                            // The body is wrapped only when both headers are non-empty, so callers
                            // receive either a byte array or a WebResponseData.
                            if(!Utility.stringIsEmpty(urlConnection.getHeaderField("time-label"))
                                    && !Utility.stringIsEmpty(urlConnection.getHeaderField("outof-date"))) {
                                WebResponseData data = new WebResponseData();
                                data._timeLabel = urlConnection.getHeaderField("time-label");
                                data._outofDate = Utility.parseBoolean(urlConnection.getHeaderField("outof-date"));
                                data._data = result;
                                result = data;
                            }
                        } else {
                            outStream.close();
                        }
                    }
                } catch (java.net.UnknownHostException e) {
                	e.printStackTrace();
                    errorId = DNSEXCEP0TIONID;
                    errorMsg = e.getMessage();
                    // DNS failures are not retried
                    break;
                } catch (java.net.SocketTimeoutException e) {
                    e.printStackTrace();
                    errorId = SOCKETTIMEOUTEXCEPTIONID;
                    errorMsg = e.getMessage();
                    // timeouts are not retried
                    break;
                } catch (java.net.SocketException e) {
                    e.printStackTrace();
                    errorId = CONNECTIOEXCEPTIONID;
                    errorMsg = e.getMessage();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                    errorId = SOCKETTIOEXCEPTIONID;
                    errorMsg = e.getMessage();
                } catch (Exception e) {
                    e.printStackTrace();
                    errorId = EXCEP0TIONID;
                    errorMsg = e.getMessage();
                } catch (OutOfMemoryError e) {
                    // Out-of-memory is recorded like other non-network errors, so the loop retries
                    // it.
                    System.gc();
                    e.printStackTrace();
                    errorId = OUTOFMEMORYEXCEP0TIONID;
                    errorMsg = e.getMessage();
                } catch (java.lang.Throwable e) {
                    e.printStackTrace();
                    errorId = EXCEP0TIONID;
                    errorMsg = e.getMessage();
                } finally {
                    // Disconnects after every attempt, successful or not, and ignores any failure
                    // while doing so.
                    try {
                    	if(urlConnection != null)
                    		urlConnection.disconnect();
                    } catch (java.lang.Throwable e) {}
                }
                // Success, with errorId still -1, ends the loop; otherwise state counts the failed
                // attempt.
                if (errorId < 0)
                    break;
                state++;
            } while (state <= _retryTimes);
            
            // A redirect target already on the current redirect chain ends the chain with an error.
            if(!Utility.stringIsEmpty(redirectUrl)) {
                // add returns false when the target is already on the chain. Otherwise the target
                // is fetched recursively, which may go through CDN candidates again. It is then
                // removed, so a later download of the same URL from another branch is not treated
                // as a loop.
                if(_redirectUrls.add(redirectUrl)) {
                    DownloadResult redirected = innerDownload(redirectUrl);
                    _redirectUrls.remove(redirectUrl);
                    return redirected;
                }
                errorId = EXCEP0TIONID;
                errorMsg = "redirect loop: " + redirectUrl;
                result = null;
            }
            
            DownloadResult re = new DownloadResult();
            re.errorId = errorId;
            re.errorMsg = errorMsg;
            re.data = result;
            return re;
        }
        
        public String userAgent = null;
        /**
         * Set by queue before execution; sent after the built-in headers.
         */
        public HashMap<String, String> customHeaders = null;
        
        @Override
        public void run() {
            Object result = download();
            if (_source != null) {
                if (result != null) {
                    _source.RequestComplete(_context, result);
                } else {
                    if (_errorId >= 0) {
                        _source.RequestError(_context, _errorId, _errorMsg);
                    } else {
                        _source.RequestComplete(_context, null);
                    }
                }
            }
        }

    }
}
