/*
 * Contacts an update server on background threads, and neither method waits or returns a result.
 * requestUpdate sends the params as a GET query. On HTTP 200 it turns the body into bytes with
 * HexCodec, decrypts them with DES/CBC, parses the JSON into an UpdateInfo with a nested DiffInfo
 * and passes that to onParsed. Every attempt that finishes without an exception then also reports
 * the raw body through onResponse. postForm sends params in a POST body and only logs the reply.
 */
package com.dalsaria.update.manager;

import com.dalsaria.update.model.UpdateInfo;
import com.dalsaria.update.observer.UpdateObserver;
import com.dalsaria.update.util.DebugLog;
import com.dalsaria.update.util.HexCodec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public final class UpdateRequester {

    /**
     * 请求最新的更新信息
     *
     * @param mURL         RequestUrl
     * @param params       Request Params
     * @param updateResult Result Callback
     * @param observer     Update observer
     */
    public static void requestUpdate(final String mURL
            , final Map<String, String> params
            , final UpdateCallback updateResult
            , final UpdateObserver observer) {

        // The request runs on a new thread, so every callback is invoked off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                BufferedReader reader = null;
                String url = mURL;
                try {
                    int i = 0;
                    String s = "?";
                    // Builds the query string in map iteration order with keys and values appended
                    // as given. An empty map leaves a bare "?", and a null map throws inside the
                    // try, which leads to onError.
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        // For {a=1, b=2} this yields "?a=1&b=2". i only decides whether a
                        // separator is needed.
                        s += ((i == 0) ? "" : "&") + entry.getKey() + "=" + entry.getValue();
                        i++;
                    }
                    url += s;
                    DebugLog.log(url);
                    URL realUrl = new URL(url);
                    conn = (HttpURLConnection) realUrl.openConnection();
                    conn.setRequestProperty("accept", "*/*");
                    conn.setRequestProperty("connection", "Keep-Alive");
                    conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
                    // Each limit is 20 seconds. A timeout surfaces as an exception and reaches
                    // onError.
                    conn.setConnectTimeout(20000);
                    conn.setReadTimeout(20000);

                    conn.connect();
                    int code = conn.getResponseCode();
                    String result = "";
                    // Only code 200 leads to decryption. Any other code calls onBadResponse and
                    // still reaches onResponse with an empty result.
                    if (code == 200) {
                        reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String line;
                        // readLine drops line breaks, so a multi-line body is joined into one
                        // string before decoding.
                        while ((line = reader.readLine()) != null) {
                            result += line;
                        }
                        // Without a callback the body is read but never decrypted or parsed.
                        if (updateResult != null) {
                            DebugLog.log("rawJson:" + result);
                            HexCodec codec = new HexCodec();
                            byte[] rawData = HexCodec.decode(result);
                            // DES has an 8-byte block, so the IV must be 8 bytes and the key bytes
                            // must give an 8-byte DES key, or init throws.
                            IvParameterSpec iv = new IvParameterSpec("YOUR__IV".getBytes());
                            SecretKeySpec skeySpec = new SecretKeySpec("YOUR_KEY".getBytes(),
                                    "DES");
                            Cipher cipher = Cipher
                                    .getInstance("DES/CBC/PKCS5Padding");
                            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
                            // doFinal also removes PKCS5 padding. A wrong key or corrupt input
                            // throws here, which leads to onError.
                            byte[] original = cipher.doFinal(rawData);
                            // The plaintext is decoded with the platform default charset.
                            String resultJson = new String(original);
                            DebugLog.log("ret:" + resultJson);
                            UpdateInfo info = new UpdateInfo();
                            UpdateInfo.DiffInfo diff = new UpdateInfo.DiffInfo();
                            JSONObject json = new JSONObject(resultJson);
                            // One top-level field holds a second JSON document as a string, which
                            // is parsed separately to fill DiffInfo. If the field is absent,
                            // optString returns "" and new JSONObject("") throws, so onError is
                            // called instead of onParsed.
                            String m = json.optString("dangbeimarket");
                            JSONObject marketInfo = new JSONObject(m);
                            // The opt getters never throw for absent keys. Missing strings become
                            // "", and a missing content_length becomes 0.
                            info.setAppkey(json.optString("appkey"));
                            info.setCode(json.optString("code"));
                            info.setChannel(json.optString("channel"));
                            info.setUpdate(json.optString("update"));
                            info.setDbscDownurl(json.optString("dbsc_downurl"));
                            info.setDetailUrl(json.optString("detail_url"));
                            info.setAppName(json.optString("app_name"));
                            info.setNewVersion(json.optString("new_version"));
                            info.setApkUrl(json.optString("apk_url"));
                            info.setSize(json.optString("size"));
                            info.setUpdateLog(json.optString("update_log"));
                            info.setUpdateMdl(json.optString("update_mdl"));
                            info.setIsMktUpt(json.optString("is_mkt_upt"));
                            info.setFromdb(json.optString("fromdb"));
                            info.setUpdateTime(json.optString("update_time"));
                            info.setAppid(json.optString("appid"));
                            info.setReurl(json.optString("reurl"));
                            info.setReurl2(json.optString("reurl2"));
                            info.setMd5v(json.optString("md5v"));
                            info.setContentLength(json.optInt("content_length"));
                            diff.setDbscDownurl(marketInfo.optString("dbsc_downurl"));
                            diff.setAppid(marketInfo.optString("appid"));
                            diff.setReurl(marketInfo.optString("reurl"));
                            diff.setReurl2(marketInfo.optString("reurl2"));
                            diff.setContentLength(marketInfo.optInt("content_length"));
                            diff.setMd5v(marketInfo.optString("md5v"));
                            info.setDiffInfo(diff);
                            // onParsed is called before onResponse, both on this worker thread.
                            updateResult.onParsed(info);
                        }
                    } else {
                        if (updateResult != null)
                            updateResult.onBadResponse();
                    }
                    // Reached after both the 200 and non-200 paths, but skipped when an exception
                    // was thrown.
                    if (updateResult != null) {
                        updateResult.onResponse(result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (updateResult != null)
                        updateResult.onError(e.toString());
                } finally {
                    if (reader != null) try {
                        // Closing the reader also closes the connection's input stream it wraps.
                        reader.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Posts the params as a form to the given url
     *
     * @param mURL   RequestUrl
     * @param params Request Params
     */
    public static void postForm(final String mURL, final Map<String, Object> params) {
        // Runs on its own thread. The caller gets no result or error callback, only log output.
        new Thread(new Runnable() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void run() {
                OutputStream out = null;
                InputStream in = null;
                try {
                    int i = 0;
                    String s = "";
                    // Uses the same a=1&b=2 joining as requestUpdate but without a leading "?".
                    // Values are stringified by concatenation, so a null value becomes "null".
                    for (Map.Entry<String, Object> entry : params.entrySet()) {
                        s += ((i == 0) ? "" : "&") + entry.getKey() + "=" + entry.getValue();
                        i++;
                    }
                    // The log line shows the params as a query for reading only; they are actually
                    // sent in the body.
                    DebugLog.log("上传链接:" + mURL + "?" + s);
                    URL url = new URL(mURL);
                    HttpURLConnection uc = (HttpURLConnection) url.openConnection();
                    uc.setRequestMethod("POST");
                    // setDoOutput must precede getOutputStream, which opens the connection, so
                    // every setting above has to come first.
                    uc.setDoOutput(true);
                    uc.setDoInput(true);
                    uc.setConnectTimeout(20000);
                    out = uc.getOutputStream();
                    // The body bytes use the platform default charset, and no Content-Type header
                    // is set.
                    out.write(s.getBytes());
                    out.flush();
                    in = uc.getInputStream();
                    Reader reader = new InputStreamReader(in, "UTF-8");
                    StringWriter writer = new StringWriter();
                    char[] buf = new char[1024];
                    while (true) {
                        int len;
                        // The loop ends when read returns -1 at end of stream, or 0. It sleeps 10
                        // ms after each chunk of up to 1024 chars. An interrupt during sleep is
                        // caught below like any other failure.
                        if ((len = reader.read(buf)) > 0) {
                            writer.write(buf, 0, len);
                            Thread.sleep(10);
                        } else {
                            break;
                        }
                    }
                    // The reply is only logged and is not passed back to the caller.
                    String result = writer.getBuffer().toString();
                    DebugLog.log("result:" + result);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (out != null) out.close();
                        if (in != null) in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();


    }

    /**
     * requestUpdate invokes these on its worker thread. onParsed is generic, so an implementation
     * receives the UpdateInfo as T and must cast it.
     */
    public interface UpdateCallback {
        void onResponse(String s);

        void onError(String s);

        void onBadResponse();

        <T> void onParsed(T t);
    }
}
