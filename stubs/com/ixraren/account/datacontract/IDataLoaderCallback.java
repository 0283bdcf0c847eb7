package com.ixraren.account.datacontract;

/**
 * Stand-in for the account (passport) SDK's result callback.
 */
public interface IDataLoaderCallback {
    void onLoadSuccess(Object response);

    void onLoadError(int ret, String error);
}
