/*
 * Performs HTTP and HTTPS downloads for the parsers by two routes. The instance route, fetchUrl
 * through fetchString to requestBytes, uses HttpURLConnection and adds an optional proxy, retries,
 * and a cookie store shared by all instances. It also decompresses responses and can write a daily
 * trace file. Failures on this route are reported as ParserException with a numeric code. The
 * static route, getRequest and postRequest through readResponse, uses Apache HttpClient and
 * returns null instead of throwing.
 */
package com.belnovio.videoparser;

import android.text.TextUtils;
import android.util.Log;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.net.util.BaseWebApi;
import com.belnovio.android.net.util.CookieManager;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;

public class WebSourceFetcher {
	public static final String LOG_TAG = WebSourceFetcher.class.getSimpleName();
	/**
	 * When null or empty, connections go direct; otherwise they go through an HTTP proxy at
	 * proxyHost:proxyPort.
	 */
	private String proxyHost;
	private int proxyPort;
	private String userAgent;
	/**
	 * Static, so cookies stored through any fetcher are sent by every other fetcher in the
	 * process.
	 */
	private static CookieManager cookieManager = new CookieManager();

	public final void setUserAgent(String ua) {
		this.userAgent = ua;
	}

	public WebSourceFetcher() {
		this.proxyPort = 80;
		this.userAgent = "Dalvik/1.6.0 (Linux; U; Android 4.2.2; MiBOX1S Build/CADEV)";
	}

	/**
	 * Returns the body decoded with the given encoding, or an empty string when the body is empty
	 * or decoding gives null; transport failures propagate as ParserException from requestBytes.
	 */
	public final String fetchString(String url, String userAgent, HashMap headers, byte[] data, String encoding, boolean prefetchCookie)
    {
        byte[] bytes = requestBytes(url, userAgent, headers, data, prefetchCookie);

        String result;
        if(bytes != null && bytes.length > 0)
        	result = BaseWebApi.bytesToString(bytes, encoding);
        else
        	result = "";

        if(result == null)
        	result = "";
        	
        // When tracing is on, the URL and body are appended to a file named after the current day
        // in the temp path, so one day's fetches share a single file.
        if(DefaultVideoParser.needTrace()) {
    		BufferedWriter writer = null;
        	try {
        		String tracefile = Utility.combinePath(BaseSetting.getTempPath(), (new SimpleDateFormat("yyyy-MM-dd")).format(new Date()) + ".src");
        		writer = new BufferedWriter(new FileWriter(tracefile, true));
        		writer.append("\r\n=====================================\r\n");
        		writer.append(String.format("url: %s", url));
        		writer.append(result);
        		writer.append("\r\n=====================================\r\n");
        		
        		writer.close();
        	} catch(IOException e) {
        		e.printStackTrace();
        	}
        }
        return result;
    }
	/**
	 * Makes up to six attempts, the first plus MAX_CONNECT_RETRY retries, for timeouts, IO errors,
	 * out-of-memory errors and other exceptions. A malformed URL, a failure to open the
	 * connection, a missing resource or an empty body ends the loop at once. errCode is set only
	 * when the loop gives up, so a nonzero code after the loop becomes a ParserException.
	 */
	private byte[] requestBytes(String urlString, String userAgent, HashMap headers, byte[] data, boolean prefetchCookie)
    {
        int errCode = 0;
        byte[] ret = null;
        int retryCount = 0;
        int MAX_CONNECT_RETRY = 5;
        String errdata = null;
        // A null or empty URL fails before any attempt is made.
        if(urlString == null || urlString.length() == 0) {
        	throw new ParserException(5, "input url null");
        }
        do {
            Log.d(LOG_TAG, "d :" + urlString);

            URL url = null;
            try {
                url = new URL(urlString);
            } catch (MalformedURLException exception) {
                exception.printStackTrace();
                errCode = 5;
                errdata = exception.getMessage();
                // A malformed URL breaks out without retrying, with code 5.
                break;
            }
        	
            HttpURLConnection connection = null;
            try {
            	if(!TextUtils.isEmpty(this.proxyHost)) {
                    connection = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(this.proxyHost, this.proxyPort)));
                } else {
                    connection = (HttpURLConnection) url.openConnection();
                }
            } catch (IOException e) {
                e.printStackTrace();
                errCode = 4;
                errdata = urlString;
                break;
            }
            
            // The per-call agent is what gets sent, not the instance field; a null or empty value
            // sends no User-Agent header from here.
            if(userAgent != null && userAgent.length() > 0) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            
            try {
                // Each HTTPS connection gets a fresh TLS context built on TrustAllManager; if
                // building it throws, or a class is missing, the connection keeps its default
                // socket factory.
                if (connection instanceof HttpsURLConnection) {
                    TrustManager[] tm = { new TrustAllManager(this) };
                    try {
                        SSLContext sslContext = SSLContext.getInstance("TLS");
                        sslContext.init(null, tm, new SecureRandom());
                        ((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (NoClassDefFoundError e) {
            }
            
            connection.setRequestProperty("Version", "HTTP/1.1");
            connection.setRequestProperty("Accept", "*/*");
            // Only deflate is advertised, yet gzip responses are still handled below.
            connection.setRequestProperty("Accept-Encoding", "deflate");
            connection.setRequestProperty("Accept-Charset", "GB2312,utf-8");
            connection.setRequestProperty("Connection", "keep-alive");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            
            // Caller headers are set after the defaults, so a caller value for the same name
            // replaces the default; keys and values must be Strings, or a ClassCastException
            // escapes before any request is sent.
            if(headers != null && headers.size() > 0) {
	            Set<Map.Entry> set = headers.entrySet();
	
	            for (Map.Entry entry : set) {
	                connection.setRequestProperty((String) entry.getKey(),
	                        (String) entry.getValue());
	            }
            }
        	
            try {
            	// With prefetchCookie, a first connection only collects cookies. The method then
            	// recurses once with prefetchCookie false to make the real request carrying them.
            	// The recursive result or exception is returned as is, and the finally block still
            	// disconnects this connection.
            	if(prefetchCookie) {
            		connection.connect();
            		cookieManager.storeCookies(connection);
            		connection.disconnect();
            		return requestBytes(urlString, userAgent, headers, data, false);
            	} else {
            		// Stored cookies are attached before the method is chosen and any body is
            		// written.
            		cookieManager.setCookies(connection);
            	}
            	
                // A non-empty body turns the request into a POST with an explicit Content-Length;
                // otherwise the request is a GET.
                if(data != null && data.length > 0) {
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Length", String.valueOf(data.length));
                    connection.setDoOutput(true);

                    // Write to output stream
                    OutputStream outputStream = connection.getOutputStream();
                    outputStream.write(data);
                    outputStream.flush();
                    outputStream.close();
                } else {
                    connection.setRequestMethod("GET");
                }
                
                // Read response
                InputStream inputStream = new BufferedInputStream(connection.getInputStream());
                String contentEncoding = connection.getContentEncoding();
                // The content length only sizes the buffer; an unknown length of -1 falls back to
                // the default capacity.
                int length2 = connection.getContentLength();
                Log.d(LOG_TAG, "ContentEncoding: " + contentEncoding + "\tContentType: " + connection.getContentType());
                ByteArrayOutputStream outputStream2 = length2 > 0 ?
                        new ByteArrayOutputStream(length2) :
                		new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                length2 = 0;
                while((length2 = inputStream.read(buffer)) > 0) {
                    outputStream2.write(buffer, 0, length2);
                }
                inputStream.close();
                
                length2 = outputStream2.size();
                if(length2 > 0) {
                	ret = null;
                    // The decoder is chosen by a case-insensitive substring of Content-Encoding,
                    // with deflate checked first; both helpers return the raw bytes when
                    // decompression yields nothing.
                    if(contentEncoding != null && contentEncoding.toLowerCase().contains("deflate")) {
                    	byte[] deflateSrc = outputStream2.toByteArray();
                        ret = inflate(deflateSrc, deflateSrc.length);
                    } else if(contentEncoding != null && contentEncoding.toLowerCase().contains("gzip")) {
                    	byte[] deflateSrc = outputStream2.toByteArray();
                        ret = gunzip(deflateSrc, deflateSrc.length);
                	} else {
                    	ret = outputStream2.toByteArray();
                    }
                    outputStream2.close();
                    break;
                }
                else {
                    // An empty body is not retried; it ends the loop with code 13.
                    errCode = 13;
                    errdata = "recieve zero bytes";
                    ret = null;
                    outputStream2.close();
                    break;
                }
            } catch (SocketTimeoutException ste) {
            	ste.printStackTrace();
                if (retryCount >= MAX_CONNECT_RETRY) {
                    errCode = 4;
                    errdata = urlString;
                    break;
                }
            } catch (FileNotFoundException fe) {
                fe.printStackTrace();
            	errCode = 16;
            	errdata = urlString;
                break;
            }catch (IOException e) {
            	e.printStackTrace();
                if(retryCount >= MAX_CONNECT_RETRY) {
                    errCode = 4;
                    errdata = urlString;
                    break;
                }
            } catch (OutOfMemoryError e) {
            	e.printStackTrace();
                if (retryCount >= MAX_CONNECT_RETRY) {
                    errCode = 6;
                    errdata = e.getMessage();
                    break;
                }
            } catch (Exception e) {
            	e.printStackTrace();
                if (retryCount >= MAX_CONNECT_RETRY) {
                    errCode = 6;
                    errdata = e.getMessage();
                    break;
                }
        	} finally {
                // Runs on every exit, including the break and return paths, so each attempt
                // releases its connection.
                connection.disconnect();
            }
        } while(++retryCount <= MAX_CONNECT_RETRY);
        
        // If an earlier attempt timed out but a later one succeeded, errCode is still 0 here and
        // the bytes are returned normally.
        if(errCode != 0)
        	throw new ParserException(errCode, errdata);
        
        return ret;
    }
	/**
	 * Decompresses the first length bytes. When both attempts give null or an empty array,
	 * contentBytes itself is returned, so the result is not null for non-null input.
	 */
	private static byte[] inflate(byte[] contentBytes, int length) {
		InflaterInputStream zipIn = null;
		ByteArrayOutputStream baos = null;
		byte[] result = null;
		// only a read failure of the raw stream falls back to the zlib-wrapped form
		boolean retryWrapped = false;
        try {
        	// Inflater(true) expects deflate data without a zlib header or checksum.
        	zipIn = new InflaterInputStream(new ByteArrayInputStream(contentBytes, 0, length), new Inflater(true));
        	byte[] buffer = new byte[1024];
        	int n = 0;
        	baos = new ByteArrayOutputStream();
        	while((n = zipIn.read(buffer)) != -1) {
        		baos.write(buffer, 0, n);
        	}
        	result = baos.toByteArray();
        } catch (IOException e) {
        	retryWrapped = true;
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
	        try {
	            if (null != baos) {
	            	baos.close();
	                baos = null;
	            }
				if (null != zipIn) {
					zipIn.close();
					zipIn = null;
				}
			} catch (Exception e) {
	        	e.printStackTrace();
			}
        }
         
        if(retryWrapped) {
        	try {
    			// Inflater(false) expects the zlib header and trailing checksum.
    			zipIn = new InflaterInputStream(new ByteArrayInputStream(contentBytes, 0, length), new Inflater(false));
    	        byte[] buffer = new byte[1024];
    	        int n = 0;
    	        baos = new ByteArrayOutputStream();
    	        while((n = zipIn.read(buffer)) != -1) {
    	        	baos.write(buffer, 0, n);
    	        }
    	        result = baos.toByteArray();
    		} catch (Exception e) {
            	e.printStackTrace();
            } finally {
    	        try {
    	            if (null != baos) {
    	            	baos.close();
    	                baos = null;
    	            }
    				if (null != zipIn) {
    					zipIn.close();
    					zipIn = null;
    				}
    			} catch (Exception e) {
    	        	e.printStackTrace();
    			}
            }
        }
        
        if(result == null || result.length == 0) 
        	result = contentBytes;
        return result;
    }
	/**
	 * Uses the same fallback as inflate: on any exception or empty output the gzip bytes come back
	 * unchanged, so a failed unzip looks the same as uncompressed data to the caller.
	 */
	private static byte[] gunzip(byte[] contentBytes, int length) {
		GZIPInputStream zipIn = null;
		ByteArrayOutputStream baos = null;
		byte[] result = null;
        try {
        	zipIn = new GZIPInputStream(new ByteArrayInputStream(contentBytes, 0, length));
	        byte[] buffer = new byte[1024];
	        int n = 0;
	        baos = new ByteArrayOutputStream();
	        while((n = zipIn.read(buffer)) != -1) {
	        	baos.write(buffer, 0, n);
	        }
	        result = baos.toByteArray();
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
	        try {
	            if (null != baos) {
	            	baos.close();
	                baos = null;
	            }
				if (null != zipIn) {
					zipIn.close();
					zipIn = null;
				}
			} catch (Exception e) {
	        	e.printStackTrace();
			}
        }
        if(result == null || result.length == 0) 
        	result = contentBytes;
        return result;
    }
	
	/**
	 * Uses the instance user agent, UTF-8 decoding, no extra headers, no body, and no cookie
	 * prefetch.
	 */
	public final String fetchUrl(String url) {
		return this.fetchString(url, this.userAgent, null, null, "utf-8", false);
	}
	
	/**
	 * Sends postParams as a form-encoded body. Caller headers are set first, so a caller
	 * Content-type or Connection header is replaced by the fixed one. If building the entity
	 * throws, the POST goes out without a body.
	 */
	public static String postRequest(String url, String postParams, Header... header) {
 	    HttpPost post = new HttpPost(url);
 	    post.setHeaders(header);
 	    post.setHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
 	   	post.setHeader("Connection", "close");
 	    StringEntity entity = null;
 	    try {
 	    	entity = new StringEntity(postParams);
 	    	post.setEntity(entity);
 	    } catch (Throwable e) {
 	    	
 	    }
 	    return readResponse(post, "UTF-8");
 	}
	/**
	 * Sends a GET through Apache HttpClient with the given headers. Like postRequest it returns
	 * null on any non-200 status or any failure.
	 */
	public static String getRequest(String url, Header... header) {
		HttpGet get = new HttpGet(url);
		get.setHeaders(header);
		return readResponse(get, "UTF-8");
	}
	/**
	 * Creates a new DefaultHttpClient for each call. Any status other than 200 returns null, and
	 * any throwable is printed and also yields null; the finally block closes the gzip stream if
	 * one was opened.
	 */
	private static String readResponse(HttpUriRequest request, String encoding) {
		String str = null;
		InputStream inputStream = null;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(request);
			int status = response.getStatusLine().getStatusCode();
			if (status != HttpStatus.SC_OK) {
				return null;
			}

			ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(4096);
			HttpEntity httpEntity = response.getEntity();
			boolean isDecompress = false;
			Header[] encodings = response.getHeaders("Content-Encoding");
			if(encodings.length > 0) {
				for(Header enc : encodings) {
					// Only an exact, case-sensitive gzip value triggers manual decompression; any
					// other encoding is decoded as plain text by EntityUtils.
					if("gzip".equals(enc.getValue())) {
						isDecompress = true;
						break;
					}
				}
			}
			if(!isDecompress) {
				str =  EntityUtils.toString(httpEntity, encoding);
			} else {
				byte[] buffer = new byte[4096];
				int nbytes = 0;
				inputStream = new GZIPInputStream(httpEntity.getContent());
				while ((nbytes = inputStream.read(buffer)) != -1) {
					byteArrayBuffer.append(buffer, 0, nbytes);
				}
				str = new String(byteArrayBuffer.toByteArray(), encoding);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		finally {
			try {
				if(inputStream != null) {
					inputStream.close();
				}
			}catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return str;
	}
}
