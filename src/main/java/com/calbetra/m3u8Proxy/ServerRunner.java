/*
 * Starts the proxy HTTP server and sets up the static state it depends on. initWithDir checks its
 * arguments, chooses YoukuHTTPD.rootDir, stores the application context and app key in
 * ProxyConfig, then passes them to the anet.channel setup calls.
 */
package com.calbetra.m3u8Proxy;

import android.content.Context;
import android.text.TextUtils;

import anet.channel.c_2;

import java.io.File;

/**
 *  代理RUNNER类
 */
public class ServerRunner {

    public static void startServer( final YoukuHTTPD httpd ) {
        try {
            httpd.start();
        }catch( Throwable e ) {
            ProxyLogger.log("ServerRunner", "executeInstance couldn't start server: " + e );
            // Any start failure, Errors included, ends the whole process.
            System.exit(-1);
        }
    }
    public static void init(Context context, String appKey) {
    	initWithDir(context, appKey,null);
    }
    /**
     * @param context 上下文，不能为null
     * @param appKey 网络库使用的appkey，不能为空
     * @param dir 指定目录,为null或不是目录则使用缓存目录下的m3u8_proxy_tmp
     */
    public static void initWithDir(Context context, String appKey,File dir) {
    	if(context == null) {
            throw new NullPointerException("ServerRunner init Context is null.");
    	}
    	if(TextUtils.isEmpty(appKey)) {
            throw new IllegalArgumentException("appkey is null.");
    	}
    	try {
    		if (dir != null && dir.isDirectory()) {
				YoukuHTTPD.rootDir = dir.getAbsolutePath();
			}else {
				YoukuHTTPD.rootDir = ProxyUtils.getTmpDir(context);
			}
			if (ProxyConfig.context != null) {
				ProxyConfig.context = null;
			}
			// The ProxyConfig fields are set before the setup calls below, which read them;
			// storing the application context keeps this static field from holding a shorter-lived
			// context.
			ProxyConfig.context = context.getApplicationContext();
			ProxyConfig.appKey = appKey;
			anet.channel.e.a( ProxyConfig.context, ProxyConfig.appKey );
			c_2.a(ProxyUtils.buildProxyKey(context));
			ProxyLogger.log("ServerRunner","rootDir : " + YoukuHTTPD.rootDir );
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
