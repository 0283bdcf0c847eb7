/*
 * Sends a GET request built from a RequestData's url and headers through OkHttp and turns the
 * outcome into a RequestResult, either blocking or through a RequestCallback. One process-wide
 * instance is made by createClient; later calls never change its timeouts and only swap its
 * OkHttpClient when a non-null one is passed. Any HTTP response goes through handleSuccess and any
 * IOException goes through handleFail. As a result, a non-200 status gives isSuccess false with
 * the real status code, while transport errors carry the IO_EXCEPTION code instead.
 */
package com.youku.ups.request.client;

import android.os.SystemClock;

import com.youku.ups.common.ErrorCode;
import com.youku.ups.common.ULog;
import com.youku.ups.request.interceptors.LoggerInterceptor;
import com.youku.ups.request.model.RequestData;
import com.youku.ups.request.model.RequestResult;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpRequestClient implements RequestClient {

    /**
     * volatile is required for the double-checked locking in createClient, so that another thread
     * never sees a reference to a partly constructed instance.
     */
    private static volatile OkHttpRequestClient mInstance;

    private OkHttpClient mOkHttpClient;

    /**
     * A supplied client is used as is, and in that case both timeouts are ignored. Otherwise a new
     * client gets the timeouts in milliseconds (for example 5000 and 8000 mean 5 s to connect and
     * 8 s per read) plus LoggerInterceptor.
     */
    public OkHttpRequestClient(OkHttpClient client, int connTimeOut, int readTimeOut) {
        if (client != null) {
            ULog.d("OkHttpClient not null");
            this.mOkHttpClient = client;
        } else {
            mOkHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(connTimeOut, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeOut, TimeUnit.MILLISECONDS)
                    .addInterceptor(new LoggerInterceptor())
                    .build();
        }
    }

    public static RequestClient createClient(OkHttpClient client, int connTimeOut, int readTimeOut) {

        // The first null check avoids taking the lock once the instance exists. The second check,
        // inside the lock, stops two threads that both saw null from each building an instance.
        if (mInstance == null) {
            synchronized (OkHttpRequestClient.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpRequestClient(client, connTimeOut, readTimeOut);
                }
            }
        } else {
            // Every holder shares this one object, so replacing its client affects all calls they
            // start afterwards.
            if (client != null) {
                mInstance.setOkHttpClient(client);
            }
        }
        return mInstance;
    }


    public RequestClient getInstance() {
        return mInstance;
    }

    private void setOkHttpClient(OkHttpClient okHttpClient) {
        this.mOkHttpClient = okHttpClient;
    }

    @Override
    public void execute(final RequestData requestData, final RequestCallback callback) {
        final Request request = new Request.Builder()
                .url(requestData.url)
                .headers(Headers.of(requestData.headers))
                .build();

        // OkHttp runs the callback on its own dispatcher thread, so onRequestDone is never called
        // on the thread that called execute.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ULog.d("call onResponse:", String.valueOf(response.code()));
                RequestResult result;
                // Reading the body can still fail after the response has arrived. That IOException
                // becomes the same failure result as a transport error, so the callback gets
                // exactly one result either way.
                try {
                    result = handleSuccess(requestData.url, response);
                } catch (IOException e) {
                    ULog.e("call onFailure:" + e.getMessage());
                    result = handleFail(requestData.url, e);
                }
                callback.onRequestDone(result);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                ULog.e("call onFailure:" + e.getMessage());
                callback.onRequestDone(handleFail(requestData.url, e));
            }
        });
    }

    @Override
    public RequestResult execute(final RequestData requestData) {
        RequestResult result;

        final Request request = new Request.Builder()
                .url(requestData.url)
                .headers(Headers.of(requestData.headers))
                .build();
        try {
            // elapsedRealtime is monotonic, so the measured cost cannot go negative when the wall
            // clock changes. It is only logged.
            long startTs = SystemClock.elapsedRealtime();
            Response response = mOkHttpClient.newCall(request).execute();
            long netCostTs = SystemClock.elapsedRealtime() - startTs;
            ULog.d("netCostTs:",String.valueOf(netCostTs));
            ULog.d("call onResponse:", String.valueOf(response.code()));
            result = handleSuccess(requestData.url, response);
        } catch (IOException e) {
            ULog.e("call onFailure:" + e.getMessage());
            result = handleFail(requestData.url, e);
        }

        return result;
    }

    private RequestResult handleSuccess(String url, Response response) throws IOException {
        RequestResult result = new RequestResult();
        result.url = url;
        result.code = response.code();
        // string() reads the whole body and closes it, so the body can be read only this once.
        // Error bodies are kept in data as well.
        result.data = response.body().string();

        result.code = response.code();
        // Only exactly 200 counts as success. For example, a 204 or 302 yields isSuccess false,
        // and the response headers are copied as text for diagnosis.
        if (response.code() == 200) {
            result.isSuccess = true;
        } else {
            result.isSuccess = false;
            result.headers = response.headers().toString();
        }
        return result;
    }

    private RequestResult handleFail(String url, IOException e) {
        RequestResult result = new RequestResult();
        result.url = url;
        result.isSuccess = false;
        result.code = ErrorCode.IO_EXCEPTION.code;
        // msg is the error code's message, a colon, then the exception's own message.
        result.msg = ErrorCode.IO_EXCEPTION.msg + ":" + e.getMessage();
        return result;
    }

}
