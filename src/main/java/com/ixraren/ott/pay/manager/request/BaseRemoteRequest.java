/*
 * Holds one shared HTTP client and the current observer. requestJson and requestFile store the
 * observer, then hand the request to the subclass's run method, which sends its result to that
 * observer.
 */
package com.ixraren.ott.pay.manager.request;

import com.ixraren.ott.pay.manager.PayRequestObserver;
import com.ixraren.ott.pay.manager.Utils.RequestInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public abstract class BaseRemoteRequest {
    public PayRequestObserver observer;
    protected abstract void runJsonRequest(Request request);
    protected abstract void runFileRequest(Request request);

    public OkHttpClient httpClient;

    /**
     * Every request made through this object shares this one client, so the interceptor and the
     * ten-second connect and read limits apply to each call.
     */
    public BaseRemoteRequest(){
        httpClient = new OkHttpClient.Builder()
                .addInterceptor(new RequestInterceptor())
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
    }
    public void requestJson(Request request, PayRequestObserver observer){
        this.observer = observer;
        runJsonRequest(request);
    }
    public void requestFile(Request request, PayRequestObserver observer){
        this.observer = observer;
        runFileRequest(request);
    }
}
