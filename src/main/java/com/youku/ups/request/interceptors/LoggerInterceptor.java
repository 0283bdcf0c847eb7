/*
 * OkHttp interceptor that wraps each request in a begin/end timing event sent through
 * UtHelperProxy, using one fixed event name. It passes itself to sendEventEnd and reports the Ups
 * module type. When LogUtils.enableDebug is set, it logs the request headers before sending, and
 * the response headers with the elapsed time after.
 */
package com.youku.ups.request.interceptors;

import com.youku.aliplayercommon.moduletype.ModuleType;
import com.youku.aliplayercommon.moduletype.ModuleTypeAble;
import com.youku.aliplayercommon.ut.UtHelperProxy;
import com.youku.aliplayercommon.utils.LogUtils;
import com.youku.ups.common.ULog;
import com.youku.ups.moduletype.UpsModuleType;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class LoggerInterceptor implements Interceptor, ModuleTypeAble {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        long t1 = System.nanoTime();

        if (LogUtils.enableDebug) {
            // For an interceptor added with addInterceptor, OkHttp passes a null connection, so
            // `%s` then prints "null".
            ULog.d(String.format("Sending request on %s%n%s", chain.connection(), request.headers()));
        }
        sendEventBegin("AliPlayer_Ups_Cost");
        Response response = chain.proceed(request);

        if (LogUtils.enableDebug) {
            long t2 = System.nanoTime();

            // Nanoseconds are divided by one million to give milliseconds. For example, a
            // difference of 12,345,678 ns prints as 12.3ms.
            ULog.d(String.format("Received response in %.1fms%n%s", (t2 - t1) / 1e6d, response.headers()));
        }
        sendEventEnd("AliPlayer_Ups_Cost");
        return response;
    }

    private void sendEventBegin(String eventName) {
        UtHelperProxy.getInstance().sendEventBegin(eventName);
    }


    private void sendEventEnd(String eventName) {
        UtHelperProxy.getInstance().sendEventEnd(this, eventName, UtHelperProxy.getEventInfoMap());
    }

    @Override
    public ModuleType getModuleType() {
        return UpsModuleType.ModuleType_Ups;
    }
}
