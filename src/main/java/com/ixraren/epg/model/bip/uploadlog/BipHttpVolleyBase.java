/*
 * Sends log-upload HTTP requests through one shared Volley request queue. getInstance lazily
 * creates the single instance, and uploadBipLog wraps the method, URL and optional body in a
 * PostRequest, then adds it to the inherited queue when one exists. PostRequest reads the
 * instance's inherited response and error listeners when it is built, so listeners must be in
 * place before uploadBipLog is called. For POST with a body it sends the body as raw bytes with
 * its own header set; otherwise it falls back to StringRequest behaviour. Each response has its
 * status code logged before it is parsed and delivered as a string.
 */
package com.ixraren.epg.model.bip.uploadlog;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.ixraren.epg.utils.LogUtils;
import com.ixraren.epg.volley.HttpVolleyBase;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 上传bip log请求
 */
public class BipHttpVolleyBase extends HttpVolleyBase<String> {

    private static final String TAG = "Gank";

    private BipHttpVolleyBase() {

    }

    private static BipHttpVolleyBase mInstance;

    /**
     * Synchronized so concurrent first calls, such as from separate upload threads, cannot build
     * two instances; every later call returns the same object and so the same queue and listener
     * fields.
     */
    public static synchronized BipHttpVolleyBase getInstance() {
        if (mInstance == null) {
            mInstance = new BipHttpVolleyBase();
        }

        return mInstance;
    }


    /**
     * Returns null because callers pass the full URL straight to uploadBipLog instead of building
     * it from parameters.
     */
    @Override
    public String createUri(Object... paramsMore) {
        return null;
    }

    @Override
    public Type createTypeToken() {
        return null;
    }

    @Override
    protected boolean shouldCache() {
        return false;
    }

    /**
     * 上传日志请求
     */
    public void uploadBipLog(int method, String url, String logStr) {
        // A GET with a null logStr, as CommonUploadLog sends, leaves mContentBody unset, so the
        // body and headers come from StringRequest.
        PostRequest mPostRequest = new PostRequest(method, url, logStr);

        mPostRequest.setShouldCache(shouldCache);

        // Without a queue the request is dropped silently and neither listener is ever called.
        if (mRequestQueue != null) {
            mRequestQueue.add(mPostRequest);
        }
    }

    public class PostRequest extends StringRequest {
        private String mContentBody = null;
        private final Response.Listener<String> mRequestListener;

        public PostRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener,
                           String contentBody) {
            super(method, url, listener, errorListener);
            mRequestListener = listener;

            LogUtils.d(TAG, "url = " + url);

            // Only a POST with a non-null body keeps a body; for any other method mContentBody
            // stays null and getBody defers to the superclass.
            if (contentBody != null && this.getMethod() == Request.Method.POST) {
                mContentBody = contentBody;
                try {
                    // A fixed URL-encoded field is appended to every POST body; if the encoding
                    // throws, the body is kept without it and the error is only logged.
                    mContentBody += "&randomFieldFilledWithAwkwardCharacters=" + URLEncoder.encode("{{%stuffToBe Escaped/", "UTF-8");
                } catch (UnsupportedEncodingException exception) {
                    LogUtils.e(TAG, "exception = ", exception);
                }
            }
        }

        public PostRequest(int method, String url, String contentBody) {
            // The outer instance's listener fields are read at this moment, so changing the
            // singleton's listeners later does not redirect this request.
            this(method, url, BipHttpVolleyBase.this.mResponseListener, BipHttpVolleyBase.this.mErrorListener, contentBody);
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> tHeaders = null;
            if (this.getMethod() == Request.Method.POST) {
                // Content-length is the byte count of getBody in the platform default charset,
                // e.g. a body of 20 bytes gives the header value "20".
                byte[] postBodyBytes = getBody();
                int contentlen = postBodyBytes.length;
                tHeaders = new HashMap<String, String>();
                tHeaders.put("Content-Type", "application/octet-stream");
                tHeaders.put("Content-length", "" + contentlen);
                tHeaders.put("pure-data", "yes");
                tHeaders.put("Connection", "Keep-Alive");

                LogUtils.d(TAG, "POST getHeaders()");
            } else {
                tHeaders = super.getHeaders();
            }
            return tHeaders;
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            if (mContentBody != null && this.getMethod() == Request.Method.POST) {
                return mContentBody.getBytes();
            } else {
                return super.getBody();
            }
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            LogUtils.d(TAG, "statusCode = " + response.statusCode);

            return super.parseNetworkResponse(response);
        }

        @Override
        protected void deliverResponse(String response) {
            // Delivers only when a listener was given; failures reach the error listener through
            // the superclass instead.
            if (mRequestListener != null) {
                mRequestListener.onResponse(response);
            }

        }
    }
}
