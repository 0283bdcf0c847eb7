package com.tencent.mm.sdk.modelbase;

/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no registry serves: a request to the
 * WeChat app.
 */
public abstract class BaseReq {
}
