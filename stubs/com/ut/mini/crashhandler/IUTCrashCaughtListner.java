package com.ut.mini.crashhandler;

/*
 * Stand-in for Alibaba's UT analytics SDK (com.ut.mini), which no registry serves: extra data the
 * app adds to a crash report.
 */

public interface IUTCrashCaughtListner {
}
