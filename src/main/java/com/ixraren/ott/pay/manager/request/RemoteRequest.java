/*
 * Runs the base class's requests off the calling thread through TaskExecutor, and blocks on the
 * HTTP call inside the task. A JSON request parses a successful body into a JSONObject, and a file
 * request decodes it into a Bitmap. Either way the stored observer then receives the result, which
 * is null when the call throws, the status is not successful, or parsing fails.
 */
package com.ixraren.ott.pay.manager.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixraren.ott.pay.manager.Utils.LogUtils;
import com.ixraren.ott.pay.manager.Utils.TaskExecutor;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteRequest extends BaseRemoteRequest {

    public RemoteRequest(){
        super();
    }
    @Override
    protected void runJsonRequest(Request request) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Both values start null, so every failure path still reaches the observer, with
                // null, instead of skipping the callback.
                Response response = null;
                JSONObject requestResult = null;
                try {
                    response = httpClient.newCall(request).execute();
                    LogUtils.d("RequestRemote", "issuccess:"+response.isSuccessful());
                    if (response.isSuccessful()) {
                        requestResult = new JSONObject(response.body().string());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // response stays null when execute throws, so the close runs only once a
                    // response exists; closing the body releases the connection even after a read
                    // or parse error.
                    if(response != null){
                        response.body().close();
                    }
                }
                if(observer != null){
                    observer.dealWithRequestJsonResult(requestResult);
                }
            }
        });
    }

    @Override
    protected void runFileRequest(Request request) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Response response = null;
                Bitmap bitmap = null;
                try {
                    response = httpClient.newCall(request).execute();
                    LogUtils.d("RequestRemote", "issuccess:"+response.isSuccessful());
                    if (response.isSuccessful()) {
                        InputStream in = response.body().byteStream();
                         // decodeStream returns null when the bytes are not a decodable image, so
                         // the observer can get null even for a successful response.
                         bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if(response != null)
                        response.body().close();
                }
                if(observer != null){
                    observer.dealWithRequestFileResult(bitmap);
                }
            }
        });
    }
}
