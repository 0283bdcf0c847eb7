package com.ixraren.account;

import com.ixraren.account.datacontract.IDataLoaderCallback;

/**
 * Stand-in for the account (passport) sign-in SDK, which isn't shipped: there is no passport
 * service here, so a user check always fails and the user plays as a guest.
 */
public class PPTVAccountSdk {

    public static void checkBaseUserInfo(IDataLoaderCallback callback, String username, String token) {
        callback.onLoadError(-1, "no account service");
    }
}
