/*
 * Asks a remote advertising API for an ad on a background thread and reports the outcome to an
 * IAdRequestListener. doInBackground builds a signed client from the URL, app key and secret. It
 * puts the extra-info string and the parameter map, serialized as JSON, into the request, and
 * returns the response, or null on any exception. onPostExecute hands the result to
 * parseOttResponse. That method reduces the response either to an accepted AdInfo or to an error
 * code (201, 203, 204 or 205) with a message, then calls exactly one listener method.
 */
package com.zalmefen.ad.net.request;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.taobao.api.DefaultTaobaoClient;
import com.taobao.api.request.YunosTvAdvertSiteUnifiedGetRequest;
import com.taobao.api.response.YunosTvAdvertSiteUnifiedGetResponse;
import com.zalmefen.ad.event.IAdRequestListener;
import com.zalmefen.ad.http.async.AsyncTask;
import com.zalmefen.ad.net.response.ResponseErrorEntry;
import com.zalmefen.ad.net.tracking.TrackingUtil;
import com.zalmefen.ad.pojo.AdInfo;
import com.zalmefen.ad.pojo.shuyu.ShuyuJson;
import com.zalmefen.ad.pojo.shuyu.ShuyuResult;
import com.zalmefen.ad.util.LogUtils;

import java.util.Map;

import org.json.JSONObject;

public class ShuyuAsyncRequest extends AsyncTask<Void, Integer, YunosTvAdvertSiteUnifiedGetResponse> {
    private final String TAG = "ShuyuAdRequest";

    private String url;

    private String userAgent;

    /**
     * Receives exactly one callback per task, from parseOttResponse.
     */
    private IAdRequestListener handler;

    private int connectTimeout;
    private int readTimeout;
    private String appkey;
    private String appSecure;
    // alies de
    private String extraInfo;
    // 请求参数
    private Map<String, String> map;

    /**
     * Only stores the arguments; no request is made until the task executes.
     */
    public ShuyuAsyncRequest(String url,
                             Map<String, String> map,
                             String userAgent,
                             String appkey,
                             String appSecure,
                             String extraInfo,
                             int connectTimeout,
                             int readTimeout,
                             IAdRequestListener handler) {
        this.url = url;
        this.map = map;
        this.userAgent = userAgent;
        this.handler = handler;
        this.appkey = appkey;
        this.appSecure = appSecure;
        this.extraInfo = extraInfo;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    @Override
    protected YunosTvAdvertSiteUnifiedGetResponse doInBackground(Void... params) {
        // Credentials, JSON format and both timeouts are fixed when the client is built.
        DefaultTaobaoClient client = new DefaultTaobaoClient(url, appkey, appSecure, "json",connectTimeout,readTimeout);
        YunosTvAdvertSiteUnifiedGetResponse response = null;
        try {
            client.setNeedEnableParser(false);
            client.setIgnoreSSLCheck(false);
            YunosTvAdvertSiteUnifiedGetRequest req =  new YunosTvAdvertSiteUnifiedGetRequest();
            req.setDeQuery(extraInfo);//设置请求参数de
            // The whole map becomes one JSON object string; for example, a map with pid=10 yields
            // {"pid":"10"}.
            JSONObject jsonObject  = new JSONObject(map);
            String youkuJson = jsonObject.toString();
            req.setYoukuQuery(youkuJson);

            LogUtils.de(TAG, "server url = " + url);
            LogUtils.de(TAG, "de = " + extraInfo);
            LogUtils.de(TAG, "youku = " + youkuJson);

            // Network or signing failures land in the catch and return null, which
            // parseOttResponse reports as error 201 with the default message.
            response = client.execute(req);
        } catch (Exception e) {
            Log.e(TAG,"init parameter error" + e.getMessage());
            response = null;
        }
        return response;
    }

    @Override
    protected void onPostExecute(YunosTvAdvertSiteUnifiedGetResponse ottResponse) {
        super.onPostExecute(ottResponse);
        // Parsing and the listener callback happen here rather than in doInBackground.
        parseOttResponse(ottResponse);
    }

    /**
     * 解析统一等待接口response
     *
     * @param ottResponse
     */
    private void parseOttResponse(YunosTvAdvertSiteUnifiedGetResponse ottResponse) {
        // Starts as 201 with the default message. An exception inside the try keeps whatever was
        // last assigned, and 200 is assigned only as the final step of its branch, so an exception
        // never produces success.
        int errorCode = 201;
        String errorMsg = "\u672a\u77e5\u5f02\u5e38";
        AdInfo adInfo = null;

        try {
            // 未知参数
            if (ottResponse == null) {
                errorCode = 201;
                errorMsg = "\u672a\u77e5\u5f02\u5e38";

            } else {
                LogUtils.de(TAG, "shuyu response body:" + ottResponse.getBody());

                // fastjson returns null for an empty body, which gives 203. An unparsable body
                // throws, and the code stays at 201.
                ShuyuJson shuyuJson = JSON.parseObject(ottResponse.getBody(), ShuyuJson.class);

                if (null == shuyuJson) {
                    errorCode = 203;
                    errorMsg = "json\u89e3\u6790\u5931\u8d25";

                } else {
                    // 检查是否出现异常(200为正常返回,request_id 在failed响应中)
                    if (ottResponse.isSuccess()) {
                        // success response
                        if (shuyuJson.response != null) {
                            ShuyuResult result = shuyuJson.response.result;
                            String requestId = shuyuJson.response.request_id;
                            // An ad is considered only when the success payload carries a model
                            // string, which is itself JSON parsed into AdInfo.
                            if (result != null && result.model != null) {
                                adInfo = JSON.parseObject(result.model, AdInfo.class);

                                if (adInfo != null) {
                                    // 存在ATS字段，表明是防盗链广告
                                    if ((result.success && "YOUKU".equals(result.from)) || adInfo.ATS != null) {
                                        // Success needs either a successful result from the
                                        // expected source or an ATS field on the ad; for example,
                                        // success=false with ATS present still yields 200.
                                        errorCode = 200;
                                        errorMsg = "";

                                    } else {
                                        // msg_code is checked against TrackingUtil's 203, 204 and
                                        // 205 lists in that order, so a code listed twice takes
                                        // the first match; an empty or unlisted code gives 201.
                                        String msgCode = result.msg_code;
                                        if (!TextUtils.isEmpty(msgCode)) {
                                            if (TrackingUtil.MSG_CODE_203.contains(msgCode)) {
                                                errorCode = 203;
                                            } else if (TrackingUtil.MSG_CODE_204.contains(msgCode)) {
                                                errorCode = 204;
                                            } else if (TrackingUtil.MSG_CODE_205.contains(msgCode)) {
                                                errorCode = 205;
                                            } else {
                                                errorCode = 201;
                                            }
                                        } else {
                                            errorCode = 201;
                                        }

                                        // Code, info and request id go into the message through
                                        // the builder, so the listener receives them even when the
                                        // code is unlisted.
                                        String unifiedMsgInfo = result.msg_info;
                                        ResponseErrorEntry.UnifiedBuilder builder = new ResponseErrorEntry.UnifiedBuilder();
                                        errorMsg = builder
                                                .setMsgCode(msgCode)
                                                .setMsgInfo(unifiedMsgInfo)
                                                .setRequestId(requestId)
                                                .build();
                                    }
                                } else {
                                    errorCode = 203;
                                    errorMsg = "json\u89e3\u6790\u5931\u8d25";
                                }
                            } else {
                                errorCode = 201;
                                errorMsg = "\u672a\u77e5\u5f02\u5e38";
                            }

                        } else if(shuyuJson.error_response != null){
                            // 包含在200中的异常，
                            ResponseErrorEntry.ErrorBuilder errorBuilder = new ResponseErrorEntry.ErrorBuilder();
                            // An error object inside a successful response is reported as 201,
                            // with its codes, messages and request id folded into the message.
                            errorMsg = errorBuilder.setCode(String.valueOf(shuyuJson.error_response.code))
                                    .setSubCode(shuyuJson.error_response.sub_code)
                                    .setMsg(shuyuJson.error_response.msg)
                                    .setSubMsg(shuyuJson.error_response.sub_msg)
                                    .setRequestId(shuyuJson.error_response.request_id)
                                    .build();

                            errorCode = 201;
                        } else {
                            errorCode = 201;
                            errorMsg = "\u672a\u77e5\u5f02\u5e38";
                        }
                    } else {
                        // failed response
                        ResponseErrorEntry.ErrorBuilder builder = new ResponseErrorEntry.ErrorBuilder();
                        // A failed response reports 201, with the error fields and request id
                        // folded into the message.
                        errorMsg = builder.setCode(String.valueOf(shuyuJson.error_response.code))
                                .setSubCode(shuyuJson.error_response.sub_code)
                                .setMsg(shuyuJson.error_response.msg)
                                .setSubMsg(shuyuJson.error_response.sub_msg)
                                .setRequestId(shuyuJson.error_response.request_id)
                                .build();
                        errorCode = 201;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("tmpdebug", "");
        }

        // Success requires both code 200 and a parsed ad; otherwise the failure callback receives
        // the code and message.
        if (errorCode == 200 && adInfo != null) {

            handler.onAdRequestSuccessed(adInfo);
        } else {
            handler.onAdRequestFailed(errorCode, errorMsg);
        }

        LogUtils.de(TAG, "error code =" + errorCode);
        LogUtils.de(TAG, "error info =" + errorMsg);
        // Ad details are logged after the callback, including on failure paths where an ad was
        // parsed but not accepted.
        if (adInfo != null) {
            LogUtils.e_long(TAG, "adinfo =" + adInfo.toString());
        }
    }



}
