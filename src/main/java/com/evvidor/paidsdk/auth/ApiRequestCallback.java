/*
 * Defines the single callback through which ApiHelper delivers every outcome, success or failure,
 * as one ApiResponse.
 */
package com.evvidor.paidsdk.auth;

public abstract class ApiRequestCallback {

    public abstract void onRequestComplete(ApiResponse apiResponse);
}
