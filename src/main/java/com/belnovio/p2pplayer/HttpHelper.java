/*
 * Makes HTTP requests in three ways: through URLConnection for page fetches, redirect and cookie
 * lookups and reachability checks; through a new Apache DefaultHttpClient per call for GETs with
 * headers or timeouts, POSTs, redirect targets and stream checks; and through the WebView
 * CookieManager for cookie syncing. Every body read from either client goes through readStream,
 * which unpacks gzip or deflate bodies with gunzip or inflate. Failures are mostly turned into a
 * null, empty or false result instead of being thrown. A configured CDN domain list is parsed by
 * loadCdnDomains and used by getCdnUrls to build alternative URLs. The static user-agent fields
 * are shared by all callers.
 */
package com.belnovio.p2pplayer;

import android.text.TextUtils;
import android.webkit.CookieManager;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.Utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so the two user-agent fields below are process-wide state shared by
 * every caller and thread.
 */
public final class HttpHelper {
    public static final String USER_AGENT_IPHONE = "Mozilla/5.0 (iPhone; CPU iPhone OS 9_1 like Mac OS X) AppleWebKit/601.1.46 (KHTML, like Gecko) Version/9.0 Mobile/13B137 Safari/601.1";
    public static final String USER_AGENT_IPAD = "Mozilla/5.0 (iPad; CPU OS 9_1 like Mac OS X) AppleWebKit/601.1.46 (KHTML, like Gecko) Version/9.0 Mobile/13B137 Safari/601.1";
    public static final String USER_AGENT_SUPERNODE = "SuperNode Downloader/1.0.65";
    public static final String USER_AGENT_APPLE_CORE_MEDIA = "AppleCoreMedia/1.0.0.9A405 (iPad; U; CPU OS 5_0_1 like Mac OS X; zh_cn)";
    public static final String USER_AGENT_MSIE = "Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; Trident/5.0)";
    /**
     * Package-visible so other code in this package can store a loaded user agent; getUserAgent
     * returns it once it is non-empty.
     */
    static String userAgent = null;
    private static String defaultUserAgent = null;



    /**
     * Reads the JVM "http.agent" property once, or the fixed fallback when the property is absent,
     * and caches the result. An empty cached value is treated as unset, so the property is read
     * again on the next call.
     */
    private static String getSystemUserAgent() {
        if(TextUtils.isEmpty(defaultUserAgent)) {
            defaultUserAgent = System.getProperty("http.agent", "Dalvik/1.6.0 (Linux; U; Android 4.4.4; M353 Build/KTU84P)");
        }
        return defaultUserAgent;
    }

    public static String getUserAgent() {
        // While userAgent is null or empty, each call posts another UserAgentLoader to the UI
        // thread, so repeated early calls can queue several loads.
        if(TextUtils.isEmpty(userAgent)){
            // Loads the WebView user agent on the UI thread; a fixed one is used until then.
            Utility.runInUIThread(new UserAgentLoader());
            return "Mozilla/5.0 (Linux; Android 4.4.2; MiBOX2 Build/KOT49H) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Safari/537.36";
        }else
            return userAgent;
    }

    /**
     * Returns the cookie string CookieManager holds for url after the response's Set-Cookie
     * headers are stored. That string also includes cookies stored earlier for the same URL. An
     * empty url or any request failure gives null.
     */
    public static String syncCookies(String url, HashMap<String, String> pHeaders) {
        String resultCookie = null;
        if(!TextUtils.isEmpty(url)) {
            try {
                HttpGet httpGet = new HttpGet(url);
                if(pHeaders != null && pHeaders.size() > 0) {
                    Iterator iterator = pHeaders.entrySet().iterator();

                    while(iterator.hasNext()) {
                        Entry entry = (Entry)iterator.next();
                        httpGet.addHeader((String)entry.getKey(), (String)entry.getValue());
                    }
                }

                DefaultHttpClient httpClient = new DefaultHttpClient();
                // Redirects are turned off so the Set-Cookie headers of the first response, for
                // example a 302, are the ones captured instead of those of the final page.
                httpClient.getParams().setParameter("http.protocol.handle-redirects", false);
                HttpResponse response = httpClient.execute(httpGet);
                for(Header cookie : response.getHeaders("Set-Cookie")) {
                    try {
                        // A cookie value the manager rejects is skipped, so the other cookies are
                        // still stored.
                        CookieManager.getInstance().setCookie(url, cookie.getValue());
                    } catch (Exception ignored) {
                    }
                }

                resultCookie = CookieManager.getInstance().getCookie(url);
            } catch (Exception exception) {
                exception.printStackTrace();
                resultCookie = null;
            }
        }

        return resultCookie;
    }

    public static String fetchPage(String url) {
        return fetchContent(url, null);
    }

    /**
     * Sends a GET with the given headers and returns the body decoded with the platform default
     * charset. An empty URL returns null at once; any exception, including an unknown host or an
     * HTTP error status, also gives null.
     */
    public static String fetchContent(String url, Map<String, String> pHeaders) {
        if(TextUtils.isEmpty(url)) {
            return null;
        } else {
            URLConnection conn = null;
            byte[] content = null;

            String res;
            try {
                conn = (new URL(url)).openConnection();
                // Runs before connect() because the SSL socket factory and hostname verifier of an
                // HTTPS connection can only be changed before it connects; non-HTTPS connections
                // are left unchanged.
                trustAllCertificates(conn);
                if(pHeaders != null && pHeaders.size() > 0) {
                    Iterator iterator = pHeaders.entrySet().iterator();

                    while(iterator.hasNext()) {
                        Entry entry = (Entry)iterator.next();
                        // Headers have to be set before connect(); URLConnection rejects request
                        // properties once connected.
                        conn.setRequestProperty((String)entry.getKey(), (String)entry.getValue());
                    }
                }

                conn.connect();
                content = readStream(conn.getInputStream(), conn.getContentEncoding());
                // The finally block still disconnects after this return.
                return new String(content);
            } catch (Exception exception) {
                res = null;
            } finally {
                disconnectQuietly(conn);
            }

            return res;
        }
    }

    /**
     * For HTTPS connections, initializes a fresh TLS context with the platform's default key and
     * trust managers (the two nulls) and a new SecureRandom. It then sets the default hostname
     * verifier; any other connection type is returned untouched.
     */
    private static void trustAllCertificates(URLConnection pConn) throws KeyManagementException, NoSuchAlgorithmException {
        if(pConn instanceof HttpsURLConnection) {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, new SecureRandom());
            ((HttpsURLConnection)pConn).setSSLSocketFactory(context.getSocketFactory());
            ((HttpsURLConnection)pConn).setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        }
    }

    /**
     * Opens and immediately closes a TCP connection to the local host's own address on the given
     * port. Any error, including a refused connection or an unresolvable host name, gives false.
     */
    private static boolean isPortOpen(int port) {
        try
        {
            new Socket(InetAddress.getLocalHost(), port).close();

            return true;
        }
        catch (Throwable t)
        {
            return false;
        }
    }

    public static String fetchText(String pUrlString) {
        return fetchContent(pUrlString, null);
    }

    /**
     * Sends a GET and returns the body decoded as UTF-8 whatever charset the server declares; the
     * status code is not checked, so an error page body is returned too. Any exception gives null.
     */
    public static String getContent2(String pUrlString, final Map<String, String> headers, final boolean usedefault) {
        String result = null;
        if(!TextUtils.isEmpty(pUrlString)) {
            try {
                HttpGet httpGet = new HttpGet(pUrlString);
                if(headers != null && headers.size() > 0) {
                    Iterator iterator = headers.entrySet().iterator();

                    while(iterator.hasNext()) {
                        Entry entry = (Entry)iterator.next();
                        httpGet.addHeader((String)entry.getKey(), (String)entry.getValue());
                    }
                }

                DefaultHttpClient httpClient = new DefaultHttpClient();
                // With usedefault false, the system user agent and "Connection: close" are added
                // unless the caller's map already has these keys. The check is case-sensitive, so
                // a "user-agent" key does not suppress the added header.
                if(!usedefault && (headers == null || !headers.containsKey("User-Agent"))) {
                    httpGet.addHeader("User-Agent", getSystemUserAgent());
                }

                if(!usedefault && (headers == null || !headers.containsKey("Connection"))) {
                    httpGet.addHeader("Connection", "close");
                }

                HttpResponse response = httpClient.execute(httpGet);
                HttpEntity entity = response.getEntity();
                byte[] bs = readStream(entity.getContent(), (entity.getContentEncoding() != null)? entity.getContentEncoding().getValue(): null);
                if(bs != null) {
                    result = new String(bs, "UTF-8");
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Sends a GET with the given headers and no added defaults, and returns the body as UTF-8 text
     * or null on any failure.
     */
    public static String getWithTimeout(String pUrlString, Map<String, String> headers, long timeout) {
        String result = null;
        if(!TextUtils.isEmpty(pUrlString)) {
            try {
                HttpGet httpGet = new HttpGet(pUrlString);
                if(headers != null && headers.size() > 0) {
                    Iterator iterator = headers.entrySet().iterator();

                    while(iterator.hasNext()) {
                        Entry entry = (Entry)iterator.next();
                        httpGet.addHeader((String)entry.getKey(), (String)entry.getValue());
                    }
                }

                DefaultHttpClient httpClient = new DefaultHttpClient();
                // The same value in milliseconds bounds both connecting and waiting for data. The
                // cast keeps only the low 32 bits, so 5000L stays 5000 but values past
                // Integer.MAX_VALUE wrap.
                httpClient.getParams().setIntParameter("http.connection.timeout", (int)timeout);
                httpClient.getParams().setIntParameter("http.socket.timeout", (int)timeout);
                HttpResponse response = httpClient.execute(httpGet);
                HttpEntity entity = response.getEntity();
                byte[] bs = readStream(entity.getContent(), (entity.getContentEncoding() != null)? entity.getContentEncoding().getValue(): null);
                if(bs != null) {
                    result = new String(bs, "UTF-8");
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Reads the whole stream into memory in 1024-byte chunks, then decompresses according to the
     * Content-Encoding value. Both streams are closed in every case. A null stream returns null
     * without reading; read errors are thrown to the caller.
     */
    public static byte[] readStream(InputStream in, String encoding) throws IOException {
        ByteArrayOutputStream out = null;
        byte[] content = null;
        if(in != null) {
            try {
                out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];

                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }

                // Deflate is tested before gzip, so a value naming both, such as "gzip, deflate",
                // is inflated. Matching is case-insensitive and by substring.
                if(encoding != null && encoding.toLowerCase().contains("deflate")) {
                    byte[] deflated = out.toByteArray();
                    content = inflate(deflated, deflated.length);
                } else if(encoding != null && encoding.toLowerCase().contains("gzip")) {
                    byte[] gzipped = out.toByteArray();
                    content = gunzip(gzipped, gzipped.length);
                } else {
                    content = out.toByteArray();
                }
            } finally {
                try {
                    if(out != null) {
                        out.close();
                    }

                } catch (Exception exception) {

                }
                try {
                    if(in != null) {
                        in.close();
                    }
                }catch (Exception exception) {

                }
            }
        }

        return content;
    }

    /**
     * Returns true only for a final 2xx status after following redirects, with 2000 ms connect and
     * read limits. The status stays 0 on any failure, including a malformed URL or a non-HTTP
     * scheme failing the cast, so those give false.
     */
    public static boolean isUrlReachable(String pUrlString) {
        int state = 0;
        HttpURLConnection urlConnection = null;

        try {
            urlConnection = (HttpURLConnection)(new URL(pUrlString)).openConnection();
            urlConnection.setUseCaches(false);
            urlConnection.setReadTimeout(2000);
            urlConnection.setConnectTimeout(2000);
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.connect();
            state = urlConnection.getResponseCode();
        } catch (Throwable throwable) {
        } finally {
            if(urlConnection != null) {
                urlConnection.disconnect();
            }

        }

        return state >= 200 && state < 300;
    }

    /**
     * Parses the "cdndomain" setting into groups: ';' separates groups and ',' separates domains,
     * each trimmed. For example "a.com, b.com; c.com" gives [[a.com, b.com], [c.com]]. Blank
     * groups and blank domains are dropped, and an unset setting gives an empty list.
     */
    private static ArrayList<ArrayList<String>> loadCdnDomains() {
        ArrayList<ArrayList<String>> lstDomains = new ArrayList<>();
        String domain = BaseSetting.getConfig("cdndomain", "");
        if (!Utility.stringIsEmpty(domain)) {
            String[] arrGroups = domain.split(";");
            int groupCount = arrGroups.length;

            for(int groupIndex = 0; groupIndex < groupCount; ++groupIndex) {
                String group = arrGroups[groupIndex];
                group = group.trim();
                if (!Utility.stringIsEmpty(group)) {
                    ArrayList<String> cdndomains = new ArrayList();
                    String[] arrDomains = group.split(",");
                    int domainCount = arrDomains.length;

                    for(int domainIndex = 0; domainIndex < domainCount; ++domainIndex) {
                        String sDomain = arrDomains[domainIndex];
                        sDomain = sDomain.trim();
                        if (!Utility.stringIsEmpty(sDomain)) {
                            cdndomains.add(sDomain);
                        }
                    }

                    // A group made only of commas, such as " , ", is still added, as an empty
                    // list.
                    lstDomains.add(cdndomains);
                }
            }
        }

        return lstDomains;
    }

    /**
     * Sends one GET without following redirects and returns its Location header. A response with
     * no Location makes head null; the resulting exception is caught, so null is returned, as it
     * is for an empty URL or any request failure.
     */
    public static String getRedirectTarget(String pUrlString, HashMap<String, String> headers) {
        String url = null;
        if(!TextUtils.isEmpty(pUrlString)) {
            try {
                HttpGet httpGet = new HttpGet(pUrlString);
                if(headers != null && headers.size() > 0) {
                    Iterator iterator = headers.entrySet().iterator();

                    while(iterator.hasNext()) {
                        Entry entry = (Entry)iterator.next();
                        httpGet.addHeader((String)entry.getKey(), (String)entry.getValue());
                    }
                }

                DefaultHttpClient httpClient = new DefaultHttpClient();
                httpClient.getParams().setParameter("http.protocol.handle-redirects", false);
                HttpResponse response = httpClient.execute(httpGet);
                Header head = response.getFirstHeader("Location");
                url = head.getValue();
            } catch (Exception exception) {
                exception.printStackTrace();
                url = null;
            }
        }

        return url;
    }

    /**
     * Opens the URL with redirects turned off and returns the raw Location header of the first
     * response, or null if it is absent. Only IOException is caught; unchecked exceptions reach
     * the caller after disconnectQuietly runs in finally.
     */
    public static String getRedirectLocation(String pUrlString, HashMap<String, String> pHeaders) {
        String result = null;
        if(!TextUtils.isEmpty(pUrlString)) {
            URLConnection conn = null;

            String key;
            try {
                conn = (new URL(pUrlString)).openConnection();
                if(conn instanceof HttpURLConnection) {
                    ((HttpURLConnection)conn).setRequestMethod("GET");
                    ((HttpURLConnection)conn).setInstanceFollowRedirects(false);
                } else if(conn instanceof HttpsURLConnection) {
                    ((HttpsURLConnection)conn).setRequestMethod("GET");
                    ((HttpsURLConnection)conn).setInstanceFollowRedirects(false);
                }

                if(pHeaders != null && pHeaders.size() > 0) {
                    Iterator iterator = pHeaders.entrySet().iterator();

                    while(iterator.hasNext()) {
                        Entry entry = (Entry)iterator.next();
                        key = (String)entry.getKey();
                        String value = (String)entry.getValue();
                        conn.setRequestProperty(key, value);
                    }
                }

                conn.connect();
                // Reading a header field makes the connection send the request if connect() has
                // not already done so.
                result = conn.getHeaderField("Location");
            } catch (IOException exception) {
                exception.printStackTrace();
            } finally {
                disconnectQuietly(conn);
            }

        }

        return result;
    }

    // Builds one URL per domain of the group when the URL's host belongs to that group.
    private static ArrayList<String> replaceCdnDomain(String pUrl, ArrayList<String> pDomains) {
        if(pDomains != null && pDomains.size() >= 2) {
            String domain = Utility.getDomain(pUrl);
            if(Utility.stringIsEmpty(domain) || !pDomains.contains(domain) || !pUrl.contains("/" + domain + "/")) {
                return null;
            }

            ArrayList ret = new ArrayList();
            Iterator iterator = pDomains.iterator();

            while(iterator.hasNext()) {
                String otherDomain = (String)iterator.next();
                String newurl = pUrl.replace("/" + domain + "/", "/" + otherDomain + "/");
                ret.add(newurl);
            }

            return ret;
        } else {
            return null;
        }
    }

    /**
     * Returns the URL list built from the first configured group that matches the URL's domain, or
     * null if none matches. The config is parsed again on every call.
     */
    private static ArrayList<String> getCdnUrls(String pUrl) {
        if(Utility.stringIsEmpty(pUrl)) {
            return null;
        } else {
            ArrayList<ArrayList<String>> lstDomains = loadCdnDomains();
            Iterator iterator = lstDomains.iterator();

            ArrayList group;
            do {
                if(!iterator.hasNext()) {
                    return null;
                }

                group = (ArrayList)iterator.next();
            } while(replaceCdnDomain(pUrl, group) == null);

            // The winning group is passed to replaceCdnDomain a second time to produce the list
            // that is returned.
            return replaceCdnDomain(pUrl, group);
        }
    }

    /**
     * Disconnects HTTP and HTTPS connections, ignores null and any other connection type, and
     * swallows any exception so it can run from finally blocks.
     */
    private static void disconnectQuietly(URLConnection pConn) {
        try {
            if(pConn != null) {
                if(pConn instanceof HttpURLConnection) {
                    ((HttpURLConnection)pConn).disconnect();
                } else if(pConn instanceof HttpsURLConnection) {
                    ((HttpsURLConnection)pConn).disconnect();
                }
            }
        } catch (Exception ignored) {
        }

    }

    private static byte[] inflate(byte[] pBody) {
        return inflate(pBody, pBody.length);
    }

    /**
     * Inflates the first pOffset bytes of pArray, which callers pass as the full array length. If
     * inflating fails or yields zero bytes, the input array itself is returned, so data that was
     * not really compressed passes through unchanged.
     */
    private static byte[] inflate(byte[] pArray, int pOffset) {
        InflaterInputStream inflaterInputStream = null;
        byte[] result = null;

        try {
            inflaterInputStream = new InflaterInputStream(new ByteArrayInputStream(pArray, 0, pOffset));
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            int bytesRead;
            try {
                while((bytesRead = inflaterInputStream.read(buffer)) != -1) {
                    bos.write(buffer, 0, bytesRead);
                }

                result = bos.toByteArray();
            } catch (Exception readException) {
                readException.printStackTrace();
            } finally {
                try {
                    bos.close();
                    inflaterInputStream.close();
                } catch (Exception closeException) {
                    closeException.printStackTrace();
                }

            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        if(result == null || result.length <= 0) {
            result = pArray;
        }

        return result;
    }

    private static byte[] gunzip(byte[] pBody) {
        return gunzip(pBody, pBody.length);
    }

    /**
     * Gunzips the first pOffset bytes of pArray the same way: a bad gzip header, a read error or
     * an empty result all return the original bytes instead of failing.
     */
    private static byte[] gunzip(byte[] pArray, int pOffset) {
        GZIPInputStream zipInputStream = null;
        byte[] result = null;

        try {
            // The GZIPInputStream constructor reads the gzip header right away, so non-gzip input
            // already fails here and is caught by the outer handler.
            zipInputStream = new GZIPInputStream(new ByteArrayInputStream(pArray, 0, pOffset));
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            int bytesRead;
            try {
                while((bytesRead = zipInputStream.read(buffer)) != -1) {
                    bos.write(buffer, 0, bytesRead);
                }

                result = bos.toByteArray();
            } catch (Exception readException) {
                readException.printStackTrace();
            } finally {
                try {
                    bos.close();
                    zipInputStream.close();
                } catch (Exception closeException) {
                    closeException.printStackTrace();
                }

            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        if(result == null || result.length <= 0) {
            result = pArray;
        }

        return result;
    }

    /**
     * The POST variant of getRedirectTarget: it sends the headers with no body, does not follow
     * redirects, and returns the first Location header or null when it is missing or the request
     * fails.
     */
    private static String postRedirectLocation(String url, HashMap<String, String> headers) {
        String result = null;
        if(!TextUtils.isEmpty(url)) {
            try {
                HttpPost httpPost = new HttpPost(url);
                if(headers != null && headers.size() > 0) {
                    Iterator iterator = headers.entrySet().iterator();

                    while(iterator.hasNext()) {
                        Entry entry = (Entry)iterator.next();
                        httpPost.addHeader((String)entry.getKey(), (String)entry.getValue());
                    }
                }

                DefaultHttpClient httpClient = new DefaultHttpClient();
                httpClient.getParams().setParameter("http.protocol.handle-redirects", false);
                HttpResponse response = httpClient.execute(httpPost);
                Header headerLocation = response.getFirstHeader("Location");
                result = headerLocation.getValue();
            } catch (Exception exception) {
                exception.printStackTrace();
                result = null;
            }
        }

        return result;
    }

    /**
     * POSTs data as a string entity, with the library's default charset and content type, and
     * returns the response body as UTF-8. An empty data string sends no body, an empty URL returns
     * null, and any Throwable is caught and gives null.
     */
    public static String postData(String url, String data) {
        String result = null;
        if(!TextUtils.isEmpty(url)) {
            try {
                HttpPost httpPost = new HttpPost(url);
                if(!TextUtils.isEmpty(data)) {
                    StringEntity body = new StringEntity(data);
                    httpPost.setEntity(body);
                }

                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity entity = response.getEntity();
                byte[] content = readStream(entity.getContent(), (entity.getContentEncoding() != null)? entity.getContentEncoding().getValue(): null);
                if(content != null) {
                    result = new String(content, "UTF-8");
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Returns null for an empty URL, "" when the request fails or no cookie arrives, and otherwise
     * the first name=value pair of the Set-Cookie header. When the header is repeated,
     * URLConnection reports only its last value. For example, "sid=abc; path=/" becomes
     * "sid=abc;".
     */
    private static String fetchSetCookie(String pUrlString) {
        String result = null;
        if(!TextUtils.isEmpty(pUrlString) && !TextUtils.isEmpty(pUrlString)) {
            URLConnection conn = null;

            try {
                conn = (new URL(pUrlString)).openConnection();
                trustAllCertificates(conn);
                conn.connect();
                String setCookie = conn.getHeaderField("Set-Cookie");
                String cookies = "";
                if(!TextUtils.isEmpty(setCookie)) {
                    // The header value up to the first ';' becomes the cookie, followed by ';'
                    // (only the appended space is trimmed). A missing or empty value gives "".
                    String[] strcookie = setCookie.split(";", 2);
                    cookies = strcookie[0] + "; ";
                }

                if(TextUtils.isEmpty(cookies)) {
                    cookies = "";
                }

                result = cookies.trim();
            } catch (Exception exception) {
                result = "";
            } finally {
                disconnectQuietly(conn);
            }
        }

        return result;
    }

    public static String getCookie2(String pUrlString) {
        return fetchSetCookie(pUrlString);
    }

    /**
     * Builds the GET with the caller's headers and hands it, with the callback, to an AsyncGetTask
     * on a new thread, then returns at once. An empty URL does nothing here, so no task is
     * started.
     */
    static void getAsync(String pUrlString, Map<String, String> pHeaders, HttpRequest.OnRequestComplete pCallback) {
        if(!TextUtils.isEmpty(pUrlString)) {
            HttpGet httpGet = new HttpGet(pUrlString);
            if(pHeaders != null && pHeaders.size() > 0) {
                Iterator iterator = pHeaders.entrySet().iterator();

                while(iterator.hasNext()) {
                    Entry entry = (Entry)iterator.next();
                    httpGet.addHeader((String)entry.getKey(), (String)entry.getValue());
                }
            }

            (new Thread(new AsyncGetTask(httpGet, pCallback))).start();
        }

    }

    /**
     * Sends a GET and checks the first single read of up to 1024 bytes for "#EXTM3U" or "FLV" to
     * decide that the URL serves a stream. Any other content or any failure gives false. The
     * timeout and usedefault header rules work as in getWithTimeout and getContent2.
     */
    public static boolean isStreamUrlValid(String pUrlString, Map<String, String> headers, boolean usedefault, int timeout) {
        if(TextUtils.isEmpty(pUrlString)) {
            return false;
        } else {
            boolean result = false;

            try {
                HttpGet httpGet = new HttpGet(pUrlString);
                if(headers != null && headers.size() > 0) {
                    Iterator iterator = headers.entrySet().iterator();

                    while(iterator.hasNext()) {
                        Entry entry = (Entry)iterator.next();
                        httpGet.addHeader((String)entry.getKey(), (String)entry.getValue());
                    }
                }

                DefaultHttpClient httpClient = new DefaultHttpClient();
                httpClient.getParams().setIntParameter("http.connection.timeout", timeout);
                httpClient.getParams().setIntParameter("http.socket.timeout", timeout);
                if(!usedefault && (headers == null || !headers.containsKey("User-Agent"))) {
                    httpGet.addHeader("User-Agent", getSystemUserAgent());
                }

                if(!usedefault && (headers == null || !headers.containsKey("Connection"))) {
                    httpGet.addHeader("Connection", "close");
                }

                HttpResponse response = httpClient.execute(httpGet);
                HttpEntity entity = response.getEntity();
                InputStream inputStream = entity.getContent();
                byte[] chunkBuffer = new byte[1024];
                // One read may return fewer bytes than the buffer holds, so a marker that arrives
                // later is not seen; the unread rest of the buffer stays zero bytes.
                inputStream.read(chunkBuffer);
                inputStream.close();
                // Decoded with the platform default charset only to search for the ASCII markers.
                String strRead = new String(chunkBuffer);
                if(TextUtils.isEmpty(strRead)) {
                    return false;
                }

                // Playlist or FLV header marks a usable stream.
                if(strRead.contains("#EXTM3U") || strRead.contains("FLV")) {
                    return true;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            return result;
        }
    }

    /**
     * Returns the server's time in seconds from the "stime" field of a JSON reply to a fixed time
     * endpoint, queried with the local time as a parameter. If the reply is null, empty, not JSON,
     * or has stime 0 or below, the local time in seconds is returned.
     */
    public static long getServerTime() {
        HashMap headers = new HashMap();
        headers.put("Accept", "*/*");
        headers.put("Connection", "close");
        long sTime = -1L;
        // Integer division drops the milliseconds, for example 12345 ms becomes 12 s, so this
        // value and the returned stime are both in seconds.
        long curret = System.currentTimeMillis()/1000;
        try {
            // getContent2 handles its own network errors and returns null, so only JSON errors
            // reach the catch below.
            String res = HttpHelper.getContent2(String.format("http://api.letv.com/time?timestamp=%s", new Object[]{String.valueOf(curret)}), headers, false);
            if(res != null && res.length() > 0) {
                JSONObject result = new JSONObject(res);
                sTime = result.getLong("stime");
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return sTime > 0L?sTime:curret;
    }
}
