/*
 * Prepares and starts the local HTTP proxy. The init methods first check their arguments and pick
 * the root directory stored in YoukuHTTPD.rootDir. They then publish the application context and
 * app key through EventPasser statics, initialise the SessionCenter network sessions, and set the
 * tracking id. startServer starts a YoukuHTTPD instance and ends the process if that start throws.
 */
package com.calbetra.m3u8Proxy;

import android.content.Context;
import android.text.TextUtils;

import anet.channel.GlobalAppRuntimeInfo;
import anet.channel.SessionCenter;

import com.yunos.tv.common.common.YLog;

import java.io.File;

/**
 * 启动HTTP代理服务器
 *
 */
public class ServerBootstrap {

	/**
	 * 启动代理server
	 * */
	public static void startServer(final YoukuHTTPD youkuHttpd) {
		try {
			// Any Throwable here, including Errors, ends the whole process rather than reaching
			// the caller.
			youkuHttpd.start();
		} catch (Throwable t) {
			ParserContext.info("ServerRunner", "executeInstance couldn't start server: " + t);
			// 启动异常直接终止进程
			System.exit(-1);
		}
	}

	/**
	 * 启动代理初始化
	 *
	 * @param context
	 *            用来启动网络服务的上下文信息
	 * @param appKey
	 *            调用网络服务的AppKey
	 */
	public static void init(Context context, String appKey) {
		// Passing a null rootDir makes initWithRootDir fall back to the cache scratch directory.
		initWithRootDir(context, appKey, null);
	}
	
	/**
	 * 启动代理初始化
	 *
	 * @param context
	 *            用来启动网络服务的上下文信息
	 * @param appKey
	 *            调用网络服务的AppKey
	 * @param rootDir
	 * 			  代理保存文件的根文件夹            
	 */
	public static void initWithRootDir(Context context, String appKey, File rootDir) {
		// Only these two checks propagate to the caller; failures in the setup below are caught
		// and printed.
		if (context == null) {
			throw new NullPointerException("ServerRunner init Context is null.");
		}
		if (TextUtils.isEmpty(appKey)) {
			throw new IllegalArgumentException("appkey is null.");
		}
		try {
            // A path that is missing or is a regular file falls back to the cache temp directory.
            if (rootDir!=null && rootDir.isDirectory()) {
				YoukuHTTPD.rootDir = rootDir.getAbsolutePath();
			} else {
				YoukuHTTPD.rootDir = ProxyUtils.getTmpDir(context);
			}
			if (EventPasser.appContext != null) {
				EventPasser.appContext = null;
			}
			// Stores the application context rather than the caller's context, so a passed
			// Activity is not kept.
			EventPasser.appContext = context.getApplicationContext();
			EventPasser.appKey = appKey;
			SessionCenter.init(EventPasser.appContext, EventPasser.appKey);
			// getTtid reads EventPasser.ttid, so a custom ttid must be set before this call to
			// take effect.
			GlobalAppRuntimeInfo.setTtid(ProxyUtils.getTtid(context));
			YLog.setEnableDumpLogcat(EventPasser.enableLogcat);
			ParserContext.info("ServerRunner", "rootDir : " + YoukuHTTPD.rootDir);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
