package com.evvidor.paidsdk.util;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the paid-content SDK's HTTP client. The paid-content service is not part of this
 * build: each request is answered here, on a thread of its own as the real client answers, the way
 * the service answers a device that has paid for nothing. Registration, login and user update
 * succeed (the user id is the client id sent); the SDK config is empty; every product and video
 * authorisation says "not bought" (result code 1, where 3 is bought); no product or price is
 * listed and the order list is empty; trial, play, purchase and program requests give no address
 * or data. Nothing here reports anything paid.
 */
public final class HttpRequest {
    private HttpRequest() {
    }

    public static void asyncRequest(final HttpRequestParam param, final HttpRequestCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    try {
                        byte[] body = answer(param.url.substring(param.url.lastIndexOf('/') + 1), param.params).getBytes("UTF-8");
                        callback.onRequestSuccess(200, Collections.<String, List<String>>emptyMap(), body);
                    } catch (UnsupportedEncodingException e) {
                        callback.onRequestError(e, -1);
                    }
                }
            }
        }, "paidsdk-http").start();
    }

    private static String answer(String api, Map<String, String> params) {
        if ("newUserRegister".equals(api)) {
            return "{\"resultCode\":\"0\",\"data\":{\"cibnUserId\":\"" + params.get("clientId") + "\",\"virtualPartnerId\":\""
                    + params.get("partnerId") + "\",\"virtualSequenceId\":\"0\"}}";
        } else if ("newUserRegisterWithLogin".equals(api) || "login".equals(api)) {
            return "{\"resultCode\":\"0\",\"data\":{\"cibnUserId\":\"" + params.get("clientId") + "\"}}";
        } else if ("updateUser".equals(api)) {
            return "{\"resultCode\":\"0\",\"data\":{\"cibnUserId\":\"" + params.get("cibnUserId") + "\",\"virtualPartnerId\":\""
                    + params.get("partnerId") + "\"}}";
        } else if ("authVideo".equals(api) || "userAuth".equals(api)) {
            return "{\"resultCode\":\"1\",\"resultDesc\":\"not bought\",\"data\":{}}";
        } else if ("getProducts".equals(api) || "getPrices".equals(api) || "getOrderList".equals(api)) {
            return "{\"dataList\":[]}";
        } else if ("sdkConfig".equals(api)) {
            return "{}";
        }
        return "{\"data\":{}}";
    }
}
