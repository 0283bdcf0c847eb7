package com.quatevex.ad.appsdk.component;

/**
 * The ad model a request hands back through RequestInterface.IADmodel; the SDK's requests build
 * it from their answer.
 */
public class AppSDkModel {
}
