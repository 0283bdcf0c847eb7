package com.ut.mini.core.sign;

/*
 * Stand-in for Alibaba's UT analytics SDK (com.ut.mini), which no registry serves: the app key the
 * uploads are signed with.
 */
public interface IUTRequestAuthentication {

	String getAppkey();
}
