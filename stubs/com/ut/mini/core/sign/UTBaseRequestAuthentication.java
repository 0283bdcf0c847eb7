package com.ut.mini.core.sign;

/*
 * Stand-in for Alibaba's UT analytics SDK (com.ut.mini), which no registry serves: an app key and
 * secret pair.
 */
public class UTBaseRequestAuthentication implements IUTRequestAuthentication {

	private final String mAppkey;

	public UTBaseRequestAuthentication(String appkey, String appSecret) {
		mAppkey = appkey;
	}

	@Override
	public String getAppkey() {
		return mAppkey;
	}
}
