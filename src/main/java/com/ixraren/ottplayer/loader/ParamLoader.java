package com.ixraren.ottplayer.loader;

import com.ixraren.ottplayer.account.AccountCallback;
import com.ixraren.ottplayer.account.AccountChecker;

import java.util.HashMap;

/**
 * Completes an app's play parameters before a play: the user's type from the account check of
 * its username and token, and the platform values (AccountChecker); the callback gets them on the
 * thread load was called on.
 */
public class ParamLoader {
    private final HashMap<String, String> params;
    private final ParseCallback callback;

    public ParamLoader(HashMap<String, String> params, ParseCallback callback) {
        this.params = params;
        this.callback = callback;
    }

    public void load(HashMap<String, String> params) {
        new AccountChecker(this.params, new AccountCallback() {
            @Override
            public void onResult(HashMap<String, String> result) {
                callback.onParsed(result);
            }
        }).checkAccount(params);
    }
}
