/*
 * Acts as the shared base for video parsers. Subclasses decide which URIs they handle and return a
 * map of stream URLs, and this class gives each instance its own HttpClient plus a set of static
 * helpers. The helpers fetch and decrypt extra info from a configurable API host, probe whether a
 * stream or an M3U8 playlist returns usable content, follow HTTP redirects by hand, pull values or
 * JSON out of page text, and format hex digests. Some static state is shared by every parser: a
 * user-agent string, a request-parameter cache keyed by URL digest, and a lazily built region
 * cache.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.MD5Util;
import com.belnovio.android.util.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseVideoParser {
    /**
     * The host is chosen once, when the class is initialized, from DefaultVideoParser.isCIBN(). A
     * later change in that result does not alter this string.
     */
    public static final String libDownloadUrl = "http://" + (DefaultVideoParser.isCIBN() ? "download.partner.example" : "download.player.example") + "/download/lib/";
    private final String logTag = BaseVideoParser.class.getName();
    /**
     * The constructor fills this field, so each parser instance owns its own client. It is
     * protected, so subclasses can replace it.
     */
    protected HttpClient httpFetcher;

    public abstract boolean canHandle(Uri uri);

    public abstract HashMap parseVideoUrls(Uri uri);

    public final HttpClient getHttpFetcher() {
        return this.httpFetcher;
    }

    public BaseVideoParser() {
        this.httpFetcher = new HttpClient();
    }

    /**
     * Static and shared by every parser. Stays empty until setUserAgent is called.
     */
    private static String userAgent = "";
    public static String getUserAgent() {
    	return userAgent;
    }

    /**
     * Returns null on any failure (encoding, HTTP, decryption or JSON), because every Throwable is
     * caught and only printed. Callers must check for null.
     */
    protected final JSONObject fetchExtraInfo(String pageUrl)
    {
        try {
            // Percent-encodes the page URL so it travels as a single query value; for example
            // "a?b=1" becomes "a%3Fb%3D1".
            String encodedUrl = URLEncoder.encode(pageUrl, "utf-8");
            // The "serverdomain" config entry overrides the built-in host. The built-in host
            // depends on the same flag as libDownloadUrl.
            String host = BaseSetting.getConfig("serverdomain", DefaultVideoParser.isCIBN() ? "api.partner.example" : "api.player.example");
            String url = "http://" + host + "/v20/tv/TvVideoExtra.aspx?url=" + encodedUrl;
            String response = httpFetcher.get(url);
            
            // The body is decrypted before parsing. A response that fails to decrypt, or decrypts
            // to non-JSON text, falls into the catch blocks and the method returns null.
            String enResposne = CryptoUtil.decrypt(response, "YOUR_DECRYPT_KEY");
            
            JSONObject info = new JSONObject(enResposne);
            return info;
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        catch (ParserException e) {
            e.printStackTrace();
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setUserAgent(String userAgent) {
    	BaseVideoParser.userAgent = userAgent;
    }
    
    /**
     * Output is always twice as long as the input array, and an empty array gives an empty string.
     */
    public static String bytesToHex(byte[] bytes)
    {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes)
        {
            // Adds 256 to a negative byte to get its unsigned value 0..255, then pads values below
            // 16 with a zero so each byte gives exactly two digits. For example, byte -1 becomes
            // 255 and is written "ff"; byte 10 is written "0a".
            int i = b;
            if (i < 0)
                i += 256;
            if (i < 16)
                sb.append("0");
            sb.append(Integer.toHexString(i));
        }
        return sb.toString();
    }

    
    /**
     * Hashes the string's bytes in the platform default charset, so non-ASCII input depends on
     * that charset. Returns "" only when MD5 is unavailable.
     */
    public static String md5Hex (String message) {
        try {
            MessageDigest md =
                MessageDigest.getInstance("MD5");
            md.update(message.getBytes());
            byte[] bb = md.digest();
            StringBuffer hexString = new StringBuffer();

            for (int i=0; i<bb.length; i++) {

                // Masking with 0xFF turns the signed byte into 0..255 before formatting. The loop
                // below then left-pads to two digits, so 0x05 becomes "05".
                String plainText = Integer.toHexString(0xFF & bb[i]);   
                while (plainText.length() < 2){
                    plainText = "0" + plainText;
                }   
                hexString.append(plainText);
            }       

            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }return "";
   }

    
    /**
     * Keys are MD5 digests of the URL, not the URL itself, so putCache and getCache must receive
     * exactly the same string. Nothing in this class removes entries.
     */
    private static Map cacheMap = new HashMap();

    public static void putCache(String url, Map params) {
        cacheMap.put(MD5Util.getMD5String(url), params);
    }
    /**
     * Returns null when no parameters were stored for that URL.
     */
    public static Map getCache(String url) {
        return (Map)cacheMap.get(MD5Util.getMD5String(url));
    }

    /**
     * Copies each entry into a JSONObject with putOpt, which skips pairs whose key or value is
     * null. Returns "" if a JSONException occurs; otherwise {"a":"1"} yields the text {"a":"1"}.
     */
    public static String mapToJson(HashMap params){
		String result = "";
        try {
        	JSONObject json= new JSONObject();
        	Set<Entry<String, String>> entrySet = params.entrySet();
        	Iterator<Entry<String, String>> iterator = entrySet.iterator();
            while (iterator.hasNext()) {
            	Entry<String, String> entry = iterator.next();
            	json.putOpt(entry.getKey(), entry.getValue());
            }
            result = json.toString();
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
	}

    /**
     * True only when extra info exists and its "autoplaynext" value prints as "1". A missing key
     * makes toString throw, and the catch turns that into false.
     */
    public static boolean isAutoPlayNext(){
		try{
			Map extraInfo = DefaultVideoParser.getExtraInfo();
			if (extraInfo != null) {
				String autoPlayNext = extraInfo.get("autoplaynext").toString();
				if (!Utility.stringIsEmpty(autoPlayNext) && autoPlayNext.equals("1")) {
					return true;
				}
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
		return false;
	}

    /**
     * True when the extra info has a "vid" entry whose text Utility.parseInt turns into 0. A null
     * map or a missing key gives false.
     */
    public static boolean isVidZero() {
    	Map extraInfo = DefaultVideoParser.getExtraInfo();
		return extraInfo != null && extraInfo.containsKey("vid") && 0 == Utility.parseInt(extraInfo.get("vid").toString());
    }


    /**
     * Returns true when the status is below 400 and the first read returns data. It still returns
     * false if that read gave fewer than 30 bytes and the declared length is also between 1 and
     * 29. For example, a 12-byte body with Content-Length 12 fails, while 12 bytes with unknown
     * length (-1) pass. IO errors give false.
     */
    public static boolean isPlayableStream(final String url) {
		java.net.HttpURLConnection connection = null;
		try {
			boolean result = false;
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Version", "HTTP/1.1");
			connection.setRequestProperty("Accept", "*/*");
			connection.setRequestProperty("Accept-Encoding", "deflate");
			connection.setRequestProperty("Accept-Charset","GB2312,utf-8");
			connection.setRequestProperty("Connection", "keep-alive");
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(10000);
			// Error statuses end the probe before any body is read. The finally block still
			// disconnects.
			if (connection.getResponseCode() >= 400)
				return false;
			InputStream content = connection.getInputStream();
			// One read of at most 30 bytes is enough to tell an empty or tiny body from a real
			// stream. The rest of the body is never downloaded.
			int firstLen = content.read(new byte[30]);
			if (firstLen <= 0)
				result = false;
			else if (firstLen > 0 && firstLen < 30
					&& connection.getContentLength() > 0
					&& connection.getContentLength() < 30)
				result = false;
			else
				result = true;
			content.close();
			return result;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		return false;
	}

    /**
     * Accepts the URL only if the first line starts with "#EXTM3U" and some later line does not
     * start with "#", meaning the playlist names at least one segment or variant URI. A status of
     * 400 or more, or any IO error, gives false.
     */
    public static boolean isValidM3u8(final String url) {
        String tempUrl = url;
        boolean result = false;
        java.net.HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(tempUrl).openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Version", "HTTP/1.1");
            connection.setRequestProperty("Accept", "*/*");
            connection.setRequestProperty("Accept-Charset","GB2312,utf-8");
            connection.setRequestProperty("Connection", "keep-alive");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() >= 400) {
                result = false;
            }else {
            	BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            	String line = reader.readLine();
            	if (line != null && line.startsWith("#EXTM3U")) {
            		int isM3u8 = 0;
            		// Stops at the first non-tag line. A playlist made only of tags, such as
            		// "#EXTM3U" followed by "#EXT-X-ENDLIST", leaves the counter at 0.
            		while (line != null) {
                		if (!line.startsWith("#")) {
                			isM3u8++;
                			break;
                		}
                		line = reader.readLine();
                    }
            		if (isM3u8 > 0) {
            			result = true;
                	}
            	}
            	reader.close();
			 }
		} catch (IOException e) {
            e.printStackTrace();
            result = false;
		} finally {
            if (connection != null)
                connection.disconnect();
		}
        
        return result;
    }

    /**
     * Builds a query fragment from the "config_ipinfo" setting. The setting must split on commas
     * into exactly four fields: country, province, city, ISP. For example "A,B,C,D" yields
     * "region=B&isp=D". Encoded values are cached, so later calls skip parsing.
     */
    protected static String getRegionInfo() {
		if (regionInfoCache == null || regionInfoCache.size() == 0) {
			// The cache is replaced before the setting is validated. A missing or malformed
			// setting therefore leaves it empty, and the next call reads the config again.
			regionInfoCache = new HashMap();
			String ipInfo = BaseSetting.getConfig("config_ipinfo", null);
			if (Utility.stringIsEmpty(ipInfo))
				return "";			
			String[] info = ipInfo.split(",");
			if (info.length != 4)
				return "";
			// The one-argument URLEncoder.encode uses the platform default charset.
			regionInfoCache.put("country", URLEncoder.encode(info[0]));
			regionInfoCache.put("province", URLEncoder.encode(info[1]));
			regionInfoCache.put("city", URLEncoder.encode(info[2]));
 			regionInfoCache.put("isp", URLEncoder.encode(info[3]));
		}
		return String.format("region=%s&isp=%s", regionInfoCache.get("province"), regionInfoCache.get("isp"));
	}
    private static Map regionInfoCache = null;

    /**
     * Builds a pattern around name that allows optional quotes around the key and value, and at
     * most one whitespace character on each side of ':' or '='. It captures a run of characters
     * other than quotes, comma, '&', '|', '<' and '>'. For example, name "vid" on "var vid =
     * '123';" returns "123"; no match returns "". The name is inserted unescaped, so regex
     * metacharacters in it act as pattern syntax.
     */
    public static String matchValue(String name, String input) {
		String pattern = String.format("['\"]?%s[\"']?[\\s]?[:=][\\s]?[\"']?([^\"',&|<>]+)[\"']?", name);
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(input);
		return (m != null && m.find() && m.groupCount() > 0) ? m.group(1) : "";
    }

    /**
     * Follows redirects by hand, sending each entry of params as a request header. On a 3xx status
     * with a Location header it recurses on that location; otherwise it returns the last URL
     * reached. On an exception it returns the latest URL found so far, or the input URL if none.
     */
    public static String resolveRedirect(String url, Map params) {
    	String result = url;
        int respCode;
        HttpURLConnection connection = null;
        try {
			URL u = new URL(url);
            connection = (HttpURLConnection) u.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Automatic following is turned off so the code can read each Location header itself.
            connection.setInstanceFollowRedirects(false);
            connection.setUseCaches(false);
            connection.setRequestMethod("GET");
            if (params != null && params.size() > 0) {
            	Set<Entry<String, String>> entrySet = params.entrySet();
            	Iterator<Entry<String, String>> iterator = entrySet.iterator();
                while (iterator.hasNext()) {
                	Entry<String, String> entry = iterator.next();
                	connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            connection.connect();
			respCode = connection.getResponseCode();
			if (respCode >= 300 && respCode < 400) {
				url = connection.getHeaderField("Location");
				if (url != null) {
					result = url;
					System.out.println("redirected url: " + url);
					// This reads the status again on the same connection, so it repeats the 3xx
					// code. A non-null Location therefore always leads to recursion, and the chain
					// ends only at a non-redirect response or a missing Location.
					respCode = connection.getResponseCode();
					if (respCode != 200) {
						result = resolveRedirect(url, params);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally
        {
            try {
            	if (connection != null)
            		connection.disconnect();
			} catch (Exception e) {
            	e.printStackTrace();
			}
        }
        return result;
    }
    
    /**
     * Parses the span from the first '{' to the last '}'; plain JSON starting with '{' parses as
     * well.
     */
    public static JSONObject extractJson(String content) {
		int begin = content.indexOf("{");
		int end = content.lastIndexOf("}");
		// Returns null when either brace is missing or the span is not valid JSON. Only
		// JSONException is caught here, so input whose last '}' comes before its first '{' makes
		// substring throw.
		if (begin >= 0 && end > 0) {
			String json = content.substring(begin, end + 1);
			try {
				return new JSONObject(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
    

    /**
     * Returns a MAC-style string with three fixed leading octets and three random ones. Each hex
     * digit is drawn on its own from the 16-character table, with the generator seeded from
     * nanoTime. Example output: "64:09:80:3a:f0:1c".
     */
    public static String generateMacAddress() {
        Random random = new Random(System.nanoTime());
        String hex = "1234567890abcdef";
        return String.format("64:09:80:%s%s:%s%s:%s%s",
        		hex.charAt(random.nextInt(16)),
        		hex.charAt(random.nextInt(16)),
        		hex.charAt(random.nextInt(16)),
        		hex.charAt(random.nextInt(16)),
        		hex.charAt(random.nextInt(16)),
        		hex.charAt(random.nextInt(16))
        		);
    }
}
