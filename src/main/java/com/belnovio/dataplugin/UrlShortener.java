/*
 * Turns a long URL into a short one by posting it as a form field to a remote shortening service
 * and reading the short form from its JSON reply. invoke builds the form body, sends it over
 * HttpURLConnection, and passes the response stream and its Content-Encoding to readBody. readBody
 * buffers the whole body and hands it to inflate or gunzip when it is compressed. Both decoders
 * fall back to the raw bytes when decoding fails or yields nothing, so invoke always has bytes to
 * read as UTF-8. Every failure ends in a null return rather than an exception.
 */
package com.belnovio.dataplugin;

import com.belnovio.android.util.Utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.json.JSONObject;

/**
 * Holds no fields; each invoke call opens and releases its own connection.
 */
final public class UrlShortener implements DataHandler {

	// Asks the short URL service for a short form of the first argument; returns it or null.
	@Override
	public final Object invoke(Object[] arguments) {
		// Only the first argument is read and any others are ignored; a missing, null, non-String
		// or empty first argument falls through to the null return at the end.
		if (arguments != null && arguments.length > 0) {
			Object o = arguments[0];
			if (o != null && o instanceof String) {
				String longUrl = (String)o;
				if (!Utility.stringIsEmpty(longUrl)) {
					String result = null;
					HttpURLConnection connection = null;
					try {
						String param = String.format("url=%s", Utility.encode(longUrl));
						// Content-Length is taken from this same array, so the header and the body
						// written below always agree in size.
						byte[] requestData = param.getBytes();

						URL url = null;
						try {
							url = new URL("http://dwz.cn/create.php");
							connection = (HttpURLConnection)url.openConnection();
							connection.setConnectTimeout(10000);
							connection.setReadTimeout(10000);
							connection.setRequestMethod("POST");
							connection.setDoOutput(true);
							connection.setDoInput(true);
							connection.setUseCaches(false);
							connection.setRequestProperty("If-Modified-Since", "Wed, 15 Nov 1995 04:58:08 GMT");
							connection.setRequestProperty("Version", "HTTP/1.1");
							connection.setRequestProperty("Accept", "*/*");
							// Only deflate is advertised, but readBody also decodes gzip if the
							// reply uses it.
							connection.setRequestProperty("Accept-Encoding", "deflate");
							connection.setRequestProperty("Accept-Charset", "GB2312,utf-8");
							connection.setRequestProperty("Connection", "keep-alive");
							connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
							connection.setRequestProperty("Content-Length", String.valueOf(requestData.length));
							
							// The body must be written and closed before getInputStream, which
							// sends the request and waits for the reply within the 10-second
							// timeouts.
							OutputStream os = connection.getOutputStream();
							os.write(requestData);
							os.flush();
							os.close();
							InputStream input = connection.getInputStream();
							byte[] data = null;
							try {
								// A read or decode failure is caught here and leaves result null,
								// so the JSON step is skipped.
								data = readBody(input, connection.getContentEncoding());
								result = new String(data, "UTF-8");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						catch (MalformedURLException e1) {
							e1.printStackTrace();
						} 
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					finally {
						// disconnect runs on every path, including failures, and its own errors
						// are swallowed so they cannot change the return value.
						if (connection != null) {
							try {
								connection.disconnect();
							} catch (Exception e) {}
						}
					}
					if (!Utility.stringIsEmpty(result)) {
						try {
							o = Utility.parseJSONObject(result);
							if (o != null && o instanceof JSONObject) {
								JSONObject json = (JSONObject)o;
								if (json.has("tinyurl")) {
									String tinyUrl = json.getString("tinyurl");
									if (!Utility.stringIsEmpty(tinyUrl) && tinyUrl.startsWith("http://"))
										return tinyUrl;
								}
							} 
						} catch (Exception e) {}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns null only for a null stream; otherwise it reads to the end of the stream in
	 * 1024-byte chunks and closes the stream itself. Encodings are matched as lowercase substrings
	 * with deflate tried first, so "Deflate" or "x-gzip" also match, and any other encoding
	 * returns the raw bytes.
	 */
	private static byte[] readBody(InputStream input, String contentEncoding) throws IOException {
		if (input != null) {
			ByteArrayOutputStream byteOutput = null;
			try {
				byteOutput = new ByteArrayOutputStream();
				byte[] tempbuffer = new byte[1024];
				for (;;) {
		
					int numread = input.read(tempbuffer);
					if (numread != -1) {
						byteOutput.write(tempbuffer, 0, numread);
					} else {
						break;
					}
				}
				if (contentEncoding != null) {
					if (contentEncoding.toLowerCase().contains("deflate")) {
						byte[] resource = byteOutput.toByteArray();
						return inflate(resource, resource.length);
					} else if (contentEncoding.toLowerCase().contains("gzip")) {
						byte[] resource = byteOutput.toByteArray();
						return gunzip(resource, resource.length);
					} else {
						return byteOutput.toByteArray();
					}
				} else {
					return byteOutput.toByteArray();
				}
			} finally {
				if (byteOutput != null) {
					try {
						byteOutput.close();
					} catch (Exception e) {
					}
				}
				if (input != null) {
					try {
						input.close();
					} catch (Exception e) {
					}
				}
			}
		}
		return null;
	}
	
	private static byte[] inflate(byte[] bArray, int srcLen) {

		InflaterInputStream iis = null;
		ByteArrayOutputStream byteOutput = null;
		byte[] data = null;
		try {
			// InflaterInputStream with its default Inflater expects zlib-wrapped data, so raw
			// deflate makes the read throw and the input is returned unchanged.
			iis = new InflaterInputStream(new ByteArrayInputStream(bArray, 0, srcLen));
			byte[] buffer = new byte[1024];
			byteOutput = new ByteArrayOutputStream();
			for (;;) {
				int numread = iis.read(buffer);
				if (numread != -1) {
					byteOutput.write(buffer, 0, numread);
				} else {
					break;
				}
			}
			data = byteOutput.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		finally {
			try {
				if (byteOutput != null) {
					byteOutput.close();
				}
				if (iis != null) {
					iis.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(data == null || data.length <= 0)
			data = bArray;
		return data;
	}

	private static byte[] gunzip(byte[] bArray, int srcLen) {

		GZIPInputStream iis = null;
		ByteArrayOutputStream byteOutput = null;
		byte[] data = null;
		try {
			// A body without a gzip header makes this constructor throw, so the catch and the
			// fallback below return the input unchanged.
			iis = new GZIPInputStream(new ByteArrayInputStream(bArray, 0, srcLen));
			byte[] buffer = new byte[1024];
			byteOutput = new ByteArrayOutputStream();
			for (;;) {
				int numread = iis.read(buffer);
				if (numread != -1) {
					byteOutput.write(buffer, 0, numread);
				} else {
					break;
				}
			}
			data = byteOutput.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		finally {
			try {
				if (byteOutput != null) {
					byteOutput.close();
				}
				if (iis != null) {
					iis.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(data == null || data.length <= 0)
			data = bArray;
		return data;
	}
}
