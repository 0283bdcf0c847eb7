package com.quatevex.ad.appsdk.network;

import com.quatevex.ad.appsdk.component.AppSDkModel;

/**
 * Contract between an ad request and its callers: one request id and URL go in, the parsed ad
 * model comes back through IADmodel.
 */
public interface RequestInterface {

    /**
     * 请求成功时返回的数据接口
     */
    interface ISuccessRequest {
        void onSuccess(Object result);
    }

    /**
     * 请求失败时返回的数据接口
     */
    interface IFailureRequest {
        void onFailed(Object result);

    }

    /**
     * 返回的广告数据
     */
    interface IADmodel {
        void onAdModelBack(AppSDkModel adModel);

    }

    /**
     * 获取广告数据
     *
     * @param requestWhat 请求标识
     * @param url         请求链接
     * @param iad         获取的广告数据
     */
    void getBaseModel(int requestWhat, String url, IADmodel iad);

    /**
     * 请求完成时回调方法
     */
    void onFinish(String response);

    /**
     * 请求出现错误时回调方法
     */
    void onError(Exception e);

}
