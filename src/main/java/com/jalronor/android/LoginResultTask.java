/*
 * Wraps a login reply so WeixinLogin.onLoginResult can run later with success true;
 * loginWithUnionId posts it to the UI thread.
 */
package com.jalronor.android;

import org.json.JSONObject;

final class LoginResultTask implements Runnable {
    final JSONObject jsonObject;

    LoginResultTask(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    @Override
    public void run() {
        WeixinLogin.onLoginResult(true, jsonObject);
    }
}
