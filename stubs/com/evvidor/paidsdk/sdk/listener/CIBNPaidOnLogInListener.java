package com.evvidor.paidsdk.sdk.listener;

import org.json.JSONObject;

/**
 * Stand-in for the paid-content SDK's listener of the same name: the result JSON of one request.
 */
public interface CIBNPaidOnLogInListener {
    void onLogIn(JSONObject result);
}
