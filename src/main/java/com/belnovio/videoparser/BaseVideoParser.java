/*
 * Shared base for site-specific video parsers: a subclass decides from the URI host whether it
 * handles a link, then turns the link into a map from definition to play URL using the protected
 * fetch helpers here. Requests flow from fetchPage to fetchString to fetchBytes. fetchBytes opens
 * an HttpURLConnection with fixed headers and 10 s timeouts, can make a cookie-collecting request
 * first, sends a GET or a POST, and passes deflate or gzip bodies through inflate or gunzip.
 * Failures surface as a ParserException with a numeric type. The cookie store and the region cache
 * are static, so every parser instance shares them.
 */
package com.belnovio.videoparser;

import android.net.Uri;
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
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseVideoParser {

	/**
	 * Static, so it is shared by every parser instance; cookies stored during a firstTry round are
	 * sent with all later requests.
	 */
	private static CookieManager cookieManager = new CookieManager();

	/**
	 * Filled lazily by getRegionQuery with the keys country, province, city and isp; the values
	 * are already URL-encoded.
	 */
	private static Map regionInfo = null;
	/**
	 * The User-Agent that fetchPage uses; setUserAgent replaces it for this instance only.
	 */
	private String userAgent = "Dalvik/1.6.0 (Linux; U; Android 4.2.2; MiBOX1S Build/CADEV)";

	/**
	 * Builds "region=<province>&isp=<isp>" from the config value config_ipinfo, which must have
	 * exactly four comma-separated fields. For example, "A,B,C,D" gives "region=B&isp=D". A
	 * missing setting or any other field count gives "".
	 */
	protected static String getRegionQuery() {
		// An empty map counts as not loaded, so a failed read below is tried again on the next
		// call rather than cached.
		if (regionInfo == null || regionInfo.size() == 0) {
			// The map is replaced before the checks below; if a check returns early it stays
			// empty, which the size test above treats as not loaded.
			regionInfo = new HashMap();
			String regionStr = BaseSetting.getConfig("config_ipinfo", null);
			if (Utility.stringIsEmpty(regionStr))
				return "";
			String[] regionStrSeg = regionStr.split(",");
			if (regionStrSeg.length != 4)
				return "";
			// Uses the single-argument URLEncoder.encode, which encodes with the platform default
			// charset.
			regionInfo.put("country", URLEncoder.encode(regionStrSeg[0]));
			regionInfo.put("province", URLEncoder.encode(regionStrSeg[1]));
			regionInfo.put("city", URLEncoder.encode(regionStrSeg[2]));
			regionInfo.put("isp", URLEncoder.encode(regionStrSeg[3]));
		}
		// Only the province and isp values go into the query string.
		return String.format("region=%s&isp=%s", regionInfo.get("province"), regionInfo.get("isp"));
	}

	/**
	 * The subclasses shown map VideoDefinition constants to play URLs and throw ParserException
	 * when they find none.
	 */
	public abstract HashMap getVideoUrls(Uri uri);

	/**
	 * The subclasses shown decide only by a substring match on the lowercased host.
	 */
	public abstract boolean canParse(Uri uri);

	private final String logTag = BaseVideoParser.class.getName();

	/**
	 * Produces lowercase hex with two digits per byte, so {0x0A, (byte) 0xFF} gives "0aff"; an
	 * empty array gives "".
	 */
	public static String toHex(byte[] buffer) {
		StringBuilder md5str = new StringBuilder();

		int readBytes = 0;
		readBytes = buffer.length;
		int digestInt;
		for (int i = 0; i < readBytes; i++) {
			digestInt = buffer[i];
			// Java bytes are signed, so adding 256 turns -1 into 255 and keeps toHexString from
			// printing ffffffff.
			if (digestInt < 0) {
				digestInt += 256;
			}
			// Values below 16 get a leading zero so that every byte takes exactly two characters.
			if (digestInt < 16) {
				md5str.append("0");
			}
			md5str.append(Integer.toHexString(digestInt));
		}
		return md5str.toString();
	}

	/**
	 * With firstTry set, it makes a bare connect to collect cookies, then calls itself once with
	 * firstTry false for the real request. A non-empty data array makes the request a POST with
	 * that body; otherwise it is a GET. It returns the response body, decompressed when the server
	 * declares deflate or gzip, or throws a ParserException whose type marks the stage that
	 * failed.
	 */
	private byte[] fetchBytes(String url, String userAgent, HashMap headers, byte[] data, boolean firstTry) {
		if (url == null || url.length() == 0)
			throw new ParserException(5, "input url null");
		HttpURLConnection urlConnection = null;
		byte[] bytes = null;
		// Counts failures that may be retried; general IO errors, out-of-memory errors and other
		// exceptions each get one retry.
		int failedTimes = 0;
		String errInfo = null;
		// Zero means success; any other value is thrown as the ParserException type after the
		// loop.
		int exceptionType = 0;
		int readedBytes = 0;
		while (true) {
			Log.d(logTag, "d :" + url);
			URL urlObject = null;
			try {
				urlObject = new URL(url);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				// A malformed URL is never retried.
				exceptionType = 5;
				errInfo = e.getMessage();
				break;
			}
			try {
				urlConnection = (HttpURLConnection) urlObject.openConnection();
			} catch (IOException e) {
				e.printStackTrace();
				exceptionType = 4;
				errInfo = e.getMessage();
				break;
			}

			// A null or empty userAgent leaves the connection's default User-Agent in place.
			if (userAgent != null && userAgent.length() > 0)
				urlConnection.setRequestProperty("User-Agent", userAgent);

			urlConnection.setRequestProperty("Version", "HTTP/1.1");
			urlConnection.setRequestProperty("Accept", "*/*");
			// Only deflate is requested, but the response handling below also decodes gzip if the
			// server sends it.
			urlConnection.setRequestProperty("Accept-Encoding", "deflate");
			urlConnection.setRequestProperty("Accept-Charset", "GB2312,utf-8");
			urlConnection.setRequestProperty("Connection", "keep-alive");
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(10000);
			// Caller headers are applied after the defaults, so a header with the same name
			// overrides them.
			if (headers != null && headers.size() > 0) {
				Set<Map.Entry<String, String>> headerSet = headers.entrySet();
				for (Map.Entry<String, String> header : headerSet) {
					urlConnection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			try {
				if (firstTry) {
					// a first request only collects the cookies, then the real request follows
					urlConnection.connect();
					cookieManager.storeCookies(urlConnection);
					urlConnection.disconnect();
					return fetchBytes(url, userAgent, headers, data, false);
				} else {
					// Sends the cookies held by the shared manager, including any just stored by a
					// firstTry round.
					cookieManager.setCookies(urlConnection);
					if (data != null && data.length > 0) {
						// The method and body must be set before getInputStream, because that call
						// commits the request.
						urlConnection.setRequestMethod("POST");
						urlConnection.setRequestProperty("Content-Length", String.valueOf(data.length));
						OutputStream os = urlConnection.getOutputStream();
						os.write(data);
						os.flush();
						os.close();
					} else {
						urlConnection.setRequestMethod("GET");
					}
					BufferedInputStream bis = new BufferedInputStream(urlConnection.getInputStream());
					String encoding = urlConnection.getContentEncoding();
					Log.d(logTag, "ContentEncoding: " + encoding + "\tContentType: " + urlConnection.getContentType());
					ByteArrayOutputStream dataArrayOut = null;
					// Presizes the buffer when the server declares a length; -1 (unknown) falls
					// back to the default growth.
					if (urlConnection.getContentLength() > 0) {
						dataArrayOut = new ByteArrayOutputStream(urlConnection.getContentLength());
					} else {
						dataArrayOut = new ByteArrayOutputStream();
					}
					byte[] dataBuffer = new byte[1024];
					// The loop stops when read returns -1 at the end of the stream, and also on a
					// 0 result.
					while (true) {
						readedBytes = bis.read(dataBuffer);
						if (readedBytes > 0) {
							dataArrayOut.write(dataBuffer, 0, readedBytes);
						} else {
							break;
						}
					}
					bis.close();
					// An empty body counts as an error of type 13, not as an empty result, and it
					// is not retried.
					if (dataArrayOut.size() > 0) {
						// The Content-Encoding match ignores case and works by substring, and
						// deflate is checked before gzip.
						if (encoding != null && encoding.toLowerCase().contains("deflate")) {
							byte[] wholeData = dataArrayOut.toByteArray();
							bytes = inflate(wholeData, wholeData.length);
						} else if (encoding != null && encoding.toLowerCase().contains("gzip")) {
							byte[] wholeData = dataArrayOut.toByteArray();
							bytes = gunzip(wholeData, wholeData.length);
						} else {
							bytes = dataArrayOut.toByteArray();
						}
						dataArrayOut.close();
						break;
					} else {
						errInfo = "recieve zero bytes";
						exceptionType = 13;
						dataArrayOut.close();
						break;
					}
				}

			} catch (SocketTimeoutException e) {
				// A timeout fails at once with type 4, while other IO errors get one retry first.
				e.printStackTrace();
				errInfo = e.getMessage();
				exceptionType = 4;
				break;
			} catch (IOException e) {
				e.printStackTrace();
				// the first failure is retried once
				if (failedTimes++ > 0) {
					errInfo = e.getMessage();
					exceptionType = 4;
					break;
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				// An out-of-memory error while buffering gets one retry and then fails with type
				// 6.
				if (failedTimes++ > 0) {
					errInfo = e.getMessage();
					exceptionType = 6;
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any other exception gets the same single retry and then fails with type 6.
				if (failedTimes++ > 0) {
					errInfo = e.getMessage();
					exceptionType = 6;
					break;
				}
			} finally {
				urlConnection.disconnect();
			}
			// Each catch already breaks once failedTimes passes 1; this check also ends the loop.
			if (failedTimes > 1)
				break;
		}
		// The throw comes after the loop, so the finally block has already disconnected the
		// connection.
		if (exceptionType != 0) {
			throw new ParserException(exceptionType, errInfo);
		}
		return bytes;
	}

	/**
	 * Uses a zlib inflater when the data starts with a zlib header, else a raw one (nowrap = true). If
	 * decoding throws or yields nothing, the original bytes are returned, so the caller never gets
	 * null back from a non-null input.
	 */
	private static byte[] inflate(byte[] dataBytes, int length) {

		InputStream is = null;
		ByteArrayOutputStream bytesOut = null;
		byte[] returnBytes = null;
		// The Inflater's nowrap flag is the negation of a zlib header test: the low four bits of
		// byte 0 equal 8, and the first two bytes read as a big-endian number divide evenly by 31.
		// For example, 78 9C gives 0x789C = 30876 = 31 × 996, so the stream is read as zlib; data
		// that fails the test is read as raw deflate.
		try {
			is = new InflaterInputStream(new ByteArrayInputStream(dataBytes, 0, length), new Inflater(!(length > 1
					&& (dataBytes[0] & 0x0F) == 8 && (((dataBytes[0] & 0xFF) << 8) | (dataBytes[1] & 0xFF)) % 31 == 0)));

			byte[] buffer = new byte[1024];
			int len;
			bytesOut = new ByteArrayOutputStream();
			while ((len = is.read(buffer)) != -1) {
				bytesOut.write(buffer, 0, len);
			}
			returnBytes = bytesOut.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (bytesOut != null)
					bytesOut.close();
				if (is != null)
					is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (returnBytes != null && returnBytes.length > 0)
			return returnBytes;
		else
			return dataBytes;
	}

	/**
	 * Like inflate, it returns the input unchanged when decoding throws or yields no bytes, so a
	 * body whose declared encoding is wrong comes back raw.
	 */
	private static byte[] gunzip(byte[] dataBytes, int length) {

		InputStream is = null;
		ByteArrayOutputStream bytesOut = null;
		byte[] returnBytes = null;
		try {
			is = new GZIPInputStream(new ByteArrayInputStream(dataBytes, 0, length));

			byte[] buffer = new byte[1024];
			int len;
			bytesOut = new ByteArrayOutputStream();
			while ((len = is.read(buffer)) != -1) {
				bytesOut.write(buffer, 0, len);
			}
			returnBytes = bytesOut.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (bytesOut != null)
					bytesOut.close();
				if (is != null)
					is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (returnBytes != null && returnBytes.length > 0)
			return returnBytes;
		else
			return dataBytes;
	}

	/**
	 * Returns true when the GET gets a status below 400, unless the declared Content-Length is
	 * between 1 and 6, which counts as unreachable. Any IOException, including a timeout (30 s
	 * connect, 10 s read), gives false.
	 */
	public static boolean isUrlReachable(String url) {
		boolean reachable = false;
		HttpURLConnection httpClient = null;
		try {
			httpClient = (HttpURLConnection) new URL(url).openConnection();
			httpClient.setRequestMethod("GET");
			httpClient.setRequestProperty("Version", "HTTP/1.1");
			httpClient.setRequestProperty("Accept", "*/*");
			httpClient.setRequestProperty("Accept-Encoding", "deflate");
			httpClient.setRequestProperty("Accept-Charset", "GB2312,utf-8");
			httpClient.setRequestProperty("Connection", "keep-alive");
			httpClient.setConnectTimeout(30000);
			httpClient.setReadTimeout(10000);
			// getResponseCode sends the request and throws IOException when the connection fails;
			// the catch below handles that.
			int responseCode = httpClient.getResponseCode();
			if (responseCode < 400) {
				reachable = true;
			}
			// An unknown length (-1) or a length of 0 leaves the status-based result unchanged.
			if (httpClient.getContentLength() > 0 && httpClient.getContentLength() < 7)
				reachable = false;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (httpClient != null)
				httpClient.disconnect();
		}
		return reachable;
	}

	/**
	 * Takes the text from the first '{' to the last '}', so a JSONP wrapper like cb({...}) parses.
	 * Plain JSON starting with '{' at index 0 parses as well.
	 */
	public static JSONObject parseJsonObject(String source) {
		int start = source.indexOf("{");
		int end = source.lastIndexOf("}");
		// When the last '}' comes before the first '{', substring throws
		// StringIndexOutOfBoundsException, which the JSONException catch does not handle.
		if (start >= 0 && end > 0) {
			String jsonStr = source.substring(start, end + 1);

			try {
				return new JSONObject(jsonStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Null means there were no braces or the text between them was not valid JSON.
		return null;
	}

	/**
	 * Follows 3xx Location headers by hand, one GET per hop, and returns the URL where the chain
	 * stops. On any exception it returns the last path reached.
	 */
	public static String resolveRedirects(String path) {
		try {
			while (true) {
				URL url = new URL(path);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();

				// Automatic following is turned off so that the Location of each hop can be read
				// and kept.
				conn.setInstanceFollowRedirects(false);
				conn.setUseCaches(false);
				conn.setRequestMethod("GET");
				conn.connect();

				int response = conn.getResponseCode();

				// Here we check if we should redirect
				if (response >= 300 && response < 400) {
					String newLocation = conn.getHeaderField("Location");
					// A 3xx response without a Location header ends the walk at the current path.
					// A relative Location makes new URL throw, which returns that relative value
					// through the catch.
					if (newLocation != null) {
						path = newLocation;
						System.out.println("redirected url: " + path);
						continue;
					}
				}
				conn.disconnect();
				return path;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return path;
		}
	}

	/**
	 * Decodes the bytes from fetchBytes with the given charset and never returns null, giving ""
	 * instead; a ParserException from fetchBytes propagates to the caller. When
	 * DefaultVideoParser.needTrace() is true, it also appends the URL and the body to a per-day
	 * file named yyyy-MM-dd.src under the temp path.
	 */
	protected final String fetchString(String url, String userAgent, HashMap headers, byte[] data, String charset,
			boolean firstTry) {
		String page = "";
		byte[] bytes = fetchBytes(url, userAgent, headers, data, firstTry);
		if (bytes != null && bytes.length > 0) {
			page = BaseWebApi.bytesToString(bytes, charset);
		}
		if (page == null)
			page = "";
		if (DefaultVideoParser.needTrace()) {
			String filePath = Utility.combinePath(BaseSetting.getTempPath(), new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".src");
			try {
				// FileWriter is opened in append mode, so every fetch on the same day collects in
				// one file.
				BufferedWriter fr = new BufferedWriter(new FileWriter(filePath, true));
				fr.append("\r\n=====================================\r\n");
				// There is no line break between the URL and the body that follows it.
				fr.append(String.format("url: %s", url));
				fr.append(page);
				fr.append("\r\n=====================================\r\n");
				fr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return page;
	}

	public final void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	/**
	 * A GET with this instance's user agent, no extra headers, UTF-8 decoding and no
	 * cookie-collecting first request.
	 */
	protected final String fetchPage(String url) {
		return fetchString(url, userAgent, null, null, "utf-8", false);
	}

	/**
	 * Sends the UTF-8-encoded target URL as a query parameter to a fixed remote API, decrypts the
	 * reply with AesUtil.decryptPkcs5 and parses it as JSON. Encoding, fetch and JSON failures are
	 * logged and give null.
	 */
	protected final JSONObject fetchJsonViaProxy(String url) {
		JSONObject json = null;
		try {
			String toApi = "http://api.vendor.example/v20/tv/TvVideoExtra.aspx?url=" + URLEncoder.encode(url, "utf-8");
			String jsonStr = AesUtil.decryptPkcs5(fetchPage(toApi), "YOUR_SECRET_KEY_");
			json = new JSONObject(jsonStr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParserException e) {
			e.printStackTrace();
		}
		return json;
	}

}
