package com.ut.mini;

/*
 * Stand-in for Alibaba's UT analytics SDK (com.ut.mini), which no registry serves: what the app
 * tells the SDK about itself.
 */

import com.ut.mini.core.sign.IUTRequestAuthentication;
import com.ut.mini.crashhandler.IUTCrashCaughtListner;

public interface IUTApplication {

	String getUTAppVersion();

	String getUTChannel();

	IUTRequestAuthentication getUTRequestAuthInstance();

	boolean isUTLogEnable();

	boolean isAliyunOsSystem();

	IUTCrashCaughtListner getUTCrashCraughtListener();

	boolean isUTCrashHandlerDisable();
}
