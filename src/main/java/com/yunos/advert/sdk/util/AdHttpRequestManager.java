/*
 * Static helpers that issue HTTP GET requests through OkHttp, either synchronously or with
 * callbacks. They return the body as a String, a Reader, an InputStream or the raw Response, and
 * decompress gzip themselves when Content-Encoding says so. The synchronous methods close the body
 * on a non-2xx status and throw an IOException whose cause is an HttpRequestFailReason carrying
 * the status. When the optional AdDebugOptionReader reports debug, both reader methods and the
 * synchronous content method log the URL and body through LongLog. A default OkHttpClient can be
 * stored once and fetched later, yet every request method still takes its client as a parameter.
 */
package com.yunos.advert.sdk.util;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AdHttpRequestManager {

    /**
     * Stays null until setDefaultHttpClient gives it a non-null client, and from then on it cannot
     * be replaced.
     */
    private static OkHttpClient okHttpClient = null;

    private static final String TAG = "OkHttp";

    private static final String utf_str = "UTF-8";

    /**
     * With no reader set, isDebug returns false.
     */
    private static AdDebugOptionReader debugReader = null;

    /**
     * Used by getHttpContentAsync. onSuccess receives the request URL and the fully decoded body
     * text.
     */
    public interface HttpContentCallback {
        void onFailure(String path, IOException e);

        void onSuccess(String path, String reader) throws IOException;
    }

    /**
     * The Reader passed to onSuccess still reads from the open response body unless debug dumping
     * replaced it with an in-memory copy, so the receiver is the one that can close it.
     */
    public interface HttpReaderCallback {
        void onFailure(String path, IOException e);

        void onSuccess(String path, Reader reader) throws IOException;
    }

    /**
     * A null argument is ignored, so passing null cannot switch debug back off.
     */
    public static void setDebug(AdDebugOptionReader reader) {
        if (reader != null)
            debugReader = reader;
    }

    public static boolean isDebug() {
        return debugReader != null ? debugReader.isDebug() : false;
    }

    /**
     * The returned Reader reads the live response body, gunzipped when needed, and the caller must
     * close it.
     */
    public static Reader getHttpReaderSync(OkHttpClient client, String url, HashMap<String, String> header)
            throws IOException {
        Request.Builder builder = new Request.Builder();
        if (header != null) {
            builder.headers(Headers.of(header));
        }
        builder.url(url);
        builder.get();
        Call call = client.newCall(builder.build());
        Response response = call.execute();
        // isSuccessful covers 200 to 299. A 404, for instance, closes the body and throws an
        // IOException whose cause reports code 404.
        if (response.isSuccessful()) {
            Reader reader = tryunzipHttpResponseStream(response, utf_str);
            if (isDebug()) {
                reader = dumpReaderStream(url, reader);
            }
            return reader;
        } else {
            response.body().close();
            throw new IOException(response.message(), new HttpRequestFailReason(response.code()));
        }
    }

    public static String getHttpContentSync(OkHttpClient client, String url, Map<String, String> header)
            throws IOException {
        Request.Builder builder = new Request.Builder();
        if (header != null) {
            builder.headers(Headers.of(header));
        }
        builder.url(url);
        builder.get();
        Call call = client.newCall(builder.build());
        Response response = call.execute();
        if (response.isSuccessful()) {
            String content = null;
            try {
                content = tryunzipHttpResponse(response, utf_str);
                if (isDebug()) {
                    LongLog.d(TAG, "[DUMP] URL: " + url);
                    LongLog.d(TAG, "[DUMP] RESPONSE: " + content);
                }
            } finally {
                response.body().close();
            }
            return content;
        } else {
            response.body().close();
            throw new IOException(response.message(), new HttpRequestFailReason(response.code()));
        }
    }

    /**
     * The response is returned still open, so the caller owns its body and must close it.
     */
    public static Response getHttpResponseSync(OkHttpClient client, String url, HashMap<String, String> header)
            throws IOException {
        Request.Builder builder = new Request.Builder();
        if (header != null) {
            builder.headers(Headers.of(header));
        }
        builder.url(url);
        builder.get();
        Call call = client.newCall(builder.build());
        Response response = call.execute();
        if (response.isSuccessful()) {
            return response;
        } else {
            response.body().close();
            throw new IOException(response.message(), new HttpRequestFailReason(response.code()));
        }
    }

    @NonNull
    private static Reader dumpReaderStream(String url, Reader reader) throws IOException {
        int readcount = 0;
        char[] buffer = new char[1024];
        StringBuilder sb = new StringBuilder();
        while ((readcount = reader.read(buffer, 0, buffer.length)) >= 0) {
            sb.append(buffer, 0, readcount);
        }
        reader.close();
        String content = sb.toString();
        LongLog.d(TAG, "[DUMP] URL: " + url);
        LongLog.d(TAG, "[DUMP] RESPONSE: " + content);
        ByteArrayInputStream cs = new ByteArrayInputStream(content.getBytes());
        reader = new InputStreamReader(cs);
        return reader;
    }


    /**
     * Throws until setDefaultHttpClient has stored a client.
     */
    public static OkHttpClient getDefaultHttpClient() {
        if (okHttpClient == null)
            throw new IllegalArgumentException("no okhttp client set.");
        return okHttpClient;
    }

    /**
     * Setting client a and then client b throws on the second call and keeps a.
     */
    public static void setDefaultHttpClient(OkHttpClient client) {
        if (okHttpClient != null)
            throw new IllegalArgumentException("default http client can only change once.");
        okHttpClient = client;
    }

    public static void getHttpReaderAsync(OkHttpClient client, final String url, HashMap<String, String> header,
                                          final HttpReaderCallback callback) {
        Request.Builder builder = new Request.Builder();
        if (header != null) {
            builder.headers(Headers.of(header));
        }
        builder.url(url);
        builder.get();
        Call call = client.newCall(builder.build());
        // Only transport errors reach onFailure. Every response that arrives, whatever its status,
        // goes to onSuccess on an OkHttp dispatcher thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(call.request().url().toString(), e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Reader reader = tryunzipHttpResponseStream(response, utf_str);
                if (isDebug()) {
                    reader = dumpReaderStream(url, reader);
                }
                callback.onSuccess(call.request().url().toString(), reader);
            }
        });
    }

    public static void getHttpContentAsync(OkHttpClient client, String url, HashMap<String, String> header,
                                           final HttpContentCallback callback) {
        Request.Builder builder = new Request.Builder();
        if (header != null) {
            builder.headers(Headers.of(header));
        }
        builder.url(url);
        builder.get();
        Call call = client.newCall(builder.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(call.request().url().toString(), e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String content = tryunzipHttpResponse(response, utf_str);
                callback.onSuccess(call.request().url().toString(), content);
            }
        });
    }

    /**
     * Because Accept-Encoding is set by hand, OkHttp does not decompress responses transparently.
     * This is why the tryunzip helpers check Content-Encoding themselves.
     */
    public static HashMap<String, String> commonJsonHttpHeader() {
        HashMap<String, String> header = new HashMap<>();
        try {
            header.put("Connection", "Keep-Alive");
            header.put("Charset", "UTF-8");
            header.put("Accept-Encoding", "gzip");
        } catch (Exception e) {
            // failures are ignored; whatever headers were added are returned
        }
        return header;
    }

    /**
     * Returns the whole body as text. The encode argument applies only to gzip bodies; the plain
     * branch takes its charset from Content-Type and falls back to UTF-8.
     */
    private static String tryunzipHttpResponse(Response response, String encode) throws IOException {
        String content = null;
        String encodingString = response.headers().get("Content-Encoding");
        // The match is exact and case-sensitive, so a header such as "GZIP" or "gzip, br" takes
        // the plain branch.
        if (!TextUtils.isEmpty(encodingString) && TextUtils.equals(encodingString, "gzip")) {
            GZIPInputStream gzipInputStream = new GZIPInputStream(response.body().byteStream());
            ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
            byte[] content_ = new byte[1024];
            try {
                int len;
                while ((len = gzipInputStream.read(content_)) != -1) {
                    byteOutStream.write(content_, 0, len);
                }
                // Bytes are decoded only after all of them are collected, so a multi-byte
                // character split across two 1024-byte reads still decodes correctly.
                content = new String(byteOutStream.toByteArray(), encode);
            } finally {
                // Closing the gzip stream also closes the response body stream it wraps.
                byteOutStream.close();
                gzipInputStream.close();
            }
        } else {
            content = response.body().string();
        }
        return content;
    }

    /**
     * Returns a Reader without reading the body, and the caller must close it to release the
     * response.
     */
    public static Reader tryunzipHttpResponseStream(Response response, String encode) throws IOException {
        Reader reader = null;
        String encodingString = response.headers().get("Content-Encoding");
        if (!TextUtils.isEmpty(encodingString) && TextUtils.equals(encodingString, "gzip")) {
            GZIPInputStream gzipInputStream = new GZIPInputStream(response.body().byteStream());
            reader = new InputStreamReader(gzipInputStream, encode);
        } else {
            reader = response.body().charStream();
        }
        return reader;
    }

    /**
     * Returns the raw byte stream, gunzipped when Content-Encoding is exactly "gzip". The caller
     * must close it.
     */
    public static InputStream tryunzipHttpResponseInputStream(Response response, String encode)
            throws IOException {
        String encodingString = response.headers().get("Content-Encoding");
        InputStream imageStream = null;
        if (!TextUtils.isEmpty(encodingString) && TextUtils.equals(encodingString, "gzip")) {
            imageStream = new GZIPInputStream(response.body().byteStream());
        } else {
            imageStream = response.body().byteStream();
        }
        return imageStream;
    }


    /**
     * Carries the HTTP status as the cause of the IOException thrown by the synchronous methods. A
     * caller reads it through getCause() and getCode(), for example 503 for a service-unavailable
     * reply.
     */
    public static class HttpRequestFailReason extends Throwable {
        int mCode = -1;

        public HttpRequestFailReason(int code) {
            mCode = code;
        }

        public int getCode() {
            return mCode;
        }
    }
}
